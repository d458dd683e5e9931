/*
 * Lets a player configure an orbital payload terminal block through a screen. The client builds
 * the menu from a block position read out of the open-screen buffer, and the server passes the
 * block entity and its data directly. Both routes end in the same private constructor, which
 * registers four synced data slots: payload id, strike height, delay ticks and safety flag. The
 * getters read those slots for the screen. serverApplyConfig is the only path that writes settings
 * back, and it checks the player and applies the payload and safety rules first.
 */
package com.evsania.evsania.menu;

import com.evsania.evsania.backend.BackendAccess;
import com.evsania.evsania.blockentity.OrbitalPayloadTerminalBlockEntity;
import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.orbital.OrbitalPayloadType;
import com.evsania.evsania.registry.ModBlocks;
import com.evsania.evsania.registry.ModMenus;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class OrbitalPayloadTerminalMenu extends AbstractContainerMenu {
    /**
     * Slot count used both by the count check and by the fallback data; the getters read indices 0
     * to 3.
     */
    private static final int DATA_COUNT = 4;

    private final Level level;
    private final BlockPos terminalPos;
    private final ContainerLevelAccess access;
    private final ContainerData data;

    @Nullable
    private final OrbitalPayloadTerminalBlockEntity terminal;

    /**
     * Client-side entry: the block position is the only extra data read, so the server has to
     * write exactly that into the buffer when it opens the screen.
     */
    public OrbitalPayloadTerminalMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf extraData) {
        this(containerId, playerInventory, extraData.readBlockPos());
    }

    public OrbitalPayloadTerminalMenu(int containerId, Inventory playerInventory, OrbitalPayloadTerminalBlockEntity terminal, ContainerData data) {
        this(containerId, playerInventory, terminal, data, terminal.getBlockPos());
    }

    /**
     * Looks up the block entity and its data in the player's own level, with both helpers
     * searching the same position.
     */
    private OrbitalPayloadTerminalMenu(int containerId, Inventory playerInventory, BlockPos terminalPos) {
        this(
                containerId,
                playerInventory,
                getTerminal(playerInventory.player.level(), terminalPos),
                getData(playerInventory.player.level(), terminalPos),
                terminalPos
        );
    }

    private OrbitalPayloadTerminalMenu(
            int containerId,
            Inventory playerInventory,
            @Nullable OrbitalPayloadTerminalBlockEntity terminal,
            ContainerData data,
            BlockPos terminalPos
    ) {
        super(ModMenus.ORBITAL_PAYLOAD_TERMINAL.get(), containerId);
        this.level = playerInventory.player.level();
        // Kept immutable so that a mutable position passed in cannot move the menu's target later.
        this.terminalPos = terminalPos.immutable();
        this.terminal = terminal;
        this.access = ContainerLevelAccess.create(level, this.terminalPos);
        this.data = data;

        // checkContainerDataCount throws when the data has fewer than four slots; addDataSlots
        // then keeps each slot synced from server to client.
        checkContainerDataCount(this.data, DATA_COUNT);
        addDataSlots(this.data);
    }

    public BlockPos terminalPos() {
        return terminalPos;
    }

    public OrbitalPayloadType payloadType() {
        return OrbitalPayloadType.byId(data.get(0));
    }

    public int strikeHeight() {
        return data.get(1);
    }

    public int delayTicks() {
        return data.get(2);
    }

    public boolean safetyConfirmed() {
        // Any non-zero value counts as confirmed, so zeroed fallback data reads as unconfirmed.
        return data.get(3) != 0;
    }

    public void serverApplyConfig(ServerPlayer player, OrbitalPayloadType payloadType, int strikeHeight, int delayTicks, boolean safetyConfirmed) {
        // The request is dropped when no terminal block entity was found, when the player is now
        // in another level, or when the player can no longer use the block.
        if (terminal == null || player.level() != level || !stillValid(player)) {
            return;
        }

        // The override needs both the server setting and infinite backend access. With it, a
        // payload whose isAllowed is false is kept and safety is forced on.
        boolean backendOverride = BackendServerConfig.backendOverrideIcbms() && BackendAccess.hasInfinite(player);
        OrbitalPayloadType finalPayload = payloadType;
        // Without the override a disallowed type is stored as HE_PAYLOAD, while strike height and
        // delay pass through exactly as received.
        if (!backendOverride && !finalPayload.isAllowed()) {
            finalPayload = OrbitalPayloadType.HE_PAYLOAD;
        }
        boolean finalSafety = backendOverride || safetyConfirmed;
        terminal.updateConfig(finalPayload, strikeHeight, delayTicks, finalSafety);
    }

    @Override
    public boolean stillValid(Player player) {
        // Passes only while the block at the terminal position is still the terminal block and the
        // player is close enough to it.
        return stillValid(access, player, ModBlocks.ORBITAL_PAYLOAD_TERMINAL.get());
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // The menu adds no item slots, so shift-clicking has nothing to move.
        return ItemStack.EMPTY;
    }

    @Nullable
    private static OrbitalPayloadTerminalBlockEntity getTerminal(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (blockEntity instanceof OrbitalPayloadTerminalBlockEntity terminal) {
            return terminal;
        }
        return null;
    }

    private static ContainerData getData(Level level, BlockPos pos) {
        OrbitalPayloadTerminalBlockEntity terminal = getTerminal(level, pos);
        if (terminal != null) {
            return terminal.dataAccess();
        }
        // With no terminal at the position, a fresh four-slot store is used so the count check
        // passes and synced values still have somewhere to go.
        return new SimpleContainerData(DATA_COUNT);
    }
}
