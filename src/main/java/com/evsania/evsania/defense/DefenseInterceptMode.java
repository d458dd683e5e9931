/*
 * The three ways an intercept can destroy a threat; EMP can be downgraded to EXPLOSIVE.
 */
package com.evsania.evsania.defense;

public enum DefenseInterceptMode {
    KINETIC,
    EXPLOSIVE,
    EMP
}
