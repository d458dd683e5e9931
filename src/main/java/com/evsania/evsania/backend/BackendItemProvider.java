/*
 * Lets players with the infinite flag use qualifying items without running out. Before a hand use
 * or a craft, a caller captures a snapshot; afterwards, the matching apply method tops counts back
 * up, but only within 4 game ticks of the capture. Pending restores sit in two concurrent maps
 * keyed by player UUID, at most one entry per player in each, and each apply removes its entry
 * whether or not it restores anything. hasIngredient and consumeIngredient give machines the same
 * bypass for ingredient checks across the whole inventory.
 */
package com.evsania.evsania.backend;

import com.evsania.evsania.config.BackendServerConfig;
import com.evsania.evsania.item.ModItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class BackendItemProvider {
    /**
     * At most one hand snapshot per player; a new capture replaces any older pending one.
     */
    private static final Map<UUID, HandRestore> PENDING_HAND_RESTORES = new ConcurrentHashMap<>();
    /**
     * One craft restore per player, merged into by prepareCraftRestore while the same grid is
     * reused within 4 ticks.
     */
    private static final Map<UUID, CraftRestore> PENDING_CRAFT_RESTORES = new ConcurrentHashMap<>();

    private BackendItemProvider() {
    }

    /**
     * TNT and redstone follow their own config switches, any ModItem qualifies, and any other item
     * qualifies only if its registry namespace is evsania. Empty stacks never qualify.
     */
    public static boolean isInfiniteItem(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }

        Item item = stack.getItem();
        if (item == Items.TNT) {
            return BackendServerConfig.infiniteTntEnabled();
        }
        if (item == Items.REDSTONE) {
            return BackendServerConfig.infiniteRedstoneEnabled();
        }

        if (item instanceof ModItem) {
            return true;
        }

        return BuiltInRegistries.ITEM.getKey(item).getNamespace().equals("evsania");
    }

    /**
     * Needs both the player flag, which already includes the backend switch, and an eligible item.
     */
    public static boolean shouldProvideInfinite(ServerPlayer player, ItemStack stack) {
        return BackendAccess.hasInfinite(player) && isInfiniteItem(stack);
    }

    /**
     * Call before the hand item is used; the copy keeps later changes to the live stack out of the
     * snapshot.
     */
    public static void captureHandSnapshot(ServerPlayer player, InteractionHand hand, ItemStack currentHandStack) {
        if (!shouldProvideInfinite(player, currentHandStack)) {
            return;
        }
        PENDING_HAND_RESTORES.put(player.getUUID(), new HandRestore(hand, currentHandStack.copy(), player.serverLevel().getGameTime()));
    }

    /**
     * Call after the use. Refills an emptied hand, or raises a same-item stack whose count
     * dropped; a different or larger stack is left alone. Example: captured 16 at tick 100, hand
     * holds 15 at tick 103, so it becomes 16; at tick 105 the gap is 5, over 4, so nothing
     * happens.
     */
    public static void applyPendingHandRestore(ServerPlayer player) {
        HandRestore restore = PENDING_HAND_RESTORES.remove(player.getUUID());
        if (restore == null) {
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        if (gameTime - restore.gameTime() > 4L) {
            return;
        }

        ItemStack snapshot = restore.snapshot();
        // Rechecked because the flag or config may have changed since the capture.
        if (!shouldProvideInfinite(player, snapshot)) {
            return;
        }

        InteractionHand hand = restore.hand();
        ItemStack current = player.getItemInHand(hand);
        boolean changed = false;
        if (current.isEmpty()) {
            player.setItemInHand(hand, snapshot.copy());
            changed = true;
        } else if (ItemStack.isSameItemSameComponents(current, snapshot) && current.getCount() < snapshot.getCount()) {
            current.setCount(snapshot.getCount());
            player.setItemInHand(hand, current);
            changed = true;
        }

        if (changed) {
            // Syncs the updated slot to the client through the player's open menu.
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * Call before a craft takes its ingredients. Snapshots each qualifying grid slot before
     * growing it by one while it is below its max stack size. Because of that one extra item, a
     * recipe that takes one per slot leaves the count where it was; a full stack is snapshotted
     * but not grown.
     */
    public static void prepareCraftRestore(ServerPlayer player, Container craftMatrix) {
        if (!BackendAccess.hasInfinite(player)) {
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        List<CraftSlotSnapshot> snapshots = new ArrayList<>();
        for (int slot = 0; slot < craftMatrix.getContainerSize(); slot++) {
            ItemStack ingredient = craftMatrix.getItem(slot);
            if (shouldProvideInfinite(player, ingredient)) {
                snapshots.add(new CraftSlotSnapshot(slot, ingredient.copy()));
                if (ingredient.getCount() < ingredient.getMaxStackSize()) {
                    ingredient.grow(1);
                    craftMatrix.setItem(slot, ingredient);
                }
            }
        }

        if (!snapshots.isEmpty()) {
            // compute updates this player's entry atomically. It starts fresh if nothing is
            // pending, the grid is another container, or the entry is over 4 ticks old; otherwise
            // it merges and restamps the time.
            PENDING_CRAFT_RESTORES.compute(player.getUUID(), (ignored, existing) -> {
                if (existing == null || existing.craftMatrix() != craftMatrix || gameTime - existing.gameTime() > 4L) {
                    return new CraftRestore(craftMatrix, snapshots, gameTime);
                }

                List<CraftSlotSnapshot> merged = mergeCraftSnapshots(existing.snapshots(), snapshots);
                return new CraftRestore(craftMatrix, merged, gameTime);
            });
        }
    }

    /**
     * Call after the craft. For each snapshot slot still inside the grid, refills an empty slot or
     * raises a same-item stack to the snapshot count. Example: snapshot 5, grown to 6, craft takes
     * 2 and leaves 4, so the slot is raised to 5.
     */
    public static void applyPendingCraftRestore(ServerPlayer player) {
        CraftRestore restore = PENDING_CRAFT_RESTORES.remove(player.getUUID());
        if (restore == null) {
            return;
        }

        long gameTime = player.serverLevel().getGameTime();
        if (gameTime - restore.gameTime() > 4L) {
            return;
        }

        Container craftMatrix = restore.craftMatrix();
        boolean changed = false;
        for (CraftSlotSnapshot slotSnapshot : restore.snapshots()) {
            int slot = slotSnapshot.slot();
            if (slot < 0 || slot >= craftMatrix.getContainerSize()) {
                continue;
            }

            ItemStack desired = slotSnapshot.snapshot();
            ItemStack current = craftMatrix.getItem(slot);
            if (current.isEmpty()) {
                craftMatrix.setItem(slot, desired.copy());
                changed = true;
            } else if (ItemStack.isSameItemSameComponents(current, desired) && current.getCount() < desired.getCount()) {
                current.setCount(desired.getCount());
                craftMatrix.setItem(slot, current);
                changed = true;
            }
        }

        if (changed) {
            // Marks the grid dirty and syncs the menu so the client sees restored counts.
            craftMatrix.setChanged();
            player.containerMenu.broadcastChanges();
        }
    }

    /**
     * An amount of zero or less passes, as does any infinite-eligible ingredient; otherwise it
     * sums matching stacks over every inventory slot.
     */
    public static boolean hasIngredient(ServerPlayer player, Item ingredient, int amount) {
        if (amount <= 0) {
            return true;
        }
        if (shouldProvideInfinite(player, new ItemStack(ingredient))) {
            return true;
        }
        return countMatchingItems(player.getInventory(), stack -> stack.is(ingredient)) >= amount;
    }

    /**
     * Same bypasses as hasIngredient; otherwise removes nothing unless the full amount is present.
     */
    public static boolean consumeIngredient(ServerPlayer player, Item ingredient, int amount) {
        if (amount <= 0) {
            return true;
        }
        if (shouldProvideInfinite(player, new ItemStack(ingredient))) {
            return true;
        }
        return removeMatchingItems(player.getInventory(), stack -> stack.is(ingredient), amount);
    }

    /**
     * Drops both pending restores; the infinite flag held by BackendAccess is untouched.
     */
    public static void clearPlayer(ServerPlayer player) {
        UUID id = player.getUUID();
        PENDING_HAND_RESTORES.remove(id);
        PENDING_CRAFT_RESTORES.remove(id);
    }

    private static int countMatchingItems(Inventory inventory, Predicate<ItemStack> matcher) {
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (!stack.isEmpty() && matcher.test(stack)) {
                count += stack.getCount();
            }
        }
        return count;
    }

    /**
     * The total is checked first so a shortfall changes nothing; then slots are drained in index
     * order. Example: amount 3 over stacks of 2 then 5 empties the first and leaves 4.
     */
    private static boolean removeMatchingItems(Inventory inventory, Predicate<ItemStack> matcher, int amount) {
        if (countMatchingItems(inventory, matcher) < amount) {
            return false;
        }

        int remaining = amount;
        for (int slot = 0; slot < inventory.getContainerSize() && remaining > 0; slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.isEmpty() || !matcher.test(stack)) {
                continue;
            }

            int remove = Math.min(remaining, stack.getCount());
            stack.shrink(remove);
            if (stack.isEmpty()) {
                inventory.setItem(slot, ItemStack.EMPTY);
            }
            remaining -= remove;
        }

        inventory.setChanged();
        return true;
    }

    /**
     * Copies the existing entries. An incoming snapshot for a slot already listed replaces it only
     * if it holds the same item at a higher count, and one for a new slot is appended. Example:
     * existing slot 0 at 5 and incoming slot 0 at 6 give 6.
     */
    private static List<CraftSlotSnapshot> mergeCraftSnapshots(
            List<CraftSlotSnapshot> existingSnapshots,
            List<CraftSlotSnapshot> incomingSnapshots
    ) {
        List<CraftSlotSnapshot> merged = new ArrayList<>(existingSnapshots.size() + incomingSnapshots.size());
        for (CraftSlotSnapshot existing : existingSnapshots) {
            merged.add(new CraftSlotSnapshot(existing.slot(), existing.snapshot().copy()));
        }

        for (CraftSlotSnapshot incoming : incomingSnapshots) {
            boolean foundSlot = false;
            for (int index = 0; index < merged.size(); index++) {
                CraftSlotSnapshot current = merged.get(index);
                if (current.slot() != incoming.slot()) {
                    continue;
                }

                foundSlot = true;
                ItemStack currentStack = current.snapshot();
                ItemStack incomingStack = incoming.snapshot();
                if (ItemStack.isSameItemSameComponents(currentStack, incomingStack)
                        && incomingStack.getCount() > currentStack.getCount()) {
                    merged.set(index, new CraftSlotSnapshot(incoming.slot(), incomingStack.copy()));
                }
                break;
            }

            if (!foundSlot) {
                merged.add(new CraftSlotSnapshot(incoming.slot(), incoming.snapshot().copy()));
            }
        }

        return merged;
    }

    private record HandRestore(InteractionHand hand, ItemStack snapshot, long gameTime) {
    }

    private record CraftSlotSnapshot(int slot, ItemStack snapshot) {
    }

    private record CraftRestore(Container craftMatrix, List<CraftSlotSnapshot> snapshots, long gameTime) {
    }
}
