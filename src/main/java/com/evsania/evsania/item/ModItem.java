/*
 * An item type that adds nothing to the base Item class.
 */
package com.evsania.evsania.item;

import net.minecraft.world.item.Item;

public class ModItem extends Item {
    public ModItem(Properties properties) {
        super(properties);
    }
}
