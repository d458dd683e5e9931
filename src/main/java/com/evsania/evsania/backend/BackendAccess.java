/*
 * Tracks which players have the infinite flag in a concurrent map keyed by player UUID.
 * setInfinite adds or removes the entry and hasInfinite reads it, and both treat the flag as off
 * while the backend config is disabled. clearPlayer drops the entry outright.
 */
package com.evsania.evsania.backend;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.server.level.ServerPlayer;

public final class BackendAccess {
    /**
     * Only true is ever stored; a missing key means off, so removal is how the flag is cleared.
     */
    private static final Map<UUID, Boolean> INFINITE_PLAYERS = new ConcurrentHashMap<>();

    private BackendAccess() {
    }

    /**
     * Returns true for any non-null player.
     */
    public static boolean isAuthorized(ServerPlayer player) {
        return player != null;
    }

    public static boolean hasInfinite(ServerPlayer player) {
        if (player == null || !BackendServerConfig.backendEnabled()) {
            return false;
        }
        if (!isAuthorized(player)) {
            INFINITE_PLAYERS.remove(player.getUUID());
            return false;
        }
        return INFINITE_PLAYERS.getOrDefault(player.getUUID(), false);
    }

    public static void setInfinite(ServerPlayer player, boolean enabled) {
        if (player == null) {
            return;
        }
        UUID playerId = player.getUUID();
        if (!enabled || !BackendServerConfig.backendEnabled() || !isAuthorized(player)) {
            INFINITE_PLAYERS.remove(playerId);
            return;
        }
        INFINITE_PLAYERS.put(playerId, true);
    }

    public static void clearPlayer(ServerPlayer player) {
        if (player != null) {
            INFINITE_PLAYERS.remove(player.getUUID());
        }
    }
}
