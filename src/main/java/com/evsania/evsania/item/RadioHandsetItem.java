/*
 * An item type that adds no behaviour of its own to Item.
 */
package com.evsania.evsania.item;

import net.minecraft.world.item.Item;

public class RadioHandsetItem extends Item {

    public RadioHandsetItem(Properties properties) {
        super(properties);
    }
}
