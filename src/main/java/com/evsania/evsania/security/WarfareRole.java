package com.evsania.evsania.security;

import java.util.Locale;

public enum WarfareRole {
    OPERATOR,
    COMMANDER,
    ANALYST,
    PILOT,
    DEFENDER;

    /**
     * Case-insensitive match on the lowercase name. Null, blank and unknown names all fall back to
     * OPERATOR.
     */
    public static WarfareRole byName(String name) {
        if (name == null || name.isBlank()) {
            return OPERATOR;
        }
        String normalized = name.toLowerCase(Locale.ROOT);
        for (WarfareRole role : values()) {
            if (role.name().toLowerCase(Locale.ROOT).equals(normalized)) {
                return role;
            }
        }
        return OPERATOR;
    }
}
