/*
 * Event kinds tagging frames; auto-capture emits only MQ9_STRIKE and MISSILE_LAUNCH.
 */
package com.evsania.evsania.replay;

public enum ReplayEventType {
    ISR_SURVEILLANCE,
    MQ9_STRIKE,
    ORBITAL_STRIKE,
    MISSILE_LAUNCH,
    IMPACT_RESULT
}
