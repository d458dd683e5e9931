/*
 * Two server-side machine actions that check, take and hand out items through BackendItemProvider,
 * so players with the infinite flag skip both the check and the consumption for eligible
 * ingredients. Each checks every ingredient before consuming any, then adds the output to the
 * inventory and reports the result in a chat message.
 */
package com.evsania.evsania.backend;

import com.evsania.evsania.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class MachineHooks {
    private MachineHooks() {
    }

    /**
     * Takes 1 TNT and 1 redstone and yields 4 circuit cartridges. The consume results are not
     * checked because hasIngredient has just confirmed the amounts.
     */
    public static void runAmmoPress(ServerPlayer player) {
        if (!BackendItemProvider.hasIngredient(player, Items.TNT, 1)
                || !BackendItemProvider.hasIngredient(player, Items.REDSTONE, 1)) {
            player.sendSystemMessage(Component.literal("Ammo Press requires 1 TNT and 1 redstone."));
            return;
        }

        BackendItemProvider.consumeIngredient(player, Items.TNT, 1);
        BackendItemProvider.consumeIngredient(player, Items.REDSTONE, 1);
        ItemStack output = new ItemStack(ModItems.CIRCUIT_CARTRIDGE.get(), 4);
        if (!player.getInventory().add(output)) {
            // The ingredients are already taken, so what does not fit is dropped at the player's feet.
            player.drop(output, false);
            player.sendSystemMessage(Component.literal("Inventory full; cartridges dropped."));
            return;
        }
        // Marks the inventory changed and syncs the open menu so the client sees the new items.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        player.sendSystemMessage(Component.literal("Ammo Press built 4 Circuit Cartridges."));
    }

    /**
     * Takes 1 circuit plate and 2 redstone and yields 1 backend circuit.
     */
    public static void runCircuitBuilder(ServerPlayer player) {
        if (!BackendItemProvider.hasIngredient(player, ModItems.CIRCUIT_PLATE.get(), 1)
                || !BackendItemProvider.hasIngredient(player, Items.REDSTONE, 2)) {
            player.sendSystemMessage(Component.literal("Circuit Builder requires 1 Circuit Plate and 2 redstone."));
            return;
        }

        BackendItemProvider.consumeIngredient(player, ModItems.CIRCUIT_PLATE.get(), 1);
        BackendItemProvider.consumeIngredient(player, Items.REDSTONE, 2);
        ItemStack output = new ItemStack(ModItems.BACKEND_CIRCUIT.get(), 1);
        if (!player.getInventory().add(output)) {
            // The ingredients are already taken, so what does not fit is dropped at the player's feet.
            player.drop(output, false);
            player.sendSystemMessage(Component.literal("Inventory full; backend circuit dropped."));
            return;
        }
        // Same sync as the ammo press, so the client sees the new circuit.
        player.getInventory().setChanged();
        player.containerMenu.broadcastChanges();
        player.sendSystemMessage(Component.literal("Circuit Builder produced 1 Backend Circuit."));
    }
}
