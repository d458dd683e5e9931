/*
 * Single-method hook that takes a context and an interference value and returns the value to use.
 */
package com.evsania.evsania.api.hook;

@FunctionalInterface
public interface EwHook {
    float modifyInterference(EwContext context, float interference);
}
