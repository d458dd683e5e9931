/*
 * Immutable data for one update: level, operator and drone ids, drone and target block positions,
 * and game time.
 */
package com.evsania.evsania.api.hook;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

public record IsrUpdate(
        ServerLevel level,
        UUID operatorId,
        UUID droneId,
        BlockPos dronePos,
        BlockPos targetPos,
        long gameTime
) {
}
