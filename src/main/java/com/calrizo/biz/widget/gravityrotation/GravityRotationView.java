/*
 * Applies a pair of tilt angles as its own X and Y rotation, negated on a back layer.
 */
package com.calrizo.biz.widget.gravityrotation;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A layer turned by the device's tilt. The back layer turns the opposite way, so the two layers
 * seem to sit at different depths.
 */
public class GravityRotationView extends FrameLayout {
    /**
     * False by default, so a view is a front layer until set otherwise.
     */
    private boolean backLayer;

    public GravityRotationView(Context context) {
        super(context);
    }

    public GravityRotationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackLayer(boolean backLayer) {
        this.backLayer = backLayer;
    }

    public void applyTilt(float degreesX, float degreesY) {
        // Example: a tilt of 7.5° turns the front layer to 7.5 and the back layer to -7.5.
        float sign = backLayer ? -1f : 1f;
        setRotationX(sign * degreesX);
        setRotationY(sign * degreesY);
    }
}
