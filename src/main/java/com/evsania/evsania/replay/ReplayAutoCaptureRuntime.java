/*
 * Once per server tick, while replays are enabled, walks every entity in every loaded level and
 * picks out MQ9 and missile entities by the path of their entity-type registry key. Each one it
 * picks is handed to ReplayManager.record, which builds the replay history. NEXT_CAPTURE_TICK is
 * shared across all levels and limits each entity to one capture per 20 game ticks.
 */
package com.evsania.evsania.replay;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public final class ReplayAutoCaptureRuntime {
    /**
     * Maps an entity UUID to the game tick before which it may not be captured again.
     */
    private static final Map<UUID, Long> NEXT_CAPTURE_TICK = new ConcurrentHashMap<>();

    private ReplayAutoCaptureRuntime() {}

    public static void serverTick(MinecraftServer server) {
        if (server == null || !BackendServerConfig.replaysEnabled()) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            long now = level.getGameTime();
            // An entry that has come due acts as no entry, so dropping it keeps the map to
            // entities captured in the last 20 ticks.
            NEXT_CAPTURE_TICK.values().removeIf(next -> next <= now);
            for (Entity entity : level.getAllEntities()) {
                // A null result means the entity type is not replay-worthy, so it never enters
                // NEXT_CAPTURE_TICK.
                ReplayEventType type = classify(entity);
                if (type == null) {
                    continue;
                }

                // An entity that has never been captured defaults to 0, so its first match records
                // at once.
                long nextCapture = NEXT_CAPTURE_TICK.getOrDefault(entity.getUUID(), 0L);
                if (now < nextCapture) {
                    continue;
                }

                // Target and result are left null, and the payload type is the full namespaced
                // entity-type key.
                ReplayManager.record(
                    entity.getUUID(),
                    readOwner(entity),
                    type,
                    level,
                    entity.position(),
                    entity.getYRot(),
                    entity.getXRot(),
                    null,
                    BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(),
                    null
                );
                // For example, a capture at tick 100 blocks the entity until tick 120, when the
                // entry is purged and it records again.
                NEXT_CAPTURE_TICK.put(entity.getUUID(), now + 20L);
            }
        }
    }

    @Nullable
    private static ReplayEventType classify(Entity entity) {
        // Matching uses only the key's path, without the namespace, as substrings. The MQ9 check
        // runs first, so a path such as "mq9_missile" is classed as MQ9_STRIKE.
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        if (path.contains("mq9")) {
            return ReplayEventType.MQ9_STRIKE;
        }
        if (path.contains("missile") || path.contains("icbm")) {
            return ReplayEventType.MISSILE_LAUNCH;
        }
        return null;
    }

    @Nullable
    private static UUID readOwner(Entity entity) {
        // "operator_id" wins over "Owner". Null is returned when neither holds a stored UUID.
        var tag = entity.getPersistentData();
        if (tag.hasUUID("operator_id")) {
            return tag.getUUID("operator_id");
        }
        if (tag.hasUUID("Owner")) {
            return tag.getUUID("Owner");
        }
        return null;
    }
}
