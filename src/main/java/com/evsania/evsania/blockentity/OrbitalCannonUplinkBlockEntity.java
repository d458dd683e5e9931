/*
 * Runs an orbital-cannon uplink as a status machine (IDLE, ARMED, CHARGING, FIRING) driven by
 * redstone changes, manual override fire and server ticks, and hands a stored strike plan to
 * OrbitalStrikeRuntime. uploadPlan stores a clamped plan. A rising redstone edge or an override
 * player's manual fire calls beginCharging, which starts charging only if canFire passes.
 * serverTick counts 40 charging ticks, then fireStrike re-checks the requester with
 * SecurityRuntime, queues the strike, starts a 300-tick cooldown unless overridden, and holds
 * FIRING for 20 ticks. All state is saved to NBT and synced to clients.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.orbital.OrbitalCannonStatus;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.orbital.OrbitalStrikePlan;
import com.evsania.evsania.orbital.OrbitalStrikeRuntime;
import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.security.SecurityRuntime;
import com.evsania.evsania.security.WarfareAction;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;

public class OrbitalCannonUplinkBlockEntity extends BlockEntity {
    /**
     * Ticks spent CHARGING before fireStrike runs; two seconds at 20 ticks per second.
     */
    private static final int CHARGE_TICKS = 40;
    /**
     * Ticks held in FIRING before the status drops back to ARMED or IDLE.
     */
    private static final int FIRING_TICKS = 20;
    /**
     * Wait after a non-override strike, stored as an absolute tick in nextAllowedFireTick.
     */
    private static final int NORMAL_COOLDOWN_TICKS = 300;

    /**
     * Random for a new entity, then replaced by the saved id on load so it stays stable across
     * saves.
     */
    private UUID cannonId = UUID.randomUUID();
    private OrbitalCannonStatus status = OrbitalCannonStatus.IDLE;
    private boolean powered;
    /**
     * Counts ticks in the current status; every status change resets it to 0.
     */
    private int statusTicks;
    private long nextAllowedFireTick;

    /**
     * The plan fields below only mean something when this is true, and canFire refuses to fire
     * without it.
     */
    private boolean hasLinkedPlan;
    private UUID requestedBy;
    private BlockPos targetPos = BlockPos.ZERO;
    private OrbitalPayloadType payloadType = OrbitalPayloadType.KINETIC_ROD;
    private int strikeHeight = 50;
    private int delayTicks;
    private boolean safetyConfirmed;
    /**
     * Once set, it skips the power, payload, safety and cooldown checks and keeps a charge alive
     * without power; only uploadPlan or a load can clear it.
     */
    private boolean backendOverride;

    public OrbitalCannonUplinkBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ORBITAL_CANNON_UPLINK.get(), pos, state);
    }

    public UUID cannonId() {
        return cannonId;
    }

    public OrbitalCannonStatus status() {
        return status;
    }

    public int comparatorOutput() {
        return status.comparatorValue();
    }

    public boolean hasLinkedPlan() {
        return hasLinkedPlan;
    }

    /**
     * An idle, unpowered cannon has nothing to advance, so serverTick returns early.
     */
    public boolean shouldTick() {
        return status != OrbitalCannonStatus.IDLE || powered;
    }

    /**
     * Returns false without touching stored state when the cannon is disabled, or when the payload
     * is not allowed and the player lacks override rights.
     */
    public boolean uploadPlan(OrbitalStrikePlan plan, ServerPlayer player) {
        if (!BackendServerConfig.orbitalCannonEnabled()) {
            return false;
        }
        if (!plan.payloadType().isAllowed() && !isBackendOverridePlayer(player)) {
            return false;
        }
        this.hasLinkedPlan = true;
        this.requestedBy = plan.requestedBy();
        this.targetPos = plan.targetPos().immutable();
        this.payloadType = plan.payloadType();
        // Clamped to 16–120; a plan height of 200 becomes 120 and 5 becomes 16. The delay is
        // likewise held to 0–6000 ticks.
        this.strikeHeight = Math.max(16, Math.min(120, plan.strikeHeight()));
        this.delayTicks = Math.max(0, Math.min(6000, plan.delayTicks()));
        this.safetyConfirmed = plan.safetyConfirmed();
        // A plan asking for override from an ordinary player is stored without it.
        this.backendOverride = plan.backendOverride() && isBackendOverridePlayer(player);
        setChangedAndSync();
        return true;
    }

    public void onRedstoneSignalChanged(boolean nowPowered) {
        // The edge is computed before powered is overwritten; after that, the old level is lost.
        boolean rising = !powered && nowPowered;
        powered = nowPowered;

        // On a rising edge from IDLE the cannon becomes ARMED first, so the beginCharging call
        // below can move it on to CHARGING within the same call.
        if (status == OrbitalCannonStatus.IDLE && powered) {
            status = OrbitalCannonStatus.ARMED;
            statusTicks = 0;
            setChangedAndSync();
        }
        if (!powered && status == OrbitalCannonStatus.ARMED) {
            status = OrbitalCannonStatus.IDLE;
            statusTicks = 0;
            setChangedAndSync();
        }
        // Losing power mid-charge aborts unless override is set; abortToIdle then lands on IDLE
        // because powered is already false.
        if (!powered && status == OrbitalCannonStatus.CHARGING && !backendOverride) {
            abortToIdle();
        }

        // This runs after powered is updated, so canFire sees the new level; if canFire refuses,
        // the cannon stays ARMED.
        if (rising) {
            beginCharging();
        }
    }

    /**
     * Ignored for players without override rights; otherwise it sets override, so charging
     * proceeds without power, safety confirmation or cooldown.
     */
    public void tryManualFire(ServerPlayer player) {
        if (!isBackendOverridePlayer(player)) {
            return;
        }
        this.backendOverride = true;
        beginCharging();
    }

    /**
     * Does nothing on the client or when canFire refuses; on success it resets the tick count and
     * plays the charge sound.
     */
    private void beginCharging() {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (!canFire(server)) {
            return;
        }
        status = OrbitalCannonStatus.CHARGING;
        statusTicks = 0;
        setChangedAndSync();
        server.playSound(null, worldPosition, SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Example: a powered cannon with an allowed payload and confirmed safety, checked at tick 1000
     * with nextAllowedFireTick 1200, returns false until tick 1200.
     */
    private boolean canFire(ServerLevel server) {
        if (!BackendServerConfig.orbitalCannonEnabled() || !hasLinkedPlan) {
            return false;
        }
        if (!backendOverride && !powered) {
            return false;
        }
        if (!payloadType.isAllowed() && !backendOverride) {
            return false;
        }
        if (!backendOverride && !safetyConfirmed) {
            return false;
        }
        return backendOverride || server.getGameTime() >= nextAllowedFireTick;
    }

    // Ticks the cannon directly instead of handing back a ticker
    public static <T extends BlockEntity> BlockEntityTicker<T> ticker(ServerLevel level, BlockPos pos, BlockState state, T blockEntity) {
        if (blockEntity instanceof OrbitalCannonUplinkBlockEntity be) {
            be.serverTick();
        }
        return null;
    }

    /**
     * Has the shape of a block-entity ticker method and forwards to the instance serverTick.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, OrbitalCannonUplinkBlockEntity be) {
        be.serverTick();
    }

    private void serverTick() {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (!shouldTick()) {
            return;
        }

        // An ARMED cannon that has lost power without override drops back to IDLE on its next
        // tick.
        if (status == OrbitalCannonStatus.ARMED && !powered && !backendOverride) {
            status = OrbitalCannonStatus.IDLE;
            statusTicks = 0;
            setChangedAndSync();
            return;
        }

        if (status == OrbitalCannonStatus.CHARGING) {
            if (!powered && !backendOverride) {
                abortToIdle();
                return;
            }
            statusTicks++;
            // Counting from 0, the 40th charging tick reaches CHARGE_TICKS and fires; fireStrike
            // leaves CHARGING either by firing or by aborting.
            if (statusTicks >= CHARGE_TICKS) {
                fireStrike(server);
            }
            return;
        }

        if (status == OrbitalCannonStatus.FIRING) {
            statusTicks++;
            if (statusTicks >= FIRING_TICKS) {
                // After 20 firing ticks the cannon returns to ARMED if still powered; a new charge
                // still needs another rising edge or a manual fire.
                status = powered ? OrbitalCannonStatus.ARMED : OrbitalCannonStatus.IDLE;
                statusTicks = 0;
                setChangedAndSync();
            }
        }
    }

    private void fireStrike(ServerLevel server) {
        // Plans with no requester skip the permission check entirely.
        if (requestedBy != null) {
            ServerPlayer requester = server.getServer().getPlayerList().getPlayer(requestedBy);
            // An offline requester cannot be checked, so the strike is refused like a denied one.
            if (requester == null || !SecurityRuntime.isActionAllowed(requester, WarfareAction.ORBITAL_STRIKE, targetPos)) {
                abortToIdle();
                return;
            }
        }

        // The strike is built from the stored, clamped fields, with this block's position as the
        // origin.
        OrbitalStrikePlan plan = new OrbitalStrikePlan(
            cannonId,
            worldPosition,
            targetPos,
            payloadType,
            strikeHeight,
            delayTicks,
            safetyConfirmed,
            backendOverride,
            requestedBy == null ? new UUID(0L, 0L) : requestedBy
        );
        boolean dispatched = OrbitalStrikeRuntime.queueStrike(server, plan);
        // A strike the runtime refuses falls back without starting the cooldown.
        if (!dispatched) {
            abortToIdle();
            return;
        }

        // Only non-override strikes start the cooldown; firing at tick 5000 allows the next one at
        // 5300.
        if (!backendOverride) {
            nextAllowedFireTick = server.getGameTime() + NORMAL_COOLDOWN_TICKS;
        }
        status = OrbitalCannonStatus.FIRING;
        statusTicks = 0;
        setChangedAndSync();
        // The target is logged as BlockPos's packed long form rather than as x, y, z.
        SecurityRuntime.audit("orbital_strike_queued", requestedBy, "cannon=" + cannonId + " payload=" + payloadType.serializedName() + " target=" + targetPos.asLong());
        server.playSound(null, worldPosition, SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 1.5F, 0.8F);
    }

    /**
     * Falls back to ARMED while still powered, otherwise to IDLE; it never sets a cooldown.
     */
    private void abortToIdle() {
        status = powered ? OrbitalCannonStatus.ARMED : OrbitalCannonStatus.IDLE;
        statusTicks = 0;
        setChangedAndSync();
    }

    private boolean isBackendOverridePlayer(ServerPlayer player) {
        // Requires both the backend config switch and BackendAccess granting this player infinite
        // access.
        return BackendServerConfig.backendOverrideIcbms() && BackendAccess.hasInfinite(player);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putUUID("cannon_id", cannonId);
        // Saved by ordinal, so reordering the enum constants would change what saved worlds load
        // as; loadAdditional clamps the index.
        tag.putInt("status", status.ordinal());
        tag.putBoolean("powered", powered);
        tag.putInt("status_ticks", statusTicks);
        tag.putLong("next_fire", nextAllowedFireTick);
        tag.putBoolean("has_plan", hasLinkedPlan);
        tag.putLong("target", targetPos.asLong());
        // The payload is stored by its numeric id and restored through OrbitalPayloadType.byId.
        tag.putInt("payload_type", payloadType.id());
        tag.putInt("strike_height", strikeHeight);
        tag.putInt("delay_ticks", delayTicks);
        tag.putBoolean("safety", safetyConfirmed);
        tag.putBoolean("backend_override", backendOverride);
        if (requestedBy != null) {
            tag.putUUID("requested_by", requestedBy);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing id gets a fresh random one, so the cannon then has a new identity.
        cannonId = tag.hasUUID("cannon_id") ? tag.getUUID("cannon_id") : UUID.randomUUID();
        // Clamps the index to the enum's range; with four statuses, a stored 9 loads as the last
        // constant.
        int idx = Math.max(0, Math.min(OrbitalCannonStatus.values().length - 1, tag.getInt("status")));
        status = OrbitalCannonStatus.values()[idx];
        powered = tag.getBoolean("powered");
        statusTicks = tag.getInt("status_ticks");
        nextAllowedFireTick = tag.getLong("next_fire");
        hasLinkedPlan = tag.getBoolean("has_plan");
        // A missing target reads 0, which BlockPos.of turns into the origin.
        targetPos = BlockPos.of(tag.getLong("target"));
        payloadType = OrbitalPayloadType.byId(tag.getInt("payload_type"));
        // Loaded values are held to the same ranges uploadPlan uses, so edited NBT cannot exceed
        // them.
        strikeHeight = Math.max(16, Math.min(120, tag.getInt("strike_height")));
        delayTicks = Math.max(0, Math.min(6000, tag.getInt("delay_ticks")));
        safetyConfirmed = tag.getBoolean("safety");
        backendOverride = tag.getBoolean("backend_override");
        requestedBy = tag.hasUUID("requested_by") ? tag.getUUID("requested_by") : null;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full saved state, including target, requester and override flag.
        return saveWithoutMetadata(registries);
    }

    private void setChangedAndSync() {
        // Marks the block entity for saving; the block update that triggers the client sync is
        // only sent on the server.
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
