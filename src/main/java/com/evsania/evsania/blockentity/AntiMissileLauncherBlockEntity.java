/*
 * Launches a command-guided interceptor from this block at the first threat entity found within
 * 128 blocks, either every tick while redstone-powered or on a manual request. serverTick and
 * tryManualLaunch both lead into attemptLaunch, which enforces a 60-tick cooldown held in
 * nextLaunchTick and only starts it after AamRuntime reports a successful launch. Both paths do
 * nothing unless countermeasures are enabled in the backend config. The powered flag and the
 * cooldown tick are saved to NBT and pushed to clients whenever they change.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.aam.AamRuntime;
import com.evsania.evsania.aam.GuidanceType;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class AntiMissileLauncherBlockEntity extends BlockEntity {
    /**
     * Cooldown between successful launches, in game ticks; at 20 ticks per second this is three
     * seconds.
     */
    private static final int COOLDOWN_TICKS = 60;
    private boolean powered;
    /**
     * Absolute game time before which launches are refused; a new entity holds 0, so its first
     * launch is not delayed.
     */
    private long nextLaunchTick;

    public AntiMissileLauncherBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ANTI_MISSILE_LAUNCHER.get(), pos, state);
    }

    /**
     * Stores the current redstone level and syncs it; serverTick reads it to decide whether
     * automatic launching runs.
     */
    public void onRedstoneChanged(boolean powered) {
        this.powered = powered;
        setChangedAndSync();
    }

    /**
     * Returns true only when a missile actually left; passing manual=true lets it fire without
     * power, but the cooldown still applies.
     */
    public boolean tryManualLaunch() {
        if (!(level instanceof ServerLevel server)) {
            return false;
        }
        if (!BackendServerConfig.countermeasuresEnabled()) {
            return false;
        }
        return attemptLaunch(server, worldPosition, this, true);
    }

    /**
     * Called every tick, but attemptLaunch's cooldown check keeps a powered launcher to at most
     * one launch per 60 ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, AntiMissileLauncherBlockEntity be) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        if (!be.powered || !BackendServerConfig.countermeasuresEnabled()) {
            return;
        }
        attemptLaunch(server, pos, be, false);
    }

    private static boolean attemptLaunch(ServerLevel server, BlockPos pos, AntiMissileLauncherBlockEntity be, boolean manual) {
        long now = server.getGameTime();
        // The cooldown is checked before the entity scan, so the costly search is skipped while
        // waiting.
        if (now < be.nextLaunchTick) {
            return false;
        }
        // Automatic launches need power; manual launches skip this check.
        if (!manual && !be.powered) {
            return false;
        }
        // The box reaches 128 blocks past each face of the block's cube, and the first match in
        // the returned list is taken, which need not be the nearest.
        Entity target = server.getEntities((Entity) null, new AABB(pos).inflate(128.0), AntiMissileLauncherBlockEntity::isThreat)
            .stream().findFirst().orElse(null);
        if (target == null) {
            return false;
        }
        // The launch point is one block above the block centre; for a block at (10, 64, 10) it is
        // (10.5, 65.5, 10.5).
        Vec3 launch = Vec3.atCenterOf(pos).add(0.0, 1.0, 0.0);
        // The initial heading is the unit vector from the launch point toward the target's current
        // position.
        boolean success = AamRuntime.launchFromPosition(server, launch, target.position().subtract(launch).normalize(), target, GuidanceType.COMMAND_GUIDED, null);
        // A refused launch leaves the cooldown untouched, so the next tick or call can retry right
        // away.
        if (!success) {
            return false;
        }
        // For example, a launch at tick 1000 blocks further launches until tick 1060.
        be.nextLaunchTick = now + COOLDOWN_TICKS;
        be.setChangedAndSync();
        return true;
    }

    /**
     * Matches on the registry path only, so any entity type whose path contains one of these words
     * counts as a threat, except the defenses' own interceptors.
     */
    private static boolean isThreat(Entity entity) {
        String path = BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).getPath();
        return !entity.getPersistentData().getBoolean(AamRuntime.INTERCEPTOR_FLAG)
                && (path.contains("aam_missile") || path.contains("missile") || path.contains("orbital_payload"));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("powered", powered);
        tag.putLong("next_launch", nextLaunchTick);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Missing keys read as false and 0, so a launcher without saved data starts unpowered and
        // off cooldown.
        powered = tag.getBoolean("powered");
        nextLaunchTick = tag.getLong("next_launch");
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client receives the same powered and cooldown values that are saved to disk.
        return saveWithoutMetadata(registries);
    }

    /**
     * setChanged marks the chunk for saving; the block update that makes clients request the data
     * is only sent on the server side.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
