/*
 * Defines the launcher block, which keeps no state of its own and hands all work to the
 * AntiMissileLauncherBlockEntity at its position. A server-only ticker runs the entity's static
 * serverTick each tick. Placement and neighbour updates pass the current redstone power to
 * onRedstoneChanged, and an empty-hand right-click calls tryManualLaunch on the server. Each hook
 * does nothing when no launcher entity sits at the position.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.AntiMissileLauncherBlockEntity;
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
 * Redstone keeps the launcher engaging threats and a right-click tries one manual launch.
 */
public class AntiMissileLauncherBlock extends Block implements EntityBlock {
    public AntiMissileLauncherBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AntiMissileLauncherBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // Returning null on the client means only the server ticks. The type check means the cast
        // inside the lambda only ever receives this launcher's registered entity type.
        if (level.isClientSide || type != ModBlockEntities.ANTI_MISSILE_LAUNCHER.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) ->
                AntiMissileLauncherBlockEntity.serverTick(tickLevel, pos, tickState, (AntiMissileLauncherBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Running the neighbour-update path for the block's own position reads the power already
        // present when the block is placed. Without it, a launcher set beside a live redstone
        // source would stay unpowered until some neighbour changed.
        neighborChanged(state, level, pos, this, pos, false);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof AntiMissileLauncherBlockEntity launcher) {
            // hasNeighborSignal is true when any side receives power. The value is sent on every
            // neighbour update, so the entity can receive the same flag many times in a row.
            launcher.onRedstoneChanged(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof AntiMissileLauncherBlockEntity launcher)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            launcher.tryManualLaunch();
        }
        // Both sides report success, so the client swings the arm while the launch attempt itself
        // runs only on the server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
