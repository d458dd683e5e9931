/*
 * Declares the server-side settings for the mod's backend, weapon, defense, surveillance, jamming,
 * radiation, weather, radio and performance systems as one NeoForge ModConfigSpec. Each option is
 * added in turn to the shared BUILDER with a key, a comment and a default, and numeric options
 * also get bounds. The finished spec is stored in SPEC after every option has been added. Static
 * accessors wrap each value's get(), so callers such as the weather compatibility class read the
 * loaded setting without handling spec types. Reading through an accessor assumes the spec has
 * already been loaded.
 */
package com.evsania.evsania.config;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class BackendServerConfig {
    /**
     * Shared builder. Every value field below must be defined before SPEC calls build(), because
     * Java initialises static fields in textual order and a field placed after SPEC would not be
     * part of the built spec.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Keys such as backend_enabled are the names stored in the config file. Renaming a key means
     * an existing file's entry no longer matches, and the option reads its default.
     */
    public static final ModConfigSpec.BooleanValue BACKEND_ENABLED = BUILDER
            .comment("Master switch for all backend infinite behavior")
            .define("backend_enabled", true);

    public static final ModConfigSpec.BooleanValue INFINITE_TNT_ENABLED = BUILDER
            .comment("Enable infinite TNT virtualization")
            .define("infinite_tnt_enabled", true);

    public static final ModConfigSpec.BooleanValue INFINITE_REDSTONE_ENABLED = BUILDER
            .comment("Enable infinite redstone virtualization")
            .define("infinite_redstone_enabled", true);

    public static final ModConfigSpec.BooleanValue ENABLE_ICBMS = BUILDER
            .comment("Master switch for ICBM systems")
            .define("enable_icbms", true);

    /**
     * Default 8, bounds 1 to 128. The spec holds the loaded value inside those bounds, so callers
     * never receive a cap of zero or below.
     */
    public static final ModConfigSpec.IntValue MAX_ACTIVE_MISSILES = BUILDER
            .comment("Maximum number of active ICBM entities across the server")
            .defineInRange("max_active_missiles", 8, 1, 128);

    /**
     * The nuclear options (this one, fallout_enabled and nuclear_payload_enabled) default to
     * false, unlike most master switches here, so they stay off until set explicitly.
     */
    public static final ModConfigSpec.BooleanValue NUCLEAR_ENABLED = BUILDER
            .comment("Allow nuclear warhead detonations")
            .define("nuclear_enabled", false);

    /**
     * Default 40, bounds 4 to 128, so any radius read from this is at least 4 blocks.
     */
    public static final ModConfigSpec.IntValue MAX_BLAST_RADIUS = BUILDER
            .comment("Global hard cap for any ICBM blast radius")
            .defineInRange("max_blast_radius", 40, 4, 128);

    public static final ModConfigSpec.BooleanValue FALLOUT_ENABLED = BUILDER
            .comment("Applies lingering fallout effects after nuclear detonations")
            .define("fallout_enabled", false);

    public static final ModConfigSpec.BooleanValue BACKEND_OVERRIDE_ICBMS = BUILDER
            .comment("Allows backend infinite mode to bypass ICBM fuel/warhead/cooldown checks")
            .define("backend_override_icbms", true);

    public static final ModConfigSpec.BooleanValue ENABLE_ORBITAL_CANNON = BUILDER
            .comment("Master switch for orbital cannon systems")
            .define("enable_orbital_cannon", true);

    /**
     * Default 32 with the same 4 to 128 bounds as max_blast_radius, but the two are read
     * independently.
     */
    public static final ModConfigSpec.IntValue MAX_PAYLOAD_RADIUS = BUILDER
            .comment("Maximum destructive radius any orbital payload can use")
            .defineInRange("max_payload_radius", 32, 4, 128);

    public static final ModConfigSpec.BooleanValue NUCLEAR_PAYLOAD_ENABLED = BUILDER
            .comment("Allows orbital nuclear payload selection and detonation")
            .define("nuclear_payload_enabled", false);

    /**
     * At the game's 20 ticks per second, the default of 200 ticks is 10 seconds. The bounds span 1
     * second (20) to 30 minutes (36000).
     */
    public static final ModConfigSpec.IntValue EMP_REDSTONE_DISABLE_TICKS = BUILDER
            .comment("Duration in ticks that EMP keeps redstone disabled before restore")
            .defineInRange("emp_redstone_disable_ticks", 200, 20, 36000);

    /**
     * Bounds 1 to 1200. The top value equals one strike per tick over 60 seconds at 20 ticks per
     * second.
     */
    public static final ModConfigSpec.IntValue MAX_STRIKES_PER_MINUTE = BUILDER
            .comment("Global orbital strike budget for the server per rolling minute")
            .defineInRange("max_strikes_per_minute", 30, 1, 1200);

    public static final ModConfigSpec.BooleanValue ENABLE_ORBITAL_DEFENSE = BUILDER
            .comment("Master switch for orbital defense grid systems")
            .define("enable_orbital_defense", true);

    public static final ModConfigSpec.IntValue MAX_INTERCEPTORS = BUILDER
            .comment("Maximum concurrent interceptor actions in orbital defense")
            .defineInRange("max_interceptors", 12, 1, 256);

    /**
     * Default 384, bounds 64 to 2048.
     */
    public static final ModConfigSpec.IntValue DETECTION_RADIUS = BUILDER
            .comment("Threat scan radius for orbital defense controllers")
            .defineInRange("detection_radius", 384, 64, 2048);

    /**
     * Held as a probability, with bounds 0.0 to 1.0 and a default of 0.70.
     */
    public static final ModConfigSpec.DoubleValue INTERCEPT_SUCCESS_CHANCE = BUILDER
            .comment("Base success chance for interceptor actions")
            .defineInRange("intercept_success_chance", 0.70D, 0.0D, 1.0D);

    public static final ModConfigSpec.BooleanValue BACKEND_OVERRIDE_DEFENSE = BUILDER
            .comment("Allows backend infinite mode to bypass orbital defense limits")
            .define("backend_override_defense", true);

    public static final ModConfigSpec.BooleanValue DEFENSE_EMP_INTERCEPT_ENABLED = BUILDER
            .comment("Allow EMP-based defense interceptions")
            .define("defense_emp_intercept_enabled", true);

    public static final ModConfigSpec.BooleanValue ENABLE_ISR_DRONES = BUILDER
            .comment("Master switch for ISR drone systems")
            .define("enable_isr_drones", true);

    public static final ModConfigSpec.IntValue MAX_ISR_DRONES = BUILDER
            .comment("Maximum active ISR drones on the server")
            .defineInRange("max_isr_drones", 16, 1, 256);

    /**
     * Default 500, bounds 128 to 2048. The cruise height and the 250 orbit radius below are
     * separate values with no check between them.
     */
    public static final ModConfigSpec.IntValue ISR_ALTITUDE = BUILDER
            .comment("Default ISR drone cruise altitude")
            .defineInRange("isr_altitude", 500, 128, 2048);

    public static final ModConfigSpec.IntValue ISR_ORBIT_RADIUS = BUILDER
            .comment("Default ISR drone orbit radius")
            .defineInRange("isr_orbit_radius", 250, 32, 1024);

    public static final ModConfigSpec.BooleanValue ENABLE_SURVEILLANCE_MONITORS = BUILDER
            .comment("Enables surveillance monitor blocks and feed logic")
            .define("enable_surveillance_monitors", true);

    /**
     * 6000 ticks is 5 minutes. The bounds run from 1 second (20) to 1 hour (72000).
     */
    public static final ModConfigSpec.IntValue ISR_DATA_RETENTION_TICKS = BUILDER
            .comment("Number of ticks ISR positional history is retained")
            .defineInRange("isr_data_retention_ticks", 6000, 20, 72000);

    public static final ModConfigSpec.BooleanValue ENABLE_REPLAYS = BUILDER
            .comment("Enable tactical replay capture and playback systems")
            .define("enable_replays", true);

    /**
     * 12000 ticks is 10 minutes. The bounds run from 5 seconds (100) to 4 hours (288000 / 20 =
     * 14400 s).
     */
    public static final ModConfigSpec.IntValue REPLAY_RETENTION_TICKS = BUILDER
            .comment("Replay retention window in ticks")
            .defineInRange("replay_retention_ticks", 12000, 100, 288000);

    public static final ModConfigSpec.BooleanValue ENABLE_JAMMING = BUILDER
            .comment("Enable EW jamming systems")
            .define("enable_jamming", true);

    public static final ModConfigSpec.IntValue JAMMER_RADIUS = BUILDER
            .comment("Signal jammer effect radius")
            .defineInRange("jammer_radius", 128, 16, 1024);

    /**
     * A double multiplier bounded 0.0 to 4.0. A value of 0.0 is allowed even while enable_jamming
     * is true.
     */
    public static final ModConfigSpec.DoubleValue JAMMER_STRENGTH = BUILDER
            .comment("Base jammer strength multiplier")
            .defineInRange("jammer_strength", 0.75D, 0.0D, 4.0D);

    public static final ModConfigSpec.BooleanValue BACKEND_OVERRIDE_EW = BUILDER
            .comment("Allows backend infinite mode to ignore EW effects")
            .define("backend_override_ew", true);

    public static final ModConfigSpec.BooleanValue ENABLE_RADIATION = BUILDER
            .comment("Enable radiation and fallout simulation")
            .define("enable_radiation", true);

    /**
     * Bounded 0.9 to 1.0, so repeated multiplication by it never grows a value. At the default,
     * about 173 multiplications halve a value, because 0.996^173 ≈ 0.5.
     */
    public static final ModConfigSpec.DoubleValue RADIATION_DECAY_RATE = BUILDER
            .comment("Per-tick radiation decay multiplier")
            .defineInRange("radiation_decay_rate", 0.996D, 0.9D, 1.0D);

    /**
     * Read through weatherIntegrationEnabled by ProtoManlyWeatherCompat. When this is false, its
     * wind is the zero vector and its storm factor is 0, whether or not the weather mod is loaded.
     */
    public static final ModConfigSpec.BooleanValue ENABLE_WEATHER_INTEGRATION = BUILDER
            .comment("Enable ProtoManly weather compatibility hooks")
            .define("enable_weather_integration", true);

    public static final ModConfigSpec.BooleanValue ENABLE_RADIO_SYSTEM = BUILDER
            .comment("Enable in-game radio communication system")
            .define("enable_radio_system", true);

    /**
     * Default 256, bounds 16 to 8192.
     */
    public static final ModConfigSpec.IntValue RADIO_RANGE = BUILDER
            .comment("Base radio communication range")
            .defineInRange("radio_range", 256, 16, 8192);

    public static final ModConfigSpec.BooleanValue RADIO_ENCRYPTION_REQUIRED = BUILDER
            .comment("Require encryption keys for radio channels")
            .define("radio_encryption_required", false);

    /**
     * This and the four realism toggles after target_confirmation_delay_ticks all default to
     * false.
     */
    public static final ModConfigSpec.BooleanValue FOG_OF_WAR_ENABLED = BUILDER
            .comment("Enable fog of war overlays and uncertainty")
            .define("fog_of_war_enabled", false);

    /**
     * 40 ticks is 2 seconds. The lower bound of 0 permits no delay at all, and 1200 ticks is one
     * minute.
     */
    public static final ModConfigSpec.IntValue TARGET_CONFIRMATION_DELAY_TICKS = BUILDER
            .comment("Delay before targets become confirmed")
            .defineInRange("target_confirmation_delay_ticks", 40, 0, 1200);

    public static final ModConfigSpec.BooleanValue FALSE_ISR_CONTACTS = BUILDER
            .comment("Allow false ISR contacts under stress")
            .define("false_isr_contacts", false);

    public static final ModConfigSpec.BooleanValue DECOY_SIGNALS = BUILDER
            .comment("Enable decoy signal generation")
            .define("decoy_signals", false);

    public static final ModConfigSpec.BooleanValue LOGISTICS_STRAIN = BUILDER
            .comment("Enable logistics strain simulation")
            .define("logistics_strain", false);

    public static final ModConfigSpec.BooleanValue COMMAND_REDSTONE_AUTHORIZATION = BUILDER
            .comment("Require redstone authorization chains for certain strikes")
            .define("command_redstone_authorization", false);

    public static final ModConfigSpec.BooleanValue ENABLE_AAM = BUILDER
            .comment("Enable air-to-air missile systems")
            .define("enable_aam", true);

    public static final ModConfigSpec.IntValue MAX_ACTIVE_AAMS = BUILDER
            .comment("Maximum active guided missiles")
            .defineInRange("max_active_aams", 64, 1, 512);

    public static final ModConfigSpec.BooleanValue ENABLE_COUNTERMEASURES = BUILDER
            .comment("Enable aircraft and ground countermeasure systems")
            .define("enable_countermeasures", true);

    /**
     * Default 256, bounds 1 to 2048. The cap on guided missiles above is 64, bounds 1 to 512.
     */
    public static final ModConfigSpec.IntValue MAX_COUNTERMEASURE_ENTITIES = BUILDER
            .comment("Maximum active countermeasure entities")
            .defineInRange("max_countermeasure_entities", 256, 1, 2048);

    public static final ModConfigSpec.BooleanValue ENABLE_POIS = BUILDER
            .comment("Enable strategic POI systems")
            .define("enable_pois", true);

    public static final ModConfigSpec.IntValue POI_DISCOVERY_RADIUS = BUILDER
            .comment("ISR radius for POI discovery")
            .defineInRange("poi_discovery_radius", 192, 16, 2048);

    public static final ModConfigSpec.BooleanValue ENABLE_PUBLIC_ADDON_API = BUILDER
            .comment("Enable public addon API hooks")
            .define("enable_public_addon_api", true);

    public static final ModConfigSpec.BooleanValue ENABLE_ROLE_SECURITY = BUILDER
            .comment("Enable role-based access and audit security hooks")
            .define("enable_role_security", false);

    /**
     * Default 2000, bounds 100 to 100000. The budget unit has meaning only in how consumers spend
     * it.
     */
    public static final ModConfigSpec.IntValue TICK_BUDGET_PER_TICK = BUILDER
            .comment("Per-tick budget unit for warfare systems")
            .defineInRange("tick_budget_per_tick", 2000, 100, 100000);

    /**
     * Default 192, bounds 32 to 4096.
     */
    public static final ModConfigSpec.IntValue ENTITY_LOD_DISTANCE = BUILDER
            .comment("Distance at which entity logic drops to low-detail updates")
            .defineInRange("entity_lod_distance", 192, 32, 4096);

    public static final ModConfigSpec.BooleanValue ENABLE_TACTICAL_OVERLAYS = BUILDER
            .comment("Enable tactical overlay and threat indicator systems")
            .define("enable_tactical_overlays", true);

    /**
     * Built after every option definition. Options defined on BUILDER after this point would not
     * belong to SPEC.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * Holds only static members, so instances are never needed.
     */
    private BackendServerConfig() {
    }

    /**
     * Each accessor calls get() every time instead of keeping its own copy, so callers see
     * whatever value the spec currently holds.
     */
    public static boolean backendEnabled() {
        return BACKEND_ENABLED.get();
    }

    public static boolean infiniteTntEnabled() {
        return INFINITE_TNT_ENABLED.get();
    }

    public static boolean infiniteRedstoneEnabled() {
        return INFINITE_REDSTONE_ENABLED.get();
    }

    public static boolean icbmsEnabled() {
        return ENABLE_ICBMS.get();
    }

    /**
     * Returns an int already held within 1..128 by the spec.
     */
    public static int maxActiveMissiles() {
        return MAX_ACTIVE_MISSILES.get();
    }

    public static boolean nuclearEnabled() {
        return NUCLEAR_ENABLED.get();
    }

    public static int maxBlastRadius() {
        return MAX_BLAST_RADIUS.get();
    }

    public static boolean falloutEnabled() {
        return FALLOUT_ENABLED.get();
    }

    public static boolean backendOverrideIcbms() {
        return BACKEND_OVERRIDE_ICBMS.get();
    }

    public static boolean orbitalCannonEnabled() {
        return ENABLE_ORBITAL_CANNON.get();
    }

    public static int maxPayloadRadius() {
        return MAX_PAYLOAD_RADIUS.get();
    }

    public static boolean nuclearPayloadEnabled() {
        return NUCLEAR_PAYLOAD_ENABLED.get();
    }

    public static int empRedstoneDisableTicks() {
        return EMP_REDSTONE_DISABLE_TICKS.get();
    }

    public static int maxStrikesPerMinute() {
        return MAX_STRIKES_PER_MINUTE.get();
    }

    public static boolean orbitalDefenseEnabled() {
        return ENABLE_ORBITAL_DEFENSE.get();
    }

    public static int maxInterceptors() {
        return MAX_INTERCEPTORS.get();
    }

    public static int detectionRadius() {
        return DETECTION_RADIUS.get();
    }

    /**
     * Returns the loaded double, already held within 0.0..1.0.
     */
    public static double interceptSuccessChance() {
        return INTERCEPT_SUCCESS_CHANCE.get();
    }

    public static boolean backendOverrideDefense() {
        return BACKEND_OVERRIDE_DEFENSE.get();
    }

    public static boolean defenseEmpInterceptEnabled() {
        return DEFENSE_EMP_INTERCEPT_ENABLED.get();
    }

    public static boolean isrDronesEnabled() {
        return ENABLE_ISR_DRONES.get();
    }

    public static int maxIsrDrones() {
        return MAX_ISR_DRONES.get();
    }

    public static int isrAltitude() {
        return ISR_ALTITUDE.get();
    }

    public static int isrOrbitRadius() {
        return ISR_ORBIT_RADIUS.get();
    }

    public static boolean surveillanceMonitorsEnabled() {
        return ENABLE_SURVEILLANCE_MONITORS.get();
    }

    public static int isrDataRetentionTicks() {
        return ISR_DATA_RETENTION_TICKS.get();
    }

    public static boolean replaysEnabled() {
        return ENABLE_REPLAYS.get();
    }

    public static int replayRetentionTicks() {
        return REPLAY_RETENTION_TICKS.get();
    }

    public static boolean jammingEnabled() {
        return ENABLE_JAMMING.get();
    }

    public static int jammerRadius() {
        return JAMMER_RADIUS.get();
    }

    public static double jammerStrength() {
        return JAMMER_STRENGTH.get();
    }

    public static boolean backendOverrideEw() {
        return BACKEND_OVERRIDE_EW.get();
    }

    public static boolean radiationEnabled() {
        return ENABLE_RADIATION.get();
    }

    /**
     * Returns the loaded double, already held within 0.9..1.0.
     */
    public static double radiationDecayRate() {
        return RADIATION_DECAY_RATE.get();
    }

    /**
     * The only accessor ProtoManlyWeatherCompat reads. It is checked at the start of both of that
     * class's public methods and again inside isAvailable.
     */
    public static boolean weatherIntegrationEnabled() {
        return ENABLE_WEATHER_INTEGRATION.get();
    }

    public static boolean radioSystemEnabled() {
        return ENABLE_RADIO_SYSTEM.get();
    }

    public static int radioRange() {
        return RADIO_RANGE.get();
    }

    public static boolean radioEncryptionRequired() {
        return RADIO_ENCRYPTION_REQUIRED.get();
    }

    public static boolean fogOfWarEnabled() {
        return FOG_OF_WAR_ENABLED.get();
    }

    public static int targetConfirmationDelayTicks() {
        return TARGET_CONFIRMATION_DELAY_TICKS.get();
    }

    public static boolean falseIsrContactsEnabled() {
        return FALSE_ISR_CONTACTS.get();
    }

    public static boolean decoySignalsEnabled() {
        return DECOY_SIGNALS.get();
    }

    public static boolean logisticsStrainEnabled() {
        return LOGISTICS_STRAIN.get();
    }

    public static boolean commandRedstoneAuthorization() {
        return COMMAND_REDSTONE_AUTHORIZATION.get();
    }

    public static boolean aamEnabled() {
        return ENABLE_AAM.get();
    }

    public static int maxActiveAams() {
        return MAX_ACTIVE_AAMS.get();
    }

    public static boolean countermeasuresEnabled() {
        return ENABLE_COUNTERMEASURES.get();
    }

    public static int maxCountermeasureEntities() {
        return MAX_COUNTERMEASURE_ENTITIES.get();
    }

    public static boolean poisEnabled() {
        return ENABLE_POIS.get();
    }

    public static int poiDiscoveryRadius() {
        return POI_DISCOVERY_RADIUS.get();
    }

    public static boolean publicAddonApiEnabled() {
        return ENABLE_PUBLIC_ADDON_API.get();
    }

    public static boolean roleSecurityEnabled() {
        return ENABLE_ROLE_SECURITY.get();
    }

    /**
     * Returns an int within 100..100000 from tick_budget_per_tick.
     */
    public static int tickBudgetPerTick() {
        return TICK_BUDGET_PER_TICK.get();
    }

    public static int entityLodDistance() {
        return ENTITY_LOD_DISTANCE.get();
    }

    /**
     * Reads enable_tactical_overlays, which defaults to true.
     */
    public static boolean tacticalOverlaysEnabled() {
        return ENABLE_TACTICAL_OVERLAYS.get();
    }
}
