package com.belvator.privacyadvisor.customprogress.utils;

import android.content.Context;

import com.belvator.privacyadvisor.customprogress.ArcProgressBar;
import com.belvator.privacyadvisor.customprogress.CircleProgressBar;
import com.belvator.privacyadvisor.customprogress.CircleSegmentBar;
import com.belvator.privacyadvisor.customprogress.LineProgressBar;
import com.belvator.privacyadvisor.customprogress.ProgressView;

/**
 * Factory class for creating progress bars.
 *
 *
 */
public class ProgressViewFactory {

    private Context context;

    /**
     * Constructor for ProgressViewFactory class
     * @param context Context of the installed application.
     */
    public ProgressViewFactory(Context context) {
        this.context = context;
    }

    /**
     * Depending on the ShapeType parameter method returns progress bar.
     * @param shapeType Type of the progress bar view.
     * @return Returns progress bar view.
     */
    public ProgressShape getShape(ShapeType shapeType) {
        // Stays null for a null shapeType or an unmatched constant, so callers must check the
        // result for null.
        ProgressView progressView = null;
        if (shapeType != null) {
            // Enum equals is identity, so this is equivalent to a switch over the four constants.
            if (shapeType.equals(ShapeType.ARC)) {
                progressView = new ArcProgressBar(context);
            } else if (shapeType.equals(ShapeType.CIRCLE)) {
                progressView = new CircleProgressBar(context);
            } else if (shapeType.equals(ShapeType.SEGMENT_CIRCLE)) {
                progressView = new CircleSegmentBar(context);
            } else if (shapeType.equals(ShapeType.LINE)) {
                progressView = new LineProgressBar(context);
            }
        }
        // Returned as ProgressShape, which assumes every ProgressView subclass built here
        // implements that interface.
        return progressView;
    }

}
