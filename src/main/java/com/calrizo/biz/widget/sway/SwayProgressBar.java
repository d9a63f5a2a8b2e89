/*
 * Draws a ring that fills the view: a faint full track, then a round-capped arc that starts at the
 * top and sweeps a share of 180° equal to current/max. Both paints share one 4 dp stroke set in
 * the constructor. The setters only store values that onDraw reads, so the ring shows them at its
 * next draw.
 */
package com.calrizo.biz.widget.sway;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.calrizo.util.DensityUtil;

/**
 * Ring around the sway widget: a faint full track and an arc from the top that fills up to 180°
 * as current approaches max, clockwise for orientation 1 and counter-clockwise otherwise.
 */
public class SwayProgressBar extends View {
    private static final float SPAN = 180f;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();
    /**
     * Progress is measured against 24 until setMaxProgress changes it.
     */
    private float maxProgress = 24;
    private float currentProgress;
    private int orientation = 1;

    public SwayProgressBar(Context context) {
        this(context, null);
    }

    public SwayProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = DensityUtil.dp2px(4);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        // Alpha 0x33 over white gives the faint track behind the opaque white arc.
        trackPaint.setColor(0x33FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setCurrentProgress(float currentProgress) {
        this.currentProgress = currentProgress;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the ring is not cut at the edges.
        float inset = progressPaint.getStrokeWidth() / 2;
        // The same rectangle serves the track and the arc, so the arc always lies exactly on the
        // track.
        arcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawOval(arcRect, trackPaint);
        // Nothing beyond the track is drawn for a max of zero or less, or for zero or negative
        // progress.
        if (maxProgress <= 0 || currentProgress <= 0) {
            return;
        }
        // -90° is the top; a positive sweep runs clockwise. Example: 12 of 24 gives 90°.
        float sweep = Math.min(currentProgress / maxProgress, 1f) * SPAN;
        canvas.drawArc(arcRect, -90, orientation == 1 ? sweep : -sweep, false, progressPaint);
    }
}
