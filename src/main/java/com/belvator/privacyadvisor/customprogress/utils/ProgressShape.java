package com.belvator.privacyadvisor.customprogress.utils;

/**
 * Progress shape interface
 *
 *
 */
public interface ProgressShape {
    /**
     * Method for setting the type of given progress bar.
     */
    public ShapeType setType(ShapeType shapeType);
}
