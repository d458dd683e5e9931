/*
 * Defines the radio transmitter block, whose only link to its RadioTransmitterBlockEntity is a
 * server-only ticker calling the entity's static serverTick.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.RadioTransmitterBlockEntity;
import com.evsania.evsania.registry.ModBlockEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Extends radio range around it while it stands.
 */
public class RadioTransmitterBlock extends Block implements EntityBlock {
    public RadioTransmitterBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadioTransmitterBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client gets no ticker. Comparing against the registered type keeps the lambda's cast
        // to the transmitter entity.
        if (level.isClientSide || type != ModBlockEntities.RADIO_TRANSMITTER.get()) {
            return null;
        }
        // The ticker receives the block entity under the generic type and casts it back to call
        // serverTick.
        return (tickLevel, pos, tickState, be) ->
                RadioTransmitterBlockEntity.serverTick(tickLevel, pos, tickState, (RadioTransmitterBlockEntity) be);
    }
}
