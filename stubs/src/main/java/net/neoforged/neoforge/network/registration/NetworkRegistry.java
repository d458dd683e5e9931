// Stand-in for the host (NeoForge): keeps the registered client-to-server payloads by type id.
package net.neoforged.neoforge.network.registration;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new HashMap<>();

    private NetworkRegistry() {
    }

    /** A later registration of the same id replaces the earlier one (the mod may be loaded again in one run). */
    static void registerToServer(Registration<?> registration) {
        TO_SERVER.put(registration.type().id(), registration);
    }

    @Nullable
    public static Registration<?> getToServer(CustomPacketPayload.Type<?> type) {
        return TO_SERVER.get(type.id());
    }

    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
    }
}
