/*
 * Shows one template ad through a TemplateRenderer that is built once, at construction. If the ad
 * info carries material, the view chooses a style from the template id and material type, creates
 * and wires the renderer, adds the renderer's view to fill this layout and starts exposure
 * tracking. Taps on the whole click view and taps on an item both reach handleAdClick, which
 * forwards them to the ad manager with index 0 or with the item position. Window focus changes
 * resume or pause the renderer. destroy drops the info and listener, stops exposure tracking and
 * destroys the renderer.
 */
package com.calrizo.ad.splash;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calrizo.ad.AdManager;
import com.calrizo.ad.base.AdView;
import com.calrizo.ad.info.TemplateAdInfo;
import com.calrizo.ad.interaction.AdExposureTracker;
import com.calrizo.ad.listener.TemplateAdListener;
import com.calrizo.ad.interstitial.template.TemplateRenderer;
import com.calrizo.core.click.OnViewClickListener;
import com.calrizo.core.entity.TemplateMaterial;

import java.util.Objects;

public class FeedAdView extends AdView<AdManager, TemplateAdInfo> {

    private TemplateRenderer renderer;

    private TemplateAdInfo adInfo;
    private DisplayMetrics displayMetrics;

    private AdExposureTracker exposureTracker;

    private OnClickListener closeClickListener;

    /**
     * 可以进行点击的布局
     */
    private ViewGroup clickView;
    private boolean autoRefresh;
    /**
     * Only checked for null in this class, and a null listener makes every click do nothing.
     */
    private TemplateAdListener feedListener;

    /**
     * Registered on both the renderer and its click view, and whole-view taps always pass index 0.
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            handleAdClick(0);
        }
    };

    private ItemClickListener itemClickCallback = new ItemClickListener() {
        @Override
        public void onItemClick(View v, int position) {
            handleAdClick(position);
        }
    };

    public FeedAdView(AdManager ad, TemplateAdInfo adInfo,
                      TemplateAdListener listener, boolean autoRefresh, OnClickListener closeClickListener) {
        super(ad);
        setAdInfo(adInfo);
        this.closeClickListener = closeClickListener;
        this.adInfo = adInfo;
        this.feedListener = listener;
        this.autoRefresh = autoRefresh;
        // Read before initView, since bindView passes the screen size to the renderer.
        displayMetrics = ad.getContext().getResources().getDisplayMetrics();
        initView();
    }

    private void handleAdClick(int index) {
        // After destroy both adInfo and feedListener are null, so late clicks are dropped;
        // prepareClick runs before the manager is told of the click.
        if (adInfo != null && feedListener != null) {
            if (renderer != null) {
                renderer.prepareClick();
            }
            getAd().onAdClick(this, adInfo, index);
        }
    }

    private void initView() {
        // Without info or material no renderer or tracker is made, and getClickView returns null.
        if ((adInfo == null) || (adInfo.getMaterial() == null)) {
            return;
        }
        bindView();
        startExposure();
    }

    private void bindView() {
        String type = getTemplateType();
        int style;
        // Template "0002" uses the feed view type, and every other id, the fallback included, uses
        // getAdStyle.
        switch (type) {
            case "0002":
                style = getFeedViewType();
                break;
            default:
                style = getAdStyle();
                break;
        }
        // The renderer gets its listeners and display option before initView and bindData run.
        renderer = TemplateRenderer.create(this, style, adInfo, config, autoRefresh);
        renderer.setViewClickListener(clickListener);
        renderer.setItemClickListener(itemClickCallback);
        renderer.setCloseClickListener(closeClickListener);
        renderer.setDisplayOption(getAdInfo().getDisplayOption());
        renderer.initView();
        renderer.bindData();

        // The content fills this view.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(renderer.getView(), layoutParams);
        renderer.setScreenSize(displayMetrics.widthPixels, displayMetrics.heightPixels);
        clickView = renderer.getClickView();
        // Set here as well as through setViewClickListener, so taps on the click view reach
        // handleAdClick.
        clickView.setOnClickListener(clickListener);
    }

    private String getTemplateType() {
        // Any failure reading the template id, an unset one included, falls back to TOP_PIC_FLOW,
        // which takes the default style branch.
        try {
            return Objects.requireNonNull(getAdInfo().getMaterial().getTemplate().getTemplateId());
        } catch (Exception e) {
            return "TOP_PIC_FLOW";
        }
    }

    private int getFeedViewType() {
        // For template 0002, material type 4 gives 7 and any other type gives 6.
        return getAdInfo().getMaterial().getMaterialType() != 4 ? 6 : 7;
    }

    private int getAdStyle() {
        // Material type 4 gives 2; any other type gives 4 for a TemplateMaterial and 1 otherwise,
        // so for example type 3 on non-template material stays 1.
        int style = 1;
        int materialType = getAdInfo().getMaterial().getMaterialType();
        switch (materialType) {
            case 4:
                style = 2;
                break;
            default:
                if (getAdInfo().getMaterial() instanceof TemplateMaterial) {
                    style = 4;
                }
                break;
        }
        return style;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Clearing these makes handleAdClick ignore clicks that arrive after destroy.
        adInfo = null;
        feedListener = null;
        releaseExposureTracker();
        if (renderer != null) {
            renderer.destroy();
            renderer = null;
        }
    }

    @Override
    public void startExposure() {
        // Kept in a field so releaseExposureTracker can stop it later.
        exposureTracker = new AdExposureTracker(this);
        exposureTracker.startTracking(this);
    }

    @Override
    public View getClickView() {
        return clickView;
    }

    public void releaseExposureTracker() {
        if (exposureTracker != null) {
            exposureTracker.stopTracking();
            exposureTracker = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Playback follows window focus: gaining focus resumes the renderer and losing it pauses
        // it, and both steps are skipped when no renderer was built.
        if (hasWindowFocus) {
            if (renderer != null) {
                renderer.resume();
            }
        } else {
            if (renderer != null) {
                renderer.pause();
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
