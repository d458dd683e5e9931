/*
 * Caps countermeasure entities by tracking their UUIDs in a concurrent set: canSpawn compares its
 * size with the configured maximum, callers register and unregister ids, and serverTick empties
 * the set while countermeasures are disabled, leaving the entities themselves in place.
 */
package com.evsania.evsania.aam;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.MinecraftServer;

public final class CountermeasureRuntime {
    private static final Set<UUID> ACTIVE_COUNTERMEASURES = ConcurrentHashMap.newKeySet();

    private CountermeasureRuntime() {
    }

    /**
     * With a maximum of 10 and 10 ids tracked, this stays false until one is unregistered.
     */
    public static boolean canSpawn() {
        return BackendServerConfig.countermeasuresEnabled()
            && ACTIVE_COUNTERMEASURES.size() < BackendServerConfig.maxCountermeasureEntities();
    }

    public static void register(UUID id) {
        ACTIVE_COUNTERMEASURES.add(id);
    }

    public static void unregister(UUID id) {
        ACTIVE_COUNTERMEASURES.remove(id);
    }

    public static int activeCountermeasureCount() {
        return ACTIVE_COUNTERMEASURES.size();
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (!BackendServerConfig.countermeasuresEnabled()) {
            ACTIVE_COUNTERMEASURES.clear();
        }
    }
}
