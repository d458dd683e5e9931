package com.evsania.evsania.orbital;

/**
 * Cannon states, each paired with a redstone comparator signal from 0 to 15.
 */
public enum OrbitalCannonStatus {
    IDLE(0),
    ARMED(5),
    CHARGING(10),
    FIRING(15);

    private final int comparatorValue;

    OrbitalCannonStatus(int comparatorValue) {
        this.comparatorValue = comparatorValue;
    }

    public int comparatorValue() {
        return comparatorValue;
    }
}
