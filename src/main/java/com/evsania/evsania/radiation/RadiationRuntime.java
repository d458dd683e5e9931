/*
 * Tracks a radiation value per block, keyed by dimension and position, in one static map.
 * addSource and wind spread add to it, while per-tick decay and decontaminateArea remove from it.
 * serverTick must be called once per server tick. Each call decays every entry and, every 20
 * overworld ticks, spreads radiation downwind and applies effects to players in each level.
 * radiationAt reads a block together with its 26 neighbours.
 */
package com.evsania.evsania.radiation;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.compat.ProtoManlyWeatherCompat;
import com.evsania.evsania.config.BackendServerConfig;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class RadiationRuntime {
    /**
     * Bounds one addSource call. Positions are visited from the centre outward, so once it is
     * reached the outermost are skipped.
     */
    private static final int MAX_CELLS_PER_SOURCE = 5_000;
    /**
     * Values for the same key are summed, so overlapping sources stack.
     */
    private static final Map<RadiationKey, Float> RADIATION = new ConcurrentHashMap<>();

    private RadiationRuntime() {
    }

    /**
     * The radius is clamped between 1 and the configured maximum blast radius, and the vertical
     * reach is half the radius. A cell gets intensity × (1 − d²/r²). Example: intensity 10, radius
     * 10, a cell 5 blocks away has d² = 25 and receives 7.5. Cells at the full radius get 0 and
     * are skipped.
     */
    public static void addSource(ServerLevel level, BlockPos center, float intensity, int radius) {
        if (!BackendServerConfig.radiationEnabled()) {
            return;
        }
        int cappedRadius = Math.max(1, Math.min(radius, BackendServerConfig.maxBlastRadius()));
        int inserted = 0;
        for (BlockPos pos : BlockPos.withinManhattan(center, cappedRadius, cappedRadius / 2, cappedRadius)) {
            if (inserted >= MAX_CELLS_PER_SOURCE) {
                break;
            }
            double distSqr = pos.distSqr(center);
            double maxDistSqr = cappedRadius * cappedRadius;
            if (distSqr > maxDistSqr) {
                continue;
            }
            float value = (float) (intensity * (1.0 - (distSqr / maxDistSqr)));
            // 0.01 is the same floor that decay and decontamination use to drop entries.
            if (value <= 0.01F) {
                continue;
            }
            RadiationKey key = new RadiationKey(level.dimension(), pos.immutable());
            RADIATION.merge(key, value, Float::sum);
            // Only stored cells count toward the cap. Cells skipped for distance or a low value do
            // not use it up.
            inserted++;
        }
    }

    /**
     * The block itself counts fully and each of the 26 surrounding blocks counts at 0.35. Example:
     * 1.0 here plus 2.0 in one neighbour gives 1.7.
     */
    public static float radiationAt(ServerLevel level, BlockPos pos) {
        float total = 0.0F;
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    RadiationKey key = new RadiationKey(level.dimension(), pos.offset(dx, dy, dz));
                    total += RADIATION.getOrDefault(key, 0.0F) * (dx == 0 && dy == 0 && dz == 0 ? 1.0F : 0.35F);
                }
            }
        }
        return total;
    }

    /**
     * Works on a cube rather than a sphere, with the radius clamped to 1–32, so it makes up to 65³
     * lookups. It only lowers existing entries, and an entry that falls to 0.01 or less is removed
     * by returning null. Unlike addSource, it runs even when radiation is disabled.
     */
    public static void decontaminateArea(ServerLevel level, BlockPos center, int radius, float amount) {
        if (amount <= 0.0F) {
            return;
        }
        int cappedRadius = Math.max(1, Math.min(radius, 32));
        for (BlockPos pos : BlockPos.betweenClosed(
            center.offset(-cappedRadius, -cappedRadius, -cappedRadius),
            center.offset(cappedRadius, cappedRadius, cappedRadius)
        )) {
            RadiationKey key = new RadiationKey(level.dimension(), pos.immutable());
            RADIATION.computeIfPresent(key, (ignored, value) -> {
                float next = value - amount;
                return next <= 0.01F ? null : next;
            });
        }
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (!BackendServerConfig.radiationEnabled()) {
            // While radiation is disabled, the map is emptied every tick, so re-enabling it starts
            // from nothing.
            RADIATION.clear();
            return;
        }
        long gameTime = server.overworld().getGameTime();
        // Decay is applied once per call, not only every 20 ticks. With a rate of 0.99, a value of
        // 1.0 falls to about 0.818 after 20 calls.
        float decay = (float) BackendServerConfig.radiationDecayRate();

        Iterator<Map.Entry<RadiationKey, Float>> iterator = RADIATION.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<RadiationKey, Float> entry = iterator.next();
            float decayed = entry.getValue() * decay;
            if (decayed <= 0.01F) {
                iterator.remove();
                continue;
            }
            entry.setValue(decayed);
        }

        // The cadence follows the overworld's game time, so spread and effects happen together for
        // all levels.
        if ((gameTime % 20L) != 0L) {
            return;
        }
        for (ServerLevel level : server.getAllLevels()) {
            spreadWithWind(level);
            applyPlayerEffects(level);
        }
    }

    /**
     * Wind components are snapped to −1, 0 or 1 with a dead zone of ±0.05. Each cell in this level
     * above 0.08 adds 5% plus 5% × stormFactor of its value to the downwind neighbour, one block
     * higher when stormFactor exceeds 0.7. The source cell keeps its value. Example: 1.0 with
     * stormFactor 0.5 adds 0.075. Additions are gathered first so cells reached in this pass do
     * not spread again within it. With no wind and a weak storm, the target is the cell itself.
     */
    private static void spreadWithWind(ServerLevel level) {
        Vec3 wind = ProtoManlyWeatherCompat.getWindVector(level);
        int wx = wind.x > 0.05 ? 1 : wind.x < -0.05 ? -1 : 0;
        int wz = wind.z > 0.05 ? 1 : wind.z < -0.05 ? -1 : 0;
        float stormFactor = ProtoManlyWeatherCompat.stormFactor(level);
        Map<RadiationKey, Float> additions = new ConcurrentHashMap<>();

        for (Map.Entry<RadiationKey, Float> entry : RADIATION.entrySet()) {
            RadiationKey key = entry.getKey();
            if (!key.dimension().equals(level.dimension())) {
                continue;
            }
            float value = entry.getValue();
            if (value <= 0.08F) {
                continue;
            }
            BlockPos targetPos = key.pos().offset(wx, stormFactor > 0.7F ? 1 : 0, wz);
            additions.merge(
                new RadiationKey(level.dimension(), targetPos.immutable()),
                value * (0.05F + stormFactor * 0.05F),
                Float::sum
            );
        }

        additions.forEach((key, value) -> RADIATION.merge(key, value, Float::sum));
    }

    /**
     * A player below 0.2 is unaffected. Above that, poison is applied at amplifier 0, or amplifier
     * 1 above 1.2. Weakness is added above 0.8. Above 1.6, the player takes 1 + 0.2 × value magic
     * damage, so 2.0 deals 1.4. Effects last 60 ticks and are reapplied every 20, so they persist
     * while the player stays exposed.
     */
    private static void applyPlayerEffects(ServerLevel level) {
        for (ServerPlayer player : level.players()) {
            if (BackendServerConfig.backendOverrideEw() && BackendAccess.hasInfinite(player)) {
                continue;
            }
            float value = radiationAt(level, player.blockPosition());
            if (value < 0.2F) {
                continue;
            }
            int duration = 60;
            player.addEffect(new MobEffectInstance(MobEffects.POISON, duration, value > 1.2F ? 1 : 0));
            if (value > 0.8F) {
                player.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, duration, 0));
            }
            if (value > 1.6F) {
                player.hurt(level.damageSources().magic(), 1.0F + value * 0.2F);
            }
        }
    }

    /**
     * As a record, it compares by dimension and position, which lets equal coordinates in separate
     * dimensions stay distinct map keys.
     */
    private record RadiationKey(ResourceKey<Level> dimension, BlockPos pos) {
    }
}
