/*
 * A flare, chaff, decoy or other countermeasure that drifts for a limited time and serves as a
 * false aim point for nearby missiles. initialize sets its type, owner, velocity and lifetime and
 * registers it with CountermeasureRuntime. Loading from a save registers it again, and remove
 * unregisters it. On each tick the server applies drag that depends on the type, and removes the
 * entity when its life runs out or countermeasures are disabled. Clients draw a local trail, and
 * the server also broadcasts trail particles.
 */
package com.evsania.evsania.entity;

import com.evsania.evsania.aam.CountermeasureRuntime;
import com.evsania.evsania.aam.CountermeasureType;
import com.evsania.evsania.config.BackendServerConfig;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class CountermeasureEntity extends Entity {
    private static final EntityDataAccessor<Integer> DATA_TYPE = SynchedEntityData.defineId(CountermeasureEntity.class, EntityDataSerializers.INT);

    @Nullable
    private UUID ownerId;
    /**
     * Remaining ticks of life, set only by initialize or by loading; otherwise it starts at 0.
     */
    private int lifeTicks;

    public CountermeasureEntity(EntityType<? extends CountermeasureEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(false);
    }

    public void initialize(CountermeasureType type, @Nullable UUID ownerId, Vec3 initialVelocity) {
        this.entityData.set(DATA_TYPE, type.ordinal());
        this.ownerId = ownerId;
        this.setDeltaMovement(initialVelocity);
        // Decoys last 160 ticks (8 seconds), every other type 80 (4 seconds).
        this.lifeTicks = type == CountermeasureType.DECOY ? 160 : 80;
        CountermeasureRuntime.register(this.getUUID());
    }

    public CountermeasureType countermeasureType() {
        // floorMod wraps any stored value into the enum range: with n types, a value of n+1 maps
        // to index 1 and -1 maps to index n-1.
        return CountermeasureType.values()[Math.floorMod(this.entityData.get(DATA_TYPE), CountermeasureType.values().length)];
    }

    @Nullable
    public UUID ownerId() {
        return ownerId;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_TYPE, CountermeasureType.FLARE.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        if (this.level().isClientSide) {
            spawnClientParticles();
            return;
        }
        if (!BackendServerConfig.countermeasuresEnabled()) {
            this.discard();
            return;
        }

        lifeTicks--;
        // An entity that was never initialized, or was loaded with a life of 0, drops to -1 here
        // and is removed on its first server tick.
        if (lifeTicks <= 0) {
            this.discard();
            return;
        }

        Vec3 delta = this.getDeltaMovement();
        // Chaff slows faster and sinks: from rest its vertical speed goes to -0.01 and then
        // -0.019. Other types keep 95% of their speed per tick and rise by 0.002 per tick.
        if (countermeasureType() == CountermeasureType.CHAFF) {
            delta = delta.multiply(0.92, 0.90, 0.92).add(0.0, -0.01, 0.0);
        } else {
            delta = delta.multiply(0.95, 0.95, 0.95).add(0.0, 0.002, 0.0);
        }
        this.setDeltaMovement(delta);
        this.move(MoverType.SELF, delta);

        // Server particles every fourth tick reach all watching clients, in addition to each
        // client's own local trail.
        if (this.level() instanceof ServerLevel serverLevel && this.tickCount % 4 == 0) {
            serverLevel.sendParticles(countermeasureType() == CountermeasureType.CHAFF ? ParticleTypes.CLOUD : ParticleTypes.FLAME,
                    this.getX(), this.getY(), this.getZ(), 5, 0.12, 0.08, 0.12, 0.01);
        }
    }

    private void spawnClientParticles() {
        // The local trail appears on every other tick: chaff makes cloud puffs, and other types
        // make slowly rising flames.
        if (this.tickCount % 2 != 0) {
            return;
        }
        if (countermeasureType() == CountermeasureType.CHAFF) {
            this.level().addParticle(ParticleTypes.CLOUD, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
        } else {
            this.level().addParticle(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 0.0, 0.01, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("type", this.entityData.get(DATA_TYPE));
        tag.putInt("life", lifeTicks);
        if (ownerId != null) {
            tag.putUUID("owner", ownerId);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_TYPE, tag.getInt("type"));
        this.lifeTicks = tag.getInt("life");
        this.ownerId = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        // Unloading unregistered it, so a loaded countermeasure counts toward the cap again.
        if (!this.level().isClientSide) {
            CountermeasureRuntime.register(this.getUUID());
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Renders up to 256 blocks away; the argument is a squared distance.
        return distance <= 256.0 * 256.0;
    }

    @Override
    public void remove(RemovalReason reason) {
        // Runs only on the server, matching where registration happens, so the runtime count drops
        // when the entity is discarded or unloaded.
        if (!this.level().isClientSide) {
            CountermeasureRuntime.unregister(this.getUUID());
        }
        super.remove(reason);
    }
}
