/*
 * An air-to-air missile that steers toward a target entity found by UUID, can be lured by matching
 * countermeasures, and detonates on a hit, on terrain contact or when its fuel runs out. Callers
 * set guidance, target, owner and launch velocity through initialize after construction; the
 * guidance type is synced entity data, so clients can read it. Each server tick spends fuel, then
 * either coasts (low detail, three ticks in four) or blends its velocity toward the chosen aim
 * point. That steering is weakened by jamming and pushed by wind, and is followed by the impact
 * checks. Flight samples and impacts are recorded to ReplayManager, and AamRuntime registration
 * follows the missile's loading and removal.
 */
package com.evsania.evsania.entity;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.aam.CountermeasureType;
import com.evsania.evsania.aam.GuidanceType;
import com.evsania.evsania.compat.ProtoManlyWeatherCompat;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.ew.JammingRuntime;
import com.evsania.evsania.performance.EntityLodRuntime;
import com.evsania.evsania.replay.ReplayEventType;
import com.evsania.evsania.replay.ReplayManager;

import java.util.Comparator;
import java.util.List;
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
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AamMissileEntity extends Entity {
    private static final EntityDataAccessor<Integer> DATA_GUIDANCE = SynchedEntityData.defineId(AamMissileEntity.class, EntityDataSerializers.INT);

    @Nullable
    private UUID targetId;
    @Nullable
    private UUID ownerId;
    /**
     * Remaining flight ticks; 200 is ten seconds at 20 ticks per second.
     */
    private int lifeTicks = 200;

    public AamMissileEntity(EntityType<? extends AamMissileEntity> type, Level level) {
        super(type, level);
        this.setNoGravity(true);
    }

    public void initialize(GuidanceType guidanceType, UUID targetId, @Nullable UUID ownerId, Vec3 initialVelocity) {
        // Stored as the ordinal so that it fits the INT serializer and reaches clients.
        this.entityData.set(DATA_GUIDANCE, guidanceType.ordinal());
        this.targetId = targetId;
        this.ownerId = ownerId;
        this.setDeltaMovement(initialVelocity);
        // Every call to initialize restarts the 200-tick fuel count.
        this.lifeTicks = 200;
    }

    public GuidanceType guidanceType() {
        return GuidanceType.byId(this.entityData.get(DATA_GUIDANCE));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_GUIDANCE, GuidanceType.IR_GUIDED.ordinal());
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only draw the exhaust trail, and all flight logic runs on the server.
        if (this.level().isClientSide) {
            clientParticles();
            return;
        }

        // Turning AAMs off in the config removes missiles already in flight on their next tick.
        if (!(this.level() instanceof ServerLevel serverLevel) || !BackendServerConfig.aamEnabled()) {
            this.discard();
            return;
        }

        // Fuel is spent before any movement, so coasting ticks also count down.
        this.lifeTicks--;
        if (this.lifeTicks <= 0) {
            detonate(serverLevel, null, "fuel_depleted");
            return;
        }

        // Low-detail missiles only steer every fourth tick and otherwise just coast.
        if (!EntityLodRuntime.highDetail(this) && this.tickCount % 4 != 0) {
            Vec3 delta = this.getDeltaMovement();
            this.move(MoverType.SELF, delta);
            // Coasting ticks can still detonate on terrain contact, but they never check for the
            // target.
            if (this.horizontalCollision || this.verticalCollision) {
                detonate(serverLevel, null, "terrain_impact");
            }
            return;
        }

        // A missing or dead target leaves the aim along the current velocity, so the missile keeps
        // flying straight.
        Entity target = targetId == null ? null : serverLevel.getEntity(targetId);
        Vec3 desiredDirection = target == null || !target.isAlive()
                ? this.getDeltaMovement()
                : target.position().subtract(this.position());

        // Any matching countermeasure in range replaces the real target as the aim point, but the
        // proximity check further down still tests the real target.
        CountermeasureEntity decoy = selectCountermeasure(serverLevel, this.guidanceType());
        if (decoy != null) {
            desiredDirection = decoy.position().subtract(this.position());
        }

        // Only a vector that is not nearly zero is normalized; a near-zero one stays as it is and
        // adds almost nothing to the desired velocity.
        if (desiredDirection.lengthSqr() > 0.0001) {
            desiredDirection = desiredDirection.normalize();
        }

        float jam = JammingRuntime.interferenceAt(serverLevel, this.position());
        float storm = ProtoManlyWeatherCompat.stormFactor(serverLevel);

        // The fraction of the old velocity that the desired velocity replaces on each steering
        // tick.
        double steerStrength = switch (this.guidanceType()) {
            case IR_GUIDED -> 0.24;
            case RADAR_GUIDED -> 0.20;
            case COMMAND_GUIDED -> 0.15;
        };
        if (this.guidanceType() != GuidanceType.COMMAND_GUIDED) {
            // Jamming weakens IR and radar steering down to a floor of 15%. For IR at jam 2.0 this
            // gives 0.24 × 0.5 = 0.12, and at jam 4.0 or more it gives 0.24 × 0.15 = 0.036.
            // Command guidance is not affected.
            steerStrength *= Math.max(0.15, 1.0 - (jam * 0.25));
        }

        Vec3 windDrift = ProtoManlyWeatherCompat.getWindVector(serverLevel).scale(0.08 + (storm * 0.06));
        // Aims at 2.40 blocks per tick along the chosen direction, plus a wind drift that grows
        // with storm strength.
        Vec3 desiredVelocity = desiredDirection.scale(2.40).add(windDrift);
        // A linear blend: with a steer strength of 0.24, an old velocity of (0,0,2) and a desired
        // velocity of (2.4,0,0), the new velocity is (0.576,0,1.52).
        Vec3 blended = this.getDeltaMovement().scale(1.0 - steerStrength).add(desiredVelocity.scale(steerStrength));
        this.setDeltaMovement(blended);
        this.move(MoverType.SELF, blended);

        if (blended.lengthSqr() > 0.001) {
            // Yaw and pitch follow the velocity; this is skipped when the missile is nearly
            // stationary, because the angles would carry no direction.
            this.setYRot((float) (Math.toDegrees(Math.atan2(blended.z, blended.x)) - 90.0));
            this.setXRot((float) (-Math.toDegrees(Math.atan2(blended.y, blended.horizontalDistance()))));
        }

        // 6.25 is 2.5 blocks squared, the proximity-fuse range, and it is checked after this
        // tick's move.
        if (target != null && target.isAlive() && target.distanceToSqr(this) < 6.25) {
            detonate(serverLevel, target, "hit_target");
            return;
        }

        if (this.horizontalCollision || this.verticalCollision) {
            detonate(serverLevel, null, "terrain_impact");
            return;
        }

        // The flight path is sampled into the replay every fifth tick.
        if (this.tickCount % 5 == 0) {
            ReplayManager.record(this.getUUID(), ownerId, ReplayEventType.MISSILE_LAUNCH, serverLevel, this.position(), this.getYRot(), this.getXRot(),
                    target == null ? null : target.blockPosition(), this.guidanceType().name(), "tracking");
        }
    }

    @Nullable
    private CountermeasureEntity selectCountermeasure(ServerLevel level, GuidanceType guidanceType) {
        if (!BackendServerConfig.countermeasuresEnabled()) {
            return null;
        }
        // Searches a box reaching 24 blocks around the missile's block position, then keeps the
        // nearest countermeasure that fools this guidance type.
        List<CountermeasureEntity> nearby = level.getEntitiesOfClass(CountermeasureEntity.class, new AABB(this.blockPosition()).inflate(24.0));
        if (nearby.isEmpty()) {
            return null;
        }
        return nearby.stream()
                .filter(entity -> matchesGuidance(entity.countermeasureType(), guidanceType))
                .min(Comparator.comparingDouble(entity -> entity.distanceToSqr(this)))
                .orElse(null);
    }

    private static boolean matchesGuidance(CountermeasureType type, GuidanceType guidanceType) {
        // From the countermeasure's side: FLARE and DECOY fool only IR, CHAFF fools only radar,
        // and ECM_POD fools both radar and command guidance.
        return switch (guidanceType) {
            case IR_GUIDED -> type == CountermeasureType.FLARE || type == CountermeasureType.DECOY;
            case RADAR_GUIDED -> type == CountermeasureType.CHAFF || type == CountermeasureType.ECM_POD;
            case COMMAND_GUIDED -> type == CountermeasureType.ECM_POD;
        };
    }

    /**
     * Damages a live target, then makes an explosion with no block interaction, records the result
     * and removes the missile. The target is null for fuel depletion and terrain impacts.
     */
    private void detonate(ServerLevel level, @Nullable Entity target, String result) {
        if (target != null && target.isAlive()) {
            target.hurt(level.damageSources().explosion(this, null), 18.0F);
        }
        level.explode(this, this.getX(), this.getY(), this.getZ(), 3.0F, Level.ExplosionInteraction.NONE);
        ReplayManager.record(this.getUUID(), ownerId, ReplayEventType.IMPACT_RESULT, level, this.position(), this.getYRot(), this.getXRot(),
                target == null ? null : target.blockPosition(), this.guidanceType().name(), result);
        this.discard();
    }

    private void clientParticles() {
        if (this.tickCount % 2 == 0) {
            this.level().addParticle(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
            this.level().addParticle(ParticleTypes.FLAME, this.getX(), this.getY(), this.getZ(), 0.0, 0.0, 0.0);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("guidance", this.entityData.get(DATA_GUIDANCE));
        tag.putInt("life", this.lifeTicks);
        if (targetId != null) {
            tag.putUUID("target", targetId);
        }
        if (ownerId != null) {
            tag.putUUID("owner", ownerId);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_GUIDANCE, tag.getInt("guidance"));
        // getInt returns 0 for an absent key, so a tag without "life" makes the missile detonate
        // as fuel depleted on its first server tick.
        this.lifeTicks = tag.getInt("life");
        this.targetId = tag.hasUUID("target") ? tag.getUUID("target") : null;
        this.ownerId = tag.hasUUID("owner") ? tag.getUUID("owner") : null;
        // Unloading unregistered it, so a loaded missile counts toward the cap again.
        if (!this.level().isClientSide) {
            AamRuntime.register(this.getUUID());
        }
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!this.level().isClientSide) {
            // Runs on the server for every removal reason before the removal completes, so the
            // AamRuntime count drops when the missile is discarded or unloaded.
            AamRuntime.unregister(this.getUUID());
        }
        super.remove(reason);
    }
}
