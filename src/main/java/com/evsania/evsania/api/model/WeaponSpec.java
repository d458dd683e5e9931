/*
 * Plain data record of a weapon id, damage amount and cooldown length in ticks.
 */
package com.evsania.evsania.api.model;

public record WeaponSpec(
        String id,
        int damage,
        int cooldownTicks
) {
}
