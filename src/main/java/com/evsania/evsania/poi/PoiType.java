/*
 * Lists the five kinds of point of interest. Each kind carries a lowercase text id and one
 * multiplier per StrategicDomain. modifier selects the multiplier for a domain, and
 * PoiRuntime.strategicModifier scales it by distance. byId turns text back into a type, and
 * validTypeList joins all ids for display.
 */
package com.evsania.evsania.poi;

import java.util.Arrays;
import java.util.Locale;

public enum PoiType {
    /**
     * Columns follow the constructor order: air combat, defense, strike, EW, logistics. A value of
     * 1.00 means no effect in that domain.
     */
    AIRBASE("airbase", 1.18, 1.04, 1.08, 1.00, 1.16),
    RADAR_SITE("radar_site", 1.05, 1.24, 1.02, 1.10, 1.00),
    SILO("silo", 1.00, 1.04, 1.26, 1.00, 1.00),
    INFRASTRUCTURE_HUB("infrastructure_hub", 1.02, 1.00, 1.06, 1.06, 1.28),
    FOB("fob", 1.08, 1.08, 1.08, 1.08, 1.08);

    private final String id;
    private final double airCombatModifier;
    private final double defenseModifier;
    private final double strikeModifier;
    private final double ewModifier;
    private final double logisticsModifier;

    PoiType(String id,
            double airCombatModifier,
            double defenseModifier,
            double strikeModifier,
            double ewModifier,
            double logisticsModifier) {
        this.id = id;
        this.airCombatModifier = airCombatModifier;
        this.defenseModifier = defenseModifier;
        this.strikeModifier = strikeModifier;
        this.ewModifier = ewModifier;
        this.logisticsModifier = logisticsModifier;
    }

    public String id() {
        return id;
    }

    /**
     * The switch names every StrategicDomain constant, so adding a domain requires a new column
     * here too.
     */
    public double modifier(StrategicDomain domain) {
        return switch (domain) {
            case AIR_COMBAT -> airCombatModifier;
            case DEFENSE -> defenseModifier;
            case STRIKE -> strikeModifier;
            case EW -> ewModifier;
            case LOGISTICS -> logisticsModifier;
        };
    }

    /**
     * Matching is case-insensitive but does not trim. "AIRBASE" gives AIRBASE, while " silo",
     * "tank", null and blank all fall back to FOB.
     */
    public static PoiType byId(String id) {
        if (id == null || id.isBlank()) {
            return FOB;
        }
        String normalized = id.toLowerCase(Locale.ROOT);
        for (PoiType type : values()) {
            if (type.id.equals(normalized)) {
                return type;
            }
        }
        return FOB;
    }

    /**
     * Gives "airbase, radar_site, silo, infrastructure_hub, fob" in declaration order. The
     * empty-string fallback applies only when there are no constants.
     */
    public static String validTypeList() {
        return Arrays.stream(values())
            .map(PoiType::id)
            .reduce((left, right) -> left + ", " + right)
            .orElse("");
    }
}
