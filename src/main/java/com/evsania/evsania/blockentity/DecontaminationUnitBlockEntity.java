/*
 * Runs a block entity that, while redstone-powered, asks RadiationRuntime to lower radiation
 * around its block once every 20 game ticks. onRedstoneChanged is the only runtime writer of the
 * powered flag, and serverTick reads it. The flag is saved to NBT, and it reaches clients through
 * the update packet and tag, which carry the full saved data.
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

public class DecontaminationUnitBlockEntity extends BlockEntity {
    /**
     * Checked against the level's shared game time rather than a per-block counter, so every unit
     * cleans on the same ticks, such as game time 40 but not 41.
     */
    private static final int CLEAN_INTERVAL_TICKS = 20;
    /**
     * Passed straight to decontaminateArea, which decides the shape and size of the area it
     * covers.
     */
    private static final int CLEAN_RADIUS = 8;
    /**
     * Taken off every cell in range per cleaning pass, so a cell at 1.0 is clear after two passes.
     */
    private static final float CLEAN_AMOUNT = 0.5F;

    /**
     * Gates serverTick. Only onRedstoneChanged and loadAdditional write it.
     */
    private boolean powered;

    public DecontaminationUnitBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DECONTAMINATION_UNIT.get(), pos, state);
    }

    public void onRedstoneChanged(boolean powered) {
        // Repeated signals with the same value return here, so the block is not marked dirty and
        // no block update goes out.
        if (this.powered == powered) {
            return;
        }
        this.powered = powered;
        setChangedAndSync();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, DecontaminationUnitBlockEntity be) {
        // Client levels and unpowered units stop here, so cleaning happens only on the server.
        if (!(level instanceof ServerLevel serverLevel) || !be.powered) {
            return;
        }
        if (serverLevel.getGameTime() % CLEAN_INTERVAL_TICKS != 0L) {
            return;
        }
        RadiationRuntime.decontaminateArea(serverLevel, pos, CLEAN_RADIUS, CLEAN_AMOUNT);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("powered", powered);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // A tag without the key reads as false, so the unit starts unpowered.
        powered = tag.getBoolean("powered");
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // Clients get the full saved tag from getUpdateTag, so they see the powered flag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    /**
     * setChanged marks the chunk for saving. The block update is sent only on a server level,
     * where it pushes the new data to clients.
     */
    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
