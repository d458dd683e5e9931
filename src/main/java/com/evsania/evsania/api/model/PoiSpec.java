/*
 * Plain data record holding an id, a display name and a strategic weight.
 */
package com.evsania.evsania.api.model;

public record PoiSpec(
        String id,
        String displayName,
        double strategicWeight
) {
}
