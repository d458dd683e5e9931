/*
 * Defines the orbital cannon uplink block, which stores nothing and drives the
 * OrbitalCannonUplinkBlockEntity at its position. The server ticks the entity through serverTick.
 * Placement and neighbour updates pass the redstone flag to onRedstoneSignalChanged, and
 * comparators read comparatorOutput. Clicks first go through useItemOn: the orbital link tool
 * bypasses the block, and everything else reaches useWithoutItem. There a server-side player
 * triggers tryManualFire.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.OrbitalCannonUplinkBlockEntity;
import com.evsania.evsania.registry.ModBlockEntities;
import com.evsania.evsania.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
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
 * Redstone arms and fires the cannon, a comparator reads its status, and a right-click tries a
 * backend-override manual fire. The orbital link tool is left to its own useOn.
 */
public class OrbitalCannonUplinkBlock extends Block implements EntityBlock {
    public OrbitalCannonUplinkBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OrbitalCannonUplinkBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. The registered-type check keeps the lambda's cast to the
        // uplink entity.
        if (level.isClientSide || type != ModBlockEntities.ORBITAL_CANNON_UPLINK.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) ->
                OrbitalCannonUplinkBlockEntity.serverTick(tickLevel, pos, tickState, (OrbitalCannonUplinkBlockEntity) be);
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        // Running the neighbour path at placement makes a cannon placed beside live redstone see
        // that power immediately, without waiting for a later change.
        neighborChanged(state, level, pos, this, pos, false);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos, boolean movedByPiston) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof OrbitalCannonUplinkBlockEntity cannon) {
            // The powered flag counts any side and is resent on every neighbour update, not only
            // when it flips.
            cannon.onRedstoneSignalChanged(level.hasNeighborSignal(pos));
        }
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Returning true makes comparators query getAnalogOutputSignal below instead of treating
        // the block as silent.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // With no uplink entity present, comparators read 0.
        return level.getBlockEntity(pos) instanceof OrbitalCannonUplinkBlockEntity cannon ? cannon.comparatorOutput() : 0;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Skipping the block's own click lets the link tool's useOn bind the cannon.
        if (stack.is(ModItems.ORBITAL_LINK_TOOL.get())) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Every other item, as well as an empty hand, continues to useWithoutItem. A click holding
        // an unrelated item therefore also attempts a manual fire.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof OrbitalCannonUplinkBlockEntity cannon)) {
            return InteractionResult.PASS;
        }
        // The ServerPlayer check limits the fire attempt to the server and gives it the player who
        // clicked.
        if (player instanceof ServerPlayer serverPlayer) {
            cannon.tryManualFire(serverPlayer);
        }
        // The client returns SUCCESS to swing the arm, while the server returns CONSUME after the
        // attempt.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
