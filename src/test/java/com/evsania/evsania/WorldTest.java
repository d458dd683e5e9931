/*
 * Checks world behaviour tick by tick on fresh servers: the tactical overlay's threat lines and
 * levels, the per-tick budget that the server subsystems draw from, ISR drone steering, the server
 * config file and the creative tab. Most tests start through the local start(), which also resets
 * TickBudgetRuntime's static clock, then change BackendServerConfig values, run TestHost.tick and
 * read TacticalOverlayRuntime, TickBudgetRuntime or the player's chat.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.AamMissileEntity;
import com.evsania.evsania.entity.IsrDroneEntity;
import com.evsania.evsania.performance.TacticalOverlayRuntime;
import com.evsania.evsania.performance.TickBudgetRuntime;
import com.evsania.evsania.registry.ModCreativeTabs;
import com.evsania.evsania.registry.ModEntities;
import com.evsania.evsania.registry.ModItems;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WorldTest {
    /**
     * Key under which the overlay subsystem appears in droppedSummary.
     */
    private static final String OVERLAY = "tactical_overlay";

    /**
     * A fresh server, with the budget's clock set to its time 0: the budget clock is static and
     * would otherwise skip the reset on the one tick where the new server's time equals the last
     * server's.
     */
    private static TestHost start() {
        TestHost host = TestHost.start();
        TickBudgetRuntime.beginServerTick(host.server);
        return host;
    }

    private static long count(List<String> messages, String prefix) {
        return messages.stream().filter(text -> text.startsWith(prefix)).count();
    }

    @Test
    void overlayWarnsOfNearbyThreatEveryTwentyTicks() {
        TestHost host = start();
        // 2200 leaves 340 after the first ten subsystems' 1860, enough for the overlay, so nothing
        // is dropped (checked at the end).
        BackendServerConfig.TICK_BUDGET_PER_TICK.set(2200);
        host.command("/poi register airbase Alpha");
        String registered = host.lastMessage();
        // Cuts the POI id out of "POI registered id=<id> type=...": from three characters past
        // "id=" up to " type=".
        String id = registered.substring(registered.indexOf("id=") + 3, registered.indexOf(" type="));
        assertEquals(1, host.command("/poi state " + id + " contested"));
        // Clears earlier chat so only overlay lines are counted.
        host.player.messages.clear();

        // The overlay posts on the 20th tick, not before, and again 20 ticks later; the contested
        // POI alone gives POI=4 and level 4.
        host.tick(19);
        assertEquals(0, count(host.messages(), "THREAT LVL"));
        host.tick(1);
        assertEquals(List.of("THREAT LVL 4 | WATCH | AIR=0 POI=4"), host.messages());
        host.tick(20);
        assertEquals(2, count(host.messages(), "THREAT LVL 4 | WATCH"));
        assertEquals("THREAT LVL 4 | WATCH | AIR=0 POI=4", TacticalOverlayRuntime.threatText(host.player));
        assertEquals(4, TacticalOverlayRuntime.threatLevel(host.player));
        assertTrue(TickBudgetRuntime.droppedSummary().isEmpty());
    }

    @Test
    void overlayCountsMissilesAndClearsWhenDisabled() {
        TestHost host = start();
        BackendServerConfig.TICK_BUDGET_PER_TICK.set(2200);
        AamMissileEntity missile = ModEntities.AAM_MISSILE.get().create(host.level());
        // A missile at height 40 over the origin counts as AIR=1, which alone makes level 2.
        missile.setPos(0.0D, 40.0D, 0.0D);
        host.level().addFreshEntity(missile);

        host.tick(20);
        assertEquals("THREAT LVL 2 | CLEAR | AIR=1 POI=0", TacticalOverlayRuntime.threatText(host.player));
        assertEquals(2, TacticalOverlayRuntime.threatLevel(host.player));

        // Disabling overlays resets the text and level within one tick, and no threat lines
        // follow.
        BackendServerConfig.ENABLE_TACTICAL_OVERLAYS.set(false);
        host.tick(1);
        assertEquals("THREAT LVL 0 | CLEAR", TacticalOverlayRuntime.threatText(host.player));
        assertEquals(0, TacticalOverlayRuntime.threatLevel(host.player));
        host.player.messages.clear();
        host.tick(20);
        assertEquals(0, count(host.messages(), "THREAT LVL"));
    }

    @Test
    void budgetRefillsOnlyOnNewGameTime() {
        TestHost host = start();
        host.tick(1);
        // The default 2000 covers the first ten subsystems (1860) and leaves the overlay out.
        assertEquals(140, TickBudgetRuntime.remainingBudget());
        // The same map object later shows the probe refusals and, after a new tick, only the
        // overlay again, so it follows the budget rather than being a snapshot.
        Map<String, Integer> dropped = TickBudgetRuntime.droppedSummary();
        assertEquals(Map.of(OVERLAY, 1), dropped);

        // Same game time: no refill, and every call costs at least one unit.
        TickBudgetRuntime.beginServerTick(host.server);
        // Costs of 0 and -5 are each charged one unit: 140, then 139, then 138.
        assertTrue(TickBudgetRuntime.consume("probe", 0));
        assertTrue(TickBudgetRuntime.consume("probe", -5));
        assertEquals(138, TickBudgetRuntime.remainingBudget());
        // 139 exceeds the 138 left, so it is refused without charging; each refusal is counted
        // under its name.
        assertFalse(TickBudgetRuntime.consume("probe", 139));
        assertFalse(TickBudgetRuntime.consume("probe", 500));
        assertEquals(138, TickBudgetRuntime.remainingBudget());
        assertEquals(Map.of(OVERLAY, 1, "probe", 2), dropped);

        // A new game time refills to 140 and clears the counts, then the overlay is dropped once
        // more.
        host.tick(1);
        assertEquals(140, TickBudgetRuntime.remainingBudget());
        assertEquals(Map.of(OVERLAY, 1), dropped);
    }

    @Test
    void lowBudgetRunsOnlyTheFirstSubsystem() {
        TestHost host = start();
        // Bob, at level 0, is the listener whose chat shows whether radio ran.
        ServerPlayer bob = host.join("Bob", 0);
        BackendServerConfig.TICK_BUDGET_PER_TICK.set(300);
        assertEquals(1, host.command("/radio say hello"));

        host.tick(20);
        // At 300 the one subsystem that runs costs 260, leaving 40, and all ten others are
        // dropped.
        assertEquals(40, TickBudgetRuntime.remainingBudget());
        assertEquals(Set.of("orbital_defense", "isr_runtime", "replay_capture", "replay_runtime", "jamming", "radiation",
                "radio", "aam", "countermeasures", OVERLAY), TickBudgetRuntime.droppedSummary().keySet());
        assertTrue(bob.messages.isEmpty(), "radio never ran, so nothing is delivered");

        // With 2000 restored, one tick runs radio and delivers the queued line on channel 1.
        BackendServerConfig.TICK_BUDGET_PER_TICK.set(2000);
        host.tick(1);
        assertEquals(List.of("[RADIO CH 1] Player: hello"), TestHost.texts(bob.messages));
    }

    @Test
    void farDroneSteersEveryFourthTick() {
        TestHost host = start();
        IsrDroneEntity far = drone(host, new BlockPos(3000, 64, 0));
        IsrDroneEntity near = drone(host, new BlockPos(5, 64, 0));
        int farSteers = 0;
        int nearSteers = 0;
        // Over eight ticks the drone 3000 blocks out changes velocity only on ticks whose
        // tickCount is a multiple of 4, twice, while the one 5 blocks out changes every tick.
        for (int i = 0; i < 8; i++) {
            Vec3 farBefore = far.getDeltaMovement();
            Vec3 nearBefore = near.getDeltaMovement();
            host.tick(1);
            if (!far.getDeltaMovement().equals(farBefore)) {
                farSteers++;
                assertEquals(0, far.tickCount % 4);
            }
            if (!near.getDeltaMovement().equals(nearBefore)) {
                nearSteers++;
            }
        }
        assertEquals(2, farSteers);
        assertEquals(8, nearSteers);
        // Coasting ticks still move the far drone on its last velocity.
        assertTrue(far.position().y > 66.5D);
    }

    /**
     * Creates a drone owned by Player, with base as both positions given to
     * initializeForDeployment, and adds it to the overworld.
     */
    private static IsrDroneEntity drone(TestHost host, BlockPos base) {
        IsrDroneEntity drone = ModEntities.ISR_DRONE.get().create(host.level());
        drone.initializeForDeployment(host.player.getUUID(), base, base, 64, 128);
        host.level().addFreshEntity(drone);
        return drone;
    }

    @Test
    void configFileTurnsTheBackendOff(@TempDir Path dir) throws IOException {
        // TestHost.start(dir) is used because the local start() always takes a new temporary
        // directory, and the config file must sit under its config folder.
        Files.createDirectories(dir.resolve("config"));
        Files.writeString(dir.resolve("config/evsania-server.toml"), "backend_enabled = false\n");
        TestHost host = TestHost.start(dir);

        host.command("/backend status");
        assertTrue(host.lastMessage().startsWith("backend_enabled=false"), host.lastMessage());
    }

    @Test
    void creativeTabListsEveryModItemInOrder() {
        // Starting a server fills the registries; the host itself is not needed.
        start();
        CreativeModeTab tab = ModCreativeTabs.MAIN.get();
        // The display list is filled by buildContents, so it is called before getDisplayItems.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<ResourceLocation> shown = tab.getDisplayItems().stream()
                .map(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem())).toList();
        List<ResourceLocation> registered = BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals(EvsaNia.MOD_ID)).toList();

        assertEquals(30, registered.size());
        // The tab lists all 30 mod items in the registry's key order.
        assertEquals(registered, shown);
        assertSame(ModItems.BACKEND_CIRCUIT.get(), tab.getIconItem().getItem());
    }
}
