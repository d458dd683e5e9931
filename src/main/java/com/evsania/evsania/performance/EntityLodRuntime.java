/*
 * Reports whether any player in the entity's server level is within the configured LOD distance,
 * which is never less than 32 blocks; entities outside a server level always count as high detail.
 */
package com.evsania.evsania.performance;

import com.evsania.evsania.config.BackendServerConfig;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityLodRuntime {
    private EntityLodRuntime() {
    }

    public static boolean highDetail(Entity entity) {
        if (entity.level() instanceof ServerLevel serverLevel) {
            int lodDistance = Math.max(32, BackendServerConfig.entityLodDistance());
            // Squared distances avoid a square root per player.
            double maxDistanceSq = (double) lodDistance * lodDistance;
            double nearestSq = Double.MAX_VALUE;
            for (ServerPlayer player : serverLevel.players()) {
                double dist = player.distanceToSqr(entity);
                if (dist < nearestSq) {
                    nearestSq = dist;
                }
                // Returns at the first player in range; with no players, nearestSq stays at
                // MAX_VALUE and the result is false.
                if (nearestSq <= maxDistanceSq) {
                    return true;
                }
            }
            return nearestSq <= maxDistanceSq;
        }
        return true;
    }
}
