/*
 * Missile guidance modes; byId maps any integer onto one by wrapping.
 */
package com.evsania.evsania.aam;

public enum GuidanceType {
    IR_GUIDED,
    RADAR_GUIDED,
    COMMAND_GUIDED;

    public static GuidanceType byId(int id) {
        GuidanceType[] values = values();
        // floorMod wraps negatives too: id -1 gives COMMAND_GUIDED and 4 gives RADAR_GUIDED.
        return values[Math.floorMod(id, values.length)];
    }
}
