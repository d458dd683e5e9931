// Stand-in for the host (Minecraft): a player's 36 main slots and the offhand slot (index 36).
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    public static final int SLOT_OFFHAND = 36;

    public final List<ItemStack> items = Arrays.asList(new ItemStack[INVENTORY_SIZE]);
    public final List<ItemStack> offhand = Arrays.asList(new ItemStack[1]);
    public final Player player;
    public int selected;

    public Inventory(Player player) {
        this.player = player;
        items.replaceAll(ignored -> ItemStack.EMPTY);
        offhand.set(0, ItemStack.EMPTY);
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    @Override
    public int getContainerSize() {
        // Counts 37 slots, unlike the game, whose inventory also holds four armor slots.
        return INVENTORY_SIZE + 1;
    }

    @Override
    public ItemStack getItem(int slot) {
        return slot == SLOT_OFFHAND ? offhand.get(0) : items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot == SLOT_OFFHAND) {
            offhand.set(0, stack);
        } else {
            items.set(slot, stack);
        }
    }

    /**
     * Moves the stack into matching stacks, then into empty main slots; what fits is taken out of
     * the given stack. Returns true when all of it fitted.
     */
    public boolean add(ItemStack stack) {
        // Fills matching stacks from slot 0 upward, unlike the game, which tries the selected slot
        // and the offhand first.
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            ItemStack existing = items.get(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(existing, stack)) {
                int moved = Math.min(stack.getCount(), existing.getMaxStackSize() - existing.getCount());
                if (moved > 0) {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        }
        for (int slot = 0; slot < INVENTORY_SIZE && !stack.isEmpty(); slot++) {
            if (items.get(slot).isEmpty()) {
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize());
                ItemStack placed = stack.copy();
                placed.setCount(moved);
                items.set(slot, placed);
                stack.shrink(moved);
            }
        }
        return stack.isEmpty();
    }

    @Override
    public void setChanged() {
    }
}
