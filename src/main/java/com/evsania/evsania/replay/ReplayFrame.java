/*
 * One immutable snapshot of a replay source at a game tick: its dimension, position and facing,
 * plus optional target, payload and result text.
 */
package com.evsania.evsania.replay;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public record ReplayFrame(
    UUID sourceId,
    ReplayEventType eventType,
    long gameTime,
    ResourceKey<Level> dimension,
    Vec3 position,
    float yaw,
    float pitch,
    @Nullable BlockPos target,
    @Nullable String payloadType,
    @Nullable String result
) {
}
