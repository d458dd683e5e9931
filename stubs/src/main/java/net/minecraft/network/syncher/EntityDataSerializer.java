// Stand-in for the host (Minecraft): the value type of a synced entity field; values stay in memory here.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    EntityDataSerializer() {
    }
}
