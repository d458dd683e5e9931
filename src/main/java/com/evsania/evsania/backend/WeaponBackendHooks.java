/*
 * Weapon-side queries that all defer to BackendAccess.hasInfinite, so infinite ammo, skipped
 * durability and instant reload turn on and off together.
 */
package com.evsania.evsania.backend;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class WeaponBackendHooks {
    private WeaponBackendHooks() {
    }

    public static boolean hasInfiniteAmmo(ServerPlayer player) {
        return BackendAccess.hasInfinite(player);
    }

    public static boolean shouldSkipDurability(ServerPlayer player) {
        return BackendAccess.hasInfinite(player);
    }

    public static void applyInstantReload(ServerPlayer player, ItemStack weapon) {
        if (!BackendAccess.hasInfinite(player)) {
            return;
        }
        // Only sets the stack's pop time to 5; nothing else on the weapon changes here.
        weapon.setPopTime(5);
    }
}
