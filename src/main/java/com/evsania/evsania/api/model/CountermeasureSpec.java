/*
 * Plain data record naming a countermeasure by id and type, with a strength multiplier.
 */
package com.evsania.evsania.api.model;

public record CountermeasureSpec(
        String id,
        String countermeasureType,
        float strengthMultiplier
) {
}
