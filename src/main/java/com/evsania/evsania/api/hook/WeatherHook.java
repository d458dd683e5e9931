/*
 * Hook with two optional overrides, one for the wind vector and one for the storm value; each
 * default returns its input unchanged.
 */
package com.evsania.evsania.api.hook;

import net.minecraft.world.phys.Vec3;

public interface WeatherHook {
    default Vec3 modifyWind(WeatherContext context, Vec3 currentWind) {
        return currentWind;
    }

    default float modifyStorm(WeatherContext context, float currentStorm) {
        return currentStorm;
    }
}
