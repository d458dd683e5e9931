/*
 * Flies a server-driven surveillance drone that either circles a target block at a set radius and
 * height or heads back to its base and idles around it. Target, orbit radius, altitude and bank
 * angle live in synced entity data so clients can read them, while operator, base, orbit angle and
 * the return flag are server-side fields saved to NBT. Each server tick picks flyOrbit or
 * flyToBase, and both steer through moveTowards. Every 10 or 20 ticks, when an operator is set,
 * the drone's position and target go to the ISR data store, API listeners and the replay recorder;
 * server-side removal unregisters the drone again.
 */
package com.evsania.evsania.entity;

import com.evsania.evsania.api.EvsaNiaApi;
import com.evsania.evsania.api.hook.IsrUpdate;
import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.compat.ProtoManlyWeatherCompat;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.ew.JammingRuntime;
import com.evsania.evsania.isr.IsrDataStore;
import com.evsania.evsania.isr.IsrDroneRuntime;
import com.evsania.evsania.isr.Mq9IntegrationHooks;
import com.evsania.evsania.performance.EntityLodRuntime;
import com.evsania.evsania.poi.PoiRuntime;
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
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class IsrDroneEntity extends Entity {
    private static final EntityDataAccessor<Boolean> DATA_HAS_TARGET = SynchedEntityData.defineId(IsrDroneEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_TARGET_X = SynchedEntityData.defineId(IsrDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET_Y = SynchedEntityData.defineId(IsrDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_TARGET_Z = SynchedEntityData.defineId(IsrDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ORBIT_RADIUS = SynchedEntityData.defineId(IsrDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ALTITUDE = SynchedEntityData.defineId(IsrDroneEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Float> DATA_BANK_ANGLE = SynchedEntityData.defineId(IsrDroneEntity.class, EntityDataSerializers.FLOAT);

    /**
     * When null, no periodic reports are made and the drone can never be backend-protected from
     * jamming.
     */
    @Nullable
    private UUID operatorId;
    /**
     * Stays at the world origin until initializeForDeployment or a saved tag sets it.
     */
    private BlockPos basePos = BlockPos.ZERO;
    /**
     * Angle in radians around the orbit centre, advanced a little on each orbit or idle step.
     */
    private float orbitAngle;
    /**
     * Once true, only setSurveillanceTarget, initializeForDeployment or a loaded tag clear it
     * again.
     */
    private boolean returningToBase;

    public IsrDroneEntity(EntityType<? extends IsrDroneEntity> type, Level level) {
        super(type, level);
        this.noPhysics = false;
        this.setNoGravity(true);
    }

    /**
     * The random start angle puts drones sent to the same target at different points of the
     * circle. The drone appears 2.5 blocks above the centre of the base block with no velocity and
     * then climbs through moveTowards.
     */
    public void initializeForDeployment(@Nullable UUID operatorId, BlockPos basePos, BlockPos targetPos, int orbitRadius, int altitude) {
        this.operatorId = operatorId;
        this.basePos = basePos.immutable();
        this.orbitAngle = this.random.nextFloat() * Mth.TWO_PI;
        this.returningToBase = false;
        this.setSurveillanceTarget(targetPos, orbitRadius, altitude);
        this.setPos(basePos.getX() + 0.5D, basePos.getY() + 2.5D, basePos.getZ() + 0.5D);
        this.setDeltaMovement(Vec3.ZERO);
    }

    /**
     * Also clears the return flag, so calling this on a returning drone sends it back to orbit.
     */
    public void setSurveillanceTarget(BlockPos targetPos, int orbitRadius, int altitude) {
        this.entityData.set(DATA_HAS_TARGET, true);
        this.entityData.set(DATA_TARGET_X, targetPos.getX());
        this.entityData.set(DATA_TARGET_Y, targetPos.getY());
        this.entityData.set(DATA_TARGET_Z, targetPos.getZ());
        // Radius is clamped to 32..1024 and altitude to 128..2048, e.g. a radius of 10 is stored
        // as 32 and an altitude of 5000 as 2048.
        this.entityData.set(DATA_ORBIT_RADIUS, Math.max(32, Math.min(1024, orbitRadius)));
        this.entityData.set(DATA_ALTITUDE, Math.max(128, Math.min(2048, altitude)));
        this.returningToBase = false;
    }

    public void setOperatorId(@Nullable UUID operatorId) {
        this.operatorId = operatorId;
    }

    @Nullable
    public UUID operatorId() {
        return operatorId;
    }

    public boolean hasTarget() {
        return this.entityData.get(DATA_HAS_TARGET);
    }

    public BlockPos targetPos() {
        return new BlockPos(this.entityData.get(DATA_TARGET_X), this.entityData.get(DATA_TARGET_Y), this.entityData.get(DATA_TARGET_Z));
    }

    public int orbitRadius() {
        return this.entityData.get(DATA_ORBIT_RADIUS);
    }

    public int altitude() {
        return this.entityData.get(DATA_ALTITUDE);
    }

    public float bankAngle() {
        return this.entityData.get(DATA_BANK_ANGLE);
    }

    public void returnToBase() {
        this.returningToBase = true;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(DATA_HAS_TARGET, false);
        builder.define(DATA_TARGET_X, 0);
        builder.define(DATA_TARGET_Y, 80);
        builder.define(DATA_TARGET_Z, 0);
        builder.define(DATA_ORBIT_RADIUS, BackendServerConfig.isrOrbitRadius());
        builder.define(DATA_ALTITUDE, BackendServerConfig.isrAltitude());
        builder.define(DATA_BANK_ANGLE, 0.0F);
    }

    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel serverLevel) {
            if (!BackendServerConfig.isrDronesEnabled()) {
                discard();
                return;
            }
            // Low-detail drones steer only on every fourth tick and coast on their last velocity
            // otherwise, e.g. tickCount 5 gives 5 % 4 = 1, so the drone just moves.
            if (!EntityLodRuntime.highDetail(this) && this.tickCount % 4 != 0) {
                move(MoverType.SELF, getDeltaMovement());
                return;
            }
            // A drone with no target is sent home and stays in return mode until a target is set.
            if (!hasTarget()) {
                returnToBase();
            }
            if (returningToBase) {
                flyToBase(serverLevel);
            } else {
                flyOrbit(serverLevel);
            }
        } else {
            clientEffects();
        }
    }

    private void flyOrbit(ServerLevel level) {
        BlockPos target = targetPos();
        // An unloaded target chunk switches the drone to return mode for good, not just for this
        // tick.
        if (!level.hasChunkAt(target)) {
            returningToBase = true;
            return;
        }

        // Jamming is ignored entirely for backend-protected operators.
        float jam = isBackendProtected(level) ? 0.0F : JammingRuntime.interferenceAt(level, position());
        // Heavy jamming makes the drone act only once every 5 + (int)(jam * 3) ticks, e.g. jam 2.0
        // gives a period of 11. On the other ticks no move call is made and no reports go out.
        if (jam > 1.4F && this.tickCount % (5 + (int) (jam * 3.0F)) != 0) {
            return;
        }
        if (jam > 2.2F && BackendServerConfig.falseIsrContactsEnabled()) {
            // With bound 7 exclusive, the offset is -6..6 on X and Z. It applies to this step's
            // aim and to the reports below, not to the stored target.
            target = target.offset(random.nextInt(-6, 7), 0, random.nextInt(-6, 7));
        }

        int orbitRadius = orbitRadius();
        int altitude = altitude();
        // At 0.015 rad per step, a full circle takes about 419 steps.
        orbitAngle += 0.015F;
        double centerX = target.getX() + 0.5D;
        double centerZ = target.getZ() + 0.5D;
        double desiredX = centerX + Math.cos(orbitAngle) * orbitRadius;
        double desiredY = target.getY() + altitude;
        double desiredZ = centerZ + Math.sin(orbitAngle) * orbitRadius;
        moveTowards(new Vec3(desiredX, desiredY, desiredZ), 1.65D);

        // Combined with the low-detail gating above, a low-detail drone reports only on ticks
        // divisible by 20.
        if (this.tickCount % 10 == 0 && operatorId != null) {
            BlockPos dronePos = BlockPos.containing(position());
            IsrDataStore.record(getUUID(), operatorId, dronePos, target, level.getGameTime());
            PoiRuntime.discoverAround(level, operatorId, target);
            EvsaNiaApi.dispatchIsrUpdate(new IsrUpdate(level, operatorId, getUUID(), dronePos, target, level.getGameTime()));
            Mq9IntegrationHooks.pushTargetUpdate(level, operatorId, target, true, true);
            ReplayManager.record(getUUID(), operatorId, ReplayEventType.ISR_SURVEILLANCE, level, position(), getYRot(), getXRot(), target, "isr_drone", "tracking");
        }
    }

    /**
     * Heads for the point at orbit altitude above the base centre. Within 5 blocks of it, a second
     * moveTowards in the same tick pulls the drone toward an 18-block idle circle around that
     * point.
     */
    private void flyToBase(ServerLevel level) {
        int altitude = altitude();
        Vec3 baseTarget = new Vec3(basePos.getX() + 0.5D, basePos.getY() + altitude, basePos.getZ() + 0.5D);
        moveTowards(baseTarget, 1.4D);
        if (position().distanceTo(baseTarget) < 5.0D) {
            orbitAngle += 0.02F;
            Vec3 idle = new Vec3(baseTarget.x + Math.cos(orbitAngle) * 18.0D, baseTarget.y, baseTarget.z + Math.sin(orbitAngle) * 18.0D);
            moveTowards(idle, 1.0D);
        }

        // Reports use the base as target and skip the POI discovery and MQ9 push done while
        // orbiting.
        if (this.tickCount % 20 == 0 && operatorId != null) {
            BlockPos dronePos = BlockPos.containing(position());
            IsrDataStore.record(getUUID(), operatorId, dronePos, basePos, level.getGameTime());
            EvsaNiaApi.dispatchIsrUpdate(new IsrUpdate(level, operatorId, getUUID(), dronePos, basePos, level.getGameTime()));
            ReplayManager.record(getUUID(), operatorId, ReplayEventType.ISR_SURVEILLANCE, level, position(), getYRot(), getXRot(), basePos, "isr_drone", "returning");
        }
    }

    /**
     * Velocity is blended 76% old and 24% desired, so speed builds over several calls. From rest
     * at speed 1.65 with no storm or wind, the first step is 0.396 blocks.
     */
    private void moveTowards(Vec3 target, double speed) {
        Vec3 current = position();
        Vec3 direction = target.subtract(current);
        // When already at the point, the drone stops without calling move, so rotation and bank
        // keep their last values.
        if (direction.lengthSqr() < 0.0001D) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // A storm factor of 1 scales the speed to 70%.
        double adjustedSpeed = speed * (1.0D - (ProtoManlyWeatherCompat.stormFactor(level()) * 0.30D));
        Vec3 desiredVelocity = direction.normalize().scale(adjustedSpeed);
        Vec3 wind = ProtoManlyWeatherCompat.getWindVector(level()).scale(0.22D);
        desiredVelocity = desiredVelocity.add(wind);
        Vec3 blended = getDeltaMovement().scale(0.76D).add(desiredVelocity.scale(0.24D));
        setDeltaMovement(blended);
        move(MoverType.SELF, blended);
        if (blended.lengthSqr() > 1.0E-3D) {
            // atan2 measures from the X axis, and subtracting 90 degrees turns that into the
            // entity's yaw convention.
            float yaw = (float) (Math.toDegrees(Math.atan2(blended.z, blended.x)) - 90.0D);
            this.setYRot(yaw);
            this.setYBodyRot(yaw);
            // Bank grows with horizontal speed, e.g. 1.2 blocks per tick gives 12 degrees, and it
            // is capped at 30.
            float bank = (float) Math.max(-30.0D, Math.min(30.0D, blended.horizontalDistance() * 10.0D));
            this.entityData.set(DATA_BANK_ANGLE, bank);
        }
    }

    /**
     * True only when the config lets backend override jamming, the operator is online and
     * BackendAccess grants them infinite access.
     */
    private boolean isBackendProtected(ServerLevel level) {
        if (!BackendServerConfig.backendOverrideEw() || operatorId == null) {
            return false;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(operatorId);
        return player != null && BackendAccess.hasInfinite(player);
    }

    private void clientEffects() {
        if (this.tickCount % 5 == 0) {
            level().addParticle(ParticleTypes.CLOUD, getX(), getY() - 0.2D, getZ(), 0.0D, -0.005D, 0.0D);
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("has_target", this.entityData.get(DATA_HAS_TARGET));
        tag.putInt("target_x", this.entityData.get(DATA_TARGET_X));
        tag.putInt("target_y", this.entityData.get(DATA_TARGET_Y));
        tag.putInt("target_z", this.entityData.get(DATA_TARGET_Z));
        tag.putInt("orbit_radius", this.entityData.get(DATA_ORBIT_RADIUS));
        tag.putInt("altitude", this.entityData.get(DATA_ALTITUDE));
        tag.putLong("base_pos", basePos.asLong());
        tag.putFloat("orbit_angle", orbitAngle);
        tag.putBoolean("returning", returningToBase);
        if (operatorId != null) {
            tag.putUUID("operator_id", operatorId);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        this.entityData.set(DATA_HAS_TARGET, tag.getBoolean("has_target"));
        this.entityData.set(DATA_TARGET_X, tag.getInt("target_x"));
        this.entityData.set(DATA_TARGET_Y, tag.getInt("target_y"));
        this.entityData.set(DATA_TARGET_Z, tag.getInt("target_z"));
        this.entityData.set(DATA_ORBIT_RADIUS, tag.getInt("orbit_radius"));
        this.entityData.set(DATA_ALTITUDE, tag.getInt("altitude"));
        this.basePos = tag.contains("base_pos") ? BlockPos.of(tag.getLong("base_pos")) : BlockPos.ZERO;
        this.orbitAngle = tag.getFloat("orbit_angle");
        this.returningToBase = tag.getBoolean("returning");
        this.operatorId = tag.hasUUID("operator_id") ? tag.getUUID("operator_id") : null;
    }

    @Override
    public void remove(RemovalReason reason) {
        if (!level().isClientSide) {
            IsrDroneRuntime.unregisterDrone(getUUID());
            IsrDataStore.removeDrone(getUUID());
        }
        super.remove(reason);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance <= (1024.0D * 1024.0D);
    }
}
