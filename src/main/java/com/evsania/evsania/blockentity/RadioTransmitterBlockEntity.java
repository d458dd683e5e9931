package com.evsania.evsania.blockentity;

import com.evsania.evsania.radio.RadioRuntime;
import com.evsania.evsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps itself registered as a radio transmitter while it stands. It has nothing to save.
 */
public class RadioTransmitterBlockEntity extends BlockEntity {
    /**
     * Half of the 40 ticks a registration lives, so it never lapses between refreshes.
     */
    private static final int REGISTER_INTERVAL_TICKS = 20;

    private int ticksSinceRegister = REGISTER_INTERVAL_TICKS;

    public RadioTransmitterBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.RADIO_TRANSMITTER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RadioTransmitterBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // The counter starts full, so the first tick registers at once.
        if (be.ticksSinceRegister >= REGISTER_INTERVAL_TICKS) {
            RadioRuntime.registerTransmitter(serverLevel, pos);
            be.ticksSinceRegister = 0;
        }
        be.ticksSinceRegister++;
    }
}
