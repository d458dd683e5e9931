/*
 * Registers one menu type, for the orbital payload terminal. Reusing the block's and item's path
 * does not clash, since each registry keeps its own ids.
 */
package com.evsania.evsania.registry;

import com.evsania.evsania.menu.OrbitalPayloadTerminalMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, "evsania");

    /**
     * IMenuTypeExtension.create takes a factory that also receives the buffer of extra data the
     * server writes when it opens the menu. So the menu needs a constructor taking window id,
     * player inventory and that buffer.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<OrbitalPayloadTerminalMenu>> ORBITAL_PAYLOAD_TERMINAL = MENUS.register("orbital_payload_terminal",
            () -> IMenuTypeExtension.create(OrbitalPayloadTerminalMenu::new));

    private ModMenus() {
    }
}
