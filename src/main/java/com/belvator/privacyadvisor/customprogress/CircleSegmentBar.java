/*
 * Draws SEGMENTS equal steps around the ring from ProgressStartPoint.DEFAULT, each arc shorter
 * than its step by GAP_ANGLE. The first filledSegments segments use the progress paint and the
 * rest use the track paint.
 */
package com.belvator.privacyadvisor.customprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.belvator.privacyadvisor.customprogress.utils.ProgressStartPoint;

/**
 * A ring of separate segments from the top, clockwise; the segments up to the progress take the
 * progress colour.
 */
public class CircleSegmentBar extends ProgressView {

    private static final int SEGMENTS = 20;
    private static final float GAP_ANGLE = 4;

    public CircleSegmentBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        preparePaints();
        RectF oval = strokeOval();
        float segmentAngle = 360f / SEGMENTS;
        // For example, progress 37 gives 20 * 37 / 100 = 7.4, which rounds to 7 filled segments.
        int filledSegments = Math.round(SEGMENTS * progress / 100);
        for (int i = 0; i < SEGMENTS; i++) {
            // Each step is 18 degrees and each arc 14, leaving a 4-degree gap before the next
            // segment.
            canvas.drawArc(oval, ProgressStartPoint.DEFAULT.getValue() + i * segmentAngle, segmentAngle - GAP_ANGLE,
                    false, i < filledSegments ? progressPaint : backgroundPaint);
        }
    }
}
