/*
 * Defines the signal jammer block, which forwards everything to the SignalJammerBlockEntity at its
 * position. The server ticks the entity through serverTick. Placement and neighbour updates pass
 * the redstone flag to onRedstoneChanged, and an empty-hand right-click calls cycleStrength on the
 * server. Comparators read the entity's comparatorOutput, falling back to 0 when the entity is
 * absent.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.SignalJammerBlockEntity;
import com.evsania.evsania.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Redstone switches jamming on, a right-click cycles the strength, and a comparator reads it.
 */
public class SignalJammerBlock extends Block implements EntityBlock {
    public SignalJammerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignalJammerBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server ticks. The type check limits the lambda's cast to the jammer entity
        // type.
        if (level.isClientSide || type != ModBlockEntities.SIGNAL_JAMMER.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) ->
                SignalJammerBlockEntity.serverTick(tickLevel, pos, tickState, (SignalJammerBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Running the neighbour path at placement picks up redstone power that is already present,
        // so a jammer placed beside a live source does not wait for a later update.
        neighborChanged(state, level, pos, this, pos, false);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SignalJammerBlockEntity jammer) {
            // The flag is true for power on any side and is resent on each neighbour update,
            // whether or not it changed.
            jammer.onRedstoneChanged(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Declaring analog output makes comparators query getAnalogOutputSignal.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // No jammer entity at the position means comparators read 0.
        return level.getBlockEntity(pos) instanceof SignalJammerBlockEntity jammer ? jammer.comparatorOutput() : 0;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof SignalJammerBlockEntity jammer)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Each server-side click advances the strength once. The client only returns success
            // so the arm swings.
            jammer.cycleStrength();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
