/*
 * Finds and destroys hostile missiles, payloads and high-flying projectiles near a defense
 * controller, and limits how many intercepts can be busy at once. scanThreats collects candidates
 * inside a box around the controller using isThreat, and threatSignalStrength turns their count
 * into a 0–15 signal. tryIntercept claims a busy slot in the shared ACTIVE_INTERCEPTORS map, rolls
 * against the configured success chance and then removes the threat according to the mode.
 * playInterceptEffects shows the outcome whether the shot hits or misses. Expired slots are pruned
 * on each server tick and again inside tryIntercept, before its cap check.
 */
package com.evsania.evsania.defense;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.OrbitalPayloadEntity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class OrbitalDefenseRuntime {
    /**
     * Game ticks a claimed slot stays occupied, which is one second at 20 ticks per second.
     */
    private static final int INTERCEPT_BUSY_TICKS = 20;
    /**
     * Each key is a random UUID for one intercept attempt, and each value is the game time at
     * which that slot frees up; only the map's size matters for the cap.
     */
    private static final Map<UUID, Long> ACTIVE_INTERCEPTORS = new ConcurrentHashMap<>();

    private OrbitalDefenseRuntime() {
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        // Here expiry deadlines are compared with the overworld's game time.
        long gameTime = server.overworld().getGameTime();
        pruneInterceptors(gameTime);
    }

    public static List<Entity> scanThreats(ServerLevel level, BlockPos center, int radius) {
        if (!BackendServerConfig.orbitalDefenseEnabled()) {
            return List.of();
        }
        // The radius is raised to at least 32, so a radius of 10 still searches a cube reaching 32
        // blocks beyond the center block on each side.
        int effectiveRadius = Math.max(32, radius);
        AABB area = new AABB(center).inflate(effectiveRadius, effectiveRadius, effectiveRadius);
        List<Entity> all = level.getEntities((Entity) null, area,
                candidate -> candidate.isAlive() && isThreat(candidate, center));
        if (all.isEmpty()) {
            return List.of();
        }
        List<Entity> result = new ArrayList<>(all.size());
        // Keeps only entities whose own level is a ServerLevel.
        for (Entity entity : all) {
            if (entity.level() instanceof ServerLevel) {
                result.add(entity);
            }
        }
        return result;
    }

    public static int threatSignalStrength(int threatCount) {
        if (threatCount <= 0) {
            return 0;
        }
        // One threat gives 3 and four give 12, while five or more reach the cap of 15; zero or
        // negative counts give 0 through the branch above.
        return Mth.clamp(threatCount * 3, 1, 15);
    }

    public static boolean tryIntercept(ServerLevel level, BlockPos controllerPos, Entity threat,
                                       DefenseInterceptMode mode, boolean backendOverride) {
        if (!BackendServerConfig.orbitalDefenseEnabled() || threat == null || !threat.isAlive()) {
            return false;
        }
        long now = level.getGameTime();
        // Prunes first so that slots whose deadline has passed do not count toward the cap.
        pruneInterceptors(now);
        // A backend override skips this slot cap as well as the chance roll below.
        if (!backendOverride && ACTIVE_INTERCEPTORS.size() >= BackendServerConfig.maxInterceptors()) {
            return false;
        }
        DefenseInterceptMode effectiveMode = mode;
        // EMP becomes EXPLOSIVE when the config turns EMP intercepts off.
        if (effectiveMode == DefenseInterceptMode.EMP && !BackendServerConfig.defenseEmpInterceptEnabled()) {
            effectiveMode = DefenseInterceptMode.EXPLOSIVE;
        }
        // The slot is taken before the roll, so a missed shot also occupies it for
        // INTERCEPT_BUSY_TICKS.
        ACTIVE_INTERCEPTORS.put(UUID.randomUUID(), now + INTERCEPT_BUSY_TICKS);

        double chance = backendOverride ? 1.0 : BackendServerConfig.interceptSuccessChance();
        // nextDouble lies in [0,1), so with a chance of 0.7 a roll of 0.75 misses, and the
        // override chance of 1.0 can never miss.
        if (level.random.nextDouble() > chance) {
            playInterceptEffects(level, controllerPos, threat.position(), false);
            return false;
        }

        // The position is read before discard so the effects appear where the threat was.
        Vec3 hitPos = threat.position();
        switch (effectiveMode) {
            case KINETIC -> {
                // Kinetic mode deals 30 generic damage, and the threat is discarded whether or not
                // it survives the hit.
                threat.hurt(level.damageSources().generic(), 30.0F);
                threat.discard();
            }
            case EXPLOSIVE -> {
                // The explosion uses no block interaction, so it leaves terrain intact.
                level.explode(null, hitPos.x, hitPos.y, hitPos.z, 3.0F, Level.ExplosionInteraction.NONE);
                threat.discard();
            }
            case EMP -> {
                threat.setDeltaMovement(Vec3.ZERO);
                threat.discard();
                level.sendParticles(ParticleTypes.ELECTRIC_SPARK, hitPos.x, hitPos.y, hitPos.z, 24, 0.4, 0.4, 0.4, 0.03);
            }
        }
        playInterceptEffects(level, controllerPos, hitPos, true);
        return true;
    }

    /**
     * A threat is an orbital payload, any entity type whose registry path contains "icbm" or
     * "missile" other than the defenses' own interceptors, or a projectile more than 120 blocks
     * above the center.
     */
    private static boolean isThreat(Entity entity, BlockPos center) {
        if (entity instanceof OrbitalPayloadEntity) {
            return true;
        }
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        if ((path.contains("icbm") || path.contains("missile")) && !entity.getPersistentData().getBoolean(AamRuntime.INTERCEPTOR_FLAG)) {
            return true;
        }
        // With the center at y=64, a projectile counts only above y=184.
        return entity instanceof Projectile && entity.getY() > center.getY() + 120;
    }

    private static void pruneInterceptors(long gameTime) {
        Iterator<Map.Entry<UUID, Long>> iterator = ACTIVE_INTERCEPTORS.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Long> entry = iterator.next();
            // A slot claimed at tick 100 gets a deadline of 120 and is removed by the first prune
            // at game time 120 or later.
            if (entry.getValue() <= gameTime) {
                iterator.remove();
            }
        }
    }

    /**
     * Always marks the controller with end-rod particles. A hit adds more and faster crit
     * particles at the hit point and plays a beacon sound, while a miss gives fewer, slower crits
     * and a low bass note.
     */
    private static void playInterceptEffects(ServerLevel level, BlockPos controllerPos, Vec3 hitPos, boolean success) {
        level.sendParticles(ParticleTypes.END_ROD, controllerPos.getX() + 0.5, controllerPos.getY() + 1.0,
                controllerPos.getZ() + 0.5, 10, 0.12, 0.12, 0.12, 0.02);
        level.sendParticles(ParticleTypes.CRIT, hitPos.x, hitPos.y, hitPos.z, success ? 16 : 8, 0.30, 0.30, 0.30, success ? 0.09 : 0.04);
        level.playSound(null, controllerPos, success ? SoundEvents.BEACON_ACTIVATE : SoundEvents.NOTE_BLOCK_BASS.value(),
                SoundSource.BLOCKS, 1.2F, success ? 1.1F : 0.7F);
    }
}
