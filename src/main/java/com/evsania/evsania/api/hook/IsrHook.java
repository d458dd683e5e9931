/*
 * Callback interface whose one method receives an IsrUpdate and returns nothing.
 */
package com.evsania.evsania.api.hook;

@FunctionalInterface
public interface IsrHook {
    void onIsrUpdate(IsrUpdate update);
}
