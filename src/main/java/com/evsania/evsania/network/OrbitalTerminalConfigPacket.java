/*
 * Carries a terminal configuration from client to server: container id, payload id, strike height,
 * delay and safety flag. handle applies it on the server thread, and only to the matching open
 * terminal menu.
 */
package com.evsania.evsania.network;

import com.evsania.evsania.menu.OrbitalPayloadTerminalMenu;
import com.evsania.evsania.orbital.OrbitalPayloadType;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OrbitalTerminalConfigPacket(
        int containerId,
        int payloadId,
        int strikeHeight,
        int delayTicks,
        boolean safetyConfirmed
) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<OrbitalTerminalConfigPacket> TYPE = new CustomPacketPayload.Type<>(
            ResourceLocation.fromNamespaceAndPath("evsania", "orbital_terminal_config")
    );

    /**
     * Encodes the four ints as variable-length integers and the flag as a boolean; composite hands
     * decoded values to the constructor by position, so this order must match the record's fields.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OrbitalTerminalConfigPacket> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OrbitalTerminalConfigPacket::containerId,
            ByteBufCodecs.VAR_INT, OrbitalTerminalConfigPacket::payloadId,
            ByteBufCodecs.VAR_INT, OrbitalTerminalConfigPacket::strikeHeight,
            ByteBufCodecs.VAR_INT, OrbitalTerminalConfigPacket::delayTicks,
            ByteBufCodecs.BOOL, OrbitalTerminalConfigPacket::safetyConfirmed,
            OrbitalTerminalConfigPacket::new
    );

    @Override
    public CustomPacketPayload.Type<OrbitalTerminalConfigPacket> type() {
        return TYPE;
    }

    public static void handle(OrbitalTerminalConfigPacket packet, IPayloadContext context) {
        // Runs on the main thread because it touches the player's open menu and the block entity.
        context.enqueueWork(() -> {
            Player player = context.player();
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            AbstractContainerMenu containerMenu = serverPlayer.containerMenu;
            if (!(containerMenu instanceof OrbitalPayloadTerminalMenu menu)) {
                return;
            }
            // A different id means the packet belongs to a menu that has since been closed or
            // replaced, so it is ignored.
            if (menu.containerId != packet.containerId()) {
                return;
            }

            // serverApplyConfig still replaces a disallowed type unless the player holds the
            // override.
            OrbitalPayloadType payloadType = OrbitalPayloadType.byId(packet.payloadId());
            menu.serverApplyConfig(serverPlayer, payloadType, packet.strikeHeight(), packet.delayTicks(), packet.safetyConfirmed());
        });
    }
}
