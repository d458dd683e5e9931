/*
 * Static facade that addons and game code call, forwarding everything to one private
 * AddonRegistryRuntime. Registration and each dispatch method check the public addon API config
 * flag first; when it is off, dispatch hands back the value it was given and an ISR update reaches
 * no hook. The spec getters and registeredAddons do not check the flag and return whatever was
 * registered.
 */
package com.evsania.evsania.api;

import com.evsania.evsania.api.hook.EwContext;
import com.evsania.evsania.api.hook.IsrUpdate;
import com.evsania.evsania.api.hook.RadioContext;
import com.evsania.evsania.api.hook.WeatherContext;
import com.evsania.evsania.api.model.CountermeasureSpec;
import com.evsania.evsania.api.model.MissileSpec;
import com.evsania.evsania.api.model.PoiSpec;
import com.evsania.evsania.api.model.WeaponSpec;
import com.evsania.evsania.config.BackendServerConfig;

import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.world.phys.Vec3;

public final class EvsaNiaApi {
    /**
     * Addons must pass exactly this to registerAddon; any other value is logged and refused.
     */
    public static final int API_VERSION = 1;
    /**
     * Fixed set of names supportsCapability accepts; null and any other string give false.
     */
    private static final Set<String> CAPABILITIES = Set.of(
        AddonCapability.WEAPONS,
        AddonCapability.MISSILES,
        AddonCapability.COUNTERMEASURES,
        AddonCapability.POIS,
        AddonCapability.ISR_HOOKS,
        AddonCapability.EW_HOOKS,
        AddonCapability.WEATHER_HOOKS,
        AddonCapability.RADIO_HOOKS
    );

    /**
     * The one runtime instance, so all addons register into and all dispatches read from the same
     * maps and hook lists.
     */
    private static final AddonRegistryRuntime RUNTIME = new AddonRegistryRuntime();

    private EvsaNiaApi() {
    }

    public static boolean isEnabled() {
        return BackendServerConfig.publicAddonApiEnabled();
    }

    public static boolean supportsCapability(String capability) {
        return capability != null && CAPABILITIES.contains(capability);
    }

    /**
     * Returns false when the flag is off, arguments are missing, the version differs, the id is
     * taken or the callback throws.
     */
    public static boolean registerAddon(String addonId, int apiVersion, Consumer<CircuitAddonRegistrar> callback) {
        return RUNTIME.registerAddon(addonId, apiVersion, callback);
    }

    public static Set<String> registeredAddons() {
        return RUNTIME.addons();
    }

    public static Map<String, WeaponSpec> weapons() {
        return RUNTIME.weapons();
    }

    public static Map<String, MissileSpec> missiles() {
        return RUNTIME.missiles();
    }

    public static Map<String, CountermeasureSpec> countermeasures() {
        return RUNTIME.countermeasures();
    }

    public static Map<String, PoiSpec> poiTypes() {
        return RUNTIME.poiTypes();
    }

    public static void dispatchIsrUpdate(IsrUpdate update) {
        if (!isEnabled()) {
            return;
        }
        RUNTIME.dispatchIsr(update);
    }

    /**
     * Callers pass the current interference and use the return; with the flag off, 0.3 in gives
     * 0.3 out.
     */
    public static float dispatchEwInterference(EwContext context, float currentValue) {
        if (!isEnabled()) {
            return currentValue;
        }
        return RUNTIME.dispatchEw(context, currentValue);
    }

    public static Vec3 dispatchWind(WeatherContext context, Vec3 currentWind) {
        if (!isEnabled()) {
            return currentWind;
        }
        return RUNTIME.dispatchWind(context, currentWind);
    }

    public static float dispatchStorm(WeatherContext context, float currentStorm) {
        if (!isEnabled()) {
            return currentStorm;
        }
        return RUNTIME.dispatchStorm(context, currentStorm);
    }

    public static String dispatchRadioMessage(RadioContext context, String message) {
        if (!isEnabled()) {
            return message;
        }
        return RUNTIME.dispatchRadio(context, message);
    }
}
