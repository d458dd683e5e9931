/*
 * Names the five domains that PoiType.modifier maps to per-type multipliers.
 */
package com.evsania.evsania.poi;

public enum StrategicDomain {
    AIR_COMBAT,
    DEFENSE,
    STRIKE,
    EW,
    LOGISTICS
}
