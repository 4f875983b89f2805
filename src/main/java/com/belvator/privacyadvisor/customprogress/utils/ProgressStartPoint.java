package com.belvator.privacyadvisor.customprogress.utils;

/**
 * Progress Start Point DEFAULT, LEFT, RIGHT and BOTTOM
 *
 *
 */
public enum ProgressStartPoint {

    /**
     * Values are start angles in degrees; -90 begins at the top, 0 at the right, 90 at the bottom
     * and 180 at the left.
     */
    DEFAULT(-90), LEFT(180), RIGHT(0), BOTTOM(90);

    int value;

    ProgressStartPoint(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

}
