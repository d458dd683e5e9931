/*
 * Checks the air-to-air missile launcher and the countermeasure pod on a TestHost server. Player
 * targets are placed around a shooter at the origin. Sneaking or sprinting picks the guidance and
 * countermeasure types, and missile outcomes are read back from replay frames. Helpers put targets
 * in place, collect entities by class, spawn countermeasures without the pod, and run a full
 * launch that reports the target's health. Missiles left over from one launch are removed before
 * the next, so that lookups by index find only the newest one.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.aam.CountermeasureRuntime;
import com.evsania.evsania.aam.CountermeasureType;
import com.evsania.evsania.aam.GuidanceType;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.AamMissileEntity;
import com.evsania.evsania.entity.CountermeasureEntity;
import com.evsania.evsania.registry.ModEntities;
import com.evsania.evsania.registry.ModItems;
import com.evsania.evsania.replay.ReplayEventType;
import com.evsania.evsania.replay.ReplayFrame;
import com.evsania.evsania.replay.ReplayManager;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

class AirCombatTest {
    /** Joins a player standing at the given spot (the shooter stands at the origin facing +Z). */
    private static ServerPlayer target(TestHost host, String name, double x, double z) {
        ServerPlayer player = host.join(name, 0);
        // Y is fixed at 0, so every target stands level with the shooter and only x and z decide
        // range and bearing.
        player.setPos(x, 0.0, z);
        return player;
    }

    /**
     * Gathers the level's entities that are instances of type, in the level's own iteration order.
     * Tests that take get(0) rely on every earlier missile having been removed or discarded first.
     */
    private static <T extends Entity> List<T> all(TestHost host, Class<T> type) {
        List<T> found = new ArrayList<>();
        host.level().getAllEntities().forEach(entity -> {
            if (type.isInstance(entity)) {
                found.add(type.cast(entity));
            }
        });
        return found;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static CountermeasureEntity spawn(TestHost host, CountermeasureType type, Vec3 pos) {
        // The raw cast lets the registered type reach the constructor whatever its declared
        // generic parameter is; the warnings this raises are suppressed on the method.
        CountermeasureEntity entity = new CountermeasureEntity((EntityType) ModEntities.COUNTERMEASURE.get(), host.level());
        entity.setPos(pos);
        // Starts with zero velocity, so a countermeasure stays where it is placed until a test
        // sets its motion.
        entity.initialize(type, null, Vec3.ZERO);
        // Added only after its position and type are set, so the level never holds an
        // uninitialized countermeasure.
        host.level().addFreshEntity(entity);
        return entity;
    }

    /**
     * Launches (IR when sneaking, else radar) at a fresh target 20 blocks ahead, ticks 40 times and
     * returns the target's health; the target then steps out of the way of later launches.
     */
    private static float engage(TestHost host, String name, boolean sneak) {
        ServerPlayer target = target(host, name, 0.0, 20.0);
        host.hold(new ItemStack(ModItems.AAM_LAUNCHER.get()));
        host.player.setShiftKeyDown(sneak);
        // The launcher's last message is the failure text, so a refused launch shows its reason.
        assertEquals(InteractionResult.CONSUME, host.use(), host.lastMessage());
        // Sneak is cleared before ticking, so the next launch defaults to radar unless it sneaks
        // again.
        host.player.setShiftKeyDown(false);
        host.tick(40);
        // The target is moved 1000 blocks behind the shooter. This puts it out of the view cone
        // and out of range, so a later launch cannot pick it or home on it.
        target.setPos(0.0, 0.0, -1000.0);
        // Missiles still in flight are discarded, so the next engagement starts with none.
        all(host, AamMissileEntity.class).forEach(Entity::discard);
        return target.getHealth();
    }

    @Test
    void launcherLocksNearestTargetInView() {
        TestHost host = TestHost.start();
        host.hold(new ItemStack(ModItems.AAM_LAUNCHER.get()));
        // With no other player in the level, use fails and consumes nothing.
        assertEquals(InteractionResult.FAIL, host.use());
        assertEquals("AAM launcher: no lockable target.", host.lastMessage());

        // Behind stands at z = -8, outside the forward view. Far is 30 blocks away, and Near is
        // sqrt(3² + 12²) ≈ 12.4 blocks away, so Near is the lock that is expected.
        target(host, "Behind", 0.0, -8.0);
        target(host, "Far", 0.0, 30.0);
        target(host, "Near", 3.0, 12.0);
        assertEquals(InteractionResult.CONSUME, host.use());
        assertEquals("AAM launched: RADAR_GUIDED -> Near", host.lastMessage());
        // Sneaking switches the guidance to IR with the same target.
        host.player.setShiftKeyDown(true);
        host.use();
        assertEquals("AAM launched: IR_GUIDED -> Near", host.lastMessage());
        host.player.setShiftKeyDown(false);
        // Sneak is cleared first, so sprinting alone selects command guidance.
        host.player.setSprinting(true);
        host.use();
        assertEquals("AAM launched: COMMAND_GUIDED -> Near", host.lastMessage());
    }

    @Test
    void missileHitsTargetOrRunsOutOfFuel() {
        TestHost host = TestHost.start();
        ServerPlayer target = target(host, "Bandit", 0.0, 15.0);
        host.hold(new ItemStack(ModItems.AAM_LAUNCHER.get()));
        host.use();
        AamMissileEntity missile = all(host, AamMissileEntity.class).get(0);

        // Twenty ticks are enough to cover the 15 blocks and detonate.
        host.tick(20);
        assertTrue(missile.isRemoved());
        // One hit leaves the target at 2.0 health and records exactly one explosion.
        assertEquals(2.0F, target.getHealth());
        assertEquals(1, host.level().explosions.size());
        // The latest replay frame for the missile's UUID holds the impact event and its result
        // string.
        ReplayFrame hit = ReplayManager.latestFrame(missile.getUUID()).orElseThrow();
        assertEquals(ReplayEventType.IMPACT_RESULT, hit.eventType());
        assertEquals("hit_target", hit.result());

        // The target leaves: the missile holds its heading until its 200 ticks of fuel are gone.
        target.setPos(0.0, 0.0, -1000.0);
        ServerPlayer ghost = target(host, "Ghost", 0.0, 60.0);
        host.use();
        AamMissileEntity lost = all(host, AamMissileEntity.class).get(0);
        // The ghost is removed from the player list after the launch, so the missile loses a
        // target it had already locked.
        host.server.getPlayerList().remove(ghost);
        host.tick(199);
        // After 199 ticks the missile is still alive and has flown past z = 200. The 200th tick
        // ends it with a second explosion, so running out of fuel also detonates.
        assertFalse(lost.isRemoved());
        assertTrue(lost.getZ() > 200.0, "flew on: " + lost.position());
        host.tick(1);
        assertTrue(lost.isRemoved());
        assertEquals("fuel_depleted", ReplayManager.latestFrame(lost.getUUID()).orElseThrow().result());
        assertEquals(2, host.level().explosions.size());

        // Striking terrain on a steered tick, far from its live target, does not hurt that target.
        ServerPlayer distant = target(host, "Distant", 0.0, 60.0);
        host.use();
        AamMissileEntity grounded = all(host, AamMissileEntity.class).get(0);
        // Setting the collision flag by hand makes the next tick treat the missile as having
        // struck terrain.
        grounded.horizontalCollision = true;
        host.tick(1);
        assertEquals("terrain_impact", ReplayManager.latestFrame(grounded.getUUID()).orElseThrow().result());
        assertEquals(distant.getMaxHealth(), distant.getHealth());
    }

    @Test
    void lockConeRefusesTargetBehindUnlessCommandGuided() {
        TestHost host = TestHost.start();
        ServerPlayer behind = target(host, "Six", 0.0, -10.0);

        // launch returns false when it refuses. Radar and IR both refuse a target 10 blocks
        // behind, and only command guidance accepts it.
        assertFalse(AamRuntime.launch(host.level(), host.player, behind, GuidanceType.RADAR_GUIDED, host.player.getUUID()));
        assertFalse(AamRuntime.launch(host.level(), host.player, behind, GuidanceType.IR_GUIDED, host.player.getUUID()));
        assertTrue(AamRuntime.launch(host.level(), host.player, behind, GuidanceType.COMMAND_GUIDED, host.player.getUUID()));

        // A command-guided missile turns around and still hits.
        host.tick(40);
        assertTrue(behind.getHealth() < 20.0F);
    }

    @Test
    void podDeploysCountermeasureAheadByMovement() {
        TestHost host = TestHost.start();
        host.hold(new ItemStack(ModItems.COUNTERMEASURE_POD.get()));

        // A plain use deploys a flare, sneaking deploys chaff, and sprinting with sneak cleared
        // deploys an ECM pod.
        assertEquals(InteractionResult.CONSUME, host.use());
        assertEquals("Countermeasure deployed: FLARE", host.lastMessage());
        host.player.setShiftKeyDown(true);
        host.use();
        assertEquals("Countermeasure deployed: CHAFF", host.lastMessage());
        host.player.setShiftKeyDown(false);
        host.player.setSprinting(true);
        host.use();
        assertEquals("Countermeasure deployed: ECM_POD", host.lastMessage());

        // The collected list follows deployment order, which the type list assertion depends on.
        List<CountermeasureEntity> pods = all(host, CountermeasureEntity.class);
        assertEquals(List.of(CountermeasureType.FLARE, CountermeasureType.CHAFF, CountermeasureType.ECM_POD),
                pods.stream().map(CountermeasureEntity::countermeasureType).toList());
        // The first flare appears one block ahead of the shooter, moving 0.1 up and 0.4 forward
        // per tick.
        assertEquals(new Vec3(0.0, 0.0, 1.0), pods.get(0).position());
        assertEquals(new Vec3(0.0, 0.1, 0.4), pods.get(0).getDeltaMovement());
    }

    @Test
    void countermeasureCapRefusesUntilOneExpires() {
        TestHost host = TestHost.start();
        // Countermeasures left in earlier servers still count, so the cap is set above them.
        BackendServerConfig.MAX_COUNTERMEASURE_ENTITIES.set(CountermeasureRuntime.activeCountermeasureCount() + 2);
        host.hold(new ItemStack(ModItems.COUNTERMEASURE_POD.get()));
        // Two deployments fill both free slots under the cap, so the third use is refused.
        host.use();
        host.use();

        assertEquals(InteractionResult.FAIL, host.use());
        assertEquals("Countermeasure cap reached.", host.lastMessage());
        assertEquals(2, all(host, CountermeasureEntity.class).size());
        // Eighty ticks expire both pods, which frees the slots again.
        host.tick(80);
        assertEquals(0, all(host, CountermeasureEntity.class).size());
        assertEquals(InteractionResult.CONSUME, host.use());
    }

    @Test
    void countermeasuresDriftAndExpire() {
        TestHost host = TestHost.start();
        CountermeasureEntity flare = spawn(host, CountermeasureType.FLARE, new Vec3(50, 10, 0));
        flare.setDeltaMovement(1.0, 0.0, 0.0);
        CountermeasureEntity chaff = spawn(host, CountermeasureType.CHAFF, new Vec3(60, 10, 0));
        chaff.setDeltaMovement(1.0, 0.0, 0.0);
        CountermeasureEntity decoy = spawn(host, CountermeasureType.DECOY, new Vec3(70, 10, 0));

        // After one tick the flare is at x = 50 + 1.0 × 0.95 = 50.95. The chaff is at x = 60 +
        // 0.92 = 60.92 and y = 10 − 0.01 = 9.99, checked with a tolerance.
        host.tick(1);
        // Flares keep 95% and rise; chaff keeps 92% across, 90% down, and sinks.
        assertEquals(new Vec3(50.95, 10.002, 0.0), flare.position());
        assertEquals(60.92, chaff.getX(), 1.0E-9);
        assertEquals(9.99, chaff.getY(), 1.0E-9);
        // At 79 ticks in total, flare and chaff are still alive, and the 80th removes both. The
        // decoy outlasts them and is gone by tick 160.
        host.tick(78);
        assertTrue(flare.getY() > 10.0 && chaff.getY() < 10.0);
        assertFalse(flare.isRemoved() || chaff.isRemoved());
        host.tick(1);
        assertTrue(flare.isRemoved() && chaff.isRemoved());
        assertFalse(decoy.isRemoved());
        host.tick(80);
        assertTrue(decoy.isRemoved());
    }

    @Test
    void flareFoolsIrNotRadarAndChaffFoolsRadar() {
        TestHost host = TestHost.start();
        // A flare off to the side, outside the launcher's view cone, within the missiles' 24 blocks.
        CountermeasureEntity flare = spawn(host, CountermeasureType.FLARE, new Vec3(14.0, 0.0, 2.0));
        // The radar missile ignores the flare and damages its target. The IR missile is drawn off,
        // and the target keeps its full 20 health.
        assertTrue(engage(host, "RadarVsFlare", false) < 20.0F);
        assertEquals(20.0F, engage(host, "IrVsFlare", true));
        // The flare is discarded, so the chaff is the only decoy in the second pair of
        // engagements.
        flare.discard();

        spawn(host, CountermeasureType.CHAFF, new Vec3(14.0, 0.0, 2.0));
        // Chaff mirrors the flare: it pulls the radar missile away, while the IR missile still
        // hits.
        assertEquals(20.0F, engage(host, "RadarVsChaff", false));
        assertTrue(engage(host, "IrVsChaff", true) < 20.0F);
    }
}
