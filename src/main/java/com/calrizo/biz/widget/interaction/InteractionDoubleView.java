/*
 * Adds swipe and tap reporting, over the whole widget, to the shake view, along with its own tips
 * text.
 */
package com.calrizo.biz.widget.interaction;

import android.content.Context;

import com.calrizo.R;

/**
 * Shake or swipe: the shake view (type 1) with a swipe on the widget itself reporting 2 and a tap
 * reporting 0.
 */
public class InteractionDoubleView extends ShakeInteractionView {
    /**
     * Initialised only after the super constructor returns, which is why initView cannot use it.
     */
    private final SwipeGesture swipeGesture = new SwipeGesture(this);

    public InteractionDoubleView(Context context, boolean tipsVisible, boolean showActionBar) {
        super(context, tipsVisible);
        setShowActionBarUi(showActionBar);
        // The whole widget becomes the touch area. Its touches are consumed there, so a click
        // listener set on it does not fire.
        swipeGesture.bindTouchArea(this, true);
    }

    /**
     * Runs inside the super constructor, so it must not touch this class's fields.
     */
    @Override
    protected void initView() {
        super.initView();
        setTipsText(R.string.calrizo_interaction_shake_or_slide);
    }

    @Override
    public void release() {
        super.release();
        // Detaches the touch listeners after the inherited release.
        swipeGesture.release();
    }
}
