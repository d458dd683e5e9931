/*
 * Holds a radio channel kept in 1–999 and a jam-resistance flag that players cycle and toggle.
 * programKey writes both, plus a freshly generated token, onto a held item through
 * EncryptionKeyData and records who programmed it. Channel, flag and last programmer are saved to
 * NBT, and every change is marked dirty and sent to clients.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.radio.EncryptionKeyData;
import com.evsania.evsania.registry.ModBlockEntities;

import java.security.SecureRandom;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class EncryptionTerminalBlockEntity extends BlockEntity {
    /**
     * One SecureRandom shared by every terminal supplies the random part of each key token.
     */
    private static final SecureRandom KEY_RANDOM = new SecureRandom();

    /**
     * Starts at 1; cycleChannel and loadAdditional keep it within 1 to 999.
     */
    private int channel = 1;
    private boolean jamResistant;
    /**
     * Null until a key has been programmed here; it is only saved when set.
     */
    private UUID lastProgrammer;

    public EncryptionTerminalBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.ENCRYPTION_TERMINAL.get(), pos, state);
    }

    public int channel() {
        return channel;
    }

    public boolean jamResistant() {
        return jamResistant;
    }

    public void cycleChannel() {
        // Steps through 1 to 999 in order and wraps from 999 back to 1.
        channel = channel >= 999 ? 1 : channel + 1;
        setChangedAndSync();
    }

    public void toggleJamResistant() {
        jamResistant = !jamResistant;
        setChangedAndSync();
    }

    public void programKey(ServerPlayer player, ItemStack stackInHand) {
        // The token is "ch", the channel, a dash and a random int in hex; channel 7 with 255 gives
        // "ch7-ff", and negative ints print as eight unsigned hex digits.
        String token = "ch" + channel + "-" + Integer.toHexString(level == null ? 0 : KEY_RANDOM.nextInt());
        // The item receives the terminal's channel and jam flag as they stand at this moment.
        EncryptionKeyData.set(stackInHand, channel, token, jamResistant);
        this.lastProgrammer = player.getUUID();
        setChangedAndSync();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("channel", channel);
        tag.putBoolean("jam_resistant", jamResistant);
        if (lastProgrammer != null) {
            tag.putUUID("last_programmer", lastProgrammer);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Clamps the loaded channel; a missing tag reads 0 and becomes 1, and 5000 becomes 999.
        channel = Math.max(1, Math.min(999, tag.getInt("channel")));
        jamResistant = tag.getBoolean("jam_resistant");
        // A missing UUID restores as null, matching saveAdditional, which skips the key when
        // unset.
        lastProgrammer = tag.hasUUID("last_programmer") ? tag.getUUID("last_programmer") : null;
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client copy includes the last programmer's UUID, since the full saved data is sent.
        return saveWithoutMetadata(registries);
    }

    private void setChangedAndSync() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
        }
    }
}
