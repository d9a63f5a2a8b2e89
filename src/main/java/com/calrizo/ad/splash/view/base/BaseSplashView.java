/*
 * Runs a splash ad's lifetime. A subclass binds its skip view, and checkContainerHeight then
 * starts a countdown and reports the show. Each tick updates the skip label, and the end of the
 * countdown finishes the ad. A click with a landing URL stops the countdown and opens the page.
 * Regaining window focus afterwards finishes the ad. onAdFinish runs only once; it removes the
 * view, reports the close and calls release. An image failure stops the countdown and reports an
 * error instead.
 */
package com.calrizo.ad.splash.view.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.ad.CalrizoSplashAd;
import com.calrizo.ad.activity.WebViewActivity;
import com.calrizo.ad.base.AdView;
import com.calrizo.ad.error.AdError;
import com.calrizo.ad.info.AdInfo;
import com.calrizo.ad.interaction.Releasable;
import com.calrizo.util.ImageLoader;
import com.calrizo.util.ViewUtils;

/**
 * Base of the splash view: the countdown, the show once the container passes its check, the
 * finish, and the landing page a click opens.
 */
public abstract class BaseSplashView extends AdView<CalrizoSplashAd, AdInfo> implements Releasable {
    private static final int DEFAULT_COUNTDOWN_SECONDS = 5;

    /**
     * Subclasses pass this to their image loads. Success needs no action; a failure stops the
     * countdown and reports AdError.CODE_IMAGE with the URL.
     */
    protected final ImageLoader.Callback imageLoadCallback = new ImageLoader.Callback() {
        @Override
        public void onSuccess(ImageView view, Bitmap bitmap) {
        }

        @Override
        public void onFailure(String url, String message) {
            stopCountdown();
            if (getAd() != null) getAd().onAdFailed(new AdError(AdError.CODE_IMAGE, "广告图片加载失败: " + url));
        }
    };
    private View skipView;
    private CountDownTimer countDownTimer;
    /**
     * Makes onAdFinish run once, even when both the countdown end and the return from the landing
     * page reach it.
     */
    private boolean finished;
    /**
     * Set by onLeaveAd and read when the window regains focus. It is never reset, because
     * finishing follows.
     */
    private boolean leftAd;

    public BaseSplashView(CalrizoSplashAd ad, Context context) {
        super(ad, context);
    }

    /**
     * skipView is the overlay the user skips with; the SDK's own one shows the seconds left.
     */
    protected void bindViews(View root, View skipView) {
        this.skipView = skipView;
    }

    /**
     * Passing the check starts the countdown and reports the show.
     */
    public void checkContainerHeight() {
        // The countdown starts before the show is reported.
        startCountdown();
        getAd().onAdShow(getAdInfo());
    }

    private void startCountdown() {
        // A material countdown of 0 or less falls back to 5, so the timer runs 5000 ms with one
        // tick per second.
        int seconds = getAdInfo().getMaterial().getCountdown() > 0 ? getAdInfo().getMaterial().getCountdown() : DEFAULT_COUNTDOWN_SECONDS;
        countDownTimer = new CountDownTimer(seconds * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getAd() == null) return;
                getAd().onAdTick(millisUntilFinished);
                // Only a TextView that is not the ad's click overlay shows the seconds. The value
                // rounds up: 4200 ms left reads (4200+999)/1000 = 5.
                if (skipView instanceof TextView && skipView != getAd().getClickOverlayView()) {
                    ((TextView) skipView).setText(getContext().getString(R.string.calrizo_skip) + " " + (millisUntilFinished + 999) / 1000);
                }
            }

            @Override
            public void onFinish() {
                onAdFinish();
            }
        }.start();
    }

    protected void stopCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Runs once: reports the close, removes the view and frees its widgets.
     */
    protected void onAdFinish() {
        if (finished) return;
        finished = true;
        stopCountdown();
        // The view leaves its parent before the close is reported, then release frees the rest.
        ViewUtils.removeFromParent(new View[]{this});
        if (getAd() != null) getAd().onAdClose(getAdInfo());
        release();
    }

    /**
     * Opens the material's landing page.
     */
    protected void handleClickAction() {
        String url = getAdInfo().getMaterial().getLandingUrl();
        // With no landing URL a click does nothing, and the countdown keeps running.
        if (!TextUtils.isEmpty(url)) {
            onLeaveAd();
            WebViewActivity.start(getContext(), url, getAdInfo().getMaterial().getTitle());
        }
    }

    /**
     * The user opens a page from the ad: the countdown stops and the ad finishes when the user
     * comes back.
     */
    protected void onLeaveAd() {
        leftAd = true;
        stopCountdown();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus returning only ends the ad after the user has left it. Other focus changes are
        // ignored.
        if (hasWindowFocus && leftAd) onAdFinish();
    }

    @Override
    public void release() {
        // Only stops the countdown. It is safe to call after onAdFinish, because stopCountdown
        // checks for null.
        stopCountdown();
    }
}
