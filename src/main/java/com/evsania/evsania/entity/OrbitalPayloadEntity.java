/*
 * Drops an orbital strike payload straight down onto a target block and fires its impact once it
 * arrives. setOrbitalData copies payload type and target from an OrbitalStrikePlan into synced
 * data, which clients use to draw type-specific trails, and keeps the requester and cannon ids
 * server-side. Each server tick forces a downward velocity equal to the payload's terminal speed.
 * triggerImpact runs when the payload reaches target height or collides vertically, then plays
 * effects, records a replay event, hands off to OrbitalImpactLogic and discards the entity.
 * Server-side removal unregisters the payload from OrbitalStrikeRuntime.
 */
package com.evsania.evsania.entity;

import com.evsania.evsania.orbital.OrbitalImpactLogic;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.orbital.OrbitalStrikePlan;
import com.evsania.evsania.orbital.OrbitalStrikeRuntime;
import com.evsania.evsania.replay.ReplayEventType;
import com.evsania.evsania.replay.ReplayManager;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class OrbitalPayloadEntity extends Entity {
    private static final EntityDataAccessor<Integer> DATA_PAYLOAD_ID = SynchedEntityData.defineId(OrbitalPayloadEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET_X = SynchedEntityData.defineId(OrbitalPayloadEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET_Y = SynchedEntityData.defineId(OrbitalPayloadEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET_Z = SynchedEntityData.defineId(OrbitalPayloadEntity.class, EntityDataSerializers.INT);

    @Nullable
    private UUID requestedBy;
    @Nullable
    private UUID cannonId;
    /**
     * Keeps a single payload from running its impact twice.
     */
    private boolean impacted;

    public OrbitalPayloadEntity(EntityType<? extends OrbitalPayloadEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.setNoGravity(true);
    }

    /**
     * The caller picks the spawn point. The launch sound and replay entry happen only on the
     * server.
     */
    public void setOrbitalData(OrbitalStrikePlan plan, double spawnX, double spawnY, double spawnZ, long gameTime) {
        entityData.set(DATA_PAYLOAD_ID, plan.payloadType().id());
        entityData.set(DATA_TARGET_X, plan.targetPos().getX());
        entityData.set(DATA_TARGET_Y, plan.targetPos().getY());
        entityData.set(DATA_TARGET_Z, plan.targetPos().getZ());
        this.cannonId = plan.cannonId();
        this.requestedBy = plan.requestedBy();
        setPos(spawnX, spawnY, spawnZ);
        setDeltaMovement(Vec3.ZERO);
        if (level() instanceof ServerLevel serverLevel) {
            serverLevel.playSound(null, spawnX, spawnY, spawnZ, SoundEvents.BEACON_POWER_SELECT, SoundSource.BLOCKS, 1.1F, 0.6F);
            ReplayManager.record(getUUID(), requestedBy, ReplayEventType.ORBITAL_STRIKE, serverLevel, position(), getYRot(), getXRot(), plan.targetPos(), plan.payloadType().serializedName(), "launch");
        }
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        // Until setOrbitalData runs, the payload is a kinetic rod aimed at 0, 64, 0.
        builder.define(DATA_PAYLOAD_ID, OrbitalPayloadType.KINETIC_ROD.id());
        builder.define(DATA_TARGET_X, 0);
        builder.define(DATA_TARGET_Y, 64);
        builder.define(DATA_TARGET_Z, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // Read before the side split, because client trails also depend on the payload type.
        OrbitalPayloadType payloadType = getPayloadType();
        if (level().isClientSide) {
            clientEffects(payloadType);
            return;
        }
        if (!(level() instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockPos target = getTargetPos();
        // Without a loaded target chunk the payload waits in place, and after 120 ticks it is
        // discarded with no impact.
        if (!serverLevel.hasChunkAt(target)) {
            if (this.tickCount > 120) {
                discard();
            }
            return;
        }

        double speed = payloadType.terminalSpeed();
        // Velocity is overwritten each tick, so any sideways push is dropped. At terminal speed 4,
        // falling from Y 320 to a target at Y 64 takes about 64 ticks.
        setDeltaMovement(0.0D, -speed, 0.0D);
        move(MoverType.SELF, getDeltaMovement());

        if (this.tickCount % 3 == 0) {
            serverLevel.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 3, 0.08D, 0.0D, 0.08D, 0.01D);
        }
        // The 0.6 margin allows for a step that stops just above the target. A vertical collision,
        // such as a roof over the target, also triggers the impact, which still lands on the
        // target position and not at the entity.
        if (getY() <= target.getY() + 0.6D || this.verticalCollision) {
            triggerImpact(serverLevel, target, payloadType);
        }
    }

    private void triggerImpact(ServerLevel level, BlockPos target, OrbitalPayloadType payloadType) {
        if (impacted) {
            return;
        }
        impacted = true;
        // The owner is null when the requester is offline or unset.
        ServerPlayer owner = requestedBy == null ? null : level.getServer().getPlayerList().getPlayer(requestedBy);
        level.sendParticles(ParticleTypes.EXPLOSION_EMITTER, target.getX() + 0.5D, target.getY() + 0.5D, target.getZ() + 0.5D, 3, 0.2D, 0.2D, 0.2D, 0.0D);
        level.playSound(null, target, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.BLOCKS, 3.0F, 0.8F);
        ReplayManager.record(getUUID(), requestedBy, ReplayEventType.IMPACT_RESULT, level, position(), getYRot(), getXRot(), target, payloadType.serializedName(), "impact");
        OrbitalImpactLogic.executeImpact(level, target, payloadType, owner);
        // Discarding goes through remove, which unregisters the payload.
        discard();
    }

    private void clientEffects(OrbitalPayloadType payloadType) {
        if (this.tickCount % 2 == 0) {
            level().addParticle(ParticleTypes.FLAME, getX(), getY(), getZ(), Mth.nextDouble(random, -0.02D, 0.02D), Mth.nextDouble(random, -0.08D, -0.01D), Mth.nextDouble(random, -0.02D, 0.02D));
            level().addParticle(ParticleTypes.SMOKE, getX(), getY(), getZ(), Mth.nextDouble(random, -0.02D, 0.02D), 0.01D, Mth.nextDouble(random, -0.02D, 0.02D));
        }
        if (this.tickCount % 4 == 0) {
            // Downward trail speed scales with the payload's terminal speed.
            level().addParticle(ParticleTypes.END_ROD, getX(), getY(), getZ(), 0.0D, -payloadType.terminalSpeed() * 0.02D, 0.0D);
        }
    }

    public OrbitalPayloadType getPayloadType() {
        return OrbitalPayloadType.byId(entityData.get(DATA_PAYLOAD_ID));
    }

    public BlockPos getTargetPos() {
        return new BlockPos(entityData.get(DATA_TARGET_X), entityData.get(DATA_TARGET_Y), entityData.get(DATA_TARGET_Z));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("payload", entityData.get(DATA_PAYLOAD_ID));
        tag.putInt("target_x", entityData.get(DATA_TARGET_X));
        tag.putInt("target_y", entityData.get(DATA_TARGET_Y));
        tag.putInt("target_z", entityData.get(DATA_TARGET_Z));
        if (requestedBy != null) {
            tag.putUUID("requested_by", requestedBy);
        }
        if (cannonId != null) {
            tag.putUUID("cannon_id", cannonId);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(DATA_PAYLOAD_ID, tag.getInt("payload"));
        entityData.set(DATA_TARGET_X, tag.getInt("target_x"));
        entityData.set(DATA_TARGET_Y, tag.getInt("target_y"));
        entityData.set(DATA_TARGET_Z, tag.getInt("target_z"));
        this.requestedBy = tag.hasUUID("requested_by") ? tag.getUUID("requested_by") : null;
        this.cannonId = tag.hasUUID("cannon_id") ? tag.getUUID("cannon_id") : null;
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide) {
            OrbitalStrikeRuntime.unregisterActivePayload(getUUID());
        }
        super.remove(reason);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance <= 65536.0D;
    }
}
