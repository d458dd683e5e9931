/*
 * Tests for signal jamming and radiation, run through a live server. Jamming is read with
 * JammingRuntime.interferenceAt, through jamAt, at points due east of a jammer. This covers jammer
 * power, strength levels, the EW terminal's boost, and the clamps on radius and strength.
 * Radiation is seeded with RadiationRuntime.addSource. The tests then check its per-tick decay,
 * its spread downwind every 20 ticks, sensor comparators, decontamination units and player
 * effects, and the weather fallback that drives storm and wind. Config switches are flipped in the
 * middle of tests to show that each feature turns off.
 */
package com.evsania.evsania;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evsania.evsania.api.EvsaNiaApi;
import com.evsania.evsania.api.hook.WeatherContext;
import com.evsania.evsania.api.hook.WeatherHook;
import com.evsania.evsania.compat.ProtoManlyWeatherCompat;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.ew.JammingRuntime;
import com.evsania.evsania.radiation.RadiationRuntime;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/**
 * Jammers and radiation live in static maps, so each test works in its own stretch of the world,
 * 10000 blocks from the others. Fresh servers start at game time 0, so "tick(20)" reaches the
 * once-a-second passes.
 */
class EwRadiationTest {
    @Test
    void poweredJammerJamsAroundItAndClicksCycleStrength() {
        TestHost host = TestHost.start();
        BlockPos jammer = new BlockPos(0, 64, 0);
        host.place(jammer, ModBlocks.SIGNAL_JAMMER.get());
        host.tick(1);
        // An unpowered jammer gives no interference and comparator 0, even after a tick.
        assertEquals(0.0F, jamAt(host, jammer, 0));
        assertEquals(0, host.comparator(jammer));

        // Level 1 × strength 0.75, falling off linearly to the 128-block radius.
        host.power(jammer, true);
        host.tick(1);
        assertEquals(0.75F, jamAt(host, jammer, 0), 1e-4);
        // Sixty-four blocks is half the 128-block radius, so the reading is half: 0.75 × 0.5 =
        // 0.375.
        assertEquals(0.375F, jamAt(host, jammer, 64), 1e-4);
        assertEquals(0.0F, jamAt(host, jammer, 130));
        // The comparator reads 3 per strength level: 3 at level 1, 6 at level 2 below.
        assertEquals(3, host.comparator(jammer));

        host.useOn(jammer);
        host.tick(1);
        assertEquals(1.5F, jamAt(host, jammer, 0), 1e-4);
        assertEquals(6, host.comparator(jammer));
        for (int i = 0; i < 3; i++) {
            // The three clicks take the level from 2 to 3, 4 and back to 1. The comparator updates
            // at once, without a tick.
            host.useOn(jammer);
        }
        assertEquals(3, host.comparator(jammer), "level 4 wraps to 1");

        host.power(jammer, false);
        // Cutting power zeroes the comparator at once. The interference map clears only at the
        // next once-a-second pass, reached by tick(20).
        assertEquals(0, host.comparator(jammer));
        host.tick(20);
        assertEquals(0.0F, jamAt(host, jammer, 0));
    }

    @Test
    void ewTerminalBoostsJammersNearIt() {
        TestHost host = TestHost.start();
        // A radius of 16 keeps the two jammers, 40 blocks apart, from overlapping. Each reading
        // then comes from one jammer.
        BackendServerConfig.JAMMER_RADIUS.set(16);
        BlockPos near = new BlockPos(10000, 64, 0);
        BlockPos far = new BlockPos(10000, 64, 40);
        BlockPos terminal = new BlockPos(10000, 64, 3);
        for (BlockPos jammer : new BlockPos[] {near, far}) {
            host.place(jammer, ModBlocks.SIGNAL_JAMMER.get());
            host.power(jammer, true);
        }
        host.place(terminal, ModBlocks.EW_CONTROL_TERMINAL.get());

        // Boost 1 adds 0.25 to the strength level: 1.25 × 0.75.
        host.useOn(terminal);
        host.tick(21);
        assertEquals(0.9375F, jamAt(host, near, 0), 1e-4);
        // The far jammer, 37 blocks from the terminal, keeps its unboosted 0.75.
        assertEquals(0.75F, jamAt(host, far, 0), 1e-4);

        // Six more clicks wrap the terminal to 0, which takes the boost away again.
        for (int i = 0; i < 6; i++) {
            host.useOn(terminal);
        }
        host.tick(20);
        assertEquals(0.75F, jamAt(host, near, 0), 1e-4);
    }

    @Test
    void jammerPlacedBesidePowerJamsAtOnce() {
        TestHost host = TestHost.start();
        BlockPos jammer = new BlockPos(90000, 64, 0);
        host.place(jammer.below(), Blocks.REDSTONE_BLOCK);
        host.hold(new ItemStack(ModItems.SIGNAL_JAMMER.get()));
        // Clicking the top of the redstone block puts the jammer item on it, at the jammer
        // position. The jammer is powered as it is placed, so the comparator reads 3 before any
        // tick.
        host.useOn(jammer.below());
        assertEquals(3, host.comparator(jammer));
        host.tick(1);
        assertEquals(0.75F, jamAt(host, jammer, 0), 1e-4);
    }

    @Test
    void breakingTheTerminalTakesItsBoostAway() {
        TestHost host = TestHost.start();
        BackendServerConfig.JAMMER_RADIUS.set(16);
        BlockPos terminal = new BlockPos(100000, 64, 0);
        // Both jammers are 10 blocks from the terminal and 20 from each other, so a radius of 16
        // keeps their fields apart.
        BlockPos[] jammers = {terminal.offset(0, 0, -10), terminal.offset(0, 0, 10)};
        for (BlockPos jammer : jammers) {
            host.place(jammer, ModBlocks.SIGNAL_JAMMER.get());
            host.power(jammer, true);
        }
        host.place(terminal, ModBlocks.EW_CONTROL_TERMINAL.get());
        host.useOn(terminal);
        host.tick(21);
        assertEquals(0.9375F, jamAt(host, jammers[1], 0), 1e-4);

        // The flag false removes the terminal without drops. The 40 ticks span the once-a-second
        // passes that drop its boost.
        host.level().destroyBlock(terminal, false);
        host.tick(40);
        for (BlockPos jammer : jammers) {
            assertEquals(0.75F, jamAt(host, jammer, 0), 1e-4);
        }
    }

    @Test
    void jammerRadiusAndStrengthAreClamped() {
        TestHost host = TestHost.start();
        BackendServerConfig.JAMMER_RADIUS.set(16);
        BackendServerConfig.JAMMER_STRENGTH.set(4.0D);
        BlockPos jammer = new BlockPos(20000, 64, 0);
        host.place(jammer, ModBlocks.SIGNAL_JAMMER.get());
        host.power(jammer, true);
        for (int i = 0; i < 3; i++) {
            // Three clicks take the jammer from level 1 to level 4.
            host.useOn(jammer);
        }
        // The terminal's full boost would widen the radius by 36; the config radius still caps it.
        BlockPos terminal = new BlockPos(20000, 64, 3);
        host.place(terminal, ModBlocks.EW_CONTROL_TERMINAL.get());
        for (int i = 0; i < 6; i++) {
            host.useOn(terminal);
        }
        host.tick(21);

        // Level 4 × 4.0 (and more with the boost) is clamped to 4 per jammer: half of it halfway out.
        assertEquals(4.0F, jamAt(host, jammer, 0), 1e-4);
        assertEquals(2.0F, jamAt(host, jammer, 8), 1e-4);
        // Seventeen blocks is past the capped 16-block radius.
        assertEquals(0.0F, jamAt(host, jammer, 17));

        BackendServerConfig.ENABLE_JAMMING.set(false);
        // Turning jamming off gives 0 straight away, without waiting for a tick.
        assertEquals(0.0F, jamAt(host, jammer, 0));
    }

    @Test
    void sensorComparatorFollowsRadiation() {
        TestHost host = TestHost.start();
        ServerLevel level = host.level();
        BlockPos sensor = new BlockPos(30000, 64, 0);
        host.place(sensor, ModBlocks.RADIATION_SENSOR.get());
        host.tick(20);
        assertEquals(0, host.comparator(sensor));

        // 2.0 decays to 2.0 × 0.996^19 ≈ 1.85 by the next reading: ceil(1.85 / 0.5) = 4.
        RadiationRuntime.addSource(level, sensor, 2.0F, 1);
        host.tick(20);
        assertEquals(4, host.comparator(sensor));

        RadiationRuntime.addSource(level, sensor, 10.0F, 1);
        host.tick(20);
        // Ten more on top of the decaying 2.0 pushes the reading to the comparator's top of 15.
        assertEquals(15, host.comparator(sensor));

        BackendServerConfig.ENABLE_RADIATION.set(false);
        host.tick(20);
        // Disabling radiation drops the sensor to 0 at the next reading.
        assertEquals(0, host.comparator(sensor));
    }

    @Test
    void poweredDecontaminationUnitClearsRadiation() {
        TestHost host = TestHost.start();
        ServerLevel level = host.level();
        BlockPos powered = new BlockPos(40000, 64, 0);
        BlockPos idle = new BlockPos(40000, 64, 100);
        for (BlockPos unit : new BlockPos[] {powered, idle}) {
            host.place(unit, ModBlocks.DECONTAMINATION_UNIT.get());
            // Each unit gets a radius-1 source 3 blocks east of it. The idle unit's power is then
            // cut, so the two differ only in power.
            RadiationRuntime.addSource(level, unit.offset(3, 0, 0), 1.0F, 1);
            host.power(unit, true);
        }
        host.power(idle, false);

        host.tick(40);
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, powered.offset(3, 0, 0)));
        // Over 40 ticks of plain decay the idle cell keeps 1.0 × 0.996^40 ≈ 0.85, well above 0.5.
        // The powered unit's cell is cleared to 0.
        assertTrue(RadiationRuntime.radiationAt(level, idle.offset(3, 0, 0)) > 0.5F);
    }

    @Test
    void addSourceFallsOffWithinCappedRadiusAndWeatherFallbackGivesStorm() {
        TestHost host = TestHost.start();
        ServerLevel level = host.level();
        BlockPos single = new BlockPos(50000, 64, 0);
        RadiationRuntime.addSource(level, single, 2.0F, 1);
        assertEquals(2.0F, RadiationRuntime.radiationAt(level, single), 1e-4);
        // A radius-1 source fills only its own cell: two blocks out reads 0.
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, single.offset(2, 0, 0)));

        // Radius 10 is capped to max_blast_radius 4: nothing lands 5 blocks out.
        BackendServerConfig.MAX_BLAST_RADIUS.set(4);
        BlockPos wide = new BlockPos(50000, 64, 100);
        RadiationRuntime.addSource(level, wide, 1.0F, 10);
        assertTrue(RadiationRuntime.radiationAt(level, wide.offset(4, 0, 0)) > 0.0F);
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, wide.offset(6, 0, 0)));

        // A source too big for the 5000-cell cap still reaches its centre, and both sides alike.
        BackendServerConfig.MAX_BLAST_RADIUS.set(20);
        BlockPos big = new BlockPos(50000, 64, 200);
        RadiationRuntime.addSource(level, big, 1.0F, 20);
        assertTrue(RadiationRuntime.radiationAt(level, big) > 1.0F);
        // Cells the same distance either side along z read the same, so trimming to the cell cap
        // keeps the spread symmetric.
        assertEquals(RadiationRuntime.radiationAt(level, big.offset(0, 0, -8)), RadiationRuntime.radiationAt(level, big.offset(0, 0, 8)), 1e-6);

        assertEquals(0.0F, ProtoManlyWeatherCompat.stormFactor(level));
        level.setRaining(true);
        // Without any weather hook, the fallback storm factor is 0.6 in rain and 1.0 in thunder.
        assertEquals(0.6F, ProtoManlyWeatherCompat.stormFactor(level), 1e-6);
        level.setThundering(true);
        assertEquals(1.0F, ProtoManlyWeatherCompat.stormFactor(level), 1e-6);
        // At game time 0 the fallback wind blows along +X, 0.2 + 0.4 × storm strong.
        assertEquals(0.6D, ProtoManlyWeatherCompat.getWindVector(level).x, 1e-6);

        level.setThundering(false);
        level.setRaining(false);
        assertTrue(EvsaNiaApi.registerAddon("ew_test_weather", EvsaNiaApi.API_VERSION, registrar -> registrar.addWeatherHook(new WeatherHook() {
            @Override
            public float modifyStorm(WeatherContext context, float currentStorm) {
                // The hook matches only this test's level, so the registered hook leaves any other
                // level's storm as it was.
                return context.level() == level ? currentStorm + 0.5F : currentStorm;
            }
        })));
        assertEquals(0.5F, ProtoManlyWeatherCompat.stormFactor(level), 1e-6);
        // Hook storm 0.5 gives a wind of 0.2 + 0.4 × 0.5 = 0.4 along +X.
        assertEquals(0.4D, ProtoManlyWeatherCompat.getWindVector(level).x, 1e-6);

        BackendServerConfig.ENABLE_WEATHER_INTEGRATION.set(false);
        // With the integration off, both the fallback and the hook are ignored: no storm and a
        // zero wind vector.
        assertEquals(0.0F, ProtoManlyWeatherCompat.stormFactor(level));
        assertEquals(Vec3.ZERO, ProtoManlyWeatherCompat.getWindVector(level));
    }

    @Test
    void radiationDecaysEachTickAndDisablingClearsIt() {
        TestHost host = TestHost.start();
        ServerLevel level = host.level();
        BlockPos cell = new BlockPos(60000, 64, 0);
        RadiationRuntime.addSource(level, cell, 1.0F, 1);
        host.tick(1);
        // One tick of the default decay multiplies 1.0 by 0.996.
        assertEquals(0.996F, RadiationRuntime.radiationAt(level, cell), 1e-5);

        // At 0.9 a 0.02 cell stays above 0.01 for six ticks and is dropped on the seventh.
        BackendServerConfig.RADIATION_DECAY_RATE.set(0.9D);
        BlockPos faint = cell.offset(0, 0, 10);
        RadiationRuntime.addSource(level, faint, 0.02F, 1);
        host.tick(6);
        assertEquals(0.02F * (float) Math.pow(0.9, 6), RadiationRuntime.radiationAt(level, faint), 1e-5);
        host.tick(1);
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, faint));

        BackendServerConfig.ENABLE_RADIATION.set(false);
        host.tick(1);
        RadiationRuntime.addSource(level, cell, 1.0F, 1);
        BackendServerConfig.ENABLE_RADIATION.set(true);
        // A tick while disabled, then an add while disabled, leave the cell empty. Turning
        // radiation back on does not bring anything back.
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, cell));
    }

    @Test
    void windSpreadsRadiationEveryTwentyTicks() {
        TestHost host = TestHost.start();
        ServerLevel level = host.level();
        // radiationAt two blocks out sees only the cell between at 0.35, never the source itself.
        BlockPos calmWeather = new BlockPos(70000, 64, 0);
        RadiationRuntime.addSource(level, calmWeather, 1.0F, 1);
        host.tick(19);
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, calmWeather.offset(2, 0, 0)));
        host.tick(1);
        assertTrue(RadiationRuntime.radiationAt(level, calmWeather.offset(2, 0, 0)) > 0.0F, "no spread downwind (+X)");
        // Two blocks upwind (−X) stays at 0, so the spread goes one way only.
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, calmWeather.offset(-2, 0, 0)));

        // Thunder (storm above 0.7) lifts the spread one block up.
        BlockPos thunder = new BlockPos(70000, 64, 100);
        RadiationRuntime.addSource(level, thunder, 1.0F, 1);
        level.setThundering(true);
        host.tick(20);
        // The failure message names the missing effect: under thunder, radiation should reach one
        // block east and two up.
        assertTrue(RadiationRuntime.radiationAt(level, thunder.offset(1, 2, 0)) > 0.0F, "no lift under thunder");

        // With the weather integration off there is no wind and the radiation stays put.
        BlockPos still = new BlockPos(70000, 64, 200);
        RadiationRuntime.addSource(level, still, 1.0F, 1);
        BackendServerConfig.ENABLE_WEATHER_INTEGRATION.set(false);
        host.tick(20);
        // Neither the downwind cell nor the lifted cell gets anything once the wind is gone.
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, still.offset(2, 0, 0)));
        assertEquals(0.0F, RadiationRuntime.radiationAt(level, still.offset(1, 2, 0)));
    }

    @Test
    void playerEffectsFollowRadiationThresholds() {
        TestHost host = TestHost.start();
        // Each player stands on one cell; by tick 20 it reads about 0.94 × the intensity.
        ServerPlayer calm = exposed(host, "Calm", 0, 0.1F);
        ServerPlayer low = exposed(host, "Low", 1, 0.5F);
        ServerPlayer mid = exposed(host, "Mid", 2, 1.0F);
        ServerPlayer sick = exposed(host, "Sick", 3, 1.5F);
        ServerPlayer high = exposed(host, "High", 4, 2.0F);
        ServerPlayer exempt = exposed(host, "Exempt", 5, 2.0F);
        // The command returns 1 when it succeeds. Override puts this player out of reach of
        // radiation effects.
        assertEquals(1, host.command(exempt, "/backend infinite on"));
        host.tick(19);
        // Effects come from the once-a-second pass, so nothing is applied after 19 ticks.
        assertFalse(high.hasEffect(MobEffects.POISON), "effects before the 20th tick");
        host.tick(1);

        assertFalse(calm.hasEffect(MobEffects.POISON));
        assertEquals(0, low.getEffect(MobEffects.POISON).getAmplifier());
        assertFalse(low.hasEffect(MobEffects.WEAKNESS));
        assertEquals(0, mid.getEffect(MobEffects.POISON).getAmplifier());
        assertTrue(mid.hasEffect(MobEffects.WEAKNESS));
        assertEquals(1, sick.getEffect(MobEffects.POISON).getAmplifier());
        // The sick player, at about 1.41, is poisoned at amplifier 1 but takes no direct damage.
        // Only the high player, at about 1.88, does.
        assertEquals(20.0F, sick.getHealth());
        // Damage is 1 + 0.2 × reading.
        float reading = RadiationRuntime.radiationAt(host.level(), high.blockPosition());
        // Damage is worked out from the cell's actual reading, not the seeded 2.0. At about 1.88
        // it comes to roughly 1.38, leaving about 18.62 health.
        assertEquals(20.0F - (1.0F + 0.2F * reading), high.getHealth(), 1e-4);
        assertTrue(high.hasEffect(MobEffects.WEAKNESS));
        assertFalse(exempt.hasEffect(MobEffects.POISON));
        assertEquals(20.0F, exempt.getHealth());
    }

    private static ServerPlayer exposed(TestHost host, String name, int slot, float intensity) {
        // Players stand 10 blocks apart on z, so each radius-1 source covers only its own player's
        // cell.
        BlockPos cell = new BlockPos(80000, 64, slot * 10);
        RadiationRuntime.addSource(host.level(), cell, intensity, 1);
        ServerPlayer player = host.join(name, 2);
        player.setPos(cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5);
        return player;
    }

    private static float jamAt(TestHost host, BlockPos jammer, double east) {
        // Samples interference east blocks along +X from the jammer block's centre.
        return JammingRuntime.interferenceAt(host.level(), Vec3.atCenterOf(jammer).add(east, 0, 0));
    }
}
