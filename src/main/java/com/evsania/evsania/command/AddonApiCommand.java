/*
 * Registers an operator-only /addonapi command that reports on the addon API held in EvsaNiaApi.
 * The status branch prints whether the API is enabled, its version, how many addons are registered
 * and a fixed capability line. The list branch takes one word and prints the keys of the matching
 * EvsaNiaApi registry. Handlers read EvsaNiaApi each time they run and keep no state of their own,
 * so output reflects the registries as they are at that moment.
 */
package com.evsania.evsania.command;

import com.evsania.evsania.api.EvsaNiaApi;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

public final class AddonApiCommand {
    private AddonApiCommand() {}

    /**
     * The requires check sits on the root literal, so both branches need permission level 2.
     * "list" alone has no executes and fails to parse; only the form with a type word runs.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("addonapi")
                        .requires(source -> source.hasPermission(2))
                        .then(Commands.literal("status").executes(AddonApiCommand::status))
                        .then(Commands.literal("list")
                                .then(Commands.argument("type", StringArgumentType.word())
                                        .executes(AddonApiCommand::listType)))
        );
    }

    private static int status(CommandContext<CommandSourceStack> context) {
        context.getSource().sendSuccess(() -> Component.literal(
                "Addon API enabled=" + EvsaNiaApi.isEnabled()
                        + " version=" + EvsaNiaApi.API_VERSION
                        + " addons=" + EvsaNiaApi.registeredAddons().size()
        ), false);
        // This capability line is a fixed string and is not built from EvsaNiaApi, so it does not
        // change when addons register more kinds.
        context.getSource().sendSuccess(() -> Component.literal(
                "Capabilities: weapons, missiles, countermeasures, pois, isr_hooks, ew_hooks, weather_hooks, radio_hooks"
        ), false);
        // Returns 1 whatever the addon count is, unlike listType, whose result is a count.
        return 1;
    }

    private static int listType(CommandContext<CommandSourceStack> context) {
        String type = StringArgumentType.getString(context, "type");
        // The match is exact and case-sensitive, so "Weapons" falls through to default. Each case
        // returns the size of the collection it printed, so three registered missiles make the
        // command result 3. No case consults isEnabled, so lists print even when the API reports
        // disabled.
        switch (type) {
            case "addons" -> {
                context.getSource().sendSuccess(() -> Component.literal("Addons: " + EvsaNiaApi.registeredAddons()), false);
                return EvsaNiaApi.registeredAddons().size();
            }
            case "weapons" -> {
                context.getSource().sendSuccess(() -> Component.literal("Weapons: " + EvsaNiaApi.weapons().keySet()), false);
                return EvsaNiaApi.weapons().size();
            }
            case "missiles" -> {
                context.getSource().sendSuccess(() -> Component.literal("Missiles: " + EvsaNiaApi.missiles().keySet()), false);
                return EvsaNiaApi.missiles().size();
            }
            case "countermeasures" -> {
                context.getSource().sendSuccess(() -> Component.literal("Countermeasures: " + EvsaNiaApi.countermeasures().keySet()), false);
                return EvsaNiaApi.countermeasures().size();
            }
            case "pois" -> {
                context.getSource().sendSuccess(() -> Component.literal("POI Types: " + EvsaNiaApi.poiTypes().keySet()), false);
                return EvsaNiaApi.poiTypes().size();
            }
            // Returning 0 marks the command as failed to brigadier callers.
            default -> {
                context.getSource().sendFailure(Component.literal("Unknown type. Use addons|weapons|missiles|countermeasures|pois"));
                return 0;
            }
        }
    }
}
