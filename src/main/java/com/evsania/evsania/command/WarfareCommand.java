/*
 * Registers the operator-only /warfare command tree, which grants, revokes and lists WarfareRole
 * assignments, checks whether the caller may perform a WarfareAction at their current position,
 * and prints the tail of an audit log. Role and action names arrive as single words and go through
 * WarfareRole.byName or WarfareAction.byName before SecurityRuntime is called. Role changes pass
 * the acting player's UUID, or null when the source is not a player, and are reported to other
 * operators, while read-only replies go to the caller alone. Return values carry counts or an
 * allow/deny flag rather than a constant 1.
 */
package com.evsania.evsania.command;

import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;
import com.evsania.evsania.security.WarfareRole;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.EnumSet;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class WarfareCommand {
    private WarfareCommand() {
    }

    /**
     * The player arguments use EntityArgument.player, which must resolve to exactly one online
     * player. List with no target falls through to the caller. Audit tail defaults to 20 lines
     * when no count is given and otherwise accepts 1 to 256.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("warfare")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("role")
                        .then(Commands.literal("grant")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("role", StringArgumentType.word())
                                                .executes(WarfareCommand::grantRole))))
                        .then(Commands.literal("revoke")
                                .then(Commands.argument("player", EntityArgument.player())
                                        .then(Commands.argument("role", StringArgumentType.word())
                                                .executes(WarfareCommand::revokeRole))))
                        .then(Commands.literal("list")
                                .executes(WarfareCommand::listSelfRoles)
                                .then(Commands.argument("player", EntityArgument.player())
                                        .executes(WarfareCommand::listPlayerRoles))))
                .then(Commands.literal("check")
                        .then(Commands.argument("action", StringArgumentType.word())
                                .executes(WarfareCommand::checkAction)))
                .then(Commands.literal("audit")
                        .then(Commands.literal("tail")
                                .executes(ctx -> tailAudit(ctx, 20))
                                .then(Commands.argument("count", IntegerArgumentType.integer(1, 256))
                                        .executes(ctx -> tailAudit(ctx, IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    /**
     * No player check is made here, so the console can grant too; a missing actor becomes a null
     * actor UUID for SecurityRuntime.grantRole. The success reply passes true, so the change is
     * also reported to other operators, unlike the read-only replies.
     */
    private static int grantRole(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer actor = context.getSource().getPlayer();
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        WarfareRole role = WarfareRole.byName(StringArgumentType.getString(context, "role"));
        SecurityRuntime.grantRole(target, role, actor == null ? null : actor.getUUID());
        context.getSource().sendSuccess(
                () -> Component.literal("Granted role " + role.name().toLowerCase() + " to " + target.getName().getString()),
                true
        );
        return 1;
    }

    /**
     * Mirrors grantRole but calls revokeRole; the reply does not say whether the target actually
     * held the role.
     */
    private static int revokeRole(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer actor = context.getSource().getPlayer();
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        WarfareRole role = WarfareRole.byName(StringArgumentType.getString(context, "role"));
        SecurityRuntime.revokeRole(target, role, actor == null ? null : actor.getUUID());
        context.getSource().sendSuccess(
                () -> Component.literal("Revoked role " + role.name().toLowerCase() + " from " + target.getName().getString()),
                true
        );
        return 1;
    }

    /**
     * Only the self form needs the null check, because the targeted form gets its player from the
     * argument.
     */
    private static int listSelfRoles(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }
        return printRoles(context, player);
    }

    private static int listPlayerRoles(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer target = EntityArgument.getPlayer(context, "player");
        return printRoles(context, target);
    }

    /**
     * Returns the number of roles held, so three roles give 3. An empty set still returns 1 with
     * "none" in the message, so a result of 1 means either one role or none.
     */
    private static int printRoles(CommandContext<CommandSourceStack> context, ServerPlayer player) {
        EnumSet<WarfareRole> roles = SecurityRuntime.roles(player);
        if (roles.isEmpty()) {
            context.getSource().sendSuccess(
                    () -> Component.literal(player.getName().getString() + " roles: none"),
                    false
            );
            return 1;
        }

        // EnumSet iterates in declaration order, so the lower-cased names are sorted to list them
        // alphabetically before they are joined with ", ".
        String text = roles.stream()
                .map(role -> role.name().toLowerCase())
                .sorted()
                .reduce((left, right) -> left + ", " + right)
                .orElse("none");

        context.getSource().sendSuccess(
                () -> Component.literal(player.getName().getString() + " roles: " + text),
                false
        );
        return roles.size();
    }

    private static int checkAction(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        WarfareAction action = WarfareAction.byName(StringArgumentType.getString(context, "action"));
        // Evaluated at the caller's current block position, so the answer may depend on where the
        // player stands. The reply also lists the action's required roles whether or not the
        // action is allowed.
        boolean allowed = SecurityRuntime.isActionAllowed(player, action, player.blockPosition());
        context.getSource().sendSuccess(
                () -> Component.literal(
                        "Action " + action.name().toLowerCase()
                                + " allowed=" + allowed
                                + " required_roles=" + SecurityRuntime.requiredRoles(action)
                ),
                false
        );
        // The command result mirrors the check: 1 when allowed and 0 when refused.
        return allowed ? 1 : 0;
    }

    /**
     * Each audit line is sent as its own message. The result is the number of lines shown, or 1
     * when the log is empty.
     */
    private static int tailAudit(CommandContext<CommandSourceStack> context, int count) {
        List<String> tail = SecurityRuntime.tail(count);
        if (tail.isEmpty()) {
            context.getSource().sendSuccess(() -> Component.literal("Audit log is empty."), false);
            return 1;
        }

        for (String line : tail) {
            context.getSource().sendSuccess(() -> Component.literal(line), false);
        }
        return tail.size();
    }
}
