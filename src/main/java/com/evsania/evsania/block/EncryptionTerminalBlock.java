/*
 * Defines the encryption terminal block, which routes right-clicks to the
 * EncryptionTerminalBlockEntity at its position. An item click is checked first: only an
 * encryption key is handled there, and only a server-side player triggers programKey. Every other
 * click falls through to the empty-hand handler. That handler chooses between toggleJamResistant
 * and cycleChannel by whether the player is sneaking. The block has no ticker.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.EncryptionTerminalBlockEntity;
import com.evsania.evsania.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A right-click with an encryption key programs the key. Otherwise a right-click cycles the
 * channel and a sneaking right-click toggles jam resistance.
 */
public class EncryptionTerminalBlock extends Block implements EntityBlock {
    public EncryptionTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new EncryptionTerminalBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Any item other than the key, or a missing terminal entity, passes on to useWithoutItem.
        // A right-click holding an ordinary item therefore still cycles the channel or toggles jam
        // resistance.
        if (!stack.is(ModItems.ENCRYPTION_KEY.get())
                || !(level.getBlockEntity(pos) instanceof EncryptionTerminalBlockEntity terminal)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // On the client the player is not a ServerPlayer, so the key is only programmed
        // server-side. Both sides still return success, which ends the click here.
        if (player instanceof ServerPlayer serverPlayer) {
            terminal.programKey(serverPlayer, stack);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof EncryptionTerminalBlockEntity terminal)) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            // Sneaking picks the toggle and a plain click picks the channel cycle. Both changes
            // happen only on the server.
            if (player.isShiftKeyDown()) {
                terminal.toggleJamResistant();
            } else {
                terminal.cycleChannel();
            }
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
