/*
 * Plain data record of a missile's id, guidance profile name and speed.
 */
package com.evsania.evsania.api.model;

public record MissileSpec(
        String id,
        String guidanceProfile,
        float speed
) {
}
