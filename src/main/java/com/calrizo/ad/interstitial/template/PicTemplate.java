/*
 * Renders a picture interstitial. createView inflates the picture layout and looks up its views.
 * bindViews waits for the first pre-draw of the picture, when its width is known, then sizes
 * either a 9:16 portrait picture (template type 1) or a full-screen container. It then records
 * mediaWidth and mediaHeight, animates the root in, and adds the caption, text layout, placement
 * and spacing in that order.
 */
package com.calrizo.ad.interstitial.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.calrizo.R;
import com.calrizo.ad.splash.FeedAdView;
import com.calrizo.ad.info.TemplateAdInfo;
import com.calrizo.biz.style.ViewStyle;
import com.calrizo.util.DensityUtil;

public class PicTemplate extends TemplateRenderer {

    public PicTemplate(FeedAdView interView, TemplateAdInfo adInfo) {
        super(interView, adInfo);
    }

    private void animateIn(final int top, final int bottom, final int height) {
        // The 800 ms entry animation plays only when canAnimate() allows it.
        if(canAnimate()) animateView(rootView, top, bottom, height, 800);
    }

    private void addCaption() {
        ViewStyle style = new ViewStyle();
        style.setTextSize(20);
        style.setTextColor("#ffffff");
        style.setBold(true);
        style.setPadding(10);
        style.setMaxLines(1);
        // The caption is 150 dp wide, in bold white 20 sp text on one line.
        showCaption(DensityUtil.dpToPx(150), "", "", 0, style,
                140, true, false);
    }

    @Override
    public void createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.calrizo_interstitial_template_style_pic, parentView, false);
        fullScreenContainer = rootView.findViewById(R.id.calrizo_interstitial_full_screen_container);
        clickView = rootView.findViewById(R.id.calrizo_interstitial_fl_click);
        containerLayout = rootView.findViewById(R.id.calrizo_interstitial_container);
        picView = rootView.findViewById(R.id.calrizo_interstitial_iv_pic);
        targetText = rootView.findViewById(R.id.calrizo_tv_ad_target);
        sourceText = rootView.findViewById(R.id.calrizo_banner_tv_ad_source);
        interactLayout = rootView.findViewById(R.id.calrizo_rl_ad_interact);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public ViewGroup getContainer() {
        return fullScreenContainer;
    }

    @Override
    public void bindViews() {
        // Sizing waits for pre-draw because getWidth is still 0 before the first layout pass.
        picView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver vto = picView.getViewTreeObserver();
                // A dead observer skips this pass. Otherwise the listener removes itself first, so
                // the sizing and caption run only once.
                if (!vto.isAlive()) {
                    return true;
                } else {
                    vto.removeOnPreDrawListener(this);
                }

                int top, bottom, height;
                if (templateType == 1) {
                    ViewGroup.LayoutParams picParams = picView.getLayoutParams();
                    int width = picView.getWidth();
                    // Portrait 9:16: a width of 540 px gives 960 px of height.
                    picParams.height = width * 16 / 9;
                    picView.setLayoutParams(picParams);
                    ViewGroup.LayoutParams containerParams = containerLayout.getLayoutParams();
                    containerParams.width = width;
                    containerLayout.setLayoutParams(containerParams);
                    mediaWidth = width;
                    mediaHeight = picParams.height;
                    // Example: screen height 2000 px and mediaHeight 960 px give (2000 - 960) / 2
                    // = 520 px plus 35 dp.
                    top = DensityUtil.dpToPx(35) + (DensityUtil.getScreenHeight() - mediaHeight) / 2;
                    bottom = DensityUtil.dpToPx(27);
                    height = -1;
                } else {
                    // Other template types stretch the container to fill its parent with no
                    // margins and measure the media from the root view.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.topMargin = 0;
                    params.bottomMargin = 0;
                    params.leftMargin = 0;
                    params.rightMargin = 0;
                    containerLayout.setLayoutParams(params);

                    // In full-screen mode the target text sits 20 dp from the right and bottom,
                    // and the source text 10 dp from the left and top.
                    RelativeLayout.LayoutParams targetParams = (RelativeLayout.LayoutParams) targetText.getLayoutParams();
                    targetParams.rightMargin = DensityUtil.dpToPx(20);
                    targetParams.bottomMargin = DensityUtil.dpToPx(20);
                    targetText.setLayoutParams(targetParams);

                    RelativeLayout.LayoutParams sourceParams = (RelativeLayout.LayoutParams) sourceText.getLayoutParams();
                    sourceParams.leftMargin = DensityUtil.dpToPx(10);
                    sourceParams.topMargin = DensityUtil.dpToPx(10);
                    sourceText.setLayoutParams(sourceParams);

                    mediaWidth = rootView.getWidth();
                    mediaHeight = rootView.getHeight();
                    top = DensityUtil.dpToPx(60);
                    bottom = DensityUtil.dpToPx(20);
                    height = -1;
                }
                animateIn(top, bottom, height);
                addCaption();
                layoutText();
                placeAt(containerLayout, containerLayout, 5, 5);
                // Compact mode passes 160 dp, otherwise -1; the last value is 4 dp for template
                // type 1 and 40 dp for the others.
                setSpacing(compact ? DensityUtil.dpToPx(160) : -1, true,
                        DensityUtil.dpToPx(templateType == 1 ? 4 : 40));

                // Returning true lets the current frame draw.
                return true;
            }
        });
    }

    @Override
    public ViewGroup getClickView() {
        return clickView;
    }
}
