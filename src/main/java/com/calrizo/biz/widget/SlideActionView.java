/*
 * Extends the flip widget with a settable hint distance, a restart that applies that distance, and
 * a switch for the inflated content.
 */
package com.calrizo.biz.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import com.calrizo.biz.widget.interaction.flip.InteractionFlipView;

/**
 * The splash view's swipe-up bar: a flip widget whose hand and tips stay hidden until
 * setSlideActionVisibility shows them.
 */
public class SlideActionView extends InteractionFlipView {
    private final View slideContent;

    public SlideActionView(Context context) {
        // Tips are visible and there is no action bar, so the inherited bottomMargin becomes 32.
        super(context, true, false);
        // The inflated layout; the bar itself stays visible so its touch area keeps working.
        slideContent = getChildAt(0);
        ((LayoutParams) slideContent.getLayoutParams()).gravity = Gravity.CENTER_HORIZONTAL;
        slideContent.setVisibility(GONE);
    }

    public void setAnimTransDistancePx(int px) {
        // Read only when the hint animation starts, so a running animation keeps its old distance
        // until startSlideAnim.
        animDistancePx = px;
    }

    /**
     * Restarts the hint animation, so a new distance applies even if it already runs.
     */
    public void startSlideAnim() {
        // stopAnimation also puts the hand back at translation 0, so the new cycle starts from
        // rest.
        stopAnimation();
        startHintAnimation();
    }

    public void setSlideActionVisibility(int visibility) {
        slideContent.setVisibility(visibility);
    }
}
