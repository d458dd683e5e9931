/*
 * Reads and writes an orbital strike link on an item stack, kept as a nested compound under
 * orbital_link inside the stack's custom data component. Each write merges its keys through
 * updateRoot, so cannon, target and payload can be set in separate steps, in any order, without
 * erasing one another. Reads return empty or default values for missing keys. readPlan builds an
 * OrbitalStrikePlan once cannon id, cannon position and target are all present.
 */
package com.evsania.evsania.orbital;

import java.util.Optional;
import java.util.OptionalInt;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomData;

public final class OrbitalLinkData {
    private static final String ROOT = "orbital_link";
    private static final String CANNON_ID = "cannon_id";
    private static final String CANNON_POS = "cannon_pos";
    private static final String TARGET_POS = "target_pos";
    private static final String PAYLOAD = "payload";
    private static final String STRIKE_HEIGHT = "strike_height";
    private static final String DELAY_TICKS = "delay_ticks";
    private static final String SAFETY_CONFIRMED = "safety_confirmed";

    private OrbitalLinkData() {
    }

    public static void writeCannon(ItemStack stack, UUID cannonId, BlockPos cannonPos) {
        updateRoot(stack, root -> {
            root.putUUID(CANNON_ID, cannonId);
            // The position is packed into one long by asLong and unpacked with BlockPos.of on
            // read.
            root.putLong(CANNON_POS, cannonPos.asLong());
        });
    }

    public static void writeTarget(ItemStack stack, BlockPos target) {
        updateRoot(stack, root -> root.putLong(TARGET_POS, target.asLong()));
    }

    public static void writePayload(ItemStack stack, OrbitalPayloadType type, int strikeHeight, int delayTicks, boolean safetyConfirmed) {
        updateRoot(stack, root -> {
            root.putInt(PAYLOAD, type.id());
            root.putInt(STRIKE_HEIGHT, strikeHeight);
            root.putInt(DELAY_TICKS, delayTicks);
            root.putBoolean(SAFETY_CONFIRMED, safetyConfirmed);
        });
    }

    public static Optional<UUID> readCannonId(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.hasUUID(CANNON_ID)) {
            return Optional.empty();
        }
        return Optional.of(root.getUUID(CANNON_ID));
    }

    public static Optional<BlockPos> readCannonPos(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(CANNON_POS)) {
            return Optional.empty();
        }
        return Optional.of(BlockPos.of(root.getLong(CANNON_POS)));
    }

    public static Optional<BlockPos> readTargetPos(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(TARGET_POS)) {
            return Optional.empty();
        }
        return Optional.of(BlockPos.of(root.getLong(TARGET_POS)));
    }

    public static OrbitalPayloadType readPayloadType(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(PAYLOAD)) {
            // A missing payload reads as KINETIC_ROD.
            return OrbitalPayloadType.KINETIC_ROD;
        }
        return OrbitalPayloadType.byId(root.getInt(PAYLOAD));
    }

    public static int readStrikeHeight(ItemStack stack, int fallback) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(STRIKE_HEIGHT)) {
            return fallback;
        }
        return root.getInt(STRIKE_HEIGHT);
    }

    public static int readDelayTicks(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(DELAY_TICKS)) {
            return 0;
        }
        return root.getInt(DELAY_TICKS);
    }

    public static boolean readSafetyConfirmed(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        // getBoolean gives false for a missing key, so an unset flag reads as unconfirmed.
        return root != null && root.getBoolean(SAFETY_CONFIRMED);
    }

    public static boolean hasTarget(ItemStack stack) {
        return readTargetPos(stack).isPresent();
    }

    public static boolean hasCannon(ItemStack stack) {
        return readCannonId(stack).isPresent();
    }

    public static boolean hasPayload(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        return root != null && root.contains(PAYLOAD);
    }

    public static boolean hasCompletePlan(ItemStack stack) {
        // Unlike readPlan, this also requires a stored payload.
        return hasCannon(stack) && hasPayload(stack) && hasTarget(stack);
    }

    /**
     * Requires only cannon id, cannon position and target. A stack without a payload still yields
     * a plan, built with KINETIC_ROD, zero delay and the type's default height.
     */
    public static Optional<OrbitalStrikePlan> readPlan(ItemStack stack, UUID requestedBy, boolean backendOverride) {
        Optional<UUID> cannonId = readCannonId(stack);
        Optional<BlockPos> cannonPos = readCannonPos(stack);
        Optional<BlockPos> targetPos = readTargetPos(stack);
        if (cannonId.isEmpty() || cannonPos.isEmpty() || targetPos.isEmpty()) {
            return Optional.empty();
        }

        OrbitalPayloadType payloadType = readPayloadType(stack);
        // A missing strike height falls back to the payload type's own default height.
        int strikeHeight = readStrikeHeight(stack, payloadType.defaultHeight());
        int delayTicks = readDelayTicks(stack);
        boolean safetyConfirmed = readSafetyConfirmed(stack);

        return Optional.of(new OrbitalStrikePlan(
                cannonId.get(),
                cannonPos.get(),
                targetPos.get(),
                payloadType,
                strikeHeight,
                delayTicks,
                safetyConfirmed,
                backendOverride,
                requestedBy
        ));
    }

    /**
     * Unlike readDelayTicks, this tells an unset delay apart from an explicit zero.
     */
    public static OptionalInt readConfiguredDelay(ItemStack stack) {
        CompoundTag root = getRoot(stack);
        if (root == null || !root.contains(DELAY_TICKS)) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(root.getInt(DELAY_TICKS));
    }

    /**
     * Reads from a copy, so edits to the returned tag are not stored. A ROOT that is not a
     * compound counts as absent.
     */
    private static CompoundTag getRoot(ItemStack stack) {
        CustomData customData = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        CompoundTag tag = customData.copyTag();
        if (!tag.contains(ROOT, CompoundTag.TAG_COMPOUND)) {
            return null;
        }
        return tag.getCompound(ROOT);
    }

    private static void updateRoot(ItemStack stack, Consumer<CompoundTag> updater) {
        // Copies the full custom data, edits it and sets it back as a new component, which keeps
        // any other keys already stored there.
        CompoundTag full = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY).copyTag();
        // A missing or non-compound ROOT starts as an empty compound, and the put below then
        // replaces whatever was there.
        CompoundTag root = full.contains(ROOT, CompoundTag.TAG_COMPOUND) ? full.getCompound(ROOT) : new CompoundTag();
        updater.accept(root);
        full.put(ROOT, root);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(full));
    }
}
