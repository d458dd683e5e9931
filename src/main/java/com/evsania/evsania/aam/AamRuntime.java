/*
 * Gates and spawns air-to-air missile entities and counts live ones in a shared set of UUIDs that
 * caps how many may exist. Both launch paths first call canLaunch, reject a null or dead target,
 * then require the target inside a forward cone unless guidance is COMMAND_GUIDED, with the cone
 * widened by the PoiRuntime air-combat modifier. A missile is counted only after the level accepts
 * it, and the count falls only through unregister or the clearing in serverTick.
 */
package com.evsania.evsania.aam;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.entity.AamMissileEntity;
import com.evsania.evsania.poi.PoiRuntime;
import com.evsania.evsania.poi.StrategicDomain;
import com.evsania.evsania.registry.ModEntities;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public final class AamRuntime {
    /**
     * Persistent-data flag on missiles launched from a position, which only defense blocks do, so
     * defenses do not take their own interceptors for threats.
     */
    public static final String INTERCEPTOR_FLAG = "evsania_interceptor";
    /**
     * Concurrent key set; its size is the live count that canLaunch compares with maxActiveAams.
     */
    private static final Set<UUID> ACTIVE_MISSILES = ConcurrentHashMap.newKeySet();

    private AamRuntime() {
    }

    public static boolean canLaunch() {
        return BackendServerConfig.aamEnabled() && ACTIVE_MISSILES.size() < BackendServerConfig.maxActiveAams();
    }

    public static boolean launch(ServerLevel level, Entity launcher, Entity target, GuidanceType guidanceType, @Nullable UUID operatorId) {
        if (!canLaunch() || launcher == null || target == null || !target.isAlive()) {
            return false;
        }

        Vec3 toTarget = target.position().subtract(launcher.position()).normalize();
        Vec3 forward = launcher.getLookAngle();
        double lockDot = forward.normalize().dot(toTarget);
        double poiAssist = PoiRuntime.strategicModifier(level, launcher.blockPosition(), StrategicDomain.AIR_COMBAT, operatorId);
        // The dot of two unit vectors is the cosine of the aim error; with modifier 1.0 the cone
        // needs 0.25, with 2.0 it needs 0.13, and from 2.25 upward the floor of 0.10 applies.
        double lockThreshold = Math.max(0.10D, 0.25D - ((poiAssist - 1.0D) * 0.12D));
        if (lockDot < lockThreshold && guidanceType != GuidanceType.COMMAND_GUIDED) {
            return false;
        }

        AamMissileEntity missile = new AamMissileEntity(ModEntities.AAM_MISSILE.get(), level);
        // Spawns 1.2 units ahead along the look vector and starts moving along it at 1.6.
        Vec3 spawn = launcher.position().add(forward.scale(1.2D));
        Vec3 initialVelocity = forward.scale(1.6D);
        missile.initialize(guidanceType, target.getUUID(), operatorId, initialVelocity);
        missile.setPos(spawn);
        // If the level refuses the entity, nothing is counted and the launch reports false.
        if (!level.addFreshEntity(missile)) {
            return false;
        }
        ACTIVE_MISSILES.add(missile.getUUID());
        return true;
    }

    /**
     * Launch for callers with no launcher entity: a looser cone (base 0.20, floor 0.08, so
     * modifier 2.0 gives 0.10), a faster start of 1.8 along the normalized forward, and the
     * missile is marked with INTERCEPTOR_FLAG.
     */
    public static boolean launchFromPosition(
        ServerLevel level,
        Vec3 launchPos,
        Vec3 forward,
        Entity target,
        GuidanceType guidanceType,
        @Nullable UUID operatorId
    ) {
        if (!canLaunch() || target == null || !target.isAlive()) {
            return false;
        }

        Vec3 toTarget = target.position().subtract(launchPos).normalize();
        double poiAssist = PoiRuntime.strategicModifier(level, BlockPos.containing(launchPos), StrategicDomain.AIR_COMBAT, operatorId);
        double lockThreshold = Math.max(0.08D, 0.20D - ((poiAssist - 1.0D) * 0.10D));
        if (forward.normalize().dot(toTarget) < lockThreshold && guidanceType != GuidanceType.COMMAND_GUIDED) {
            return false;
        }

        AamMissileEntity missile = new AamMissileEntity(ModEntities.AAM_MISSILE.get(), level);
        Vec3 initialVelocity = forward.normalize().scale(1.8D);
        missile.initialize(guidanceType, target.getUUID(), operatorId, initialVelocity);
        missile.setPos(launchPos);
        // Set before addFreshEntity so the flag is present as soon as the missile is in the level.
        missile.getPersistentData().putBoolean(INTERCEPTOR_FLAG, true);
        if (!level.addFreshEntity(missile)) {
            return false;
        }
        ACTIVE_MISSILES.add(missile.getUUID());
        return true;
    }

    /**
     * Adds an id without spawning anything; adding an id already present changes nothing.
     */
    public static void register(UUID missileId) {
        ACTIVE_MISSILES.add(missileId);
    }

    public static void unregister(UUID missileId) {
        ACTIVE_MISSILES.remove(missileId);
    }

    public static int activeMissileCount() {
        return ACTIVE_MISSILES.size();
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (!BackendServerConfig.aamEnabled()) {
            // Only the tracking is cleared, not the missile entities, so the count restarts at
            // zero if the feature is enabled again.
            ACTIVE_MISSILES.clear();
        }
    }
}
