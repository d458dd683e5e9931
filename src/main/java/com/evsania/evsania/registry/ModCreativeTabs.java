/*
 * Registers one creative-mode tab under the evsania namespace that lists each item from ModItems
 * once, in the order they are declared there. The builder stores its icon and contents as
 * suppliers that run later, once items exist, which is why every entry calls get() inside the
 * lambdas.
 */
package com.evsania.evsania.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    /**
     * Like the other registers, this must be attached to the mod event bus, or the tab is never
     * created.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS = DeferredRegister.create(
            Registries.CREATIVE_MODE_TAB,
            "evsania");

    /**
     * Registered as evsania:main. The title is a translation key whose shown text comes from the
     * language files, and the icon supplier looks up the circuit item only when the tab needs it.
     */
    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN = CREATIVE_MODE_TABS.register("main", () -> CreativeModeTab.builder()
            .title(Component.translatable("itemGroup.evsania"))
            .icon(() -> new ItemStack(ModItems.BACKEND_CIRCUIT.get()))
            .displayItems((parameters, output) -> {
                // Entries appear in the tab in call order, one stack per call. Vanilla throws if
                // the same stack is added twice to one tab, and a newly registered item shows up
                // here only if a line is added for it.
                output.accept(ModItems.CIRCUIT_PLATE.get());
                output.accept(ModItems.BACKEND_CIRCUIT.get());
                output.accept(ModItems.CIRCUIT_CARTRIDGE.get());
                output.accept(ModItems.AMMO_PRESS.get());
                output.accept(ModItems.CIRCUIT_BUILDER.get());
                output.accept(ModItems.PULSE_RIFLE.get());
                // From here, block entries are passed as their BlockItem holders from ModItems,
                // which share each block's id.
                output.accept(ModItems.ORBITAL_CANNON_UPLINK.get());
                output.accept(ModItems.ORBITAL_PAYLOAD_TERMINAL.get());
                output.accept(ModItems.ORBITAL_LINK_TOOL.get());
                output.accept(ModItems.ORBITAL_DEFENSE_CONTROLLER.get());
                output.accept(ModItems.DEFENSE_RADAR_NODE.get());
                output.accept(ModItems.INTERCEPTOR_UPLINK.get());
                output.accept(ModItems.SURVEILLANCE_MONITOR.get());
                output.accept(ModItems.ISR_BINDING_TOOL.get());
                output.accept(ModItems.ISR_DRONE_DEPLOYER.get());
                output.accept(ModItems.SIGNAL_JAMMER.get());
                output.accept(ModItems.EW_CONTROL_TERMINAL.get());
                output.accept(ModItems.RADIATION_SENSOR.get());
                output.accept(ModItems.DECONTAMINATION_UNIT.get());
                output.accept(ModItems.RADIO_TRANSMITTER.get());
                output.accept(ModItems.RADIO_RELAY_TOWER.get());
                output.accept(ModItems.ENCRYPTION_TERMINAL.get());
                output.accept(ModItems.RADIO_HANDSET.get());
                output.accept(ModItems.ENCRYPTION_KEY.get());
                output.accept(ModItems.KEY_PROGRAMMER.get());
                output.accept(ModItems.AAM_LAUNCHER.get());
                output.accept(ModItems.COUNTERMEASURE_POD.get());
                output.accept(ModItems.UNIFIED_TERMINAL.get());
                output.accept(ModItems.CIWS_TURRET.get());
                // This is the last entry, matching the last item declared in ModItems; new items
                // go after it to keep both lists in the same order.
                output.accept(ModItems.ANTI_MISSILE_LAUNCHER.get());
            })
            .build());

    private ModCreativeTabs() {
    }
}
