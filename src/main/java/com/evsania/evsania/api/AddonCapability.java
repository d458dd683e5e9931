/*
 * Names the capability strings EvsaNiaApi.supportsCapability accepts, one per kind of spec or hook
 * an addon can register; the private constructor blocks instantiation.
 */
package com.evsania.evsania.api;

public final class AddonCapability {
    public static final String WEAPONS = "weapons";
    public static final String MISSILES = "missiles";
    public static final String COUNTERMEASURES = "countermeasures";
    public static final String POIS = "pois";
    public static final String ISR_HOOKS = "isr_hooks";
    public static final String EW_HOOKS = "ew_hooks";
    public static final String WEATHER_HOOKS = "weather_hooks";
    public static final String RADIO_HOOKS = "radio_hooks";

    private AddonCapability() {
    }
}
