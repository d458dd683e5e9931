/*
 * Describes each orbital payload kind by a numeric id, a base blast radius, a default drop height
 * and a terminal speed, and applies server config limits on top of those values: the radius is
 * capped by the configured maximum, and the nuclear kind can be switched off.
 */
package com.evsania.evsania.orbital;

import com.evsania.evsania.config.BackendServerConfig;

import java.util.Locale;

public enum OrbitalPayloadType {
    KINETIC_ROD(0, 18, 70, 2.20F),
    HE_PAYLOAD(1, 14, 55, 1.80F),
    BUNKER_PAYLOAD(2, 10, 62, 2.00F),
    EMP_STRIKE(3, 12, 58, 1.60F),
    NUCLEAR(4, 28, 80, 2.40F);

    private final int id;
    private final int baseRadius;
    private final int defaultHeight;
    private final float terminalSpeed;

    OrbitalPayloadType(int id, int baseRadius, int defaultHeight, float terminalSpeed) {
        this.id = id;
        this.baseRadius = baseRadius;
        this.defaultHeight = defaultHeight;
        this.terminalSpeed = terminalSpeed;
    }

    public int id() {
        return id;
    }

    public int defaultHeight() {
        return defaultHeight;
    }

    public float terminalSpeed() {
        return terminalSpeed;
    }

    public int effectiveRadius() {
        // Example: NUCLEAR has base 28, so a configured cap of 20 yields 20, while KINETIC_ROD's
        // 18 stays 18.
        return Math.min(baseRadius, BackendServerConfig.maxPayloadRadius());
    }

    public boolean isNuclear() {
        return this == NUCLEAR;
    }

    public boolean isAllowed() {
        return this != NUCLEAR || BackendServerConfig.nuclearPayloadEnabled();
    }

    public String serializedName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public static OrbitalPayloadType byId(int id) {
        for (OrbitalPayloadType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        // Ids that match no constant fall back to KINETIC_ROD instead of returning null.
        return KINETIC_ROD;
    }
}
