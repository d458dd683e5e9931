/*
 * Tests for ISR drones: deploying them with the deployer item, binding and retargeting them with
 * the binding tool, reading them on a surveillance monitor, and their orbit, data logging,
 * point-of-interest discovery, hook updates and replay frames. Helpers join pilots who carry the
 * deploy materials and click blocks as a chosen player. deployOne checks for a CONSUME result and
 * returns the drone the level lists last, taken as the new one. Materials, per-player cooldowns
 * and a global drone cap are checked against both successful and refused deploys. The tests then
 * drive the server with tick() and read state from the drone, the monitor block entity,
 * IsrDataStore, PoiRuntime and ReplayManager.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.api.EvsaNiaApi;
import com.evsania.evsania.api.hook.IsrUpdate;
import com.evsania.evsania.blockentity.SurveillanceMonitorBlockEntity;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.IsrDroneEntity;
import com.evsania.evsania.isr.IsrDataStore;
import com.evsania.evsania.poi.PoiRuntime;
import com.evsania.evsania.poi.PoiType;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModItems;
import com.evsania.evsania.replay.ReplayEventType;
import com.evsania.evsania.replay.ReplayFrame;
import com.evsania.evsania.replay.ReplayManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class IsrTest {
    /** Right-clicks the top of a block with what the given player holds. */
    private static InteractionResult useOn(TestHost host, ServerPlayer player, BlockPos pos) {
        // TestHost.useOn acts as host.player, so this helper is needed whenever another player has
        // to make the click.
        return player.gameMode.useItemOn(player, host.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    /** Joins a fresh player (drone cooldowns are kept per player id) holding a deployer and the materials. */
    private static ServerPlayer pilot(TestHost host, String name, int redstone) {
        ServerPlayer player = host.join(name, 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.ISR_DRONE_DEPLOYER.get()));
        player.getInventory().add(new ItemStack(Items.REDSTONE, redstone));
        player.getInventory().add(new ItemStack(Items.PHANTOM_MEMBRANE, 1));
        return player;
    }

    private static List<IsrDroneEntity> drones(TestHost host) {
        List<IsrDroneEntity> drones = new ArrayList<>();
        host.level().getAllEntities().forEach(entity -> {
            // Scans every entity in the level, so drones left by earlier steps in the same test
            // are counted too.
            if (entity instanceof IsrDroneEntity drone) {
                drones.add(drone);
            }
        });
        return drones;
    }

    private static IsrDroneEntity deployOne(TestHost host, ServerPlayer player, BlockPos pos) {
        // The player's last chat message is the failure text, so a refused deploy shows its
        // reason.
        assertEquals(InteractionResult.CONSUME, useOn(host, player, pos), TestHost.last(player.messages));
        List<IsrDroneEntity> drones = drones(host);
        return drones.get(drones.size() - 1);
    }

    @Test
    void deployerPutsDroneAboveClickedBlock() {
        TestHost host = TestHost.start();
        ServerPlayer player = pilot(host, "Deployer", 4);
        BlockPos clicked = new BlockPos(10, 64, 10);

        IsrDroneEntity drone = deployOne(host, player, clicked);
        assertEquals("ISR drone deployed.", TestHost.last(player.messages));
        assertEquals(1, drones(host).size());
        // The drone starts at the clicked block's column centre, 3.5 blocks above that block's
        // base (64 + 3.5 = 67.5). Its target is the block above the one clicked.
        assertEquals(new Vec3(10.5, 67.5, 10.5), drone.position());
        assertEquals(clicked.above(), drone.targetPos());
        assertEquals(player.getUUID(), drone.operatorId());
        // Exactly 4 redstone and 1 membrane are used, since the pilot started with 4 and 1.
        assertEquals(0, TestHost.count(player, Items.REDSTONE));
        assertEquals(0, TestHost.count(player, Items.PHANTOM_MEMBRANE));
    }

    @Test
    void refusedDeploysTakeNoMaterials() {
        TestHost host = TestHost.start();
        // Drones of earlier servers leave the count on the first tick here.
        host.tick(1);
        BackendServerConfig.MAX_ISR_DRONES.set(2);
        ServerPlayer first = pilot(host, "CapA", 8);
        // The first pilot gets enough for two deploys: 8 redstone and 2 membranes. The second
        // pilot is one redstone short.
        first.getInventory().add(new ItemStack(Items.PHANTOM_MEMBRANE, 1));
        ServerPlayer second = pilot(host, "CapB", 3);

        assertEquals(InteractionResult.FAIL, useOn(host, second, new BlockPos(140, 64, 0)));
        assertEquals("Deployment requires 4 redstone and 1 phantom membrane.", TestHost.last(second.messages));
        assertEquals(3, TestHost.count(second, Items.REDSTONE));
        assertEquals(1, TestHost.count(second, Items.PHANTOM_MEMBRANE));

        // The 400-tick cooldown holds the same player back.
        deployOne(host, first, new BlockPos(100, 64, 0));
        host.tick(399);
        assertEquals(InteractionResult.FAIL, useOn(host, first, new BlockPos(100, 64, 40)));
        assertEquals("ISR deploy limit/cooldown reached.", TestHost.last(first.messages));
        // The refused attempt leaves 4 redstone and 1 membrane, which is what the first deploy
        // left.
        assertEquals(4, TestHost.count(first, Items.REDSTONE));
        assertEquals(1, TestHost.count(first, Items.PHANTOM_MEMBRANE));
        host.tick(1);
        // The 400th tick ends the cooldown, and the second deploy uses the last of the first
        // pilot's materials.
        deployOne(host, first, new BlockPos(100, 64, 40));

        // The cap counts every player's drones.
        second.getInventory().add(new ItemStack(Items.REDSTONE, 1));
        assertEquals(InteractionResult.FAIL, useOn(host, second, new BlockPos(140, 64, 0)));
        assertEquals("ISR deploy limit/cooldown reached.", TestHost.last(second.messages));
        assertEquals(4, TestHost.count(second, Items.REDSTONE));
        assertEquals(1, TestHost.count(second, Items.PHANTOM_MEMBRANE));

        // A drone that leaves frees its slot on the next server tick.
        drones(host).get(0).discard();
        host.tick(1);
        deployOne(host, second, new BlockPos(140, 64, 0));
        assertEquals(2, drones(host).size());
    }

    @Test
    void bindingToolBindsDroneSetsTargetAndLinksMonitor() {
        TestHost host = TestHost.start();
        ServerPlayer pilot = pilot(host, "Binder", 4);
        IsrDroneEntity drone = deployOne(host, pilot, new BlockPos(0, 64, 500));
        ItemStack tool = host.hold(new ItemStack(ModItems.ISR_BINDING_TOOL.get()));

        // Binding moves the drone's operator from the pilot to host.player.
        assertEquals(InteractionResult.SUCCESS, host.player.interactOn(drone, InteractionHand.MAIN_HAND));
        assertEquals("ISR Binding Tool: drone bound.", host.lastMessage());
        assertEquals(host.player.getUUID(), drone.operatorId());

        BlockPos target = new BlockPos(40, 70, 520);
        // The tool's target is the clicked block itself, not the one above it. The click sets the
        // target and pushes it to the bound drone in one go, sending two messages.
        assertEquals(InteractionResult.CONSUME, host.useOn(target));
        List<String> messages = host.messages();
        assertEquals("ISR Binding Tool: target set to 40 70 520.", messages.get(messages.size() - 2));
        assertEquals("ISR Binding Tool: target pushed to bound drone.", host.lastMessage());
        assertEquals(target, drone.targetPos());

        BlockPos monitorPos = new BlockPos(0, 64, 480);
        host.place(monitorPos, ModBlocks.SURVEILLANCE_MONITOR.get());
        assertEquals(InteractionResult.CONSUME, host.useOn(monitorPos));
        assertEquals("ISR Binding Tool: monitor linked.", host.lastMessage());
        // Linking the monitor leaves the tool's target alone.
        List<Component> tooltip = new ArrayList<>();
        tool.getItem().appendHoverText(tool, Item.TooltipContext.EMPTY, tooltip, TooltipFlag.NORMAL);
        // The tooltip lists the bound drone, the target from the earlier click, and the orbit
        // radius and altitude.
        assertEquals(List.of("Drone: " + drone.getUUID(), "Target: 40, 70, 520", "Orbit Radius: 250", "Altitude: 500"),
                TestHost.texts(tooltip));
    }

    @Test
    void monitorShowsFeedCyclesModesAndTakesRedstone() {
        TestHost host = TestHost.start();
        IsrDroneEntity drone = deployOne(host, pilot(host, "Watcher", 4), new BlockPos(0, 64, 700));
        host.hold(new ItemStack(ModItems.ISR_BINDING_TOOL.get()));
        host.player.interactOn(drone, InteractionHand.MAIN_HAND);
        host.useOn(new BlockPos(0, 64, 720));
        BlockPos monitorPos = new BlockPos(0, 64, 690);
        host.place(monitorPos, ModBlocks.SURVEILLANCE_MONITOR.get());
        SurveillanceMonitorBlockEntity monitor = (SurveillanceMonitorBlockEntity) host.level().getBlockEntity(monitorPos);

        // An unlinked monitor reads 0.
        assertEquals(0, host.comparator(monitorPos));
        // A click with the binding tool still in hand links the monitor to the bound drone. Ten
        // ticks later the feed is live at comparator 15 and shows the target pushed earlier.
        host.useOn(monitorPos);
        host.tick(10);
        assertEquals(15, host.comparator(monitorPos));
        assertEquals(new BlockPos(0, 64, 720), monitor.targetPos());
        // Polled before the drone's move this tick, so within one step of it.
        assertTrue(monitor.dronePos().distSqr(BlockPos.containing(drone.position())) <= 4.0);

        // Right-click with an empty hand cycles 0, 1, 2, 0.
        host.hold(ItemStack.EMPTY);
        host.useOn(monitorPos);
        assertEquals(1, monitor.mode());
        host.useOn(monitorPos);
        host.useOn(monitorPos);
        assertEquals(0, monitor.mode());

        host.power(monitorPos, true);
        // Power sets redstone_auth and cutting power clears it. The flag is read from the block
        // entity's saved data.
        assertTrue(monitor.saveWithoutMetadata(host.level().registryAccess()).getBoolean("redstone_auth"));
        host.power(monitorPos, false);
        assertFalse(monitor.saveWithoutMetadata(host.level().registryAccess()).getBoolean("redstone_auth"));

        // The drone leaves: the live feed goes offline, but replay mode plays back its frames.
        host.tick(20);
        drone.discard();
        host.tick(10);
        assertEquals(0, host.comparator(monitorPos));
        host.player.setShiftKeyDown(true);
        // A sneak-click switches to replay mode, which shows 15 again although the drone is gone.
        host.useOn(monitorPos);
        host.tick(10);
        assertEquals(15, host.comparator(monitorPos));
        // Sneak-clicking again returns to the (offline) live feed.
        host.useOn(monitorPos);
        host.tick(10);
        assertEquals(0, host.comparator(monitorPos));
    }

    @Test
    void droneOrbitsTargetRecordsDiscoversFeedsHooksAndReplays() {
        TestHost host = TestHost.start();
        BackendServerConfig.ISR_ORBIT_RADIUS.set(32);
        BackendServerConfig.ISR_ALTITUDE.set(128);
        List<IsrUpdate> updates = new ArrayList<>();
        // The hook collects every ISR update, so the assertions below keep only this drone's
        // updates.
        assertTrue(EvsaNiaApi.registerAddon("isr_test_listener", EvsaNiaApi.API_VERSION, registrar -> registrar.addIsrHook(updates::add)));
        BlockPos clicked = new BlockPos(2000, 64, 2000);
        // The near POI is 100 blocks from the clicked block and the far one 300, either side of
        // the discovery radius.
        UUID near = PoiRuntime.register(host.level(), new BlockPos(2100, 64, 2000), PoiType.RADAR_SITE, null, "near");
        UUID far = PoiRuntime.register(host.level(), new BlockPos(2300, 64, 2000), PoiType.SILO, null, "far");
        ServerPlayer pilot = pilot(host, "Orbiter", 4);
        IsrDroneEntity drone = deployOne(host, pilot, clicked);
        BlockPos target = clicked.above();

        // Three hundred ticks is the time the test gives the drone to reach its orbit and build up
        // more than 10 records.
        host.tick(300);

        // Settled on a 32-block circle 128 blocks above the target.
        Vec3 centre = Vec3.atCenterOf(target);
        double radius = Math.hypot(drone.getX() - centre.x, drone.getZ() - centre.z);
        // The tolerance allows for the drone still moving along its circle when sampled: 3 blocks
        // on radius, 2 on height.
        assertEquals(32.0, radius, 3.0);
        assertEquals(target.getY() + 128.0, drone.getY(), 2.0);

        IsrDataStore.IsrLiveData live = IsrDataStore.latestForDrone(drone.getUUID()).orElseThrow();
        assertEquals(target, live.targetPos());
        assertEquals(pilot.getUUID(), live.operatorId());
        // The history holds more than 10 entries. The live entry carries the pilot as operator,
        // since no binding took place here.
        assertTrue(IsrDataStore.historyForDrone(drone.getUUID()).size() > 10);

        // POIs within the 192-block discovery radius of the target are discovered for the operator.
        assertTrue(PoiRuntime.get(near).orElseThrow().discoveredBy(pilot.getUUID()));
        assertFalse(PoiRuntime.get(far).orElseThrow().discoveredBy(pilot.getUUID()));

        List<IsrUpdate> mine = updates.stream().filter(update -> update.droneId().equals(drone.getUUID())).toList();
        assertTrue(mine.size() > 10);
        assertEquals(target, mine.get(mine.size() - 1).targetPos());

        ReplayFrame frame = ReplayManager.latestFrame(drone.getUUID()).orElseThrow();
        assertEquals(ReplayEventType.ISR_SURVEILLANCE, frame.eventType());
        assertEquals(target, frame.target());
        // The latest replay frame is an ISR surveillance event on the drone's target, with result
        // "tracking".
        assertEquals("tracking", frame.result());
    }
}
