/*
 * Declares all thirty items: five plain ModItem entries, ten items with their own classes, and
 * fifteen BlockItems that place the blocks from ModBlocks. Each BlockItem reuses its block's path,
 * so block and item share one id. Each BlockItem fetches its block with get() inside the supplier;
 * the block registry is filled before the item registry, so the block exists by then, while
 * calling get() at class load would fail. ModCreativeTabs lists these items in this same order.
 */
package com.evsania.evsania.registry;

import com.evsania.evsania.item.AamLauncherItem;
import com.evsania.evsania.item.CountermeasurePodItem;
import com.evsania.evsania.item.EncryptionKeyItem;
import com.evsania.evsania.item.IsrBindingToolItem;
import com.evsania.evsania.item.IsrDroneDeployerItem;
import com.evsania.evsania.item.KeyProgrammerItem;
import com.evsania.evsania.item.ModItem;
import com.evsania.evsania.item.OrbitalLinkToolItem;
import com.evsania.evsania.item.PulseRifleItem;
import com.evsania.evsania.item.RadioHandsetItem;
import com.evsania.evsania.item.UnifiedTerminalItem;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    /**
     * Another register that must be attached to the mod event bus; the holders below resolve only
     * after that.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("evsania");

    /**
     * Plain Properties leave the vanilla default stack size of 64, as for the next two entries.
     */
    public static final DeferredItem<ModItem> CIRCUIT_PLATE = ITEMS.register("circuit_plate", () -> new ModItem(new Item.Properties()));
    public static final DeferredItem<ModItem> BACKEND_CIRCUIT = ITEMS.register("backend_circuit", () -> new ModItem(new Item.Properties()));
    public static final DeferredItem<ModItem> CIRCUIT_CARTRIDGE = ITEMS.register("circuit_cartridge", () -> new ModItem(new Item.Properties()));
    /**
     * stacksTo(1) keeps each ammo press, and the circuit builder below it, alone in its own slot.
     */
    public static final DeferredItem<ModItem> AMMO_PRESS = ITEMS.register("ammo_press", () -> new ModItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<ModItem> CIRCUIT_BUILDER = ITEMS.register("circuit_builder", () -> new ModItem(new Item.Properties().stacksTo(1)));
    /**
     * durability(480) lets the rifle take 480 points of damage before it breaks, and stacksTo(1)
     * keeps rifles from stacking.
     */
    public static final DeferredItem<PulseRifleItem> PULSE_RIFLE = ITEMS.register("pulse_rifle", () -> new PulseRifleItem(new Item.Properties().stacksTo(1).durability(480)));
    /**
     * stacksTo(64) equals the default, so these two block items stack like the other BlockItems,
     * which pass plain Properties.
     */
    public static final DeferredItem<BlockItem> ORBITAL_CANNON_UPLINK = ITEMS.register("orbital_cannon_uplink", () -> new BlockItem(ModBlocks.ORBITAL_CANNON_UPLINK.get(), new Item.Properties().stacksTo(64)));
    public static final DeferredItem<BlockItem> ORBITAL_PAYLOAD_TERMINAL = ITEMS.register("orbital_payload_terminal", () -> new BlockItem(ModBlocks.ORBITAL_PAYLOAD_TERMINAL.get(), new Item.Properties().stacksTo(64)));
    /**
     * Every item here built from its own class stacks to one: the rifle, this tool and all eight
     * listed further down.
     */
    public static final DeferredItem<OrbitalLinkToolItem> ORBITAL_LINK_TOOL = ITEMS.register("orbital_link_tool", () -> new OrbitalLinkToolItem(new Item.Properties().stacksTo(1)));
    /**
     * The block items split over two lines follow the same pattern: the block is fetched lazily,
     * and the path matches the ModBlocks entry.
     */
    public static final DeferredItem<BlockItem> ORBITAL_DEFENSE_CONTROLLER = ITEMS.register("orbital_defense_controller",
            () -> new BlockItem(ModBlocks.ORBITAL_DEFENSE_CONTROLLER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DEFENSE_RADAR_NODE = ITEMS.register("defense_radar_node",
            () -> new BlockItem(ModBlocks.DEFENSE_RADAR_NODE.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> INTERCEPTOR_UPLINK = ITEMS.register("interceptor_uplink",
            () -> new BlockItem(ModBlocks.INTERCEPTOR_UPLINK.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> SURVEILLANCE_MONITOR = ITEMS.register("surveillance_monitor",
            () -> new BlockItem(ModBlocks.SURVEILLANCE_MONITOR.get(), new Item.Properties()));
    /**
     * Like the deployer after it, this tool is limited to one per stack.
     */
    public static final DeferredItem<IsrBindingToolItem> ISR_BINDING_TOOL = ITEMS.register("isr_binding_tool",
            () -> new IsrBindingToolItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<IsrDroneDeployerItem> ISR_DRONE_DEPLOYER = ITEMS.register("isr_drone_deployer",
            () -> new IsrDroneDeployerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<BlockItem> SIGNAL_JAMMER = ITEMS.register("signal_jammer",
            () -> new BlockItem(ModBlocks.SIGNAL_JAMMER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> EW_CONTROL_TERMINAL = ITEMS.register("ew_control_terminal",
            () -> new BlockItem(ModBlocks.EW_CONTROL_TERMINAL.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> RADIATION_SENSOR = ITEMS.register("radiation_sensor",
            () -> new BlockItem(ModBlocks.RADIATION_SENSOR.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> DECONTAMINATION_UNIT = ITEMS.register("decontamination_unit",
            () -> new BlockItem(ModBlocks.DECONTAMINATION_UNIT.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> RADIO_TRANSMITTER = ITEMS.register("radio_transmitter",
            () -> new BlockItem(ModBlocks.RADIO_TRANSMITTER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> RADIO_RELAY_TOWER = ITEMS.register("radio_relay_tower",
            () -> new BlockItem(ModBlocks.RADIO_RELAY_TOWER.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ENCRYPTION_TERMINAL = ITEMS.register("encryption_terminal",
            () -> new BlockItem(ModBlocks.ENCRYPTION_TERMINAL.get(), new Item.Properties()));
    /**
     * The handset, key, programmer, launcher, pod and terminal below each pass stacksTo(1) and
     * nothing else, so any further behaviour comes from their classes.
     */
    public static final DeferredItem<RadioHandsetItem> RADIO_HANDSET = ITEMS.register("radio_handset",
            () -> new RadioHandsetItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<EncryptionKeyItem> ENCRYPTION_KEY = ITEMS.register("encryption_key",
            () -> new EncryptionKeyItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<KeyProgrammerItem> KEY_PROGRAMMER = ITEMS.register("key_programmer",
            () -> new KeyProgrammerItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<AamLauncherItem> AAM_LAUNCHER = ITEMS.register("aam_launcher",
            () -> new AamLauncherItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<CountermeasurePodItem> COUNTERMEASURE_POD = ITEMS.register("countermeasure_pod",
            () -> new CountermeasurePodItem(new Item.Properties().stacksTo(1)));
    public static final DeferredItem<UnifiedTerminalItem> UNIFIED_TERMINAL = ITEMS.register("unified_terminal",
            () -> new UnifiedTerminalItem(new Item.Properties().stacksTo(1)));
    /**
     * These last two block items are also the last two creative-tab entries; an item added after
     * them also needs a line there.
     */
    public static final DeferredItem<BlockItem> CIWS_TURRET = ITEMS.register("ciws_turret",
            () -> new BlockItem(ModBlocks.CIWS_TURRET.get(), new Item.Properties()));
    public static final DeferredItem<BlockItem> ANTI_MISSILE_LAUNCHER = ITEMS.register("anti_missile_launcher",
            () -> new BlockItem(ModBlocks.ANTI_MISSILE_LAUNCHER.get(), new Item.Properties()));

    private ModItems() {
    }
}
