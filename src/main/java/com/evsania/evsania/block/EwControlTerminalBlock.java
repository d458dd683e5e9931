/*
 * Defines the electronic-warfare control terminal block, which forwards to the
 * EwControlTerminalBlockEntity at its position. The server ticks the entity through its static
 * serverTick. An empty-hand right-click calls cycleBoost, and the entity hears onRemoved when the
 * block is replaced by a different block. The removal callback runs before the base removal logic,
 * while the entity still exists.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.EwControlTerminalBlockEntity;
import com.evsania.evsania.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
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
 * A right-click cycles the boost the terminal hands to signal jammers near it.
 */
public class EwControlTerminalBlock extends Block implements EntityBlock {
    public EwControlTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EwControlTerminalBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Only the server gets a ticker. The type check ensures the lambda's cast sees this
        // terminal's entity type.
        if (level.isClientSide || type != ModBlockEntities.EW_CONTROL_TERMINAL.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) ->
                EwControlTerminalBlockEntity.serverTick(tickLevel, pos, tickState, (EwControlTerminalBlockEntity) be);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // state.is(newState.getBlock()) is true when only block state properties change. In that
        // case the terminal is not notified, and onRemoved runs only when a different block takes
        // the place.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof EwControlTerminalBlockEntity terminal) {
            terminal.onRemoved();
        }
        // The base removal discards the block entity. Calling onRemoved before this line is what
        // lets getBlockEntity still find the terminal.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof EwControlTerminalBlockEntity terminal)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Each server-side click advances the boost once. The client only returns success so
            // the arm swings.
            terminal.cycleBoost();
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
