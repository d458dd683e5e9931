/*
 * Keeps a signal jammer's powered flag, a strength level from 1 to 4 and an external boost from 0
 * to 6. While it is powered and jamming is enabled, it registers itself with JammingRuntime as an
 * emitter on every server tick. Each boost point adds 6 blocks of radius and 0.25 strength. Every
 * state change is saved and synced to clients.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.ew.JammingRuntime;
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

public class SignalJammerBlockEntity extends BlockEntity {
    private boolean powered;
    /**
     * Starts at 1; cycleStrength and loading keep it within 1..4.
     */
    private int strengthLevel = 1;
    private int externalBoost;

    public SignalJammerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SIGNAL_JAMMER.get(), pos, state);
    }

    public void onRedstoneChanged(boolean powered) {
        // No edge detection: every call stores the flag and syncs, even when the value has not
        // changed.
        this.powered = powered;
        setChangedAndSync();
    }

    public void cycleStrength() {
        // Cycles 1->2->3->4->1; for example, 4 % 4 = 0, plus 1 gives 1.
        this.strengthLevel = (this.strengthLevel % 4) + 1;
        setChangedAndSync();
    }

    public int comparatorOutput() {
        // Example: level 3 gives 9 and level 4 gives 12, so with levels 1..4 the output stays
        // below 15. Unpowered, it is always 0.
        return powered ? Math.min(15, strengthLevel * 3) : 0;
    }

    public void setExternalBoost(int boost) {
        int clamped = Math.max(0, Math.min(6, boost));
        // After clamping to 0..6, an unchanged value returns early and sends no block update.
        if (this.externalBoost == clamped) {
            return;
        }
        this.externalBoost = clamped;
        setChangedAndSync();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SignalJammerBlockEntity be) {
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // Registration stops as soon as the jammer is unpowered or jamming is disabled.
        if (!BackendServerConfig.jammingEnabled() || !be.powered) {
            return;
        }
        // Example: a configured radius of 32 with boost 2 gives 44; strength level 3 with boost 2
        // gives 3.5.
        int radius = BackendServerConfig.jammerRadius() + (be.externalBoost * 6);
        float strength = be.strengthLevel + (be.externalBoost * 0.25f);
        // Called on every qualifying tick, so the emitter is registered again each tick.
        JammingRuntime.registerEmitter(serverLevel, be.worldPosition, radius, strength);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putBoolean("powered", powered);
        tag.putInt("strength_level", strengthLevel);
        tag.putInt("external_boost", externalBoost);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.powered = tag.getBoolean("powered");
        // A missing or out-of-range saved level is clamped, so an absent key reads 0 and becomes
        // 1.
        this.strengthLevel = Math.max(1, Math.min(4, tag.getInt("strength_level")));
        this.externalBoost = Math.max(0, Math.min(6, tag.getInt("external_boost")));
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Clients receive the full save data in the update tag.
        return saveWithoutMetadata(registries);
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
