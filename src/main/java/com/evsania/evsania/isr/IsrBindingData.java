/*
 * Reads and writes ISR binding fields on an item stack, stored in a compound named isr_binding
 * inside the stack's custom data component. Writers copy the whole custom data tag, edit the
 * sub-compound and set the component back, so other custom data keys survive. Readers return
 * empty, or the caller's fallback, whenever the compound or the field is missing.
 */
package com.evsania.evsania.isr;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class IsrBindingData {
    private static final String ROOT = "isr_binding";
    private static final String DRONE_ID = "drone_id";
    private static final String TARGET = "target";
    private static final String ORBIT_RADIUS = "orbit_radius";
    private static final String ALTITUDE = "altitude";

    private IsrBindingData() {
    }

    public static void writeDrone(ItemStack stack, UUID droneId) {
        updateRoot(stack, root -> root.putUUID(DRONE_ID, droneId));
    }

    /**
     * The target is packed into a single long by BlockPos and unpacked by BlockPos.of in
     * readTarget; radius and altitude are written in the same update.
     */
    public static void writeTarget(ItemStack stack, BlockPos target, int orbitRadius, int altitude) {
        updateRoot(stack, root -> {
            root.putLong(TARGET, target.asLong());
            root.putInt(ORBIT_RADIUS, orbitRadius);
            root.putInt(ALTITUDE, altitude);
        });
    }

    public static Optional<UUID> readDroneId(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.hasUUID(DRONE_ID)) {
            return Optional.empty();
        }
        return Optional.of(root.getUUID(DRONE_ID));
    }

    public static Optional<BlockPos> readTarget(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(TARGET)) {
            return Optional.empty();
        }
        return Optional.of(BlockPos.of(root.getLong(TARGET)));
    }

    /**
     * Returns the fallback when the stack has no binding compound or no stored radius, so a stack
     * bound only to a drone still yields a usable value.
     */
    public static int readOrbitRadius(ItemStack stack, int fallback) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(ORBIT_RADIUS)) {
            return fallback;
        }
        return root.getInt(ORBIT_RADIUS);
    }

    public static int readAltitude(ItemStack stack, int fallback) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(ALTITUDE)) {
            return fallback;
        }
        return root.getInt(ALTITUDE);
    }

    /**
     * True only when a UUID is stored; a target without a drone does not count.
     */
    public static boolean hasDrone(ItemStack stack) {
        return readDroneId(stack).isPresent();
    }

    public static boolean hasTarget(ItemStack stack) {
        return readTarget(stack).isPresent();
    }

    /**
     * The returned compound comes from a copy, so edits to it never reach the stack; updateRoot is
     * the only path that writes.
     */
    private static CompoundTag getRoot(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        // A root that is not a compound counts as absent, and updateRoot replaces it.
        if (!tag.contains(ROOT, CompoundTag.TAG_COMPOUND)) {
            return null;
        }
        return tag.getCompound(ROOT);
    }

    private static void updateRoot(ItemStack stack, Consumer<CompoundTag> updater) {
        // copyTag gives a detached tag, so without the final set the edits would be lost.
        CompoundTag full = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // An existing compound is kept and edited, so writeDrone and writeTarget add to each other
        // instead of erasing each other's fields.
        CompoundTag root = full.contains(ROOT, CompoundTag.TAG_COMPOUND) ? full.getCompound(ROOT) : new CompoundTag();
        updater.accept(root);
        full.put(ROOT, root);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(full));
    }
}
