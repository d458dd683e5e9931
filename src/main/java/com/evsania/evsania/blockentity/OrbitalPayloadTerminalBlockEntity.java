/*
 * Holds an orbital payload terminal's settings: payload type, strike height, delay in ticks and a
 * safety flag. It exposes them to its menu through a four-slot ContainerData that reads and writes
 * the live fields. Values can arrive through that ContainerData, through updateConfig or from NBT.
 * Each path clamps height to 16..120 and delay to 0..6000. Only updateConfig marks the block dirty
 * and pushes the full save data to clients.
 */
package com.evsania.evsania.blockentity;

import com.evsania.evsania.menu.OrbitalPayloadTerminalMenu;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class OrbitalPayloadTerminalBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * Defaults that apply until updateConfig, a slot write or a load replaces them.
     */
    private OrbitalPayloadType payloadType = OrbitalPayloadType.KINETIC_ROD;
    private int strikeHeight = 50;
    private int delayTicks = 0;
    private boolean safetyConfirmed = false;

    /**
     * Slot layout: 0 is the payload type id, 1 the height, 2 the delay and 3 the safety flag as 0
     * or 1. The menu sees each value as an int.
     */
    private final ContainerData dataAccess = new ContainerData() {
        @Override
        public int get(int index) {
            return switch (index) {
                case 0 -> payloadType.id();
                case 1 -> strikeHeight;
                case 2 -> delayTicks;
                case 3 -> safetyConfirmed ? 1 : 0;
                // Any index outside 0..3 reads as 0.
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            switch (index) {
                case 0 -> payloadType = OrbitalPayloadType.byId(value);
                // Example: a value of 200 becomes 120, and 5 becomes 16.
                case 1 -> strikeHeight = Math.max(16, Math.min(120, value));
                // Example: 9000 becomes 6000, and -10 becomes 0.
                case 2 -> delayTicks = Math.max(0, Math.min(6000, value));
                case 3 -> safetyConfirmed = value != 0;
                // Writes to unknown indices are ignored.
                default -> {
                }
            }
        }

        @Override
        public int getCount() {
            // Must match the four indices handled in get and set.
            return 4;
        }
    };

    public OrbitalPayloadTerminalBlockEntity(BlockPos pos, BlockState blockState) {
        super(ModBlockEntities.ORBITAL_PAYLOAD_TERMINAL.get(), pos, blockState);
    }

    public OrbitalPayloadType payloadType() {
        return payloadType;
    }

    public int strikeHeight() {
        return strikeHeight;
    }

    public int delayTicks() {
        return delayTicks;
    }

    public boolean safetyConfirmed() {
        return safetyConfirmed;
    }

    public ContainerData dataAccess() {
        return dataAccess;
    }

    public void updateConfig(OrbitalPayloadType payloadType, int strikeHeight, int delayTicks, boolean safetyConfirmed) {
        // The payload type is stored as passed; only the height and delay are clamped.
        this.payloadType = payloadType;
        this.strikeHeight = Math.max(16, Math.min(120, strikeHeight));
        this.delayTicks = Math.max(0, Math.min(6000, delayTicks));
        this.safetyConfirmed = safetyConfirmed;
        setChangedAndSync();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.evsania.orbital_payload_terminal");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets this block entity and the same dataAccess instance, so its slots read and
        // write these fields.
        return new OrbitalPayloadTerminalMenu(containerId, playerInventory, this, dataAccess);
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("payload_type", payloadType.id());
        tag.putInt("strike_height", strikeHeight);
        tag.putInt("delay_ticks", delayTicks);
        tag.putBoolean("safety_confirmed", safetyConfirmed);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Stored as its id and turned back through byId.
        this.payloadType = OrbitalPayloadType.byId(tag.getInt("payload_type"));
        // Values from NBT are clamped again, so the height and delay stay in range whatever the
        // saved data holds.
        this.strikeHeight = Math.max(16, Math.min(120, tag.getInt("strike_height")));
        this.delayTicks = Math.max(0, Math.min(6000, tag.getInt("delay_ticks")));
        this.safetyConfirmed = tag.getBoolean("safety_confirmed");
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
