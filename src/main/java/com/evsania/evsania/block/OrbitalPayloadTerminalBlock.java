/*
 * Defines the orbital payload terminal block, which opens the OrbitalPayloadTerminalBlockEntity's
 * menu on an empty-hand right-click. Clicks with the orbital link tool skip that menu so the
 * tool's own useOn runs. All other items fall through to the empty-hand handler. The server opens
 * the menu and writes the block position into the open-menu data. The block has no ticker.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.OrbitalPayloadTerminalBlockEntity;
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
 * A right-click opens the terminal's menu, with the block position written for the client menu.
 * The orbital link tool is left to its own useOn.
 */
public class OrbitalPayloadTerminalBlock extends Block implements EntityBlock {
    public OrbitalPayloadTerminalBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new OrbitalPayloadTerminalBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Skipping the menu lets the link tool's useOn capture the payload profile.
        if (stack.is(ModItems.ORBITAL_LINK_TOOL.get())) {
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // Items other than the link tool, and an empty hand, continue to useWithoutItem.
        // Right-clicking with an ordinary item therefore also opens the menu.
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
        if (!(level.getBlockEntity(pos) instanceof OrbitalPayloadTerminalBlockEntity terminal)) {
            return InteractionResult.PASS;
        }
        if (player instanceof ServerPlayer serverPlayer) {
            // Only the server opens the menu, with the terminal as its provider. The block
            // position written into the buffer is what the client-side menu reads back to find the
            // terminal.
            serverPlayer.openMenu(terminal, buf -> buf.writeBlockPos(pos));
        }
        // The client returns SUCCESS and the server CONSUME, so the click is not passed on
        // further.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }
}
