package com.belvator.privacyadvisor.customprogress;

import android.content.Context;
import android.graphics.Canvas;

/**
 * A horizontal line across the middle of the view, filled from the left by the progress.
 */
public class LineProgressBar extends ProgressView {

    public LineProgressBar(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        preparePaints();
        float y = getHeight() / 2f;
        canvas.drawLine(0, y, getWidth(), y, backgroundPaint);
        // For example, a progress of 50 on a 400 px wide view fills 200 px.
        canvas.drawLine(0, y, getWidth() * progress / 100, y, progressPaint);
    }
}
