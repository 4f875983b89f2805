/*
 * Draws a full ring as the track, then a progress arc over it starting at
 * ProgressStartPoint.DEFAULT, then text centred in the view. Each setter stores its value and
 * calls invalidate so that the next onDraw uses it. The base class rebuilds the paints on every
 * draw, and the cap and shader of the progress paint are set again here each time.
 */
package com.belvator.privacyadvisor.customprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;

import com.belvator.privacyadvisor.customprogress.utils.ProgressStartPoint;

/**
 * A ring filled clockwise from the top by the progress, with a text in its middle.
 */
public class CircleProgressBar extends ProgressView {

    /**
     * Empty by default, so no text shows until setText is called.
     */
    private String text = "";
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean linearGradientProgress = false;
    private boolean roundEdgeProgress = false;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public void setTextColor(int textColor) {
        textPaint.setColor(textColor);
        invalidate();
    }

    public void setTextSize(int textSize) {
        textPaint.setTextSize(textSize);
        invalidate();
    }

    public void setLinearGradientProgress(boolean linearGradientProgress) {
        this.linearGradientProgress = linearGradientProgress;
        invalidate();
    }

    public void setRoundEdgeProgress(boolean roundEdgeProgress) {
        this.roundEdgeProgress = roundEdgeProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        preparePaints();
        RectF oval = strokeOval();

        // A 360-degree sweep without centre lines draws the whole track under the progress.
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);

        // Set on every draw so that a change of the flag takes effect. Round caps stretch each end
        // of the arc by half the stroke width.
        progressPaint.setStrokeCap(roundEdgeProgress ? Paint.Cap.ROUND : Paint.Cap.BUTT);
        // The gradient runs from a faded progress colour to the full one.
        progressPaint.setShader(linearGradientProgress
                ? new LinearGradient(0, 0, getWidth(), getHeight(),
                        Color.argb(96, Color.red(progressColor), Color.green(progressColor), Color.blue(progressColor)),
                        progressColor, Shader.TileMode.CLAMP)
                : null);
        // The sweep is 360 * progress / 100. For example, progress 25 gives 90 degrees. Canvas
        // draws the whole oval once the sweep reaches 360, so 100 or more fills the ring.
        canvas.drawArc(oval, ProgressStartPoint.DEFAULT.getValue(), 360 * progress / 100, false, progressPaint);

        textPaint.setTextAlign(Paint.Align.CENTER);
        // Ascent is negative, so subtracting half of (descent + ascent) lowers the baseline and
        // centres the glyphs vertically. For example, ascent -30 and descent 8 put the baseline 11
        // below the centre.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
