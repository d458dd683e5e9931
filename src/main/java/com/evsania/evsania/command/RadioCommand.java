/*
 * Gives players /radio to read or set their active channel in RadioRuntime and to send a text line
 * on it. There is no permission gate, but every handler needs a player source. A channel set with
 * "channel" is stored per player in RadioRuntime and read back by status and say, so it carries
 * over between transmissions. The parser limits channels set through this command to 1..999.
 */
package com.evsania.evsania.command;

import com.evsania.evsania.radio.RadioRuntime;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

public final class RadioCommand {
    private RadioCommand() {}

    /**
     * The message argument is a greedy string, so the whole rest of the line, spaces included, is
     * sent as one message.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("radio")
                        .then(Commands.literal("status")
                                .executes(RadioCommand::status))
                        .then(Commands.literal("channel")
                                .then(Commands.argument("id", IntegerArgumentType.integer(1, 999))
                                        .executes(RadioCommand::setChannel)))
                        .then(Commands.literal("say")
                                .then(Commands.argument("message", StringArgumentType.greedyString())
                                        .executes(RadioCommand::say)))
        );
    }

    private static int status(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        // The value is whatever RadioRuntime holds for this player, so status shows the channel
        // that say would use.
        int channel = RadioRuntime.activeChannel(player);
        context.getSource().sendSuccess(() -> Component.literal("Active radio channel: " + channel), false);
        return 1;
    }

    private static int setChannel(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        int channel = IntegerArgumentType.getInteger(context, "id");
        // The range check already happened in the parser; RadioRuntime receives a value from 1 to
        // 999.
        RadioRuntime.setActiveChannel(player, channel);
        context.getSource().sendSuccess(() -> Component.literal("Radio channel set to " + channel), false);
        return 1;
    }

    /**
     * Takes no channel argument and transmits on the player's current active channel.
     */
    private static int say(CommandContext<CommandSourceStack> context) {
        ServerPlayer player = context.getSource().getPlayer();
        if (player == null) {
            context.getSource().sendFailure(Component.literal("Player required."));
            return 0;
        }

        String message = StringArgumentType.getString(context, "message");
        int channel = RadioRuntime.activeChannel(player);
        // Only the boolean result comes back, so the failure message cannot say why the
        // transmission was blocked.
        boolean sent = RadioRuntime.sendMessage(player, channel, message, false);
        if (!sent) {
            context.getSource().sendFailure(Component.literal("Radio transmission blocked."));
            return 0;
        }

        // Reports the message as queued, with the channel number it was sent on.
        context.getSource().sendSuccess(() -> Component.literal("Radio transmission queued on channel " + channel), false);
        return 1;
    }
}
