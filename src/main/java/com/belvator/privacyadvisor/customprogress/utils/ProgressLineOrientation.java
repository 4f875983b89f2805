/*
 * Two line orientations, each carrying a fixed integer code (0 for HORIZONTAL, 1 for VERTICAL)
 * that getValue returns.
 */
package com.belvator.privacyadvisor.customprogress.utils;

/**
 * Progress Line Orientation HORIZONTAL and VERTICAL
 *
 *
 */
public enum ProgressLineOrientation {

    HORIZONTAL(0), VERTICAL(1);

    int value;

    ProgressLineOrientation(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
