/*
 * Holds everything addons register and runs their hooks. registerAddon checks the config flag, the
 * arguments, the API version and id uniqueness, then gives the addon's callback a ScopedRegistrar
 * that writes specs into shared maps under namespaced ids and appends hooks to shared lists.
 * Dispatch methods thread a value through every hook of one kind in registration order, each hook
 * receiving the previous result; a throwing hook is logged and skipped. Getters return read-only
 * views of the maps.
 */
package com.evsania.evsania.api;

import com.evsania.evsania.EvsaNia;
import com.evsania.evsania.api.hook.EwContext;
import com.evsania.evsania.api.hook.EwHook;
import com.evsania.evsania.api.hook.IsrHook;
import com.evsania.evsania.api.hook.IsrUpdate;
import com.evsania.evsania.api.hook.RadioContext;
import com.evsania.evsania.api.hook.RadioHook;
import com.evsania.evsania.api.hook.WeatherContext;
import com.evsania.evsania.api.hook.WeatherHook;
import com.evsania.evsania.api.model.CountermeasureSpec;
import com.evsania.evsania.api.model.MissileSpec;
import com.evsania.evsania.api.model.PoiSpec;
import com.evsania.evsania.api.model.WeaponSpec;
import com.evsania.evsania.config.BackendServerConfig;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.world.phys.Vec3;

final class AddonRegistryRuntime {
    /**
     * Keyed by namespaced id; a later spec with the same key replaces the earlier one.
     */
    private final Map<String, WeaponSpec> weapons = new ConcurrentHashMap<>();
    private final Map<String, MissileSpec> missiles = new ConcurrentHashMap<>();
    private final Map<String, CountermeasureSpec> countermeasures = new ConcurrentHashMap<>();
    private final Map<String, PoiSpec> poiTypes = new ConcurrentHashMap<>();
    /**
     * Copy-on-write lists, so a dispatch iterates a snapshot and hooks added meanwhile take effect
     * from the next dispatch.
     */
    private final List<IsrHook> isrHooks = new CopyOnWriteArrayList<>();
    private final List<EwHook> ewHooks = new CopyOnWriteArrayList<>();
    private final List<WeatherHook> weatherHooks = new CopyOnWriteArrayList<>();
    private final List<RadioHook> radioHooks = new CopyOnWriteArrayList<>();
    /**
     * Ids of addons whose registration was accepted or is in progress; an id is reserved before
     * its callback runs.
     */
    private final Set<String> addonIds = ConcurrentHashMap.newKeySet();

    boolean registerAddon(String addonId, int apiVersion, Consumer<CircuitAddonRegistrar> callback) {
        if (!BackendServerConfig.publicAddonApiEnabled()) {
            return false;
        }
        if (addonId == null || addonId.isBlank() || callback == null) {
            return false;
        }
        if (apiVersion != EvsaNiaApi.API_VERSION) {
            EvsaNia.LOGGER.warn(
                "Addon {} rejected due to API version mismatch: {} != {}",
                addonId,
                apiVersion,
                EvsaNiaApi.API_VERSION
            );
            return false;
        }
        // add returns false for a known id, so a second call with the same id is refused before
        // its callback runs.
        if (!addonIds.add(addonId)) {
            EvsaNia.LOGGER.warn("Addon {} registration ignored (already registered).", addonId);
            return false;
        }

        // On a throw only the id is released, letting the addon try again; specs and hooks the
        // callback added before throwing remain registered.
        try {
            callback.accept(new ScopedRegistrar(addonId));
            EvsaNia.LOGGER.info("Addon API registration successful for {}", addonId);
            return true;
        } catch (Throwable throwable) {
            addonIds.remove(addonId);
            EvsaNia.LOGGER.error("Addon {} registration failed", addonId, throwable);
            return false;
        }
    }

    /**
     * Unmodifiable views over the live maps, so later registrations appear in a view already
     * handed out.
     */
    Map<String, WeaponSpec> weapons() {
        return Collections.unmodifiableMap(weapons);
    }

    Map<String, MissileSpec> missiles() {
        return Collections.unmodifiableMap(missiles);
    }

    Map<String, CountermeasureSpec> countermeasures() {
        return Collections.unmodifiableMap(countermeasures);
    }

    Map<String, PoiSpec> poiTypes() {
        return Collections.unmodifiableMap(poiTypes);
    }

    Set<String> addons() {
        // Copied into a new set, so unlike the map getters this is a snapshot.
        return Collections.unmodifiableSet(new HashSet<>(addonIds));
    }

    void dispatchIsr(IsrUpdate update) {
        for (IsrHook hook : isrHooks) {
            try {
                hook.onIsrUpdate(update);
            } catch (Throwable throwable) {
                EvsaNia.LOGGER.warn("ISR addon hook failed: {}", throwable.toString());
            }
        }
    }

    /**
     * Example: starting at 0.2, a hook returning 0.5, then one that throws, then one adding 0.1
     * gives 0.6.
     */
    float dispatchEw(EwContext context, float currentValue) {
        float result = currentValue;
        for (EwHook hook : ewHooks) {
            try {
                result = hook.modifyInterference(context, result);
            } catch (Throwable throwable) {
                EvsaNia.LOGGER.warn("EW addon hook failed: {}", throwable.toString());
            }
        }
        return result;
    }

    /**
     * A null from a hook is ignored and the previous wind carries on to the next hook.
     */
    Vec3 dispatchWind(WeatherContext context, Vec3 currentWind) {
        Vec3 result = currentWind;
        for (WeatherHook hook : weatherHooks) {
            try {
                Vec3 modified = hook.modifyWind(context, result);
                if (modified != null) {
                    result = modified;
                }
            } catch (Throwable throwable) {
                EvsaNia.LOGGER.warn("Weather wind addon hook failed: {}", throwable.toString());
            }
        }
        return result;
    }

    /**
     * Chained like dispatchEw: each hook's storm value feeds the next.
     */
    float dispatchStorm(WeatherContext context, float currentStorm) {
        float result = currentStorm;
        for (WeatherHook hook : weatherHooks) {
            try {
                result = hook.modifyStorm(context, result);
            } catch (Throwable throwable) {
                EvsaNia.LOGGER.warn("Weather storm addon hook failed: {}", throwable.toString());
            }
        }
        return result;
    }

    /**
     * Same chaining as wind: a null return keeps the prior message, so a hook can pass without
     * editing it.
     */
    String dispatchRadio(RadioContext context, String message) {
        String result = message;
        for (RadioHook hook : radioHooks) {
            try {
                String modified = hook.onRadioMessage(context, result);
                if (modified != null) {
                    result = modified;
                }
            } catch (Throwable throwable) {
                EvsaNia.LOGGER.warn("Radio addon hook failed: {}", throwable.toString());
            }
        }
        return result;
    }

    /**
     * Registrar handed to one addon's callback; it keeps that addon's id to namespace spec ids,
     * while hooks go into the shared lists with no record of which addon added them.
     */
    private final class ScopedRegistrar implements CircuitAddonRegistrar {
        private final String addonId;

        private ScopedRegistrar(String addonId) {
            this.addonId = addonId;
        }

        @Override
        public void registerWeapon(WeaponSpec weaponSpec) {
            // Null specs and null or blank ids are dropped without any log or error.
            if (weaponSpec == null || weaponSpec.id() == null || weaponSpec.id().isBlank()) {
                return;
            }
            weapons.put(namespaced(weaponSpec.id()), weaponSpec);
        }

        @Override
        public void registerMissile(MissileSpec missileSpec) {
            if (missileSpec == null || missileSpec.id() == null || missileSpec.id().isBlank()) {
                return;
            }
            missiles.put(namespaced(missileSpec.id()), missileSpec);
        }

        @Override
        public void registerCountermeasure(CountermeasureSpec countermeasureSpec) {
            if (countermeasureSpec == null || countermeasureSpec.id() == null || countermeasureSpec.id().isBlank()) {
                return;
            }
            countermeasures.put(namespaced(countermeasureSpec.id()), countermeasureSpec);
        }

        @Override
        public void registerPoiType(PoiSpec poiSpec) {
            if (poiSpec == null || poiSpec.id() == null || poiSpec.id().isBlank()) {
                return;
            }
            poiTypes.put(namespaced(poiSpec.id()), poiSpec);
        }

        @Override
        public void addIsrHook(IsrHook hook) {
            if (hook != null) {
                isrHooks.add(hook);
            }
        }

        @Override
        public void addEwHook(EwHook hook) {
            if (hook != null) {
                ewHooks.add(hook);
            }
        }

        @Override
        public void addWeatherHook(WeatherHook hook) {
            if (hook != null) {
                weatherHooks.add(hook);
            }
        }

        @Override
        public void addRadioHook(RadioHook hook) {
            if (hook != null) {
                radioHooks.add(hook);
            }
        }

        /**
         * Addon alpha registering rail stores alpha:rail; an id already containing a colon, such
         * as beta:rail, is stored unchanged.
         */
        private String namespaced(String id) {
            return id.contains(":") ? id : addonId + ":" + id;
        }
    }
}
