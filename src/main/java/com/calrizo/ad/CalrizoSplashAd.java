/*
 * The splash ad. It reuses AdManager's loading and overrides showAd to wrap the material in an
 * AdInfo and add a SplashAdView. The view calls back into this class for ticks, overlay clicks and
 * the expiry check. It also reads the skip-view settings kept here: a custom overlay view, the
 * position of the SDK's own view, and an overlay click listener.
 */
package com.calrizo.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.calrizo.ad.info.AdInfo;
import com.calrizo.ad.listener.CountdownListener;
import com.calrizo.ad.splash.SplashAdView;
import com.calrizo.core.entity.AdMaterial;

/**
 * The splash ad. Its loaded material is shown as a SplashAdView in the container which, once laid
 * out, checks the container's height.
 */
public class CalrizoSplashAd extends AdManager {
    /**
     * The four corners, used as values of clickOverlayPosition; the default is top right.
     */
    public static final int POSITION_TOP_RIGHT = 0;
    public static final int POSITION_TOP_LEFT = 1;
    public static final int POSITION_BOTTOM_RIGHT = 2;
    public static final int POSITION_BOTTOM_LEFT = 3;

    /**
     * Replaced on each load, so isExpired always looks at the latest material.
     */
    private AdInfo adInfo;
    private View clickOverlayView;
    private int clickOverlayPosition = POSITION_TOP_RIGHT;
    private View.OnClickListener overlayClickListener;

    public CalrizoSplashAd(Activity activity, String posId, ViewGroup container, CountdownListener listener) {
        // A null config is passed, so AdManager gives the splash the default AdConfig.
        super(activity, posId, container, null, listener);
    }

    @Override
    protected void showAd(AdMaterial material) {
        adInfo = new AdInfo(material);
        if (listener != null) listener.onAdReceive(adInfo);
        final SplashAdView splashView = new SplashAdView(this, adInfo, listener);
        splashView.initView();
        // Unlike the template ad, the container is not cleared first, so a new splash view is
        // added over any existing content.
        container.addView(splashView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        splashView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself, so the height check runs only after the first
                // layout pass.
                splashView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // The check is skipped if the view was taken out of its parent before that layout.
                if (splashView.getParent() != null) splashView.checkContainerHeight();
            }
        });
    }

    public Context getAdContext() {
        return activity;
    }

    /**
     * True once the material's expiry time has passed; such an ad is shown without interaction
     * widgets.
     */
    public boolean isExpired() {
        // An expireTime of 0 or less means no expiry. For example, expireTime 1000 is expired once
        // the current time is past 1000 ms. With no info or no material, the ad is never expired.
        return adInfo != null && adInfo.getMaterial() != null && adInfo.getMaterial().getExpireTime() > 0
                && System.currentTimeMillis() > adInfo.getMaterial().getExpireTime();
    }

    public void onAdTick(long millisUntilFinished) {
        // The cast holds because the only public constructor takes a CountdownListener.
        if (listener != null) ((CountdownListener) listener).onAdTick(millisUntilFinished);
    }

    public void onOverlayClick(AdInfo adInfo) {
        // A click on the overlay is reported to the listener as a skip.
        if (listener != null) ((CountdownListener) listener).onAdSkip(adInfo);
    }

    public View getClickOverlayView() {
        return clickOverlayView;
    }

    /**
     * The app's own skip view, used instead of the SDK's; the app places it itself.
     */
    public void setClickOverlayView(View clickOverlayView) {
        this.clickOverlayView = clickOverlayView;
    }

    public int getClickOverlayPosition() {
        return clickOverlayPosition;
    }

    /**
     * Where the SDK's own skip view sits: one of the POSITION_ constants.
     */
    public void setClickOverlayPosition(int clickOverlayPosition) {
        this.clickOverlayPosition = clickOverlayPosition;
    }

    public View.OnClickListener getOverlayClickListener() {
        return overlayClickListener;
    }

    public void setOverlayClickListener(View.OnClickListener overlayClickListener) {
        this.overlayClickListener = overlayClickListener;
    }
}
