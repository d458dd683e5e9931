/*
 * Stamps a target update into the persistent data of every entity near the target whose entity
 * type path contains "mq9" or "reaper". All fields sit under one compound tag, are overwritten on
 * every call and carry the game time of the write, so readers can tell how fresh an update is.
 */
package com.evsania.evsania.isr;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class Mq9IntegrationHooks {
    private static final String ROOT = "evsania_isr";

    private Mq9IntegrationHooks() {
    }

    public static void pushTargetUpdate(ServerLevel level, UUID operatorId, BlockPos targetPos, boolean isrConfirmed, boolean redstoneAuthorized) {
        // The one-block box grows by 2048 on each horizontal side and 512 vertically, so it spans
        // 4097 by 1025 by 4097 blocks.
        AABB search = new AABB(targetPos).inflate(2048, 512, 2048);
        for (Entity entity : level.getEntities((Entity) null, search, Mq9IntegrationHooks::isMq9Entity)) {
            CompoundTag tag = entity.getPersistentData();
            // The compound is fetched, filled and put back, because a missing tag comes back empty
            // and detached.
            CompoundTag root = tag.getCompound(ROOT);
            root.putLong("target", targetPos.asLong());
            root.putUUID("operator", operatorId);
            root.putBoolean("isr_confirmed", isrConfirmed);
            root.putBoolean("engagement_authorized", redstoneAuthorized);
            root.putLong("updated", level.getGameTime());
            tag.put(ROOT, root);
        }
    }

    /**
     * Only the path of the registry key is checked, so a type with "reaper" or "mq9" anywhere in
     * its path matches under any namespace.
     */
    private static boolean isMq9Entity(Entity entity) {
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        return path.contains("mq9") || path.contains("reaper");
    }
}
