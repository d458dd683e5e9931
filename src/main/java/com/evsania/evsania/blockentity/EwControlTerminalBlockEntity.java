/*
 * Lends a boost level from 0 to 6 to the SignalJammerBlockEntity instances around it. cycleBoost
 * steps the level and syncs it. Once every 20 game ticks, serverTick passes the current level to
 * each jammer within 16 blocks through boostJammers. onRemoved makes the same pass with 0. The
 * level is saved, clamped when it is loaded, and sent to clients in the update tag.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Hands its boost level to every signal jammer in range once a second. Level 0, or removing the
 * terminal, clears the boost it gave before.
 */
public class EwControlTerminalBlockEntity extends BlockEntity {
    /**
     * Uses shared game time, so every terminal pushes its boost on the same ticks.
     */
    private static final int BOOST_INTERVAL_TICKS = 20;
    private static final int BOOST_RADIUS = 16;
    /**
     * Upper bound for both the cycle in cycleBoost and the clamp in loadAdditional.
     */
    private static final int MAX_BOOST = 6;

    /**
     * Stays within 0 to MAX_BOOST, kept there by the modulus in cycleBoost and the clamp on load.
     */
    private int boostLevel;

    public EwControlTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.EW_CONTROL_TERMINAL.get(), pos, state);
    }

    public void cycleBoost() {
        // Cycles 0→1→…→6→0.
        boostLevel = (boostLevel + 1) % (MAX_BOOST + 1);
        // Sends the new level to clients straight away instead of waiting for the next save.
        setChangedAndSync();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, EwControlTerminalBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        if (serverLevel.getGameTime() % BOOST_INTERVAL_TICKS != 0L) {
            return;
        }
        // Also runs at level 0, so jammers in range are set back to 0 every second while the
        // terminal stands at that level.
        boostJammers(serverLevel, pos, be.boostLevel);
    }

    /**
     * The terminal block is gone: the jammers it reaches lose the boost it gave them.
     */
    public void onRemoved() {
        // Does nothing on a client level, so only the server resets the jammers.
        if (level instanceof ServerLevel serverLevel) {
            boostJammers(serverLevel, worldPosition, 0);
        }
    }

    private static void boostJammers(ServerLevel serverLevel, BlockPos pos, int boostLevel) {
        // Squared distances avoid a square root. With 16 × 16 = 256, a jammer at offset (16, 0, 0)
        // is included, while one at (12, 12, 0), at 288, is left out.
        int radiusSqr = BOOST_RADIUS * BOOST_RADIUS;
        // Walks a 33 × 33 × 33 cube of 35,937 positions, which the distance check cuts down to a
        // sphere.
        for (BlockPos target : BlockPos.betweenClosed(
            pos.offset(-BOOST_RADIUS, -BOOST_RADIUS, -BOOST_RADIUS),
            pos.offset(BOOST_RADIUS, BOOST_RADIUS, BOOST_RADIUS)
        )) {
            if (target.distSqr(pos) <= radiusSqr
                    && serverLevel.getBlockEntity(target) instanceof SignalJammerBlockEntity jammer) {
                jammer.setExternalBoost(boostLevel);
            }
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("boost_level", boostLevel);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamps to 0 to 6: a missing key reads as 0, a stored 9 loads as 6, and a stored -2 loads
        // as 0.
        boostLevel = Math.max(0, Math.min(MAX_BOOST, tag.getInt("boost_level")));
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        return saveWithoutMetadata(registries);
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
