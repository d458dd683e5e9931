/*
 * Keeps a short-lived registry of jammers, keyed by dimension and block position, and sums their
 * interference at a point with linear falloff. An emitter has to call registerEmitter again within
 * 20 ticks, or serverTick removes it. Registration and queries do nothing, or return zero, while
 * jamming is disabled in the config.
 */
package com.evsania.evsania.ew;

import com.evsania.evsania.api.EvsaNiaApi;
import com.evsania.evsania.api.hook.EwContext;
import com.evsania.evsania.config.BackendServerConfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class JammingRuntime {
    private static final Map<JammerKey, JammerState> ACTIVE_JAMMERS = new ConcurrentHashMap<>();

    private JammingRuntime() {
    }

    public static void registerEmitter(ServerLevel level, BlockPos pos, int radius, float strength) {
        if (!BackendServerConfig.jammingEnabled()) {
            return;
        }
        // Radius is capped by the config but never goes below 8: with a config radius of 32, a
        // request of 50 gives 32 and a request of 4 gives 8. Strength is scaled by the config
        // multiplier, then clamped to 0 through 4, so 1.5 times 2.0 gives 3.0.
        int effectiveRadius = Math.max(8, Math.min(BackendServerConfig.jammerRadius(), radius));
        float effectiveStrength = (float) Math.max(0.0D, Math.min(4.0D, strength * BackendServerConfig.jammerStrength()));
        // A put under the same dimension and position replaces the old state, which is how a
        // repeated call refreshes the expiry.
        ACTIVE_JAMMERS.put(new JammerKey(level.dimension(), pos.immutable()),
            new JammerState(effectiveRadius, effectiveStrength, level.getGameTime() + 20L));
    }

    public static float interferenceAt(ServerLevel level, Vec3 position) {
        if (!BackendServerConfig.jammingEnabled()) {
            return 0.0F;
        }
        float total = 0.0F;
        for (Map.Entry<JammerKey, JammerState> entry : ACTIVE_JAMMERS.entrySet()) {
            JammerKey key = entry.getKey();
            JammerState state = entry.getValue();
            if (!key.dimension().equals(level.dimension())) {
                continue;
            }
            double distance = position.distanceTo(Vec3.atCenterOf(key.pos()));
            if (distance > state.radius()) {
                continue;
            }
            // The factor falls from 1 at the centre to 0 at the edge; at radius 16 and distance 4
            // it is 0.75, so a jammer of strength 2 adds 1.5.
            float factor = (float) (1.0D - (distance / state.radius()));
            total += factor * state.strength();
        }
        // The sum is capped at 4 before the API hooks receive it, and whatever they return is the
        // result.
        float clamped = Math.min(4.0F, total);
        return EvsaNiaApi.dispatchEwInterference(new EwContext(level, position), clamped);
    }

    public static boolean isJammed(ServerLevel level, Vec3 position, float threshold) {
        return interferenceAt(level, position) >= threshold;
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        long now = server.overworld().getGameTime();
        var iterator = ACTIVE_JAMMERS.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            // An entry whose expiry equals the current time is already removed.
            if (entry.getValue().expireAt() <= now) {
                iterator.remove();
            }
        }
    }

    private record JammerKey(ResourceKey<Level> dimension, BlockPos pos) {
    }

    private record JammerState(int radius, float strength, long expireAt) {
    }
}
