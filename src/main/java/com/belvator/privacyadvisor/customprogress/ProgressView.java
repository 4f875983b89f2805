package com.belvator.privacyadvisor.customprogress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.belvator.privacyadvisor.customprogress.utils.ProgressShape;
import com.belvator.privacyadvisor.customprogress.utils.ShapeType;

/**
 * Base of the progress bars: the progress (0 to 100), the colours and line widths of the track
 * and of the progress, which each subclass draws in its own shape.
 */
public abstract class ProgressView extends View implements ProgressShape {

    /**
     * Taken as given, without limits; each shape reads it as a percentage of its full length.
     */
    protected float progress = 0;
    protected int progressColor = Color.parseColor("#41c02c");
    protected int backgroundColor = Color.LTGRAY;
    protected float widthProgressBackground = 10;
    protected float widthProgressBarLine = 20;
    protected ShapeType shapeType;
    protected Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ProgressView(Context context) {
        super(context);
    }

    public ProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the type; none of the shown drawing code reads it.
     */
    @Override
    public ShapeType setType(ShapeType shapeType) {
        this.shapeType = shapeType;
        return shapeType;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
        invalidate();
    }

    /**
     * Colour of the track behind the progress, not of the whole view.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidate();
    }

    public void setWidthProgressBackground(float widthProgressBackground) {
        this.widthProgressBackground = widthProgressBackground;
        invalidate();
    }

    public void setWidthProgressBarLine(float widthProgressBarLine) {
        this.widthProgressBarLine = widthProgressBarLine;
        invalidate();
    }

    /**
     * Sets both paints up as strokes of the current colours and widths.
     */
    protected void preparePaints() {
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStrokeWidth(widthProgressBackground);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeWidth(widthProgressBarLine);
    }

    /**
     * The oval of a round shape, inset so that the wider of the two strokes stays inside the view.
     */
    protected RectF strokeOval() {
        float inset = Math.max(widthProgressBackground, widthProgressBarLine) / 2;
        return new RectF(inset, inset, getWidth() - inset, getHeight() - inset);
    }
}
