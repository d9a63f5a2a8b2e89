/*
 * Loads one express ad for a position and shows it through an ExpressRenderer. The constructor
 * stores its inputs, optionally puts itself into the ad manager's container, then requests
 * material. A success wraps the material in a FeedAdInfo carrying the shared AdTracker and passes
 * it to bindAdInfo, while a failure is reported to the manager as an AdError. bindAdInfo builds
 * the renderer, wires its click and close views, then either renders at once or leaves itself on
 * the ad info for later rendering, and finally hands the info to the manager. refresh repeats the
 * request, and destroy tears down the renderer, handler and tracker.
 */
package com.calrizo.ad.splash;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.calrizo.CalrizoManager;
import com.calrizo.ad.ExpressAdManager;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.error.AdError;
import com.calrizo.ad.info.FeedAdInfo;
import com.calrizo.ad.interaction.AdExposureTracker;
import com.calrizo.ad.splash.express.render.ExpressRenderer;
import com.calrizo.ad.splash.express.view.BaseAdView;
import com.calrizo.core.click.OnViewClickListener;
import com.calrizo.core.entity.AdMaterial;
import com.calrizo.core.entity.RequestInfo;
import com.calrizo.core.net.callback.MaterialCallback;
import com.calrizo.core.request.MaterialRequester;
import com.calrizo.core.track.AdTracker;
import com.calrizo.util.ViewUtils;

public class ExpressAdView extends BaseAdView {
    private AdTracker adTracker;
    private ExpressRenderer renderer;
    /**
     * When true, the view puts itself into the container and renders as soon as material binds;
     * when false, the caller renders later through the view stored on the ad info.
     */
    private boolean directRender;
    private RequestInfo requestInfo;
    /**
     * Main-looper handler given to each MaterialCallback; destroy clears its pending messages and
     * nulls it.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public ExpressAdView(final ExpressAdManager ad, final AdConfig adConfig, RequestInfo requestInfo,
                         boolean directRender, AdTracker adTracker) {
        super(ad, ad.getActivity(), adConfig);
        this.requestInfo = requestInfo;
        this.directRender = directRender;
        this.adTracker = adTracker;
        if (directRender && getAd() != null && getAd().getContainer() != null) {
            getAd().getContainer().removeAllViews();
            getAd().getContainer().addView(this);
        }
        // Called last because the request reads requestInfo and the success path reads adTracker,
        // both assigned above.
        loadAd();
    }

    private void bindClickListener(View view) {
        view.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View view) {
                // A click counts only when the manager, its listener, the ad info and its status
                // all exist; it marks the status clicked and reports it before notifying the
                // manager with index 0.
                if (getAd() != null && getAd().getListener() != null && getAdInfo() != null && getAdInfo().getStatus() != null) {
                    getAdInfo().getStatus().setClicked(true);
                    reportClick();
                    getAd().onAdClick(ExpressAdView.this, getAdInfo(), 0);
                }
            }
        });
    }

    private void loadAd() {
        MaterialRequester.request(getAd().getPosId(), requestInfo.getRequestParams(), new MaterialCallback(handler) {
            @Override
            protected void onFailure(int code, String message) {
                if (getAd() != null) {
                    getAd().onAdFailed(new AdError(code, message));
                }
            }

            @Override
            protected void onSuccess(AdMaterial material) {
                FeedAdInfo adInfo = new FeedAdInfo(adTracker);
                adInfo.setMaterial(material);
                bindAdInfo(adInfo);
            }
        });
    }

    private void renderAd() {
        int renderViewType;
        // Material type 4 selects renderer view type 1 and every other type selects 4, so for
        // example type 2 gives 4.
        if (4 == getAdInfo().getMaterial().getMaterialType()) {
            renderViewType = 1;
        } else {
            renderViewType = 4;
        }
        // A refresh replaces the earlier renderer, so that one is torn down first.
        if (renderer != null) renderer.destroy();
        renderer = ExpressRenderer.create(getContext(), renderViewType, "", config);
        renderer.setData(getAdInfo().getMaterial().getTitle(), getAdInfo().getMaterial().getDesc(), getAdInfo().getMaterial().getImageUrl(), getAdInfo().getMaterial().getImageWidth(), getAdInfo().getMaterial().getImageHeight());
    }

    private void bindClickView() {
        bindClickListener(renderer.getClickView());
    }

    private void bindCloseView() {
        renderer.getCloseView().setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                // Closing empties the container (when the app gave one) and detaches this view
                // before the ad info is handed back.
                if (getAd().getContainer() != null) getAd().getContainer().removeAllViews();
                ViewUtils.removeFromParent(new View[]{ExpressAdView.this});
                getAd().handleAdInfo(getAdInfo());
            }
        });
    }

    private void notifyReceived() {
        getAd().handleAdInfo(getAdInfo());
    }

    public void bindAdInfo(FeedAdInfo adInfo) {
        // Null info is reported as error -2012 and returns before setAdInfo, so any earlier ad
        // info stays in place.
        if (null == adInfo) {
            if (getAd() != null) {
                getAd().onAdFailed(new AdError(-2012, "\u83b7\u53d6\u5e7f\u544a\u65f6\u53d1\u751f\u672a\u77e5\u5f02\u5e38"));
            }
            return;
        }
        setAdInfo(adInfo);

        // The renderer must exist before the click and close views are bound, since both read it.
        renderAd();

        bindClickView();

        bindCloseView();

        if (getAd() != null) {
            if (directRender) {
                renderView();
            } else {
                adInfo.setAdView(this);
            }
        }

        // Runs last so the manager receives info whose renderer and listeners are already wired.
        notifyReceived();
    }


    /**
     * 渲染视图
     */
    public void renderView() {
        // Clearing first keeps a second render from stacking a second renderer view.
        removeAllViews();
        // The global relaxed-exposure setting chooses which AdExposureTracker constructor wraps
        // the renderer view.
        if (CalrizoManager.getInstance().isExposureRelaxed()) {
            addAdView(renderer.getView(), new AdExposureTracker(false, this));
        } else {
            addAdView(renderer.getView(), new AdExposureTracker(this));
        }
        // Sizing is skipped here until containerMeasured is set, since no container size is known
        // before then.
        if (containerMeasured) {
            updateViewSize();
        }
    }

    @Override
    protected void updateViewSize() {
        // Skipped while no renderer exists, such as before the first bind or after destroy.
        if (renderer != null)
            renderer.updateSize(getContainerWidth(), getContainerHeight());
    }

    @Override
    public void refresh() {
        // Each refresh issues a new request, and a successful one rebinds the view and rebuilds
        // the renderer.
        loadAd();
    }

    @Override
    public void destroy() {
        // Fields are nulled after release so a repeated destroy skips work already done.
        super.destroy();
        ViewUtils.removeFromParent(new View[]{this});
        removeAllViews();
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (adTracker != null) {
            adTracker.release();
            adTracker = null;
        }
    }

    /**
     * 获取可以进行点击的视图
     *
     * @return 可以进行点击的视图
     */
    @Override
    public View getClickView() {
        // Null before the first bind and after destroy.
        return renderer != null ? renderer.getClickView() : null;
    }
}
