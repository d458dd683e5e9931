package com.evsania.evsania.security;

import java.util.Locale;

public enum WarfareAction {
    TERMINAL_CONTROL,
    AAM_LAUNCH,
    COUNTERMEASURE_DEPLOY,
    ORBITAL_STRIKE,
    DEFENSE_MANUAL_INTERCEPT,
    POI_MANAGE;

    /**
     * Case-insensitive match on the lowercase name. Null, blank and unknown names all fall back to
     * TERMINAL_CONTROL.
     */
    public static WarfareAction byName(String name) {
        if (name == null || name.isBlank()) {
            return TERMINAL_CONTROL;
        }
        String normalized = name.toLowerCase(Locale.ROOT);
        for (WarfareAction action : values()) {
            if (action.name().toLowerCase(Locale.ROOT).equals(normalized)) {
                return action;
            }
        }
        return TERMINAL_CONTROL;
    }
}
