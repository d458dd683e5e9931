/*
 * Declares the mod's block entity types as deferred entries, each tied to exactly one block from
 * ModBlocks and built from its block entity's constructor. Nothing is built when the class loads:
 * each supplier runs only once BLOCK_ENTITY_TYPES has been registered on the mod event bus and the
 * block entity registry event fires, and the ModBlocks lookup inside each supplier resolves at
 * that time too. Other code then reads the types through each holder's get.
 */
package com.evsania.evsania.registry;

import com.evsania.evsania.blockentity.AntiMissileLauncherBlockEntity;
import com.evsania.evsania.blockentity.CiwsTurretBlockEntity;
import com.evsania.evsania.blockentity.DecontaminationUnitBlockEntity;
import com.evsania.evsania.blockentity.EncryptionTerminalBlockEntity;
import com.evsania.evsania.blockentity.EwControlTerminalBlockEntity;
import com.evsania.evsania.blockentity.OrbitalCannonUplinkBlockEntity;
import com.evsania.evsania.blockentity.OrbitalDefenseControllerBlockEntity;
import com.evsania.evsania.blockentity.OrbitalPayloadTerminalBlockEntity;
import com.evsania.evsania.blockentity.RadiationSensorBlockEntity;
import com.evsania.evsania.blockentity.RadioRelayTowerBlockEntity;
import com.evsania.evsania.blockentity.RadioTransmitterBlockEntity;
import com.evsania.evsania.blockentity.SignalJammerBlockEntity;
import com.evsania.evsania.blockentity.SurveillanceMonitorBlockEntity;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Block entity types for the mod, registered under the "evsania" namespace. Each name
 * becomes the saved id, for example "evsania:radio_transmitter". Renaming an entry
 * orphans block entities already saved in worlds.
 */
public final class ModBlockEntities {
    /**
     * Every entry below goes through this register. Calling get on a holder before the register
     * has run fails, so code that runs at class load must keep the holders and not call get on
     * them yet.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "evsania");

    /**
     * The supplier's ModBlocks.ORBITAL_CANNON_UPLINK.get() relies on blocks being registered
     * before block entity types, which is the game's registry order. build(null) passes no
     * data-fixer type, so saved data of these block entities is not run through data fixing.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrbitalCannonUplinkBlockEntity>> ORBITAL_CANNON_UPLINK =
            BLOCK_ENTITY_TYPES.register(
                    "orbital_cannon_uplink",
                    () -> BlockEntityType.Builder.of(OrbitalCannonUplinkBlockEntity::new, ModBlocks.ORBITAL_CANNON_UPLINK.get()).build(null)
            );

    /**
     * The valid-block list holds only ORBITAL_PAYLOAD_TERMINAL. A second block meant to carry this
     * block entity must be added to the Builder.of call, or the type will not accept it.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrbitalPayloadTerminalBlockEntity>> ORBITAL_PAYLOAD_TERMINAL =
            BLOCK_ENTITY_TYPES.register(
                    "orbital_payload_terminal",
                    () -> BlockEntityType.Builder.of(OrbitalPayloadTerminalBlockEntity::new, ModBlocks.ORBITAL_PAYLOAD_TERMINAL.get()).build(null)
            );

    /**
     * Saved worlds store the registry name string, not the field name, so the field can be renamed
     * safely but the string cannot.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<OrbitalDefenseControllerBlockEntity>> ORBITAL_DEFENSE_CONTROLLER =
            BLOCK_ENTITY_TYPES.register(
                    "orbital_defense_controller",
                    () -> BlockEntityType.Builder.of(OrbitalDefenseControllerBlockEntity::new, ModBlocks.ORBITAL_DEFENSE_CONTROLLER.get()).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SurveillanceMonitorBlockEntity>> SURVEILLANCE_MONITOR =
            BLOCK_ENTITY_TYPES.register(
                    "surveillance_monitor",
                    () -> BlockEntityType.Builder.of(SurveillanceMonitorBlockEntity::new, ModBlocks.SURVEILLANCE_MONITOR.get()).build(null)
            );

    /**
     * The constructor reference must match the signature Builder.of expects, taking a position and
     * a block state; changing a block entity's constructor breaks its entry here.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<SignalJammerBlockEntity>> SIGNAL_JAMMER =
            BLOCK_ENTITY_TYPES.register(
                    "signal_jammer",
                    () -> BlockEntityType.Builder.of(SignalJammerBlockEntity::new, ModBlocks.SIGNAL_JAMMER.get()).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EwControlTerminalBlockEntity>> EW_CONTROL_TERMINAL =
            BLOCK_ENTITY_TYPES.register(
                    "ew_control_terminal",
                    () -> BlockEntityType.Builder.of(EwControlTerminalBlockEntity::new, ModBlocks.EW_CONTROL_TERMINAL.get()).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadiationSensorBlockEntity>> RADIATION_SENSOR =
            BLOCK_ENTITY_TYPES.register(
                    "radiation_sensor",
                    () -> BlockEntityType.Builder.of(RadiationSensorBlockEntity::new, ModBlocks.RADIATION_SENSOR.get()).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<DecontaminationUnitBlockEntity>> DECONTAMINATION_UNIT =
            BLOCK_ENTITY_TYPES.register(
                    "decontamination_unit",
                    () -> BlockEntityType.Builder.of(DecontaminationUnitBlockEntity::new, ModBlocks.DECONTAMINATION_UNIT.get()).build(null)
            );

    /**
     * The holder's generic type must match the block entity class the constructor creates, or uses
     * of get elsewhere will not type-check.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadioTransmitterBlockEntity>> RADIO_TRANSMITTER =
            BLOCK_ENTITY_TYPES.register(
                    "radio_transmitter",
                    () -> BlockEntityType.Builder.of(RadioTransmitterBlockEntity::new, ModBlocks.RADIO_TRANSMITTER.get()).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<RadioRelayTowerBlockEntity>> RADIO_RELAY_TOWER =
            BLOCK_ENTITY_TYPES.register(
                    "radio_relay_tower",
                    () -> BlockEntityType.Builder.of(RadioRelayTowerBlockEntity::new, ModBlocks.RADIO_RELAY_TOWER.get()).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EncryptionTerminalBlockEntity>> ENCRYPTION_TERMINAL =
            BLOCK_ENTITY_TYPES.register(
                    "encryption_terminal",
                    () -> BlockEntityType.Builder.of(EncryptionTerminalBlockEntity::new, ModBlocks.ENCRYPTION_TERMINAL.get()).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<CiwsTurretBlockEntity>> CIWS_TURRET =
            BLOCK_ENTITY_TYPES.register(
                    "ciws_turret",
                    () -> BlockEntityType.Builder.of(CiwsTurretBlockEntity::new, ModBlocks.CIWS_TURRET.get()).build(null)
            );

    /**
     * New entries follow the same pattern: a unique lowercase name, the block entity's
     * constructor, and its block holder from ModBlocks.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<AntiMissileLauncherBlockEntity>> ANTI_MISSILE_LAUNCHER =
            BLOCK_ENTITY_TYPES.register(
                    "anti_missile_launcher",
                    () -> BlockEntityType.Builder.of(AntiMissileLauncherBlockEntity::new, ModBlocks.ANTI_MISSILE_LAUNCHER.get()).build(null)
            );

    /**
     * No instances are made; the class exists only for its static fields, and loading it creates
     * the deferred register and its entries.
     */
    private ModBlockEntities() {
    }
}
