/*
 * Once per second, computes a threat level from 0 to 15 for each player in each dimension. It
 * combines nearby missile-like entities with a POI signal, stores the level and a status line
 * under the player's UUID, and shows the line on the action bar. threatLevel and threatText read
 * those stored values, and disabling overlays in config clears them.
 */
package com.evsania.evsania.performance;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.poi.PoiRuntime;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

public final class TacticalOverlayRuntime {
    private static final Map<UUID, Integer> THREAT_LEVEL = new ConcurrentHashMap<>();
    private static final Map<UUID, String> THREAT_TEXT = new ConcurrentHashMap<>();

    private TacticalOverlayRuntime() {
    }

    public static void serverTick(MinecraftServer server) {
        if (server == null) {
            return;
        }
        if (!BackendServerConfig.tacticalOverlaysEnabled()) {
            THREAT_LEVEL.clear();
            THREAT_TEXT.clear();
            return;
        }

        long gameTime = server.overworld().getGameTime();
        // Runs only on ticks divisible by 20; between runs, readers see the last stored values.
        if (gameTime % 20L != 0L) {
            return;
        }

        for (ServerLevel level : server.getAllLevels()) {
            for (ServerPlayer player : level.players()) {
                int missiles = countThreatEntities(level, player);
                int poiThreat = PoiRuntime.threatSignalStrength(level, player.blockPosition(), player.getUUID());
                // Each air threat counts double: 3 missiles and a POI strength of 10 give 16,
                // clamped to 15.
                int levelValue = Mth.clamp(missiles * 2 + poiThreat, 0, 15);
                THREAT_LEVEL.put(player.getUUID(), levelValue);

                String status = statusText(levelValue, missiles, poiThreat);
                THREAT_TEXT.put(player.getUUID(), status);
                // true puts the text on the action bar instead of in chat.
                player.displayClientMessage(Component.literal(status), true);
            }
        }
    }

    public static int threatLevel(ServerPlayer player) {
        return THREAT_LEVEL.getOrDefault(player.getUUID(), 0);
    }

    public static String threatText(ServerPlayer player) {
        // Players not evaluated since the last clear get a level-0 text without the counts that
        // statusText adds.
        return THREAT_TEXT.getOrDefault(player.getUUID(), "THREAT LVL 0 | CLEAR");
    }

    private static int countThreatEntities(ServerLevel level, ServerPlayer player) {
        // The box reaches 256 blocks beyond the player's bounds on each axis.
        AABB area = player.getBoundingBox().inflate(256.0D, 256.0D, 256.0D);
        int count = 0;
        for (Entity entity : level.getEntities((Entity) null, area, Entity::isAlive)) {
            String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
            // Matches a substring of the registry path in any namespace, so any entity type whose
            // id contains one of these words counts.
            if (path.contains("missile") || path.contains("orbital_payload") || path.contains("icbm")) {
                count++;
            }
        }
        return count;
    }

    private static String statusText(int levelValue, int missiles, int poiThreat) {
        // Example: level 9 with 2 missiles and POI 5 produces "THREAT LVL 9 | ELEVATED | AIR=2
        // POI=5".
        String band = switch (levelValue) {
            case 0, 1, 2, 3 -> "CLEAR";
            case 4, 5, 6, 7 -> "WATCH";
            case 8, 9, 10, 11 -> "ELEVATED";
            default -> "CRITICAL";
        };
        return "THREAT LVL " + levelValue + " | " + band + " | AIR=" + missiles + " POI=" + poiThreat;
    }
}
