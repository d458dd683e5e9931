/*
 * Defines the decontamination unit block, a thin shell over the DecontaminationUnitBlockEntity at
 * its position. Its only two links are a server-only ticker that calls the entity's static
 * serverTick and the redstone power flag passed to onRedstoneChanged. It has no click handling.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.DecontaminationUnitBlockEntity;
import com.evsania.evsania.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Redstone switches the unit on, and while on it clears radiation around it.
 */
public class DecontaminationUnitBlock extends Block implements EntityBlock {
    public DecontaminationUnitBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new DecontaminationUnitBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client means only the server ticks. Matching the registered type
        // guards the cast in the lambda.
        if (level.isClientSide || type != ModBlockEntities.DECONTAMINATION_UNIT.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) ->
                DecontaminationUnitBlockEntity.serverTick(tickLevel, pos, tickState, (DecontaminationUnitBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // This call lets a unit placed next to an active redstone source pick up that power at
        // once, instead of waiting for a later neighbour update.
        neighborChanged(state, level, pos, this, pos, false);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof DecontaminationUnitBlockEntity unit) {
            // Any powered side counts. The flag is pushed on every neighbour update, so repeated
            // identical values can reach the entity.
            unit.onRedstoneChanged(level.hasNeighborSignal(pos));
        }
    }
}
