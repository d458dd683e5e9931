/*
 * Defines the radiation sensor block, which exposes the RadiationSensorBlockEntity at its position
 * to comparators. A server-only ticker runs the entity's serverTick. The comparator level comes
 * from the entity's comparatorOutput, or 0 when no sensor entity is present.
 */
package com.evsania.evsania.block;

import com.evsania.evsania.blockentity.RadiationSensorBlockEntity;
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
 * A comparator reads the radiation level the sensor measures.
 */
public class RadiationSensorBlock extends Block implements EntityBlock {
    public RadiationSensorBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RadiationSensorBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client. Matching the registered type keeps the lambda's cast to the
        // sensor entity.
        if (level.isClientSide || type != ModBlockEntities.RADIATION_SENSOR.get()) {
            return null;
        }
        return (tickLevel, pos, tickState, be) ->
                RadiationSensorBlockEntity.serverTick(tickLevel, pos, tickState, (RadiationSensorBlockEntity) be);
    }

    @Override
    protected boolean hasAnalogOutputSignal(BlockState state) {
        // Declaring analog output makes comparators query getAnalogOutputSignal for a level.
        return true;
    }

    @Override
    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos) {
        // With no sensor entity found at the position, comparators read 0.
        return level.getBlockEntity(pos) instanceof RadiationSensorBlockEntity sensor ? sensor.comparatorOutput() : 0;
    }
}
