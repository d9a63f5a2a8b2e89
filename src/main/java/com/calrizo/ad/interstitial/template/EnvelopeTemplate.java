/*
 * Renders an interstitial ad as an envelope with a paper sheet that rises out of it. createView
 * inflates the layout, looks up the views and, in compact mode, swaps in smaller offsets.
 * bindViews then sizes everything from availableWidth and availableHeight in a fixed chain: the
 * container, then the envelope back and cover, then the paper and the bottom ad. It then shows the
 * caption and mask and schedules a top offset after 100 ms and a bounce animation after 1000 ms on
 * the shared handler. onBind puts the ad media into the paper frame, and onRelease drops pending
 * handler steps and cancels the three animators.
 */
package com.calrizo.ad.interstitial.template;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calrizo.R;
import com.calrizo.ad.splash.FeedAdView;
import com.calrizo.ad.info.TemplateAdInfo;
import com.calrizo.biz.style.ViewStyle;
import com.calrizo.biz.widget.roundimage.RoundedImageView;
import com.calrizo.util.DensityUtil;
import com.calrizo.util.ViewUtils;

public class EnvelopeTemplate extends TemplateRenderer {
    /**
     * Paper frame that receives the ad media in addPaperMedia and moves along Y in
     * startEnvelopeAnimations; resizePaper sets its size.
     */
    protected FrameLayout envelopeContainer;
    protected int paperWidth;
    protected int paperHeight;
    private RelativeLayout paperLayout;
    /**
     * Resting Y positions for the image and source text; the animations start and end at these
     * values, so applyImageOffset and applyTextOffset must run before startEnvelopeAnimations.
     */
    private int imageTopMargin, textTopMargin;
    private View maskView;
    private int envelopeWidth, envelopeHeight;
    private ObjectAnimator paperAnimator, imageAnimator, textAnimator;
    /**
     * Sizes in dp, converted where used; createView replaces animOffset, marginOffset and
     * bottomOffset with 18, 0 and 40 in compact mode, while cornerRadius stays 10 either way.
     */
    private int animOffset = 48;
    protected int cornerRadius = 10;
    protected int marginOffset = 48;
    private int bottomOffset = 60;
    /** Runs the delayed steps of bindViews; onRelease drops those still pending. */
    private final Handler handler = new Handler();

    public EnvelopeTemplate(FeedAdView interView, TemplateAdInfo adInfo) {
        super(interView, adInfo);
    }

    /**
     * Each animator is cancelled and nulled, so a second call does nothing.
     */
    private void cancelAnimators() {
        if (paperAnimator != null) {
            paperAnimator.cancel();
            paperAnimator = null;
        }
        if (imageAnimator != null) {
            imageAnimator.cancel();
            imageAnimator = null;
        }
        if (textAnimator != null) {
            textAnimator.cancel();
            textAnimator = null;
        }
    }

    private void applyImageOffset() {
        // Example: availableHeight 2000 px, not compact, gives 2000 * 0.13 = 260 px plus 10 dp;
        // the value is converted back to dp before it goes to placeAt.
        imageTopMargin = (int) (availableHeight * getMarginRatio() + DensityUtil.dpToPx(10));
        placeAt(fullScreenContainer, containerLayout, DensityUtil.pxToDp(imageTopMargin), 16);
    }

    private void applyTextOffset() {
        // Without a source text, textTopMargin keeps its old value, and startEnvelopeAnimations
        // also skips the text animator.
        if (sourceText == null) return;
        textTopMargin = (int) (availableHeight * getMarginRatio() + DensityUtil.dpToPx(10));
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sourceText.getLayoutParams();
        params.topMargin = textTopMargin;
        sourceText.setLayoutParams(params);
    }

    private void showEnvelopeMask() {
        ViewStyle style = new ViewStyle();
        style.setTextSize(15);
        style.setTextColor("#ff333333");
        style.setBold(false);
        style.setPadding(0);
        style.setMaxLines(1);
        // Caption width is 60% of mediaWidth in compact mode, otherwise half: 900 px gives 540 or
        // 450. mediaWidth and mediaHeight must already be set, which bindViews does just before
        // this call.
        int width = compact ? (int) (mediaWidth * 0.6) : mediaWidth / 2;
        // The integer division runs first: envelopeHeight 636 gives 636 / 4 = 159, times 3 = 477,
        // subtracted from mediaHeight.
        showCaption(width, "#00000000", "#000000", mediaHeight - envelopeHeight / 4 * 3,
                style, compact ? 70 : 100, !compact, false);

        if (this.hintView != null && maskView != null) {
            // 延迟消失
            maskView.setVisibility(View.VISIBLE);
            // The hide step goes through the shared handler, so onRelease removes it if the
            // template is released before hideDelay passes.
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (maskView != null) maskView.setVisibility(View.GONE);
                }
            }, hideDelay);
        }
    }

    private void layoutEnvelope() {
        View envelopeBack = rootView.findViewById(R.id.calrizo_interstitial_view_envelope_back);
        ImageView cover = rootView.findViewById(R.id.calrizo_interstitial_iv_envelope_cover);

        ViewGroup.LayoutParams bodyParams = envelopeBack.getLayoutParams();
        envelopeWidth = containerWidth;
        // The envelope back keeps a 321:212 shape at full container width: 963 px wide gives 963 *
        // 212 / 321 = 636 px high.
        envelopeHeight = envelopeWidth * 212 / 321;
        bodyParams.width = envelopeWidth;
        bodyParams.height = envelopeHeight;
        envelopeBack.setLayoutParams(bodyParams);

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) cover.getLayoutParams();
        coverParams.width = containerWidth;
        // The cover is 109:60: 981 px wide gives 540 px high.
        coverParams.height = coverParams.width * 60 / 109;
        // The cover's bottom edge lands at availableHeight * (top ratio + margin ratio): 2000 px,
        // not compact, gives 1760 - 540 = 1220 px top margin.
        coverParams.topMargin = (int) (availableHeight * (getTopRatio() + getMarginRatio()) - coverParams.height);
        cover.setLayoutParams(coverParams);
    }

    private void addBottomAdView() {
        // Nothing is added when there is no ad info or no material.
        if (adInfo == null) return;

        if (adInfo.getMaterial() == null) return;

        int width = DensityUtil.dpToPx(287);
        int height = DensityUtil.dpToPx(50);
        if (compact) {
            width = DensityUtil.dpToPx(200);
            height = DensityUtil.dpToPx(40);
        }
        View bottomAdView = ViewUtils.createBottomView(fullScreenContainer, adInfo.getMaterial().getBottomAd());
        // The cast requires createBottomView to return a view with RelativeLayout params; the view
        // is pinned 20 dp above the bottom of containerLayout and centred.
        RelativeLayout.LayoutParams bottomParams = (RelativeLayout.LayoutParams) bottomAdView.getLayoutParams();
        bottomParams.addRule(RelativeLayout.ALIGN_BOTTOM, containerLayout.getId());
        bottomParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bottomParams.bottomMargin = DensityUtil.dpToPx(20);
        bottomParams.width = width;
        bottomParams.height = height;
        fullScreenContainer.addView(bottomAdView, bottomParams);
    }

    /**
     * Plays three 600 ms linear, non-repeating Y animations together. The paper drops from
     * animOffset dp to 0 and back, while the image and text rise by animOffset from their resting
     * margins and return. Each animator is kept so cancelAnimators can stop it.
     */
    private void startEnvelopeAnimations() {
        if (envelopeContainer == null) return;

        paperAnimator = ObjectAnimator.ofFloat(envelopeContainer, View.Y, DensityUtil.dpToPx(animOffset), 0, DensityUtil.dpToPx(animOffset));
        paperAnimator.setInterpolator(new LinearInterpolator());
        paperAnimator.setRepeatCount(0);
        paperAnimator.setDuration(600);
        paperAnimator.start();

        // imageView here is the inherited field, not the local RoundedImageView created in
        // addPaperMedia.
        if (imageView != null) {
            imageAnimator = ObjectAnimator.ofFloat(imageView, View.Y, imageTopMargin, imageTopMargin - DensityUtil.dpToPx(animOffset), imageTopMargin);
            imageAnimator.setInterpolator(new LinearInterpolator());
            imageAnimator.setRepeatCount(0);
            imageAnimator.setDuration(600);
            imageAnimator.start();
        }

        if (sourceText != null) {
            textAnimator = ObjectAnimator.ofFloat(sourceText, View.Y, textTopMargin, textTopMargin - DensityUtil.dpToPx(animOffset), textTopMargin);
            textAnimator.setInterpolator(new LinearInterpolator());
            textAnimator.setRepeatCount(0);
            textAnimator.setDuration(600);
            textAnimator.start();
        }
    }

    @Override
    public void createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = (ViewGroup) inflater.inflate(R.layout.calrizo_interstitial_template_style_envelope, parentView, false);
        fullScreenContainer = rootView.findViewById(R.id.calrizo_interstitial_full_screen_container);
        clickView = rootView.findViewById(R.id.calrizo_interstitial_fl_click);
        containerLayout = rootView.findViewById(R.id.calrizo_interstitial_container);
        paperLayout = rootView.findViewById(R.id.calrizo_interstitial_rl_envelope_paper);
        envelopeContainer = rootView.findViewById(R.id.calrizo_interstitial_fl_envelope_paper_jump);
        targetText = rootView.findViewById(R.id.calrizo_tv_ad_target);
        sourceText = rootView.findViewById(R.id.calrizo_banner_tv_ad_source);
        interactLayout = rootView.findViewById(R.id.calrizo_rl_ad_interact);
        maskView = rootView.findViewById(R.id.calrizo_view_mask_shade);

        if (compact) {
            // In compact mode the width is forced to 9:16 of the height, for example 1600 px high
            // gives 900 px wide; resizeContainer reads these overrides, so createView must run
            // before bindViews.
            availableWidth = availableHeight * 9 / 16;
            animOffset = 18;
            cornerRadius = 10;
            marginOffset = 0;
            bottomOffset = 40;
            rootView.findViewById(R.id.calrizo_interstitial_view_envelope_mask).setVisibility(View.GONE);
        }
    }

    /**
     * A custom view is centred vertically on a black rounded background. Otherwise a rounded,
     * centre-cropped image fills the frame and loadImage fills it. Nothing is added when adInfo is
     * null.
     */
    protected void addPaperMedia() {
        if (adInfo == null) return;

        if (adInfo.isCustomView()) {
            View customView  = adInfo.buildAdView(envelopeContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER_VERTICAL;
            envelopeContainer.setBackgroundResource(R.drawable.calrizo_shape_000000_radius20);
            envelopeContainer.addView(customView, params);
        } else {
            final RoundedImageView imageView = new RoundedImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setCornerRadius(DensityUtil.dpToPx(cornerRadius));
            envelopeContainer.addView(imageView);
            imageView.setLayoutParams(
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            loadImage(imageView);
        }
    }

    /**
     * Fraction of availableHeight given to the container; resizeContainer and layoutEnvelope both
     * read it, together with getMarginRatio for the cover.
     */
    protected double getTopRatio() {
        return compact ? 0.8 : 0.75;
    }

    protected double getMarginRatio() {
        return compact ? 0.08 : 0.13;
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
        // Template type 2 gets a white full-screen background.
        if (templateType == 2) {
            fullScreenContainer.setBackgroundColor(Color.parseColor("#ffffff"));
        }

        // Order matters: resizeContainer sets containerWidth and containerHeight, which
        // layoutEnvelope, resizePaper and the media size below all read.
        resizeContainer();
        layoutEnvelope();
        resizePaper();
        addBottomAdView();
        mediaWidth = containerWidth;
        mediaHeight = containerHeight;
        showEnvelopeMask();

        // The text layout is skipped in compact mode.
        if (!compact) layoutText();

        applyImageOffset();
        applyTextOffset();

        // The bounce starts one second after the offsets above are applied.
        handler.postDelayed(new Runnable() {
            public void run() {
                startEnvelopeAnimations();
            }
        }, 1000);

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Compact mode uses a 160 dp offset; otherwise -1 is passed.
                setTopOffset(compact ? DensityUtil.dpToPx(160) : -1);
            }
        }, 100);
    }

    @Override
    public ViewGroup getClickView() {
        return clickView;
    }

    @Override
    public void onBind() {
        super.onBind();
        addPaperMedia();
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // Passing null removes every pending runnable on this handler, including the mask hide,
        // the animation start and the top offset.
        handler.removeCallbacksAndMessages(null);
        cancelAnimators();
    }

    protected void resizeContainer() {
        // Example, not compact: availableHeight 2000 px gives 1500 px plus 48 dp; the width is
        // availableWidth less 48 dp, or the full width in compact mode.
        containerWidth = availableWidth - DensityUtil.dpToPx(marginOffset);
        containerHeight = (int) (availableHeight * getTopRatio()) + DensityUtil.dpToPx(animOffset);

        ViewGroup.LayoutParams containerParams = containerLayout.getLayoutParams();
        containerParams.width = containerWidth;
        containerParams.height = containerHeight;
        containerLayout.setLayoutParams(containerParams);
    }

    protected void resizePaper() {
        // The paper is 16 dp narrower and bottomOffset dp shorter than the container, and sits
        // bottomOffset dp above its bottom.
        paperWidth = containerWidth - DensityUtil.dpToPx(16);
        paperHeight = containerHeight - DensityUtil.dpToPx(bottomOffset);

        RelativeLayout.LayoutParams paperParams = (RelativeLayout.LayoutParams)paperLayout.getLayoutParams();
        paperParams.width = paperWidth;
        paperParams.height = paperHeight;
        paperParams.bottomMargin = DensityUtil.dpToPx(bottomOffset);
        paperLayout.setLayoutParams(paperParams);

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)envelopeContainer.getLayoutParams();
        params.width = paperWidth;
        // The paper frame is a further animOffset dp shorter, the same distance its Y animation
        // travels.
        params.height = paperHeight - DensityUtil.dpToPx(animOffset);
        envelopeContainer.setLayoutParams(params);
    }
}
