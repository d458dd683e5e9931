// Stand-in for the host (Minecraft): the byte buffer menus and payloads are written into.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
