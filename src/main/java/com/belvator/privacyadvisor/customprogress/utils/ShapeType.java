package com.belvator.privacyadvisor.customprogress.utils;

/**
 * This class is responsible for handling different types of progress bars. They are circle, line, arc, segment, etc.
 * Depending on the type value different kinds of circles are drawn.
 *
 *
 */
public enum ShapeType {
    /**
     * Each constant maps to one progress view class in ProgressViewFactory; a new constant yields
     * null there until a branch is added.
     */
    CIRCLE, ARC, LINE, SEGMENT_CIRCLE
}
