/*
 * Tests for the orbital defence blocks: a defence controller with a radar node and an interceptor
 * uplink, the CIWS turret and the anti-missile launcher, each run against orbital payloads and
 * hovering missiles placed by hand. Every test starts its server through start(), places blocks at
 * its own x offset 1000 or more from the others, and reads results through comparator levels,
 * entity liveness and near() counts. near() searches 350 blocks around a position, so entities
 * left at one site never show up in another site's counts. Config values are changed in the middle
 * of tests to switch one behaviour at a time.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.AamMissileEntity;
import com.evsania.evsania.entity.OrbitalPayloadEntity;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.orbital.OrbitalStrikePlan;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModEntities;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class DefenseTest {
    /**
     * Every test starts here so that backend override is off and slot caps and chances apply. The
     * level random gets a fixed seed, so any draws from it repeat from run to run.
     */
    private static TestHost start() {
        TestHost host = TestHost.start();
        host.command("/backend infinite off");
        host.level().random.setSeed(7L);
        return host;
    }

    /** A payload falling on ground from height blocks above it, built as a strike would build it. */
    private static OrbitalPayloadEntity payload(TestHost host, BlockPos ground, int height) {
        // The payload is put at the centre of the ground block's column, height blocks up. It gets
        // a fresh plan id and the current game time, the same data a real strike would give it.
        OrbitalPayloadEntity payload = new OrbitalPayloadEntity(ModEntities.ORBITAL_PAYLOAD.get(), host.level());
        payload.setOrbitalData(new OrbitalStrikePlan(UUID.randomUUID(), BlockPos.ZERO, ground, OrbitalPayloadType.KINETIC_ROD,
                height, 0, true, false, new UUID(0L, 0L)), ground.getX() + 0.5, ground.getY() + height, ground.getZ() + 0.5,
                host.level().getGameTime());
        // Fails the test at once if the level refuses the entity, rather than letting a later
        // count come up short.
        assertTrue(host.level().addFreshEntity(payload));
        return payload;
    }

    /** A controller with a radar node and an interceptor uplink at the edge of its reach (24 across, 6 up). */
    private static BlockPos grid(TestHost host, BlockPos controller, boolean nodes) {
        host.place(controller, ModBlocks.ORBITAL_DEFENSE_CONTROLLER.get());
        if (nodes) {
            host.place(controller.offset(24, 0, -24), ModBlocks.DEFENSE_RADAR_NODE.get());
            host.place(controller.offset(-24, 6, 24), ModBlocks.INTERCEPTOR_UPLINK.get());
        }
        return controller;
    }

    private static <T extends Entity> List<T> near(TestHost host, Class<T> type, BlockPos pos) {
        // AABB(pos) is the single block at pos. Inflating it by 350 on every side gives a box 701
        // blocks across.
        return host.level().getEntitiesOfClass(type, new AABB(pos).inflate(350));
    }

    @Test
    void poweredControllerDetectsPayloadAndLaunchesMissile() {
        TestHost host = start();
        BlockPos controller = grid(host, new BlockPos(0, 64, 0), true);
        payload(host, controller, 200);

        host.power(controller, true);
        // A single tick after power is enough for detection and launch. The test expects
        // comparator 3 while the threat is tracked.
        host.tick(1);
        assertEquals(3, host.comparator(controller));
        List<AamMissileEntity> missiles = near(host, AamMissileEntity.class, controller);
        // AAM is not turned off in this test, so the detected payload draws exactly one missile.
        assertEquals(1, missiles.size());
        assertTrue(missiles.get(0).getDeltaMovement().y > 0, "missile heads up at the payload");
    }

    @Test
    void controllerNeedsBothNodesNearby() {
        TestHost host = start();
        // With AAM off and no chance of an intercept, the comparator and the threat's survival
        // show detection alone.
        BackendServerConfig.ENABLE_AAM.set(false);
        BackendServerConfig.INTERCEPT_SUCCESS_CHANCE.set(0.0);
        BlockPos controller = grid(host, new BlockPos(1000, 64, 0), false);
        host.place(controller.offset(24, 0, 24), ModBlocks.DEFENSE_RADAR_NODE.get());
        // Seven blocks up is one past the uplink's vertical reach of six, so the controller lacks
        // an uplink and reads 0.
        host.place(controller.offset(0, 7, 0), ModBlocks.INTERCEPTOR_UPLINK.get());
        OrbitalPayloadEntity threat = payload(host, controller, 300);

        host.power(controller, true);
        host.tick(20);
        assertEquals(0, host.comparator(controller));

        host.place(controller.offset(0, 6, 0), ModBlocks.INTERCEPTOR_UPLINK.get());
        // The 20 and 80 ticks add up to 100 since power. The new uplink counts only from the next
        // tick on.
        host.tick(80);
        assertEquals(0, host.comparator(controller), "node presence is re-checked every 100 ticks");
        host.tick(1);
        assertEquals(3, host.comparator(controller));
        // Detection alone does nothing to the payload, since the intercept chance is 0.
        assertTrue(threat.isAlive());
    }

    @Test
    void interceptsAreCappedBySlotsAndChanceUnlessOperatorOverrides() {
        TestHost host = start();
        // Busy slots of earlier servers in this JVM end on their own clocks; let them pass.
        host.tick(1000);
        BackendServerConfig.ENABLE_AAM.set(false);
        BackendServerConfig.MAX_INTERCEPTORS.set(1);
        BackendServerConfig.INTERCEPT_SUCCESS_CHANCE.set(1.0);
        BlockPos controller = grid(host, new BlockPos(2000, 64, 0), true);
        // The two threats sit 5 blocks apart, so both are inside the controller's reach while
        // there is only one slot for them.
        payload(host, controller, 250);
        payload(host, controller.offset(5, 0, 0), 250);

        host.power(controller, true);
        host.tick(1);
        // With one slot and certain success, the first tick gives comparator 6 and takes one of
        // the two payloads.
        assertEquals(6, host.comparator(controller));
        assertEquals(1, near(host, OrbitalPayloadEntity.class, controller).size(), "one slot, one intercept");

        // From here every intercept fails. After 30 ticks the comparator is back to 3 with the
        // second payload still alive.
        BackendServerConfig.INTERCEPT_SUCCESS_CHANCE.set(0.0);
        host.tick(30);
        assertEquals(3, host.comparator(controller));
        assertEquals(1, near(host, OrbitalPayloadEntity.class, controller).size(), "a missed intercept leaves the threat");

        // The operator set by a right-click brings backend override: no slot cap, certain success.
        host.hold(ItemStack.EMPTY);
        host.useOn(controller);
        host.command("/backend infinite on");
        // Ten ticks under override remove the last payload. Override is switched off again so that
        // it does not carry into later steps.
        host.tick(10);
        host.command("/backend infinite off");
        assertTrue(near(host, OrbitalPayloadEntity.class, controller).isEmpty());
        host.tick(10);
        // With no threats left, the controller falls to 0 within another 10 ticks.
        assertEquals(0, host.comparator(controller));
    }

    @Test
    void ciwsAndLauncherEngageThreatsPoweredOrByHand() {
        TestHost host = start();
        BlockPos ciws = new BlockPos(3000, 64, 0);
        host.place(ciws, ModBlocks.CIWS_TURRET.get());
        OrbitalPayloadEntity falling = payload(host, ciws, 60);
        host.power(ciws, true);
        // A CIWS powered under a payload 60 blocks up destroys it within 4 ticks.
        host.tick(4);
        assertFalse(falling.isAlive());

        BlockPos handCiws = new BlockPos(4000, 64, 0);
        host.place(handCiws, ModBlocks.CIWS_TURRET.get());
        AamMissileEntity missile = hoveringMissile(host, handCiws);
        host.hold(ItemStack.EMPTY);
        host.useOn(handCiws);
        // A right-click with an empty hand fires the CIWS at once, with no tick in between.
        assertFalse(missile.isAlive());

        BlockPos launcher = new BlockPos(5000, 64, 0);
        host.place(launcher, ModBlocks.ANTI_MISSILE_LAUNCHER.get());
        payload(host, launcher, 100);
        // A click on an unpowered launcher sends up exactly one missile at the payload above it.
        host.useOn(launcher);
        assertEquals(1, near(host, AamMissileEntity.class, launcher).size());

        BlockPos powered = new BlockPos(6000, 64, 0);
        host.place(powered, ModBlocks.ANTI_MISSILE_LAUNCHER.get());
        payload(host, powered, 100);
        host.power(powered, true);
        // Power is the other trigger: one tick after it, the launcher has fired once.
        host.tick(1);
        assertEquals(1, near(host, AamMissileEntity.class, powered).size());
    }

    @Test
    void launcherWaitsOutCooldownAndTurretsHoldWhenCountermeasuresOff() {
        TestHost host = start();
        BlockPos launcher = new BlockPos(7000, 64, 0);
        host.place(launcher, ModBlocks.ANTI_MISSILE_LAUNCHER.get());
        AamMissileEntity threat = hoveringMissile(host, launcher);
        host.power(launcher, true);
        host.tick(1);
        List<AamMissileEntity> launched = new ArrayList<>(near(host, AamMissileEntity.class, launcher));
        // The hovering threat is itself an AamMissileEntity, so it is taken out of the list to
        // leave only what the launcher fired.
        launched.remove(threat);
        assertEquals(1, launched.size());
        launched.get(0).discard();
        // The interceptor is discarded, so only a new launch can raise the count. Fifty-nine more
        // ticks (60 since the first shot) still show the threat alone.
        host.tick(59);
        assertEquals(List.of(threat), near(host, AamMissileEntity.class, launcher));
        host.tick(1);
        // On the 61st tick the cooldown has passed and a second interceptor appears.
        assertEquals(2, near(host, AamMissileEntity.class, launcher).size());

        // An interceptor in flight is no threat to another launcher.
        BlockPos first = new BlockPos(9000, 64, 0);
        BlockPos second = first.offset(4, 0, 0);
        host.place(first, ModBlocks.ANTI_MISSILE_LAUNCHER.get());
        host.place(second, ModBlocks.ANTI_MISSILE_LAUNCHER.get());
        AamMissileEntity passing = hoveringMissile(host, first);
        host.hold(ItemStack.EMPTY);
        // The first launcher fires by hand at the passing missile. That missile is then removed,
        // so the only missile left near both launchers is the first launcher's interceptor.
        host.useOn(first);
        passing.discard();
        host.power(second, true);
        host.tick(1);
        // The second launcher, 4 blocks away and powered, does not fire at that interceptor, so
        // the box holds just the one missile.
        assertEquals(1, near(host, AamMissileEntity.class, first).size());

        BackendServerConfig.ENABLE_COUNTERMEASURES.set(false);
        BlockPos ciws = new BlockPos(8000, 64, 0);
        host.place(ciws, ModBlocks.CIWS_TURRET.get());
        OrbitalPayloadEntity payload = payload(host, ciws, 100);
        host.power(ciws, true);
        host.hold(ItemStack.EMPTY);
        host.useOn(ciws);
        // With countermeasures off, neither power nor a click over 8 ticks touches the payload.
        host.tick(8);
        assertTrue(payload.isAlive());
    }

    /** A missile with no target or motion, hanging 30 blocks above pos. */
    private static AamMissileEntity hoveringMissile(TestHost host, BlockPos pos) {
        AamMissileEntity missile = new AamMissileEntity(ModEntities.AAM_MISSILE.get(), host.level());
        missile.setPos(pos.getX() + 0.5, pos.getY() + 30, pos.getZ() + 0.5);
        assertTrue(host.level().addFreshEntity(missile));
        return missile;
    }
}
