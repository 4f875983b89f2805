/*
 * Keeps one process-wide boolean flag in a static field, readable and settable through a static
 * getter and setter.
 */
package com.belvator.privacyadvisor.utils;

/**
 * Holds global control flags
 */
public class ControlVars {

    static boolean listenerWasSet = false;

    public static boolean isListenerWasSet() {
        return listenerWasSet;
    }

    public static void setListenerWasSet(boolean listenerWasSet) {
        ControlVars.listenerWasSet = listenerWasSet;
    }
}
