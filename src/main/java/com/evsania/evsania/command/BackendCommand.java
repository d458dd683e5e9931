/*
 * Provides /backend, a player command that gives every item registered under the evsania
 * namespace, or one item by path, and toggles a per-player infinite mode kept by BackendAccess.
 * Each action needs a player source and first checks BackendServerConfig.backendEnabled(); the
 * give paths also require BackendAccess.isAuthorized. Items are found by scanning
 * BuiltInRegistries.ITEM for the namespace, and giveToPlayer splits a count into stacks, dropping
 * what the inventory cannot hold. Status prints the config flags, adding the caller's
 * authorization and infinite flags when a player runs it.
 */
package com.evsania.evsania.command;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.config.BackendServerConfig;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class BackendCommand {
    /**
     * Suggestions are rebuilt from the registry on every request, so they list the sorted item
     * paths without the namespace, which is the form executeGiveItem expects.
     */
    private static final SuggestionProvider<CommandSourceStack> MOD_ITEM_SUGGESTIONS = (context, builder) ->
            SharedSuggestionProvider.suggest(listModItemPaths(), builder);

    private BackendCommand() {
    }

    /**
     * The root has no requires(), so any source reaches these branches and access is enforced only
     * by the checks inside each handler. "give" alone and "give all" both give one of each item;
     * the count argument is limited to 1..4096 by the parser.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
                Commands.literal("backend")
                        .then(Commands.literal("give")
                                .executes(context -> executeGiveAll(context, 1))
                                .then(Commands.literal("all")
                                        .executes(context -> executeGiveAll(context, 1))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 4096))
                                                .executes(context -> executeGiveAll(context, IntegerArgumentType.getInteger(context, "count")))))
                                .then(Commands.argument("item", StringArgumentType.word())
                                        .suggests(MOD_ITEM_SUGGESTIONS)
                                        .executes(context -> executeGiveItem(context, StringArgumentType.getString(context, "item"), 1))
                                        .then(Commands.argument("count", IntegerArgumentType.integer(1, 4096))
                                                .executes(context -> executeGiveItem(
                                                        context,
                                                        StringArgumentType.getString(context, "item"),
                                                        IntegerArgumentType.getInteger(context, "count")
                                                )))))
                        .then(Commands.literal("infinite")
                                .then(Commands.literal("on").executes(context -> executeSetInfinite(context, true)))
                                .then(Commands.literal("off").executes(context -> executeSetInfinite(context, false))))
                        .then(Commands.literal("status")
                                .executes(BackendCommand::executeStatus))
        );
    }

    /**
     * Unlike the give paths, this checks only the global switch and not BackendAccess.isAuthorized
     * before calling setInfinite.
     */
    private static int executeSetInfinite(CommandContext<CommandSourceStack> context, boolean enabled) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        if (!BackendServerConfig.backendEnabled()) {
            source.sendFailure(Component.literal("Backend is globally disabled by server config."));
            return 0;
        }

        BackendAccess.setInfinite(player, enabled);
        // The true flag lets vanilla pass this feedback on to other operators, as it does for
        // admin commands.
        source.sendSuccess(() -> Component.literal("Backend infinite mode: " + (enabled ? "ON" : "OFF")), true);
        return 1;
    }

    private static int executeGiveAll(CommandContext<CommandSourceStack> context, int countPerItem) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        // A disabled switch and a player who is not authorized both produce the same failure text.
        if (!BackendServerConfig.backendEnabled() || !BackendAccess.isAuthorized(player)) {
            source.sendFailure(Component.literal("Backend is globally disabled by server config."));
            return 0;
        }

        // The list is in registry iteration order, not sorted like the suggestions.
        List<Item> modItems = listModItems();
        if (modItems.isEmpty()) {
            source.sendFailure(Component.literal("No mod items are registered."));
            return 0;
        }

        for (Item item : modItems) {
            giveToPlayer(player, item, countPerItem);
        }

        source.sendSuccess(
                () -> Component.literal("Given " + countPerItem + "x of each mod item (" + modItems.size() + " total types)."),
                true
        );
        // The result is the number of item types, not items: 5 of each of 40 types returns 40.
        return modItems.size();
    }

    private static int executeGiveItem(CommandContext<CommandSourceStack> context, String itemPath, int count) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            source.sendFailure(Component.literal("This command can only be used by a player."));
            return 0;
        }

        if (!BackendServerConfig.backendEnabled() || !BackendAccess.isAuthorized(player)) {
            source.sendFailure(Component.literal("Backend is globally disabled by server config."));
            return 0;
        }

        // tryBuild gives null for a word that is no valid path, such as one with a '+'.
        ResourceLocation id = ResourceLocation.tryBuild(
                "evsania",
                itemPath.toLowerCase(Locale.ROOT)
        );
        // A null id short-circuits to an empty Optional, so the registry is never queried with
        // null. Lowercasing first means "Radar" and "radar" resolve to the same id.
        Optional<Item> item = id == null ? Optional.empty() : BuiltInRegistries.ITEM.getOptional(id);

        // An AIR result is treated as unknown as well, so air never reaches giveToPlayer.
        if (item.isEmpty() || item.get() == Items.AIR) {
            // Shows the raw word when no id could be built, otherwise the full namespaced id.
            source.sendFailure(Component.literal("Unknown mod item: " + (id == null ? itemPath : id)));
            return 0;
        }

        giveToPlayer(player, item.get(), count);
        source.sendSuccess(() -> Component.literal("Given " + count + "x " + id + "."), true);
        return 1;
    }

    /**
     * Splits totalCount into stacks of the item's max size: with a max of 64, 150 becomes batches
     * of 64, 64 and 22. A count of zero or below is clamped to 0 and gives nothing.
     */
    private static void giveToPlayer(ServerPlayer player, Item item, int totalCount) {
        int remaining = Math.max(0, totalCount);
        while (remaining > 0) {
            // The stack limit comes from the item's default instance, so an unstackable item with
            // max 1 makes one iteration per item.
            int batch = Math.min(item.getDefaultInstance().getMaxStackSize(), remaining);
            ItemStack stack = new ItemStack(item, batch);

            // Inventory.add shrinks the stack by what it placed, so whatever is left over is
            // exactly what gets dropped.
            boolean fullyAdded = player.getInventory().add(stack);
            if (!fullyAdded || !stack.isEmpty()) {
                player.drop(stack, false);
            }

            // remaining drops by the full batch whether it was stored or dropped, so the loop ends
            // after ceil(total / max) passes.
            remaining -= batch;
        }
    }

    /**
     * Keeps only the path part and sorts it alphabetically, matching what executeGiveItem prefixes
     * with "evsania".
     */
    private static List<String> listModItemPaths() {
        return BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> "evsania".equals(id.getNamespace()))
                .map(ResourceLocation::getPath)
                .sorted()
                .toList();
    }

    /**
     * Entry keys are ResourceKeys, so the namespace is read through location().
     */
    private static List<Item> listModItems() {
        return BuiltInRegistries.ITEM.entrySet().stream()
                .filter(entry -> "evsania".equals(entry.getKey().location().getNamespace()))
                .map(Map.Entry::getValue)
                .toList();
    }

    /**
     * Runs without any enabled or authorization check, and the console form leaves out authorized
     * and infinite because those are per player.
     */
    private static int executeStatus(CommandContext<CommandSourceStack> context) {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.getPlayer();

        if (player == null) {
            // Console view
            source.sendSuccess(
                    () -> Component.literal(
                            "backend_enabled=" + BackendServerConfig.backendEnabled() +
                                    ", infinite_tnt_enabled=" + BackendServerConfig.infiniteTntEnabled() +
                                    ", infinite_redstone_enabled=" + BackendServerConfig.infiniteRedstoneEnabled()
                    ),
                    false
            );
            return 1;
        }

        // Both flags are read into locals before the message is built, so the supplier prints the
        // values from this moment.
        boolean authorized = BackendAccess.isAuthorized(player);
        boolean infinite = BackendAccess.hasInfinite(player);

        source.sendSuccess(
                () -> Component.literal(
                        "backend_enabled=" + BackendServerConfig.backendEnabled() +
                                ", authorized=" + authorized +
                                ", infinite=" + infinite +
                                ", infinite_tnt_enabled=" + BackendServerConfig.infiniteTntEnabled() +
                                ", infinite_redstone_enabled=" + BackendServerConfig.infiniteRedstoneEnabled()
                ),
                false
        );

        return 1;
    }
}
