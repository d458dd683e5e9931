/*
 * Keeps every point of interest in one static map keyed by a random UUID, shared by all
 * dimensions, so each query filters on the record's own dimension. register, claim and setState
 * create and change records. The listing methods return copies sorted by creation tick.
 * discoverAround marks nearby records as found by a player. strategicModifier and
 * threatSignalStrength fold the records near a position into a single number. A record counts
 * toward these two for a player only if that player owns it or has discovered it. Passing a null
 * player counts every record.
 */
package com.evsania.evsania.poi;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class PoiRuntime {
    private static final Map<UUID, PoiRecord> POIS = new ConcurrentHashMap<>();

    private PoiRuntime() {
    }

    /**
     * The new record starts in state "active" and stamps the level's current game time as its
     * creation tick. The name is trimmed, cut to 48 characters, and replaced by "unnamed_poi" when
     * blank.
     */
    public static UUID register(ServerLevel level, BlockPos pos, PoiType type, @Nullable UUID ownerId, String name) {
        UUID id = UUID.randomUUID();
        long now = level.getGameTime();
        String sanitized = sanitizeName(name);
        PoiRecord poi = new PoiRecord(id, type, level.dimension(), pos.immutable(), sanitized, ownerId, "active", now);
        POIS.put(id, poi);
        return id;
    }

    /**
     * A null ownerId clears the owner. An unknown poiId returns false and changes nothing.
     */
    public static boolean claim(ServerLevel level, UUID poiId, @Nullable UUID ownerId) {
        PoiRecord poi = POIS.get(poiId);
        if (poi == null) {
            return false;
        }
        poi.setOwner(ownerId, level.getGameTime());
        return true;
    }

    public static boolean setState(ServerLevel level, UUID poiId, String state) {
        PoiRecord poi = POIS.get(poiId);
        if (poi == null) {
            return false;
        }
        // The state is normalised first. For example, " Under Attack " becomes "under_attack",
        // which is one of the two states threatSignalStrength matches.
        poi.setState(sanitizeState(state), level.getGameTime());
        return true;
    }

    public static Optional<PoiRecord> get(UUID poiId) {
        return Optional.ofNullable(POIS.get(poiId));
    }

    public static List<PoiRecord> listAll() {
        List<PoiRecord> result = new ArrayList<>(POIS.values());
        // Several records can share a creation tick, so ties fall back to UUID order, which keeps
        // the listing order the same from call to call.
        result.sort(Comparator.comparing(PoiRecord::createdTick).thenComparing(PoiRecord::id));
        return result;
    }

    public static List<PoiRecord> listForDimension(ResourceKey<Level> dimension) {
        List<PoiRecord> result = new ArrayList<>();
        for (PoiRecord poi : POIS.values()) {
            if (poi.dimension().equals(dimension)) {
                result.add(poi);
            }
        }
        result.sort(Comparator.comparing(PoiRecord::createdTick).thenComparing(PoiRecord::id));
        return result;
    }

    public static List<PoiRecord> discoverAround(ServerLevel level, UUID scoutId, BlockPos scanPos) {
        if (!BackendServerConfig.poisEnabled()) {
            return List.of();
        }
        // The configured radius is raised to at least 16. A setting of 8 scans 16 blocks (radiusSq
        // 256), while 40 scans 40 (radiusSq 1600).
        int radius = Math.max(16, BackendServerConfig.poiDiscoveryRadius());
        double radiusSq = radius * radius;
        long now = level.getGameTime();
        List<PoiRecord> discovered = new ArrayList<>();

        for (PoiRecord poi : POIS.values()) {
            if (!poi.dimension().equals(level.dimension())) {
                continue;
            }
            if (poi.pos().distSqr(scanPos) > radiusSq) {
                continue;
            }
            // This call both marks the scout as a discoverer and tells whether the find is new.
            // Records the scout already knew are left out of the returned list.
            if (poi.discover(scoutId, now)) {
                discovered.add(poi);
            }
        }
        // Sorted by creation tick only, so records created in the same tick keep whatever order
        // the map gave them.
        discovered.sort(Comparator.comparing(PoiRecord::createdTick));
        return discovered;
    }

    /**
     * Multiplies one factor per relevant record within 512 blocks. Each factor slides linearly
     * from 1.0 at 512 blocks to the type's domain modifier at distance 0. Example: an AIRBASE 256
     * blocks away with AIR_COMBAT 1.18 gives falloff 0.5 and a factor of 1 + 0.18 × 0.5 = 1.09.
     * Two such airbases give 1.1881. The product is clamped to 0.35–2.0, and 1.0 is returned when
     * POIs are disabled.
     */
    public static double strategicModifier(ServerLevel level, BlockPos center, StrategicDomain domain, @Nullable UUID playerId) {
        if (!BackendServerConfig.poisEnabled()) {
            return 1.0;
        }
        double modifier = 1.0;
        Vec3 point = Vec3.atCenterOf(center);
        for (PoiRecord poi : POIS.values()) {
            if (!poi.dimension().equals(level.dimension())) {
                continue;
            }
            if (!isRelevantForPlayer(poi, playerId)) {
                continue;
            }
            double dist = point.distanceTo(Vec3.atCenterOf(poi.pos()));
            if (dist > 512.0) {
                continue;
            }
            double falloff = 1.0 - (dist / 512.0);
            double typeModifier = poi.type().modifier(domain);
            double lerped = 1.0 + ((typeModifier - 1.0) * Math.max(0.0, falloff));
            modifier *= lerped;
        }
        return Math.max(0.35, Math.min(2.0, modifier));
    }

    /**
     * Adds a weight per relevant record within 768 blocks, but only for records in state
     * "contested" or "under_attack". AIRBASE and SILO weigh 4, RADAR_SITE and FOB weigh 3, and
     * INFRASTRUCTURE_HUB weighs 2. Example: two airbases and a radar site give 11, and four silos
     * give 16, which is clamped to 15.
     */
    public static int threatSignalStrength(ServerLevel level, BlockPos center, @Nullable UUID playerId) {
        if (!BackendServerConfig.poisEnabled()) {
            return 0;
        }
        int threat = 0;
        Vec3 point = Vec3.atCenterOf(center);
        for (PoiRecord poi : POIS.values()) {
            if (!poi.dimension().equals(level.dimension())) {
                continue;
            }
            if (!isRelevantForPlayer(poi, playerId)) {
                continue;
            }
            if (!"contested".equals(poi.state()) && !"under_attack".equals(poi.state())) {
                continue;
            }
            double dist = point.distanceTo(Vec3.atCenterOf(poi.pos()));
            if (dist > 768.0) {
                continue;
            }
            // This switch expression covers every PoiType constant, so adding a constant makes
            // this line fail to compile until the new constant gets a weight.
            int strength = switch (poi.type()) {
                case AIRBASE, SILO -> 4;
                case RADAR_SITE, FOB -> 3;
                case INFRASTRUCTURE_HUB -> 2;
            };
            threat += strength;
        }
        return Math.max(0, Math.min(15, threat));
    }

    public static void clearAll() {
        POIS.clear();
    }

    /**
     * Ownership is checked before discovery, so an owner who never scouted the record still counts
     * it.
     */
    private static boolean isRelevantForPlayer(PoiRecord poi, @Nullable UUID playerId) {
        if (playerId == null) {
            return true;
        }
        if (playerId.equals(poi.ownerId())) {
            return true;
        }
        return poi.discoveredBy(playerId);
    }

    private static String sanitizeName(String name) {
        if (name == null || name.isBlank()) {
            return "unnamed_poi";
        }
        String trimmed = name.trim();
        return trimmed.length() > 48 ? trimmed.substring(0, 48) : trimmed;
    }

    private static String sanitizeState(String state) {
        if (state == null || state.isBlank()) {
            return "active";
        }
        // The string is cut to 32 characters before spaces become underscores. The replacement
        // keeps the length, so the result never exceeds 32.
        String normalized = state.trim().toLowerCase();
        if (normalized.length() > 32) {
            normalized = normalized.substring(0, 32);
        }
        return normalized.replace(' ', '_');
    }
}
