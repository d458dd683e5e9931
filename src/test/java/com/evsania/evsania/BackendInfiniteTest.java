/*
 * Checks backend infinite mode. Placing TNT leaves it in hand at once, while other block items
 * come back on the player's next tick, but only from a snapshot that is at most four ticks old.
 * Crafting snapshots taken in one tick merge per slot, and the mode is lost when the player logs
 * out. Each test starts through a helper that turns the mode off first, and the tests that turn it
 * on end by turning it off.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import org.junit.jupiter.api.Test;

class BackendInfiniteTest {
    private static TestHost start() {
        // Used in place of TestHost.start by every test here, so each one begins with the mode
        // off.
        TestHost host = TestHost.start();
        // Infinite mode is kept per player id across servers in one JVM.
        BackendAccess.setInfinite(host.player, false);
        return host;
    }

    /** Places the held block item at pos, leaving what the hand holds right after the click. */
    private static ItemStack placeHeld(TestHost host, BlockPos pos) {
        // Reads the hand right after the click and before any tick, which separates an immediate
        // restore from a delayed one.
        host.useOn(pos);
        return host.player.getMainHandItem();
    }

    @Test
    void tntPlacementRestoresHeldTntInInfiniteMode() {
        TestHost host = start();
        host.hold(new ItemStack(Items.TNT, 1));
        // With infinite mode off, the single TNT is used up by placing it.
        assertTrue(placeHeld(host, new BlockPos(0, 64, 0)).isEmpty());
        assertTrue(host.level().getBlockState(new BlockPos(0, 64, 0)).is(Blocks.TNT));

        host.command("/backend infinite on");
        host.hold(new ItemStack(Items.TNT, 1));
        ItemStack held = placeHeld(host, new BlockPos(2, 64, 0));
        assertTrue(host.level().getBlockState(new BlockPos(2, 64, 0)).is(Blocks.TNT));
        // With the mode on, the hand still holds exactly one TNT right after the click, with no
        // tick in between.
        assertTrue(held.is(Items.TNT) && held.getCount() == 1, held.toString());
        host.command("/backend infinite off");
    }

    @Test
    void handRestoreAppliesOnlyWithinFourTicks() {
        TestHost host = start();
        host.command("/backend infinite on");

        // Other block items come back on the player's next tick.
        host.hold(new ItemStack(ModItems.SIGNAL_JAMMER.get(), 1));
        // Unlike TNT, the jammer leaves the hand empty at first and is only back after one player
        // tick.
        assertTrue(placeHeld(host, new BlockPos(0, 64, 10)).isEmpty());
        assertTrue(host.level().getBlockState(new BlockPos(0, 64, 10)).is(ModBlocks.SIGNAL_JAMMER.get()));
        host.tick(1);
        assertTrue(host.player.getMainHandItem().is(ModItems.SIGNAL_JAMMER.get()));

        // Game time passing without a player tick ages the snapshot: 4 ticks old is applied, 5 is not.
        placeHeld(host, new BlockPos(2, 64, 10));
        // Three level ticks, plus the one in host.tick, age the snapshot to 4 ticks, so it is
        // still applied.
        for (int i = 0; i < 3; i++) {
            host.level().tick();
        }
        host.tick(1);
        assertTrue(host.player.getMainHandItem().is(ModItems.SIGNAL_JAMMER.get()));

        placeHeld(host, new BlockPos(4, 64, 10));
        // Four level ticks plus the player tick make 5, so the snapshot is dropped and the hand
        // stays empty.
        for (int i = 0; i < 4; i++) {
            host.level().tick();
        }
        host.tick(1);
        assertTrue(host.player.getMainHandItem().isEmpty());
        host.command("/backend infinite off");
    }

    @Test
    void craftRestoreMergesSnapshotsOfOneGrid() {
        TestHost host = start();
        host.command("/backend infinite on");
        // A 3×3 grid, with TNT, redstone and phantom membrane in the corner, centre and opposite
        // corner.
        SimpleContainer grid = new SimpleContainer(9);
        grid.setItem(0, new ItemStack(Items.TNT, 5));
        grid.setItem(4, new ItemStack(Items.REDSTONE, 3));
        grid.setItem(8, new ItemStack(Items.PHANTOM_MEMBRANE, 2));
        ItemStack crafted = new ItemStack(ModItems.CIRCUIT_CARTRIDGE.get(), 4);

        // The grid's infinite ingredients get one extra so the craft's use leaves them whole.
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(host.player, crafted, grid));
        // TNT rises from 5 to 6, while the membrane stays at 2 because it is not an infinite
        // ingredient.
        assertEquals(6, grid.getItem(0).getCount());
        assertEquals(2, grid.getItem(8).getCount());

        // A second craft in the same tick joins the first: the larger count wins, other slots stay.
        grid.setItem(0, new ItemStack(Items.TNT, 8));
        grid.setItem(4, ItemStack.EMPTY);
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(host.player, crafted, grid));

        // The grid is changed as if the crafts had used up their ingredients. After the tick, TNT
        // comes back as 8, the larger of the two snapshots. Redstone comes back as 3 from the
        // first snapshot, since the second had that slot empty.
        grid.setItem(0, new ItemStack(Items.TNT, 2));
        grid.setItem(8, ItemStack.EMPTY);
        host.tick(1);
        assertEquals(8, grid.getItem(0).getCount());
        assertTrue(grid.getItem(4).is(Items.REDSTONE) && grid.getItem(4).getCount() == 3);
        // Other vanilla ingredients are not virtualized.
        assertTrue(grid.getItem(8).isEmpty());
        host.command("/backend infinite off");
    }

    @Test
    void infiniteModeIsLostOnLogout() {
        TestHost host = start();
        host.command("/backend infinite on");
        host.hold(new ItemStack(Items.TNT, 1));
        host.useOn(new BlockPos(0, 64, 20));

        // Removing the player and joining again under the same name clears the mode, which status
        // reports as infinite=false.
        host.server.getPlayerList().remove(host.player);
        ServerPlayer back = host.join("Player", 2);
        host.command(back, "/backend status");
        // The status reply is expected to be the first message the rejoined player gets.
        String status = TestHost.texts(back.messages).get(0);
        assertTrue(status.startsWith("backend_enabled=true, authorized=true, infinite=false"), status);
    }
}
