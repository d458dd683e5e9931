/*
 * Registers the operator-only /replay command tree and turns each subcommand into a call on
 * ReplayManager for the player who ran it. Each handler first resolves the source as a
 * ServerPlayer. If there is none, it replies with a failure and returns 0; otherwise it passes
 * that player's UUID to ReplayManager, or the player itself for status, and echoes the applied
 * value back. Replies use sendSuccess with broadcasting off, so only the caller sees them. No
 * replay state is held in this class.
 */
package com.evsania.evsania.command;

import com.evsania.evsania.replay.ReplayCameraMode;
import com.evsania.evsania.replay.ReplayManager;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.FloatArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.context.CommandContext;

import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.UuidArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class ReplayCommand {
    private ReplayCommand() {
    }

    /**
     * The permission level 2 check on the root covers every branch. Brigadier range-checks the
     * numeric arguments before any handler runs, so speed always lies within 0.1 to 20.0 and scrub
     * within plus or minus two million ticks; input outside those ranges is rejected as a syntax
     * error.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("replay")
                .requires(source -> source.hasPermission(2))
                .then(Commands.literal("status").executes(ReplayCommand::status))
                .then(Commands.literal("play").executes(ctx -> setPlay(ctx, true)))
                .then(Commands.literal("pause").executes(ctx -> setPlay(ctx, false)))
                .then(Commands.literal("speed")
                        .then(Commands.argument("value", FloatArgumentType.floatArg(0.1f, 20.0f))
                                .executes(ReplayCommand::setSpeed)))
                .then(Commands.literal("scrub")
                        .then(Commands.argument("ticks", IntegerArgumentType.integer(-2_000_000, 2_000_000))
                                .executes(ReplayCommand::scrub)))
                .then(Commands.literal("mode")
                        .then(Commands.literal("drone").executes(ctx -> setMode(ctx, ReplayCameraMode.DRONE_POV)))
                        .then(Commands.literal("tactical").executes(ctx -> setMode(ctx, ReplayCameraMode.TACTICAL_TOPDOWN)))
                        .then(Commands.literal("free").executes(ctx -> setMode(ctx, ReplayCameraMode.FREE_CAM))))
                .then(Commands.literal("source")
                        .then(Commands.argument("uuid", UuidArgument.uuid())
                                .executes(ReplayCommand::setSource)))
                .then(Commands.literal("clear_source").executes(ReplayCommand::clearSource)));
    }

    /**
     * Unlike the other handlers, this one hands the whole player to ReplayManager.sessionSummary
     * and sends the returned text as the reply.
     */
    private static int status(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.literal(ReplayManager.sessionSummary(player)), false);
        return 1;
    }

    /**
     * The play and pause literals share this handler; the boolean picks both the state sent to
     * setPlaying and the word in the reply.
     */
    private static int setPlay(CommandContext<CommandSourceStack> context, boolean play) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        ReplayManager.setPlaying(player.getUUID(), play);
        context.getSource().sendSuccess(() -> Component.literal("Replay " + (play ? "playing" : "paused")), false);
        return 1;
    }

    private static int setSpeed(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        // The argument type has already bounded the value, so an input such as 0.05 never gets
        // this far.
        float speed = FloatArgumentType.getFloat(context, "value");
        ReplayManager.setSpeed(player.getUUID(), speed);
        context.getSource().sendSuccess(() -> Component.literal("Replay speed set to " + speed), false);
        return 1;
    }

    private static int scrub(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        // This is a signed offset, not an absolute position: -200 moves the cursor back 200 ticks
        // and 200 moves it forward, with no limiting against recording length done here.
        int delta = IntegerArgumentType.getInteger(context, "ticks");
        ReplayManager.scrub(player.getUUID(), delta);
        context.getSource().sendSuccess(() -> Component.literal("Replay cursor shifted by " + delta + " ticks."), false);
        return 1;
    }

    /**
     * The three mode literals map one-to-one onto DRONE_POV, TACTICAL_TOPDOWN and FREE_CAM, and
     * the reply shows the mode through string concatenation.
     */
    private static int setMode(CommandContext<CommandSourceStack> context, ReplayCameraMode mode) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        ReplayManager.setCameraMode(player.getUUID(), mode);
        context.getSource().sendSuccess(() -> Component.literal("Replay camera mode: " + mode), false);
        return 1;
    }

    private static int setSource(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        // Brigadier has already parsed the text as a UUID, and the value is passed on without any
        // check here that something with that ID exists.
        UUID source = UuidArgument.getUuid(context, "uuid");
        ReplayManager.setSource(player.getUUID(), source);
        context.getSource().sendSuccess(() -> Component.literal("Replay source set to " + source), false);
        return 1;
    }

    private static int clearSource(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        // Clearing reuses setSource with null, so null is the value that stands for no source.
        ReplayManager.setSource(player.getUUID(), null);
        context.getSource().sendSuccess(() -> Component.literal("Replay source cleared."), false);
        return 1;
    }
}
