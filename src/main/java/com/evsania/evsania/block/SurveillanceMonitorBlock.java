/*
 * Defines the surveillance monitor block, which drives the SurveillanceMonitorBlockEntity at its
 * position. The server ticks the entity through serverTick. Placement and neighbour updates pass
 * the redstone flag to setRedstoneAuthorized, and comparators read comparatorOutput. Clicks reach
 * useItemOn first: the ISR binding tool bypasses the block, and every other click goes to
 * useWithoutItem. There sneaking selects toggleReplayMode and a plain click selects cycleMode,
 * both on the server only.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.SurveillanceMonitorBlockEntity;
import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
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
 * A right-click cycles the view mode and a sneaking right-click toggles replay mode. Redstone
 * sets the engagement authorization the monitor pushes to MQ-9 entities, and a comparator reads
 * whether the feed is online. The ISR binding tool is left to its own useOn.
 */
public class SurveillanceMonitorBlock extends Block implements EntityBlock {
    public SurveillanceMonitorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SurveillanceMonitorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. The type check guards the lambda's cast to the monitor
        // entity.
        if (level.isClientSide || type != ModBlockEntities.SURVEILLANCE_MONITOR.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) ->
                SurveillanceMonitorBlockEntity.serverTick(tickLevel, pos, tickState, (SurveillanceMonitorBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Running the neighbour path at placement sets the authorization from redstone that is
        // already powered when the monitor is set down.
        neighborChanged(state, level, pos, this, pos, false);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SurveillanceMonitorBlockEntity monitor) {
            // Any powered side authorizes. The flag is sent on every neighbour update, so the same
            // value can arrive more than once.
            monitor.setRedstoneAuthorized(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // When no monitor entity exists at the position, comparators read 0.
        return level.getBlockEntity(pos) instanceof SurveillanceMonitorBlockEntity monitor ? monitor.comparatorOutput() : 0;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Skipping the block's own click lets the binding tool's useOn link the monitor.
        if (stack.is(ModItems.ISR_BINDING_TOOL.get())) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Any other item, like an empty hand, reaches useWithoutItem. Clicking with an ordinary
        // item therefore also switches modes.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof SurveillanceMonitorBlockEntity monitor)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Sneaking chooses the replay toggle and a plain click chooses the mode cycle. Each
            // click makes exactly one of the two changes.
            if (player.isShiftKeyDown()) {
                monitor.toggleReplayMode();
            } else {
                monitor.cycleMode();
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
