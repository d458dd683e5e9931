/*
 * Registers operator-only /poi for points of interest kept by PoiRuntime. The register, claim and
 * state handlers need a player source and must pass SecurityRuntime.isActionAllowed for POI_MANAGE
 * at the player's block position before calling PoiRuntime, and each success is then recorded with
 * SecurityRuntime.audit. Discover and list skip that policy check and write no audit entry.
 * Handlers return 0 on refusal or an unknown id, otherwise 1 or a record count.
 */
package com.evsania.evsania.command;

import com.evsania.evsania.poi.PoiRecord;
import com.evsania.evsania.poi.PoiRuntime;
import com.evsania.evsania.poi.PoiType;
import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class PoiCommand {
    private PoiCommand() {}

    /**
     * The name is optional and defaults to "unnamed"; greedyString takes the rest of the line,
     * spaces included. The type word is handed to PoiType.byId with no check here.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("poi")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("register")
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .executes(context -> register(context, "unnamed"))
                                        .then(Commands.argument("name", StringArgumentType.greedyString())
                                                .executes(context -> register(context, StringArgumentType.getString(context, "name"))))))
                        .then(Commands.literal("claim")
                                .then(Commands.argument("id", UuidArgument.uuid())
                                        .executes(PoiCommand::claim)))
                        .then(Commands.literal("state")
                                .then(Commands.argument("id", UuidArgument.uuid())
                                        .then(Commands.argument("value", StringArgumentType.word())
                                                .executes(PoiCommand::setState))))
                        .then(Commands.literal("discover")
                                .executes(PoiCommand::discover))
                        .then(Commands.literal("list")
                                .executes(PoiCommand::list))
        );
    }

    private static int register(CommandContext<CommandSourceStack> context, String name) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }
        // Policy is checked at the player's block position, which is also where the POI is
        // registered below.
        if (!SecurityRuntime.isActionAllowed(player, WarfareAction.POI_MANAGE, player.blockPosition())) {
            context.getSource().sendFailure(Component.literal("POI register denied by role/claims policy."));
            return 0;
        }

        String typeRaw = StringArgumentType.getString(context, "type");
        // The reply and audit print type.id() rather than the raw word, so they show the type that
        // byId resolved.
        PoiType type = PoiType.byId(typeRaw);
        UUID id = PoiRuntime.register(player.serverLevel(), player.blockPosition(), type, player.getUUID(), name);

        // Changes use true so the feedback goes to other operators; the read-only discover and
        // list replies use false.
        context.getSource().sendSuccess(
                () -> Component.literal("POI registered id=" + id + " type=" + type.id() + " name=" + name),
                true
        );
        // The audit entry is written only after the registration succeeded and the reply was sent.
        SecurityRuntime.audit("poi_register", player.getUUID(), "id=" + id + " type=" + type.id());
        return 1;
    }

    private static int claim(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }
        // The policy check uses the player's own position, not the POI's.
        if (!SecurityRuntime.isActionAllowed(player, WarfareAction.POI_MANAGE, player.blockPosition())) {
            context.getSource().sendFailure(Component.literal("POI claim denied by role/claims policy."));
            return 0;
        }

        UUID id = UuidArgument.getUuid(context, "id");
        // The id is passed together with the player's current level; a false result is reported as
        // "not found".
        boolean claimed = PoiRuntime.claim(player.serverLevel(), id, player.getUUID());
        if (!claimed) {
            context.getSource().sendFailure(Component.literal("POI not found: " + id));
            return 0;
        }

        context.getSource().sendSuccess(() -> Component.literal("POI claimed: " + id), true);
        SecurityRuntime.audit("poi_claim", player.getUUID(), "id=" + id);
        return 1;
    }

    private static int setState(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }
        if (!SecurityRuntime.isActionAllowed(player, WarfareAction.POI_MANAGE, player.blockPosition())) {
            context.getSource().sendFailure(Component.literal("POI state change denied by role/claims policy."));
            return 0;
        }

        UUID id = UuidArgument.getUuid(context, "id");
        String value = StringArgumentType.getString(context, "value");
        // Any single word is accepted as the state value; nothing here restricts it.
        boolean updated = PoiRuntime.setState(player.serverLevel(), id, value);
        if (!updated) {
            context.getSource().sendFailure(Component.literal("POI not found: " + id));
            return 0;
        }

        context.getSource().sendSuccess(() -> Component.literal("POI state updated: " + id + " -> " + value), true);
        SecurityRuntime.audit("poi_state", player.getUUID(), "id=" + id + " state=" + value);
        return 1;
    }

    /**
     * Needs no POI_MANAGE permission and writes no audit entry. An empty sweep still returns 1,
     * while finding three records returns 3.
     */
    private static int discover(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        List<PoiRecord> discovered = PoiRuntime.discoverAround(player.serverLevel(), player.getUUID(), player.blockPosition());
        if (discovered.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("No new POIs discovered."), false);
            return 1;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("Discovered " + discovered.size() + " POI(s) via local ISR sweep."),
                false
        );
        return discovered.size();
    }

    /**
     * Needs no player, so it also works from the console.
     */
    private static int list(CommandContext<CommandSourceStack> context) {
        List<PoiRecord> list = PoiRuntime.listAll();
        if (list.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("No POIs registered."), false);
            return 1;
        }

        context.getSource().sendSuccess(
                () -> Component.literal("POIs: " + list.size()),
                false
        );

        // Each record goes out as its own chat line; an owner of null prints as "none".
        for (PoiRecord poi : list) {
            context.getSource().sendSuccess(
                    () -> Component.literal(
                            poi.id() + " [" + poi.type().id() + "] " + poi.name() +
                                    " state=" + poi.state() +
                                    " owner=" + (poi.ownerId() == null ? "none" : poi.ownerId()) +
                                    " @ " + poi.pos().getX() + " " + poi.pos().getY() + " " + poi.pos().getZ()
                    ),
                    false
            );
        }
        // An empty list also returned 1, so a result of 1 means either zero or one record.
        return list.size();
    }
}
