/*
 * Stores and reads a radio key's channel, key text and jam-resistance flag inside a "radio_key"
 * compound in an item stack's custom data component. set copies the whole custom data tag, updates
 * only these three fields and writes the copy back, so other custom data on the stack survives.
 * The readers go through root, which returns null when the compound is absent.
 */
package com.evsania.evsania.radio;

import javax.annotation.Nullable;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class EncryptionKeyData {
    private static final String ROOT = "radio_key";
    private static final String CHANNEL = "channel";
    private static final String KEY = "key";
    private static final String JAM_RESISTANT = "jam_resistant";

    private EncryptionKeyData() {
    }

    public static void set(ItemStack stack, int channel, String key, boolean jamResistant) {
        // copyTag gives a detached copy, so the edits below reach the stack only through the
        // stack.set call at the end.
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // An existing key compound is reused so that any extra fields already stored in it are
        // kept.
        CompoundTag keyData = root.contains(ROOT, CompoundTag.TAG_COMPOUND) ? root.getCompound(ROOT) : new CompoundTag();
        keyData.putInt(CHANNEL, channel);
        keyData.putString(KEY, key);
        keyData.putBoolean(JAM_RESISTANT, jamResistant);
        root.put(ROOT, keyData);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(root));
    }

    @Nullable
    public static Integer channel(ItemStack stack) {
        CompoundTag tag = root(stack);
        if (tag != null && tag.contains(CHANNEL)) {
            return tag.getInt(CHANNEL);
        }
        return null;
    }

    @Nullable
    public static String key(ItemStack stack) {
        CompoundTag tag = root(stack);
        if (tag != null && tag.contains(KEY)) {
            return tag.getString(KEY);
        }
        return null;
    }

    public static boolean jamResistant(ItemStack stack) {
        CompoundTag tag = root(stack);
        // A missing compound or a missing flag both read as false.
        return tag != null && tag.getBoolean(JAM_RESISTANT);
    }

    @Nullable
    private static CompoundTag root(ItemStack stack) {
        CompoundTag root = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        if (!root.contains(ROOT, CompoundTag.TAG_COMPOUND)) {
            return null;
        }
        return root.getCompound(ROOT);
    }
}
