/*
 * Installs a touch listener on each bound view and reports through the owner when a gesture ends.
 */
package com.calrizo.biz.widget.interaction;

import android.view.MotionEvent;
import android.view.View;

import com.calrizo.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns touches on bound areas into interactions of the owner: a swipe (more than 40dp between
 * DOWN and UP, any direction) reports 2 and, where taps count, a tap reports 0. Reports go through
 * the owner's listener, so nothing is reported once the owner is released.
 */
public class SwipeGesture {
    private final InteractionView owner;
    /**
     * Kept only so release can detach every listener it installed.
     */
    private final List<View> areas = new ArrayList<>();

    public SwipeGesture(InteractionView owner) {
        this.owner = owner;
    }

    /**
     * A null area is ignored. Binding the same area again replaces its listener but lists it
     * twice, which release handles.
     */
    public void bindTouchArea(View area, final boolean tapCounts) {
        if (area == null) {
            return;
        }
        // The area consumes its touches, so its own click listener no longer fires; with tapCounts
        // the tap is reported here instead.
        area.setOnTouchListener(new View.OnTouchListener() {
            // Each area gets its own listener, so each keeps its own gesture state.
            private float downX;
            private float downY;
            private boolean down;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // Raw coordinates stay right while the area or its parents move.
                        downX = event.getRawX();
                        downY = event.getRawY();
                        down = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // down skips an UP that came without a DOWN, such as one after a CANCEL.
                        if (down) {
                            down = false;
                            // Straight-line distance in any direction. Example: where 40dp is 80
                            // px, 30 px right and 40 px down is 50 px, so it counts as a tap.
                            double moved = Math.hypot(event.getRawX() - downX, event.getRawY() - downY);
                            if (moved > DensityUtil.dp2px(40)) {
                                report(2);
                            } else if (tapCounts) {
                                report(0);
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture reports nothing.
                        down = false;
                        break;
                    default:
                        break;
                }
                // Consumes every event, since the listener receives the UP only if the DOWN was
                // consumed.
                return true;
            }
        });
        areas.add(area);
    }

    private void report(int type) {
        // A null listener drops the report silently.
        if (owner.interactionListener != null) {
            owner.interactionListener.onInteraction(owner, type);
        }
    }

    public void release() {
        for (View area : areas) {
            area.setOnTouchListener(null);
        }
        areas.clear();
    }
}
