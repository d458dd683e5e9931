/*
 * Declares the mod's fifteen placeable machine blocks as deferred entries of one block register.
 * Each block object is built from its supplier only when the game fills its block registry, not
 * when this class loads. Each supplier passes a Properties chain to the block class: map colour,
 * destroy time and explosion resistance, break sound, and a flag that the block drops nothing
 * unless mined with a suitable tool. The BLOCKS register must be attached to the mod event bus
 * before registration runs, and a holder's get() only works after that.
 */
package com.evsania.evsania.registry;

import com.evsania.evsania.block.AntiMissileLauncherBlock;
import com.evsania.evsania.block.CiwsTurretBlock;
import com.evsania.evsania.block.DecontaminationUnitBlock;
import com.evsania.evsania.block.DefenseRadarNodeBlock;
import com.evsania.evsania.block.EncryptionTerminalBlock;
import com.evsania.evsania.block.EwControlTerminalBlock;
import com.evsania.evsania.block.InterceptorUplinkBlock;
import com.evsania.evsania.block.OrbitalCannonUplinkBlock;
import com.evsania.evsania.block.OrbitalDefenseControllerBlock;
import com.evsania.evsania.block.OrbitalPayloadTerminalBlock;
import com.evsania.evsania.block.RadiationSensorBlock;
import com.evsania.evsania.block.RadioRelayTowerBlock;
import com.evsania.evsania.block.RadioTransmitterBlock;
import com.evsania.evsania.block.SignalJammerBlock;
import com.evsania.evsania.block.SurveillanceMonitorBlock;

import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * All fields are static and are read by ModItems when its block-item suppliers run, which is why
 * those suppliers call get() lazily rather than at class load.
 */
public final class ModBlocks {
    /**
     * Every path below is registered under the "evsania" namespace. Paths must be
     * lowercase and unique, and ModItems reuses each one so a block and its item share one id.
     */
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("evsania");

    /**
     * In strength(6.0F, 1200.0F) the first value is destroy time and the second explosion
     * resistance. This block and the defense controller are the only two here using the netherite
     * break sound.
     */
    public static final DeferredBlock<OrbitalCannonUplinkBlock> ORBITAL_CANNON_UPLINK = BLOCKS.register("orbital_cannon_uplink", () -> new OrbitalCannonUplinkBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(6.0F, 1200.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()));

    /**
     * Destroy time 4.0 with resistance 600.0, half the cannon uplink's 1200.0, so it gives way to
     * weaker blasts.
     */
    public static final DeferredBlock<OrbitalPayloadTerminalBlock> ORBITAL_PAYLOAD_TERMINAL = BLOCKS.register("orbital_payload_terminal", () -> new OrbitalPayloadTerminalBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLUE)
                    .strength(4.0F, 600.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * At destroy time 7.0 this is the slowest block in this class to break, and its 1200.0
     * resistance ties the cannon uplink for the highest.
     */
    public static final DeferredBlock<OrbitalDefenseControllerBlock> ORBITAL_DEFENSE_CONTROLLER = BLOCKS.register("orbital_defense_controller", () -> new OrbitalDefenseControllerBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(7.0F, 1200.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .requiresCorrectToolForDrops()));

    /**
     * 4.0 and 700.0 are the same values the signal jammer and radio transmitter use; only map
     * colour and block class set these three apart.
     */
    public static final DeferredBlock<DefenseRadarNodeBlock> DEFENSE_RADAR_NODE = BLOCKS.register("defense_radar_node", () -> new DefenseRadarNodeBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_BLUE)
                    .strength(4.0F, 700.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * Destroy time 4.5 sits between the radar node at 4.0 and the relay tower at 5.0, and the
     * decontamination unit shares both of its values.
     */
    public static final DeferredBlock<InterceptorUplinkBlock> INTERCEPTOR_UPLINK = BLOCKS.register("interceptor_uplink", () -> new InterceptorUplinkBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.TERRACOTTA_ORANGE)
                    .strength(4.5F, 700.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * 3.5 and 500.0; only the radiation sensor breaks faster, at 3.0 with the same 500.0
     * resistance.
     */
    public static final DeferredBlock<SurveillanceMonitorBlock> SURVEILLANCE_MONITOR = BLOCKS.register("surveillance_monitor", () -> new SurveillanceMonitorBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(3.5F, 500.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * Shares 4.0 and 700.0 with the radar node, but each supplier builds its own Properties, so
     * changing one entry leaves the others as they are.
     */
    public static final DeferredBlock<SignalJammerBlock> SIGNAL_JAMMER = BLOCKS.register("signal_jammer", () -> new SignalJammerBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_PURPLE)
                    .strength(4.0F, 700.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * Destroy time 3.8 matches the encryption terminal, but resistance is 650.0 against that
     * terminal's 600.0.
     */
    public static final DeferredBlock<EwControlTerminalBlock> EW_CONTROL_TERMINAL = BLOCKS.register("ew_control_terminal", () -> new EwControlTerminalBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_LIGHT_GRAY)
                    .strength(3.8F, 650.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * Lowest destroy time here at 3.0, so with the same tool it breaks in half the time of the 6.0
     * cannon uplink.
     */
    public static final DeferredBlock<RadiationSensorBlock> RADIATION_SENSOR = BLOCKS.register("radiation_sensor", () -> new RadiationSensorBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GREEN)
                    .strength(3.0F, 500.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * As on every block in this class, requiresCorrectToolForDrops means that breaking it by hand
     * or with the wrong tool yields no drop; block tags decide which tool counts.
     */
    public static final DeferredBlock<DecontaminationUnitBlock> DECONTAMINATION_UNIT = BLOCKS.register("decontamination_unit", () -> new DecontaminationUnitBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_CYAN)
                    .strength(4.5F, 700.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * MapColor only sets the colour this block shows on maps: orange here, while the relay tower
     * below uses the metal tone.
     */
    public static final DeferredBlock<RadioTransmitterBlock> RADIO_TRANSMITTER = BLOCKS.register("radio_transmitter", () -> new RadioTransmitterBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_ORANGE)
                    .strength(4.0F, 700.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * 5.0 and 800.0 make it firmer than the transmitter's 4.0 and 700.0.
     */
    public static final DeferredBlock<RadioRelayTowerBlock> RADIO_RELAY_TOWER = BLOCKS.register("radio_relay_tower", () -> new RadioRelayTowerBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(5.0F, 800.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * Red map colour, destroy time 3.8 and resistance 600.0, the lowest resistance of the
     * terminals except the surveillance monitor's 500.0.
     */
    public static final DeferredBlock<EncryptionTerminalBlock> ENCRYPTION_TERMINAL = BLOCKS.register("encryption_terminal", () -> new EncryptionTerminalBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_RED)
                    .strength(3.8F, 600.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * The turret and the anti-missile launcher share 5.0 and 900.0, the second highest resistance
     * after the 1200.0 pair.
     */
    public static final DeferredBlock<CiwsTurretBlock> CIWS_TURRET = BLOCKS.register("ciws_turret", () -> new CiwsTurretBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_BLACK)
                    .strength(5.0F, 900.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * Same strength and sound as the turret; it differs only in its grey map colour and block
     * class.
     */
    public static final DeferredBlock<AntiMissileLauncherBlock> ANTI_MISSILE_LAUNCHER = BLOCKS.register("anti_missile_launcher", () -> new AntiMissileLauncherBlock(
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .strength(5.0F, 900.0F)
                    .sound(SoundType.METAL)
                    .requiresCorrectToolForDrops()));

    /**
     * Private and empty, so the class serves only as a holder of static registry fields.
     */
    private ModBlocks() {
    }
}
