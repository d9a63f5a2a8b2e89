/*
 * Hosts the content of an express ad and captures the size of its parent once that parent has been
 * laid out with a nonzero width. It then calls the subclass's updateViewSize so the content can
 * fit that size. addAdView adds the content and keeps exactly one exposure tracker running.
 * destroy stops that tracker before the inherited teardown runs.
 */
package com.calrizo.ad.splash.express.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calrizo.ad.ExpressAdManager;
import com.calrizo.ad.base.AdView;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.info.FeedAdInfo;
import com.calrizo.ad.interaction.AdExposureTracker;

/**
 * Base of the express view: measures the container it sits in and tracks the exposure of the view
 * it shows.
 */
public abstract class BaseAdView extends AdView<ExpressAdManager, FeedAdInfo> {
    /**
     * Set only by the layout listener. Subclasses can read it to tell whether getContainerWidth
     * and getContainerHeight are still 0.
     */
    protected boolean containerMeasured;
    private int containerWidth;
    private int containerHeight;
    private AdExposureTracker exposureTracker;

    public BaseAdView(ExpressAdManager ad, Activity activity, AdConfig adConfig) {
        super(ad, activity);
        // A null adConfig keeps the config the superclass already holds.
        if (adConfig != null) config = adConfig;
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewGroup parent = (ViewGroup) getParent();
                // The listener stays registered until a parent with a nonzero width exists. Passes
                // before then do nothing.
                if (containerMeasured || parent == null || parent.getWidth() == 0) return;
                // Removed before measuring, so the container size is captured once. Later resizes
                // of the parent do not reach updateViewSize.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                containerWidth = parent.getWidth();
                containerHeight = parent.getHeight();
                containerMeasured = true;
                updateViewSize();
            }
        });
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    /**
     * Sizes the content to the measured container.
     */
    protected abstract void updateViewSize();

    /**
     * tracker must not be null, because startTracking is called on it. A previous tracker is
     * stopped before the new one replaces it.
     */
    protected void addAdView(View view, AdExposureTracker tracker) {
        addView(view);
        if (exposureTracker != null) exposureTracker.stopTracking();
        exposureTracker = tracker;
        tracker.startTracking(view);
    }

    protected void reportClick() {
        getAdInfo().getTracker().trackClick(getAdInfo().getMaterial());
    }

    @Override
    public void destroy() {
        // Nulled so a second destroy does not stop the tracker again.
        if (exposureTracker != null) {
            exposureTracker.stopTracking();
            exposureTracker = null;
        }
        super.destroy();
    }
}
