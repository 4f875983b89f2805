package com.belvator.privacyadvisor.customprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * An open arc of 270 degrees, from the lower left round to the lower right, filled by the
 * progress.
 */
public class ArcProgressBar extends ProgressView {

    /**
     * Android angles run clockwise from three o'clock, so 135 is the lower left and 135 + 270 ends
     * at the lower right.
     */
    private static final float START_ANGLE = 135;
    private static final float SWEEP_ANGLE = 270;

    public ArcProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        preparePaints();
        RectF oval = strokeOval();
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE, false, backgroundPaint);
        // For example, a progress of 50 sweeps 135 of the 270 degrees.
        canvas.drawArc(oval, START_ANGLE, SWEEP_ANGLE * progress / 100, false, progressPaint);
    }
}
