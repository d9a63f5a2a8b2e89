/*
 * Watches one view's global layout and scroll changes and checks its visibility on each of them.
 * It reports the show at most once and unregisters itself before reporting. The report goes to the
 * AdView's ad, and is dropped if the view has been destroyed. Strict mode is the default of the
 * one-argument constructor.
 */
package com.calrizo.ad.interaction;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calrizo.ad.base.AdView;

/**
 * Reports an ad's show once its view is on screen: strict mode wants at least half of the view
 * visible, relaxed mode any part of it.
 */
public class AdExposureTracker implements ViewTreeObserver.OnGlobalLayoutListener, ViewTreeObserver.OnScrollChangedListener {
    private final boolean strict;
    private final AdView adView;
    private View view;
    /**
     * Once true it is never reset, so calling startTracking again never causes a second report.
     */
    private boolean reported;

    public AdExposureTracker(AdView adView) {
        this(true, adView);
    }

    public AdExposureTracker(boolean strict, AdView adView) {
        this.strict = strict;
        this.adView = adView;
    }

    public void startTracking(View view) {
        // Listeners on any earlier view are removed first, so only one view is ever watched.
        stopTracking();
        this.view = view;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        view.getViewTreeObserver().addOnScrollChangedListener(this);
    }

    public void stopTracking() {
        if (view != null) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
            view = null;
        }
    }

    @Override
    public void onGlobalLayout() {
        check();
    }

    @Override
    public void onScrollChanged() {
        check();
    }

    private void check() {
        // isShown is false when the view or an ancestor is not visible, or when the view is not
        // attached.
        if (reported || view == null || !view.isShown()) return;
        Rect visible = new Rect();
        // getGlobalVisibleRect returns false when no part of the view is on screen.
        if (!view.getGlobalVisibleRect(visible)) return;
        // Longs keep the products from overflowing. For a 1080×600 view, whole is 648000. Strict
        // mode needs at least 324000 visible, so a 1080×300 visible part (exactly half) passes;
        // relaxed mode needs any nonzero area.
        long area = (long) visible.width() * visible.height();
        long whole = (long) view.getWidth() * view.getHeight();
        // A view not yet measured has whole 0 and is never reported.
        if (whole > 0 && (strict ? area * 2 >= whole : area > 0)) {
            reported = true;
            // Tracking stops before the callback, so a layout caused by onAdShow cannot run the
            // check again.
            stopTracking();
            if (adView.getAd() != null) adView.getAd().onAdShow(adView.getAdInfo());
        }
    }
}
