/*
 * Base of the ad types, and itself the template ad. loadAd requests a material for the position id
 * through a callback that holds a main-looper Handler. On success showAd turns the material into
 * ad info and a view in the container. On failure it reports an AdError. Views call the on*
 * methods to report show, click, close or failure, and each one forwards to the listener when
 * there is one. Subclasses override showAd or loadAd to present other kinds of ad.
 */
package com.calrizo.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.error.AdError;
import com.calrizo.ad.info.TemplateAdInfo;
import com.calrizo.ad.listener.AdListener;
import com.calrizo.ad.listener.TemplateAdListener;
import com.calrizo.ad.splash.FeedAdView;
import com.calrizo.core.entity.AdMaterial;
import com.calrizo.core.entity.RequestInfo;
import com.calrizo.core.net.callback.MaterialCallback;
import com.calrizo.core.request.MaterialRequester;

/**
 * An ad the app asks for: its Activity, position id, container, display settings and listener.
 * As itself it is the template ad, shown as a FeedAdView in the container.
 */
public class AdManager {
    protected final Activity activity;
    protected final String posId;
    protected final ViewGroup container;
    protected final AdConfig config;
    protected final AdListener listener;
    /**
     * The template view now shown. It is null before the first show and after a close click.
     * showAd uses it to tell a first show from a refresh.
     */
    private FeedAdView adView;

    public AdManager(Activity activity, String posId, ViewGroup container, AdConfig config, TemplateAdListener listener) {
        this(activity, posId, container, config, (AdListener) listener);
    }

    protected AdManager(Activity activity, String posId, ViewGroup container, AdConfig config, AdListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.container = container;
        // A null config becomes the defaults (type 1, not compact), so config is never null after
        // construction.
        this.config = config != null ? config : new AdConfig();
        this.listener = listener;
    }

    /**
     * Requests a material and shows it. A load while an ad is shown replaces it, and the new view
     * counts as a refresh (no slide-in).
     */
    public void loadAd() {
        // Device request parameters are gathered anew on each load. The results come back through
        // a callback built with a main-looper Handler.
        MaterialRequester.request(posId, new RequestInfo(activity).getRequestParams(), new MaterialCallback(new Handler(Looper.getMainLooper())) {
            @Override
            protected void onSuccess(AdMaterial material) {
                showAd(material);
            }

            @Override
            protected void onFailure(int code, String message) {
                onAdFailed(new AdError(code, message));
            }
        });
    }

    /**
     * Shows a loaded material: here as a template ad.
     */
    protected void showAd(AdMaterial material) {
        final TemplateAdInfo adInfo = new TemplateAdInfo(material, config);
        // The listener hears onAdReceive before any view exists for the ad.
        if (listener != null) listener.onAdReceive(adInfo);
        // On the first load adView is null, so autoRefresh is false and the view may slide in. On
        // any later load before a close, it is true.
        boolean autoRefresh = adView != null;
        if (adView != null) adView.destroy();
        // A close click removes and destroys the view and clears adView, so the next load counts
        // as a first show again. The close is then reported with the info of the closed ad.
        adView = new FeedAdView(this, adInfo, (TemplateAdListener) listener, autoRefresh, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adView != null) {
                    container.removeView(adView);
                    adView.destroy();
                    adView = null;
                }
                onAdClose(adInfo);
            }
        });
        // This clears whatever the container held, including the old view that was just destroyed.
        container.removeAllViews();
        container.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Context getContext() {
        return activity;
    }

    public String getPosId() {
        return posId;
    }

    public ViewGroup getContainer() {
        return container;
    }

    public AdConfig getConfig() {
        return config;
    }

    public AdListener getListener() {
        return listener;
    }

    /**
     * Only adInfo reaches the listener; the view and interactionType are not passed on.
     */
    public void onAdClick(View view, AdBase adInfo, int interactionType) {
        if (listener != null) listener.onAdClick(adInfo);
    }

    public void onAdShow(AdBase adInfo) {
        if (listener != null) listener.onAdShow(adInfo);
    }

    public void onAdClose(AdBase adInfo) {
        if (listener != null) listener.onAdClose(adInfo);
    }

    public void onAdFailed(AdError error) {
        if (listener != null) listener.onAdFailed(error);
    }
}
