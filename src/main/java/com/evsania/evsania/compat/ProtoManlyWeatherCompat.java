/*
 * Supplies a horizontal wind vector and a storm strength between 0 and 1 for a level. Values come
 * from an optional weather mod when it is loaded, and are otherwise computed from the level's own
 * thunder, rain and game time. Both public methods return zero when integration is switched off or
 * the level is null. Otherwise they pick a default value and pass it with a WeatherContext to
 * EvsaNiaApi, returning whatever that call returns. The mod's API is reached only by reflection,
 * so this class runs without that mod present.
 */
package com.evsania.evsania.compat;

import com.evsania.evsania.api.EvsaNiaApi;
import com.evsania.evsania.api.hook.WeatherContext;
import com.evsania.evsania.config.BackendServerConfig;

import java.lang.reflect.Method;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

public final class ProtoManlyWeatherCompat {
    private static final String WEATHER_MOD_ID = "protomanlyweather";

    private ProtoManlyWeatherCompat() {
    }

    public static boolean isAvailable() {
        return BackendServerConfig.weatherIntegrationEnabled() && ModList.get().isLoaded(WEATHER_MOD_ID);
    }

    public static Vec3 getWindVector(Level level) {
        if (!BackendServerConfig.weatherIntegrationEnabled() || level == null) {
            return Vec3.ZERO;
        }
        WeatherContext context = new WeatherContext(level);
        // isAvailable repeats the config check and adds the loaded-mod check, so a loaded mod is
        // ignored while integration is disabled.
        if (!isAvailable()) {
            return EvsaNiaApi.dispatchWind(context, fallbackWind(level));
        }
        Vec3 reflectedWind = getReflectedWind(level);
        if (reflectedWind != null) {
            return EvsaNiaApi.dispatchWind(context, reflectedWind);
        }
        return EvsaNiaApi.dispatchWind(context, fallbackWind(level));
    }

    public static float stormFactor(Level level) {
        if (!BackendServerConfig.weatherIntegrationEnabled() || level == null) {
            return 0.0F;
        }
        WeatherContext context = new WeatherContext(level);
        if (!isAvailable()) {
            return EvsaNiaApi.dispatchStorm(context, fallbackStorm(level));
        }
        Float reflectedStorm = getReflectedStorm(level);
        if (reflectedStorm != null) {
            return EvsaNiaApi.dispatchStorm(context, reflectedStorm);
        }
        return EvsaNiaApi.dispatchStorm(context, fallbackStorm(level));
    }

    private static Vec3 fallbackWind(Level level) {
        // One full turn per 24000-tick cycle. At game time 6000 the angle is pi/2, so the wind
        // points along +Z, and y is always 0.
        double angle = ((level.getGameTime() % 24000L) / 24000.0D) * Math.PI * 2.0D;
        // Uses the dispatched storm factor, so magnitude ranges from 0.2 to 0.6 for factors from 0
        // to 1. A factor of 0.6 gives 0.44.
        double magnitude = 0.2D + (stormFactor(level) * 0.4D);
        return new Vec3(Math.cos(angle) * magnitude, 0.0D, Math.sin(angle) * magnitude);
    }

    private static float fallbackStorm(Level level) {
        if (level.isThundering()) {
            return 1.0F;
        }
        if (level.isRaining()) {
            return 0.6F;
        }
        return 0.0F;
    }

    private static Vec3 getReflectedWind(Level level) {
        try {
            // A missing class or method, or a failed invocation, lands in the catch and yields
            // null, which sends the caller to the fallback value.
            Class<?> weatherApi = Class.forName("com.protomanly.weather.api.WeatherApi");
            Method method = weatherApi.getMethod("getWindVector", Level.class);
            Object result = method.invoke(null, level);
            // A null or non-Vec3 result is treated the same as a failure.
            if (!(result instanceof Vec3 vec3)) {
                return null;
            }
            return vec3;
        } catch (Exception ignored) {
            return null;
        }
    }

    private static Float getReflectedStorm(Level level) {
        try {
            Class<?> weatherApi = Class.forName("com.protomanly.weather.api.WeatherApi");
            Method method = weatherApi.getMethod("getStormStrength", Level.class);
            Object result = method.invoke(null, level);
            if (!(result instanceof Number number)) {
                return null;
            }
            // Clamps into 0..1, so a returned 1.5 becomes 1.0 and -0.2 becomes 0.0.
            return Math.max(0.0F, Math.min(1.0F, number.floatValue()));
        } catch (Exception ignored) {
            return null;
        }
    }
}
