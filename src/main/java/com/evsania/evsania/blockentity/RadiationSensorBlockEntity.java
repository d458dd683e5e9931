/*
 * Turns the radiation at its own position into a comparator level from 0 to 15. Once every 20 game
 * ticks, serverTick reads RadiationRuntime.radiationAt, scales the reading by READING_PER_LEVEL,
 * and stores the result. It marks the block changed and syncs it only when the level differs.
 * comparatorOutput hands out the stored value, which is also saved and sent to clients.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.radiation.RadiationRuntime;
import com.evsania.evsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class RadiationSensorBlockEntity extends BlockEntity {
    /**
     * Uses shared game time, so every sensor reads on the same ticks.
     */
    private static final int READ_INTERVAL_TICKS = 20;
    /**
     * Each comparator level stands for this much radiation, so any reading above 7.0 gives 15.
     */
    private static final float READING_PER_LEVEL = 0.5F;

    /**
     * Always kept within 0 to 15: serverTick caps it and loadAdditional clamps it.
     */
    private int comparatorLevel;

    public RadiationSensorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIATION_SENSOR.get(), pos, state);
    }

    /**
     * Returns the cached level without reading radiation, so the value can be up to 20 ticks old.
     */
    public int comparatorOutput() {
        return comparatorLevel;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadiationSensorBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (serverLevel.getGameTime() % READ_INTERVAL_TICKS != 0L) {
            return;
        }
        // Zero or negative readings give level 0 below.
        float reading = RadiationRuntime.radiationAt(serverLevel, pos);
        // Rounding up makes any radiation at all give at least 1. Example: a reading of 1.2 gives 3.
        int next = reading <= 0.0F ? 0 : Math.min(15, (int) Math.ceil(reading / READING_PER_LEVEL));
        // Writes only on a change. For example, a reading of 1.2 gives 3, and a later 1.4 also
        // gives 3, so that pass sends no update.
        if (next != be.comparatorLevel) {
            be.comparatorLevel = next;
            be.setChangedAndSync();
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("comparator_level", comparatorLevel);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A missing key loads as 0, and an out-of-range stored value is pulled back into 0 to 15.
        comparatorLevel = Math.max(0, Math.min(15, tag.getInt("comparator_level")));
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
