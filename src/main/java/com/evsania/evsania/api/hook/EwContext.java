/*
 * Carries the server level and position that an EwHook receives.
 */
package com.evsania.evsania.api.hook;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public record EwContext(ServerLevel level, Vec3 position) {
}
