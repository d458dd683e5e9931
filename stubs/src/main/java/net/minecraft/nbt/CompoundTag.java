// Stand-in for the host (Minecraft): named saved-data values; missing keys read as zero, false or empty.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds numbers, booleans and UUIDs as plain Java values, not Minecraft's tag objects.
 */
public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putFloat(String key, float value) {
        values.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, (byte) (value ? 1 : 0));
    }

    public void putString(String key, String value) {
        values.put(key, StringTag.valueOf(value));
    }

    public void putUUID(String key, UUID value) {
        values.put(key, new int[] {(int) (value.getMostSignificantBits() >> 32), (int) value.getMostSignificantBits(),
                (int) (value.getLeastSignificantBits() >> 32), (int) value.getLeastSignificantBits()});
    }

    public Tag put(String key, Tag value) {
        values.put(key, value);
        return value;
    }

    public boolean contains(String key) {
        return values.containsKey(key);
    }

    public boolean contains(String key, int type) {
        // No case for Minecraft's any-numeric id 99, which here matches nothing.
        return typeOf(values.get(key)) == type;
    }

    public boolean hasUUID(String key) {
        return values.get(key) instanceof int[] ints && ints.length == 4;
    }

    public int getInt(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    public long getLong(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    public float getFloat(String key) {
        return values.get(key) instanceof Number number ? number.floatValue() : 0.0F;
    }

    public boolean getBoolean(String key) {
        return getInt(key) != 0;
    }

    public String getString(String key) {
        return values.get(key) instanceof StringTag tag ? tag.value() : "";
    }

    public UUID getUUID(String key) {
        int[] ints = (int[]) values.get(key);
        return new UUID((long) ints[0] << 32 | (ints[1] & 0xFFFFFFFFL), (long) ints[2] << 32 | (ints[3] & 0xFFFFFFFFL));
    }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public ListTag getList(String key, int elementType) {
        if (values.get(key) instanceof ListTag list && (list.size() == 0 || list.get(0).getId() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.copy()
                : value instanceof int[] ints ? ints.clone() : value));
        return copy;
    }

    @Override
    public String getAsString() {
        StringBuilder builder = new StringBuilder("{");
        // The text is not Minecraft's SNBT: no type suffixes or quotes, and a trailing comma, e.g.
        // {a:1,b:x,}.
        values.forEach((key, value) -> builder.append(key).append(':').append(value instanceof Tag tag ? tag.getAsString()
                : value instanceof int[] ints ? Arrays.toString(ints) : value).append(','));
        return builder.append('}').toString();
    }

    @Override
    public boolean equals(Object other) {
        // Compares rendered text, so insertion order counts and an int 1 equals a long 1, unlike
        // Minecraft's map comparison.
        return other instanceof CompoundTag tag && getAsString().equals(tag.getAsString());
    }

    @Override
    public int hashCode() {
        return getAsString().hashCode();
    }

    private static int typeOf(Object value) {
        if (value instanceof Tag tag) {
            return tag.getId();
        }
        if (value instanceof Byte) {
            return TAG_BYTE;
        }
        if (value instanceof Integer) {
            return TAG_INT;
        }
        if (value instanceof Long) {
            return TAG_LONG;
        }
        if (value instanceof Float) {
            return TAG_FLOAT;
        }
        return value instanceof int[] ? TAG_INT_ARRAY : 0;
    }
}
