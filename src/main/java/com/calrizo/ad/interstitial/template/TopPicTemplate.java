/*
 * Renders an interstitial with a 16:9 media box above the title, description and action text.
 * createView looks up the views. onBind sets the action text from the material, and addMedia fills
 * the media box with either a custom ad view or an ImageView loaded through the shared image
 * loader. bindViews waits for the box's first pre-draw, sets its height from its width, records
 * the media size, animates the root in and lays out the caption and text.
 */
package com.calrizo.ad.interstitial.template;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.CalrizoManager;
import com.calrizo.ad.splash.FeedAdView;
import com.calrizo.ad.info.TemplateAdInfo;
import com.calrizo.biz.style.ViewStyle;
import com.calrizo.util.DensityUtil;
import com.calrizo.util.ViewUtils;

public class TopPicTemplate extends TemplateRenderer {
    /**
     * Holds the ad media added in addMedia; bindViews sets its height to 9/16 of its width.
     */
    protected FrameLayout imageContainer;
    protected TextView actionText;

    public TopPicTemplate(FeedAdView interView, TemplateAdInfo adInfo) {
        super(interView, adInfo);
    }

    private void addCaption() {
        ViewStyle style = new ViewStyle();
        style.setTextSize(20);
        style.setTextColor("#ffffff");
        style.setBold(true);
        style.setPadding(10);
        style.setMaxLines(1);
        // The caption takes half of mediaWidth, which bindViews sets just before calling this:
        // 1000 px gives 500 px.
        showCaption(mediaWidth / 2, "", "", 0, style,
                100, true, true);
    }


    @Override
    public void createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.calrizo_interstitial_template_style_top_pic, parentView, false);
        fullScreenContainer = rootView.findViewById(R.id.calrizo_interstitial_full_screen_container);
        clickView = rootView.findViewById(R.id.calrizo_interstitial_fl_click);
        containerLayout = rootView.findViewById(R.id.calrizo_interstitial_container);
        imageContainer = rootView.findViewById(R.id.calrizo_interstitial_fl_container);
        descText = rootView.findViewById(R.id.calrizo_interstitial_tv_desc);
        titleText = rootView.findViewById(R.id.calrizo_interstitial_tv_title);
        targetText = rootView.findViewById(R.id.calrizo_tv_ad_target);
        sourceText = rootView.findViewById(R.id.calrizo_banner_tv_ad_source);
        actionText = rootView.findViewById(R.id.calrizo_interstitial_tv_action);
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
        imageContainer.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver vto = imageContainer.getViewTreeObserver();
                // A dead observer skips this pass; otherwise the listener removes itself, so the
                // layout runs only once.
                if (!vto.isAlive()) {
                    return true;
                } else {
                    vto.removeOnPreDrawListener(this);
                }
                int width = imageContainer.getWidth();
                // Landscape 16:9: a width of 960 px gives 540 px of height.
                int height = width * 9 / 16;
                ViewGroup.LayoutParams imageParams = imageContainer.getLayoutParams();
                imageParams.height = height;
                imageContainer.setLayoutParams(imageParams);
                ViewGroup.LayoutParams containerParams = containerLayout.getLayoutParams();
                containerParams.width = width;
                containerLayout.setLayoutParams(containerParams);
                mediaWidth = width;
                // getHeight returns the size from the last layout pass, so this does not yet
                // include the new image height set above.
                mediaHeight = containerLayout.getHeight() + DensityUtil.dpToPx(20);
                // The root animates in over 800 ms with 60 dp and 20 dp offsets and -1 for height.
                animateView(rootView, DensityUtil.dpToPx(60), DensityUtil.dpToPx(20), -1, 800);
                addCaption();
                layoutText();
                placeAt(clickView, clickView, 5, 5);
                setTopOffset(-1);
                return true;
            }
        });

    }

    @Override
    public ViewGroup getClickView() {
        return clickView;
    }

    @Override
    public void onBind() {
        super.onBind();
        // The action text is set only when material is present.
        if (adInfo.getMaterial() != null) {
            actionText.setText(adInfo.getMaterial().getActionText());
        }
    }

    @Override
    public void addMedia() {
        // No media is added without ad info or material.
        if (adInfo == null) return;
        if(adInfo.getMaterial() == null) return;

        if(adInfo.isCustomView()) {
            View view  = adInfo.buildAdView(imageContainer);
            ViewUtils.attachView(imageContainer, view);
        } else {
            ImageView imageView = new ImageView(imageContainer.getContext());
            imageView.setLayoutParams(
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image goes through CalrizoManager's shared image loader with the inherited
            // loadOptions and fills the box with a centre crop.
            CalrizoManager.getInstance().getImageLoader().load(context, adInfo.getMaterial().getImageUrl(), imageView, loadOptions);
            imageContainer.addView(imageView);
        }
    }
}
