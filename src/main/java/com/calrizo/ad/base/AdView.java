/*
 * Base view for the ads. It keeps the ad that made it, the ad's config taken at construction, and
 * the info it shows. destroy cuts the link to the ad. After that, refresh does nothing, and code
 * that checks getAd() for null stops reporting.
 */
package com.calrizo.ad.base;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.calrizo.ad.AdManager;
import com.calrizo.ad.config.AdConfig;

/**
 * Base of the ad views: the ad that made the view and the ad info it shows.
 */
public abstract class AdView<A extends AdManager, I extends AdBase> extends RelativeLayout {
    private A ad;
    private I adInfo;
    protected AdConfig config;

    public AdView(A ad) {
        // The view's context is the ad's context, which for AdManager is its Activity.
        this(ad, ad.getContext());
    }

    public AdView(A ad, Context context) {
        super(context);
        this.ad = ad;
        this.config = ad.getConfig();
    }

    public A getAd() {
        return ad;
    }

    public I getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(I adInfo) {
        this.adInfo = adInfo;
    }

    /**
     * Starts watching for the ad's exposure; views that report it another way leave this empty.
     */
    public void startExposure() {
    }

    /**
     * Asks the ad for a new ad.
     */
    public void refresh() {
        // For an AdManager this loads again into the same container, and the new view replaces
        // this one as a refresh.
        if (ad != null) ad.loadAd();
    }

    /**
     * Detaches the view from its ad, so nothing is reported after it.
     */
    public void destroy() {
        ad = null;
    }

    public abstract View getClickView();
}
