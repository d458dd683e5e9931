/*
 * Hook that receives a radio context and message text and returns a message string.
 */
package com.evsania.evsania.api.hook;

@FunctionalInterface
public interface RadioHook {
    String onRadioMessage(RadioContext context, String message);
}
