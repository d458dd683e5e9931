/*
 * Wraps the level that WeatherHook methods receive as their context.
 */
package com.evsania.evsania.api.hook;

import net.minecraft.world.level.Level;

public record WeatherContext(Level level) {
}
