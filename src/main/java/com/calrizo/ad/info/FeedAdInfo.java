/*
 * The express ad object. Its AdTracker is fixed at construction and is used for impressions. A
 * Status holds a click flag. The ExpressAdView is stored here for apps that have no container.
 */
package com.calrizo.ad.info;

import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.splash.ExpressAdView;
import com.calrizo.core.track.AdTracker;

/**
 * An express ad. Without a container the app adds getAdView() itself and calls its renderView().
 */
public class FeedAdInfo extends AdBase {
    private final AdTracker tracker;
    private final Status status = new Status();
    /**
     * Null until setAdView is called.
     */
    private ExpressAdView adView;

    public FeedAdInfo(AdTracker tracker) {
        this.tracker = tracker;
    }

    public AdTracker getTracker() {
        return tracker;
    }

    public Status getStatus() {
        return status;
    }

    public ExpressAdView getAdView() {
        return adView;
    }

    public void setAdView(ExpressAdView adView) {
        this.adView = adView;
    }

    /**
     * A single click flag that starts false.
     */
    public static class Status {
        private boolean clicked;

        public boolean isClicked() {
            return clicked;
        }

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }
    }
}
