/*
 * Holds one point of interest: a fixed identity (id, type, dimension, block position, name,
 * creation tick) plus an owner, a free-form state string and the set of players who have
 * discovered it. setOwner, setState and discover take the current game time and stamp it into
 * lastUpdatedTick. A setter call always stamps it, while discover stamps it only when a new player
 * is added. PoiRuntime creates these records, looks them up by id and reads their fields to filter
 * by dimension, distance and player relevance.
 */
package com.evsania.evsania.poi;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class PoiRecord {
    private final UUID id;
    private final PoiType type;
    private final ResourceKey<Level> dimension;
    private final BlockPos pos;
    private final String name;
    private final long createdTick;
    /**
     * A concurrent key set, so discover and discoveredBy can be called from several threads.
     * Adding the same player twice leaves one entry, which keeps discoveredCount a count of
     * distinct players.
     */
    private final Set<UUID> discoveredBy = ConcurrentHashMap.newKeySet();

    @Nullable
    private UUID ownerId;
    private String state;
    private long lastUpdatedTick;

    public PoiRecord(UUID id,
                     PoiType type,
                     ResourceKey<Level> dimension,
                     BlockPos pos,
                     String name,
                     @Nullable UUID ownerId,
                     String state,
                     long createdTick) {
        this.id = id;
        this.type = type;
        this.dimension = dimension;
        // Stores an immutable copy, so a mutable BlockPos passed in and later moved by the caller
        // cannot shift this record's position.
        this.pos = pos.immutable();
        this.name = name;
        this.ownerId = ownerId;
        this.state = state;
        this.createdTick = createdTick;
        // A fresh record reports its creation tick as its last update until a setter or a first
        // discovery changes it.
        this.lastUpdatedTick = createdTick;
    }

    public UUID id() {
        return id;
    }

    public PoiType type() {
        return type;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public BlockPos pos() {
        return pos;
    }

    public String name() {
        return name;
    }

    public long createdTick() {
        return createdTick;
    }

    public long lastUpdatedTick() {
        return lastUpdatedTick;
    }

    @Nullable
    public UUID ownerId() {
        return ownerId;
    }

    public String state() {
        return state;
    }

    public boolean discoveredBy(UUID playerId) {
        return discoveredBy.contains(playerId);
    }

    public int discoveredCount() {
        return discoveredBy.size();
    }

    public void setOwner(@Nullable UUID ownerId, long gameTime) {
        this.ownerId = ownerId;
        this.lastUpdatedTick = gameTime;
    }

    public void setState(String state, long gameTime) {
        this.state = state;
        this.lastUpdatedTick = gameTime;
    }

    /**
     * Returns true only the first time a given player is added. Repeat calls return false and
     * leave lastUpdatedTick unchanged, and discoverAround relies on this to report only new finds.
     */
    public boolean discover(UUID playerId, long gameTime) {
        boolean added = discoveredBy.add(playerId);
        if (added) {
            this.lastUpdatedTick = gameTime;
        }
        return added;
    }
}
