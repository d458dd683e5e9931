/*
 * Fires the pulse rifle on use, on the server only. It chooses between a backend infinite-ammo
 * path and a normal path. The normal path spends one circuit cartridge from the player and, unless
 * durability is skipped, one point of the rifle's durability. It then applies a cooldown.
 */
package com.evsania.evsania.item;

import com.evsania.evsania.backend.BackendItemProvider;
import com.evsania.evsania.backend.WeaponBackendHooks;
import com.evsania.evsania.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class PulseRifleItem extends ModItem {
    public PulseRifleItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Client-side use reports success without consuming ammo or applying a cooldown.
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResultHolder.success(stack);
        }
        // Infinite-ammo path: no cartridge is taken and no durability is lost. The cooldown is 2
        // ticks instead of the normal 8.
        if (WeaponBackendHooks.hasInfiniteAmmo(serverPlayer)) {
            WeaponBackendHooks.applyInstantReload(serverPlayer, stack);
            serverPlayer.sendSystemMessage(Component.literal("Pulse Rifle fired (backend ammo: full, reload: instant)."));
            player.getCooldowns().addCooldown(this, 2);
            return InteractionResultHolder.success(stack);
        }

        // Ammo is spent before durability. If no cartridge is available, the stack stays undamaged
        // and no cooldown is set.
        boolean consumed = BackendItemProvider.consumeIngredient(serverPlayer, ModItems.CIRCUIT_CARTRIDGE.get(), 1);
        if (!consumed) {
            serverPlayer.sendSystemMessage(Component.literal("No cartridge ammo available."));
            return InteractionResultHolder.fail(stack);
        }

        if (!WeaponBackendHooks.shouldSkipDurability(serverPlayer) && stack.isDamageableItem()) {
            // The slot matches the hand used, so hurtAndBreak charges and breaks the stack in the
            // right equipment slot.
            EquipmentSlot slot = usedHand == InteractionHand.MAIN_HAND
                    ? EquipmentSlot.MAINHAND
                    : EquipmentSlot.OFFHAND;
            stack.hurtAndBreak(1, player, slot);
        }
        // Normal fire allows at most one shot per 8 ticks.
        player.getCooldowns().addCooldown(this, 8);
        serverPlayer.sendSystemMessage(Component.literal("Pulse Rifle fired."));

        return InteractionResultHolder.success(stack);
    }
}
