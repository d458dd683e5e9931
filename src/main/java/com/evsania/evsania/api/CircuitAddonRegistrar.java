/*
 * Callback surface handed to an addon during EvsaNiaApi.registerAddon: the register methods add
 * specs by id and the add methods append hooks. The implementation in AddonRegistryRuntime
 * prefixes ids with the addon id and ignores null or blank input.
 */
package com.evsania.evsania.api;

import com.evsania.evsania.api.hook.EwHook;
import com.evsania.evsania.api.hook.IsrHook;
import com.evsania.evsania.api.hook.RadioHook;
import com.evsania.evsania.api.hook.WeatherHook;
import com.evsania.evsania.api.model.CountermeasureSpec;
import com.evsania.evsania.api.model.MissileSpec;
import com.evsania.evsania.api.model.PoiSpec;
import com.evsania.evsania.api.model.WeaponSpec;

public interface CircuitAddonRegistrar {
    void registerWeapon(WeaponSpec weaponSpec);

    void registerMissile(MissileSpec missileSpec);

    void registerCountermeasure(CountermeasureSpec countermeasureSpec);

    void registerPoiType(PoiSpec poiSpec);

    void addIsrHook(IsrHook hook);

    void addEwHook(EwHook hook);

    void addWeatherHook(WeatherHook hook);

    void addRadioHook(RadioHook hook);
}
