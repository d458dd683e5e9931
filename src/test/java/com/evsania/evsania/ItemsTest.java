/*
 * Exercises the mod's handheld items on a fresh TestHost server: the pulse rifle's ammo,
 * durability and cooldown, the ammo press and circuit builder recipes, and the unified terminal
 * readout. Each test gets its server from start(), which turns infinite mode off for the host
 * player first. Items are put in hand with host.hold and triggered with host.use. Results are
 * checked through the returned InteractionResult, the last chat message and inventory counts read
 * with TestHost.count.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.registry.ModItems;

import java.util.List;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.Test;

class ItemsTest {
    private static TestHost start() {
        TestHost host = TestHost.start();
        // Infinite mode is kept per player id across servers in one JVM.
        BackendAccess.setInfinite(host.player, false);
        return host;
    }

    @Test
    void pulseRifleFiresOnCartridgeWithCooldown() {
        TestHost host = start();
        // The stack returned by hold is the one the shots wear down, so rifle.getDamageValue()
        // sees each shot's damage.
        ItemStack rifle = host.hold(new ItemStack(ModItems.PULSE_RIFLE.get()));
        host.player.getInventory().add(new ItemStack(ModItems.CIRCUIT_CARTRIDGE.get(), 2));

        // One use spends one of the two cartridges and adds one point of damage.
        assertEquals(InteractionResult.SUCCESS, host.use());
        assertEquals("Pulse Rifle fired.", host.lastMessage());
        assertEquals(1, TestHost.count(host.player, ModItems.CIRCUIT_CARTRIDGE.get()));
        assertEquals(1, rifle.getDamageValue());

        // The 8-tick cooldown blocks the immediate second shot and lifts after 8 ticks.
        assertEquals(InteractionResult.PASS, host.use());
        host.tick(7);
        // Seven ticks in, the cooldown still holds, and the cartridge count stays at 1, so a
        // blocked shot spends no ammo.
        assertEquals(InteractionResult.PASS, host.use());
        assertEquals(1, TestHost.count(host.player, ModItems.CIRCUIT_CARTRIDGE.get()));
        host.tick(1);
        // At the eighth tick the second shot fires, taking the last cartridge and bringing damage
        // to 2.
        assertEquals(InteractionResult.SUCCESS, host.use());
        assertEquals(0, TestHost.count(host.player, ModItems.CIRCUIT_CARTRIDGE.get()));
        assertEquals(2, rifle.getDamageValue());
    }

    @Test
    void pulseRifleWithoutCartridgeOrInInfiniteMode() {
        TestHost host = start();
        ItemStack rifle = host.hold(new ItemStack(ModItems.PULSE_RIFLE.get()));

        // With no cartridge in the inventory the rifle fails, says why and takes no damage.
        assertEquals(InteractionResult.FAIL, host.use());
        assertEquals("No cartridge ammo available.", host.lastMessage());
        assertEquals(0, rifle.getDamageValue());
        // A refused shot sets no cooldown.
        assertTrue(!host.player.getCooldowns().isOnCooldown(rifle.getItem()));

        // In infinite mode the shot neither spends the one cartridge added here nor damages the
        // rifle.
        host.command("/backend infinite on");
        host.player.getInventory().add(new ItemStack(ModItems.CIRCUIT_CARTRIDGE.get(), 1));
        assertEquals(InteractionResult.SUCCESS, host.use());
        assertEquals("Pulse Rifle fired (backend ammo: full, reload: instant).", host.lastMessage());
        assertEquals(1, TestHost.count(host.player, ModItems.CIRCUIT_CARTRIDGE.get()));
        assertEquals(0, rifle.getDamageValue());
        // The infinite cooldown is 2 ticks.
        host.tick(2);
        assertEquals(InteractionResult.SUCCESS, host.use());
        // Turned off again so the per-player setting does not reach later tests in the same JVM.
        host.command("/backend infinite off");
    }

    @Test
    void ammoPressAndCircuitBuilderTurnIngredientsIntoParts() {
        TestHost host = start();
        host.hold(new ItemStack(ModItems.AMMO_PRESS.get()));
        host.player.getInventory().add(new ItemStack(Items.TNT, 1));
        host.player.getInventory().add(new ItemStack(Items.REDSTONE, 3));

        // One TNT and one redstone yield four cartridges: TNT drops from 1 to 0 and redstone from
        // 3 to 2.
        assertEquals(InteractionResult.SUCCESS, host.use());
        assertEquals("Ammo Press built 4 Circuit Cartridges.", host.lastMessage());
        assertEquals(4, TestHost.count(host.player, ModItems.CIRCUIT_CARTRIDGE.get()));
        assertEquals(0, TestHost.count(host.player, Items.TNT));
        assertEquals(2, TestHost.count(host.player, Items.REDSTONE));

        // No TNT left: nothing is taken and the missing ingredients are told.
        host.use();
        assertEquals("Ammo Press requires 1 TNT and 1 redstone.", host.lastMessage());
        assertEquals(2, TestHost.count(host.player, Items.REDSTONE));
        assertEquals(4, TestHost.count(host.player, ModItems.CIRCUIT_CARTRIDGE.get()));

        host.hold(new ItemStack(ModItems.CIRCUIT_BUILDER.get()));
        // The two redstone left are enough, but no Circuit Plate is held, so the builder refuses
        // and lists its full recipe.
        host.use();
        assertEquals("Circuit Builder requires 1 Circuit Plate and 2 redstone.", host.lastMessage());
        host.player.getInventory().add(new ItemStack(ModItems.CIRCUIT_PLATE.get(), 1));
        // With a plate added, the plate and both remaining redstone become one Backend Circuit.
        host.use();
        assertEquals("Circuit Builder produced 1 Backend Circuit.", host.lastMessage());
        assertEquals(1, TestHost.count(host.player, ModItems.BACKEND_CIRCUIT.get()));
        assertEquals(0, TestHost.count(host.player, ModItems.CIRCUIT_PLATE.get()));
        assertEquals(0, TestHost.count(host.player, Items.REDSTONE));

        // With no room left, the ingredients are still taken and the cartridges are dropped, not lost.
        host.hold(new ItemStack(ModItems.AMMO_PRESS.get()));
        // Slot 1 gets 2 TNT, slot 2 gets 2 redstone and slots 3 to 35 get 2 phantom membranes
        // each, so none of slots 1 to 35 is empty.
        for (int slot = 1; slot < 36; slot++) {
            host.player.getInventory().items.set(slot, new ItemStack(slot == 1 ? Items.TNT : slot == 2 ? Items.REDSTONE : Items.PHANTOM_MEMBRANE, 2));
        }
        host.use();
        assertEquals("Inventory full; cartridges dropped.", host.lastMessage());
        // TNT goes from 2 to 1, showing the recipe ran even though the output found no room.
        assertEquals(1, TestHost.count(host.player, Items.TNT));
        // The last entry in the player's dropped list holds all four cartridges as one stack.
        ItemStack dropped = host.player.dropped.get(host.player.dropped.size() - 1);
        assertTrue(dropped.is(ModItems.CIRCUIT_CARTRIDGE.get()) && dropped.getCount() == 4);
    }

    @Test
    void unifiedTerminalReadsOutStatus() {
        TestHost host = start();
        // A POI is registered before the readout, so the terminal reports one POI in this
        // dimension.
        host.command("/poi register airbase Field");
        host.tick(7);
        host.hold(new ItemStack(ModItems.UNIFIED_TERMINAL.get()));
        // Messages from this index on are the terminal's readout and nothing else.
        int before = host.messages().size();

        assertEquals(InteractionResult.CONSUME, host.use());
        List<String> readout = host.messages().subList(before, host.messages().size());
        // 2000 budget less the ten subsystems that fit (1860) leaves 140; the overlay (170) is dropped.
        assertEquals(List.of(
                "=== Unified Terminal ===",
                "Tick budget: remaining=140 dropped={tactical_overlay=1}",
                "Active AAMs=0 countermeasures=0 orbital_payloads=0",
                "POIs in dimension=1",
                "Threat: THREAT LVL 0 | CLEAR"), readout);
    }
}
