/*
 * The four countermeasure kinds; this enum attaches no behavior to them.
 */
package com.evsania.evsania.aam;

public enum CountermeasureType {
    FLARE,
    CHAFF,
    ECM_POD,
    DECOY
}
