/*
 * Immutable bundle of one requested strike: cannon and target, payload, height, delay, and the
 * safety and override flags.
 */
package com.evsania.evsania.orbital;

import java.util.UUID;

import net.minecraft.core.BlockPos;

public record OrbitalStrikePlan(
        UUID cannonId,
        BlockPos cannonPos,
        BlockPos targetPos,
        OrbitalPayloadType payloadType,
        int strikeHeight,
        int delayTicks,
        boolean safetyConfirmed,
        boolean backendOverride,
        UUID requestedBy
) {
    /**
     * Copies every field except the delay, which the caller replaces.
     */
    public OrbitalStrikePlan withDelayTicks(int newDelay) {
        return new OrbitalStrikePlan(cannonId, cannonPos, targetPos, payloadType, strikeHeight, newDelay, safetyConfirmed, backendOverride, requestedBy);
    }
}
