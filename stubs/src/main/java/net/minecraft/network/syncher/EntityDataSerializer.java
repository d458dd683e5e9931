// Stand-in for the host (Minecraft): the value type of a synced entity field.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    private final Class<T> valueType;

    EntityDataSerializer(Class<T> valueType) {
        this.valueType = valueType;
    }

    public Class<T> valueType() {
        return valueType;
    }
}
