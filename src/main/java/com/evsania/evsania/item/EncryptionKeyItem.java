/*
 * Shows an encryption key stack's channel, key and jam-resistance flag in its tooltip, reading
 * each value from the stack.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.radio.EncryptionKeyData;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

public class EncryptionKeyItem extends Item {
    public EncryptionKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // A null channel or key means nothing was stored on the stack, so it shows "unprogrammed"
        // or "unset"; the jam flag prints as true or false.
        Integer channel = EncryptionKeyData.channel(stack);
        String key = EncryptionKeyData.key(stack);
        boolean jamResistant = EncryptionKeyData.jamResistant(stack);
        tooltip.add(Component.literal("Channel: " + (channel == null ? "unprogrammed" : channel))
                .withStyle(ChatFormatting.GOLD));
        tooltip.add(Component.literal("Key: " + (key == null ? "unset" : key))
                .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.literal("Jam Resistant: " + jamResistant)
                .withStyle(ChatFormatting.AQUA));
    }
}
