/*
 * Inflates the shake layout into itself, and its hand image runs a looping up-and-down hint from
 * the moment the view is attached. Touch areas are handed to a SwipeGesture that reports through
 * this view. stopAnimation cancels the loop and resets the hand, so a later start reads
 * animDistancePx again. release detaches the gestures and stops the animation.
 */
package com.calrizo.biz.widget.interaction.flip;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.calrizo.R;
import com.calrizo.biz.widget.interaction.InteractionView;
import com.calrizo.biz.widget.interaction.SwipeGesture;
import com.calrizo.util.DensityUtil;

/**
 * Swipe-up widget: the hand image bobs up and back while attached, and a swipe on a bound touch
 * area reports type 2 (a tap reports 0 where taps count).
 */
public class InteractionFlipView extends InteractionView {
    private final SwipeGesture swipeGesture = new SwipeGesture(this);
    private final ImageView handImage;
    private ObjectAnimator hintAnimator;
    /**
     * A subclass may change it, but it is read only when startHintAnimation builds the animator.
     */
    protected int animDistancePx = DensityUtil.dp2px(20);

    public InteractionFlipView(Context context, boolean tipsVisible, boolean showActionBar) {
        super(context, tipsVisible);
        // Attached to this view, and the result is stored in the inherited contentView.
        contentView = LayoutInflater.from(context).inflate(R.layout.calrizo_widget_shake_view, this, true);
        handImage = contentView.findViewById(R.id.calrizo_widget_iv_shake);
        setTipsText(R.string.calrizo_interaction_slide_up);
        setShowActionBarUi(showActionBar);
    }

    public void bindTouchArea(View area, boolean tapCounts) {
        swipeGesture.bindTouchArea(area, tapCounts);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach starts the hint. A second attach while it runs keeps the existing animator.
        startHintAnimation();
    }

    /**
     * Moves the hand up by animDistancePx and back, forever. A running animation is kept.
     */
    protected void startHintAnimation() {
        // A running animator is kept, so callers that need a new distance call stopAnimation
        // first.
        if (hintAnimator != null) {
            return;
        }
        // Negative Y moves the hand up. Example: at a density of 3, 20dp is 60 px, so the hand
        // rises 60 px.
        hintAnimator = ObjectAnimator.ofFloat(handImage, View.TRANSLATION_Y, 0f, -animDistancePx);
        // REVERSE makes each 600 ms leg alternate between up and back, a 1.2 s cycle.
        hintAnimator.setDuration(600);
        hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
        hintAnimator.setRepeatCount(ValueAnimator.INFINITE);
        hintAnimator.start();
    }

    @Override
    public void stopAnimation() {
        if (hintAnimator != null) {
            hintAnimator.cancel();
            hintAnimator = null;
        }
        // Cancel leaves the hand wherever it was, so it is put back at rest.
        handImage.setTranslationY(0);
    }

    @Override
    public void setShowActionBarUi(boolean showActionBar) {
        // Only stores the inherited bottomMargin, 150 with the action bar and 32 without. Nothing
        // here lays the view out again.
        if (showActionBar) {
            bottomMargin = 150;
        } else {
            bottomMargin = 32;
        }
    }

    @Override
    public void release() {
        // The inherited release runs first, then the touch listeners are removed and the animation
        // stops.
        super.release();
        swipeGesture.release();
        stopAnimation();
    }
}
