/*
 * Base of the interstitial template layouts. create picks a subclass by style and applies the
 * refresh flag and the config. Subclasses build their views in createView and fill the protected
 * view fields. The base then binds texts and the image, and adds a caption or an interaction
 * widget, a close view and a slide-in. pause and resume walk rootView for VideoViews. onRelease
 * cancels the animation and releases the widget, and destroy also detaches rootView. Image load
 * failures are reported to the ad as CODE_IMAGE errors while the FeedAdView is still linked to it.
 */
package com.calrizo.ad.interstitial.template;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.calrizo.CalrizoManager;
import com.calrizo.R;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.error.AdError;
import com.calrizo.ad.info.TemplateAdInfo;
import com.calrizo.ad.splash.FeedAdView;
import com.calrizo.biz.style.ViewStyle;
import com.calrizo.biz.widget.interaction.InteractionView;
import com.calrizo.biz.widget.interaction.ShakeInteractionView;
import com.calrizo.biz.widget.interaction.SwayInteractionView;
import com.calrizo.core.entity.AdMaterial;
import com.calrizo.util.DensityUtil;
import com.calrizo.util.ImageLoader;
import com.calrizo.util.ViewUtils;

/**
 * Base of the interstitial templates. FeedAdView drives it: initView (createView), bindData
 * (onBind, then bindViews), then clicks, focus and destroy.
 */
public abstract class TemplateRenderer {
    protected Context context;
    protected FeedAdView parentView;
    protected TemplateAdInfo adInfo;
    /**
     * The outermost view. pause and resume search it, and destroy removes it from its parent.
     */
    protected ViewGroup rootView;
    protected ViewGroup fullScreenContainer;
    protected ViewGroup clickView;
    /**
     * setTopOffset casts its layout params to RelativeLayout.LayoutParams, so it must sit in a
     * RelativeLayout.
     */
    protected ViewGroup containerLayout;
    /**
     * Receives the material image in addMedia; when null, no image is loaded.
     */
    protected ImageView picView;
    /**
     * The close view that placeAt places.
     */
    protected ImageView imageView;
    protected TextView titleText;
    protected TextView descText;
    protected TextView targetText;
    protected TextView sourceText;
    /**
     * showCaption adds into it with RelativeLayout params, and setSpacing needs its params to be
     * MarginLayoutParams.
     */
    protected ViewGroup interactLayout;
    /**
     * The caption or interaction widget that showCaption adds; null when there is none.
     */
    protected View hintView;
    /**
     * In pixels: the screen size by default, replaced by setScreenSize. animateView uses the
     * height when it gets no height of its own.
     */
    protected int availableWidth;
    protected int availableHeight;
    protected int containerWidth;
    protected int containerHeight;
    /**
     * layoutText caps labels at mediaWidth only when it is positive; at 0 the labels stay
     * unbounded.
     */
    protected int mediaWidth;
    protected int mediaHeight;
    /**
     * The defaults are type 1 and not compact; setDisplayOption overwrites both when given a
     * config.
     */
    protected int templateType = 1;
    protected boolean compact;
    protected long hideDelay = 3000;
    protected ImageLoader.LoadOptions loadOptions;
    /**
     * This is set only through create, and canAnimate reads it.
     */
    private boolean autoRefresh;
    private View.OnClickListener viewClickListener;
    private FeedAdView.ItemClickListener itemClickListener;
    private View.OnClickListener closeClickListener;
    private InteractionView interactionView;
    /**
     * Kept so that onRelease can cancel a running slide.
     */
    private ObjectAnimator slideAnimator;

    public TemplateRenderer(FeedAdView parentView, TemplateAdInfo adInfo) {
        this.parentView = parentView;
        this.context = parentView.getContext();
        this.adInfo = adInfo;
        availableWidth = DensityUtil.getScreenWidth();
        availableHeight = DensityUtil.getScreenHeight();
        // A media image that cannot be loaded fails the ad.
        loadOptions = new ImageLoader.LoadOptions(new ImageLoader.Callback() {
            @Override
            public void onSuccess(ImageView view, Bitmap bitmap) {
            }

            @Override
            public void onFailure(String url, String message) {
                // Once the FeedAdView is destroyed and its ad is null, late image failures are not
                // reported.
                if (TemplateRenderer.this.parentView.getAd() != null) {
                    TemplateRenderer.this.parentView.getAd().onAdFailed(new AdError(AdError.CODE_IMAGE, "广告图片加载失败: " + url));
                }
            }
        });
    }

    /**
     * Style 1 is the picture, 2 and 4 the top picture, 6 and 7 the envelope. A view made by a
     * refresh (autoRefresh) does not slide in.
     */
    public static TemplateRenderer create(FeedAdView view, int style, TemplateAdInfo adInfo, AdConfig config, boolean autoRefresh) {
        TemplateRenderer renderer;
        // For example, style 4 gives TopPicTemplate, 7 gives EnvelopeTemplate, and 1, 0, 3 or any
        // other value gives PicTemplate.
        switch (style) {
            case 2:
            case 4:
                renderer = new TopPicTemplate(view, adInfo);
                break;
            case 6:
            case 7:
                renderer = new EnvelopeTemplate(view, adInfo);
                break;
            default:
                renderer = new PicTemplate(view, adInfo);
                break;
        }
        renderer.autoRefresh = autoRefresh;
        // A null config leaves templateType 1 and compact false.
        renderer.setDisplayOption(config);
        return renderer;
    }

    public abstract void createView();

    public abstract void bindViews();

    public abstract View getView();

    public abstract ViewGroup getContainer();

    public abstract ViewGroup getClickView();

    public void setViewClickListener(View.OnClickListener listener) {
        this.viewClickListener = listener;
    }

    public void setItemClickListener(FeedAdView.ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * placeAt and showCaption set the close and caption listeners at the time they run, so those
     * setters must be called first. The item listener is read only when an interaction happens, so
     * it can be set later.
     */
    public void setCloseClickListener(View.OnClickListener listener) {
        this.closeClickListener = listener;
    }

    public void setDisplayOption(AdConfig option) {
        if (option != null) {
            templateType = option.getTemplateType();
            compact = option.isCompact();
        }
    }

    public void initView() {
        createView();
    }

    public void bindData() {
        // onBind runs first, so the texts and media are in place before the subclass's bindViews.
        onBind();
        bindViews();
    }

    /**
     * This affects later animateView calls that pass no height of their own.
     */
    public void setScreenSize(int width, int height) {
        availableWidth = width;
        availableHeight = height;
    }

    /**
     * A click leaves the ad: the media stops playing.
     */
    public void prepareClick() {
        pause();
    }

    public void pause() {
        setPlaying(rootView, false);
    }

    public void resume() {
        setPlaying(rootView, true);
    }

    /**
     * The walk is depth-first over the whole tree. A null view matches neither check, so a null
     * rootView makes pause and resume do nothing.
     */
    private static void setPlaying(View view, boolean play) {
        if (view instanceof VideoView) {
            if (play) ((VideoView) view).start();
            else ((VideoView) view).pause();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setPlaying(((ViewGroup) view).getChildAt(i), play);
            }
        }
    }

    public void destroy() {
        // The animation and the widget are released before the root is detached.
        onRelease();
        ViewUtils.removeFromParent(new View[]{rootView});
    }

    protected boolean canAnimate() {
        // Views made by a refresh never slide in.
        return !autoRefresh;
    }

    /**
     * Texts of the material, then its media.
     */
    public void onBind() {
        AdMaterial material = adInfo.getMaterial();
        // With no material, nothing is bound, not even the image.
        if (material == null) return;
        if (titleText != null) titleText.setText(material.getTitle());
        if (descText != null) descText.setText(material.getDesc());
        if (sourceText != null) sourceText.setText(material.getSource());
        // The target label gets fixed text, not a field of the material.
        if (targetText != null) targetText.setText("广告");
        addMedia();
    }

    public void addMedia() {
        // The material check matters because loadImage reads its image URL.
        if (picView != null && adInfo.getMaterial() != null) loadImage(picView);
    }

    public void onRelease() {
        // Cancelling stops the slide so a released view is not animated any further.
        if (slideAnimator != null) {
            slideAnimator.cancel();
            slideAnimator = null;
        }
        if (interactionView != null) {
            interactionView.release();
            interactionView = null;
        }
    }

    protected void loadImage(ImageView view) {
        // The loadOptions carry the callback from the constructor, so load failures reach the ad
        // as errors.
        CalrizoManager.getInstance().getImageLoader().load(context, adInfo.getMaterial().getImageUrl(), view, loadOptions);
    }

    /**
     * Slides the view in from below the screen over duration ms: its content, resting top px from
     * the screen's top, starts bottom px under the bottom edge of height px (-1: the available
     * height).
     */
    protected void animateView(View view, int top, int bottom, int height, long duration) {
        if (!canAnimate()) return;
        // A height of 0 or less means availableHeight. For example, height -1 with availableHeight
        // 2000, top 400 and bottom 100 gives travel 1700: the view starts 1700 px lower and ends
        // at translation 0.
        int travel = (height > 0 ? height : availableHeight) - top + bottom;
        slideAnimator = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, travel, 0);
        slideAnimator.setDuration(duration);
        slideAnimator.start();
    }

    /**
     * Adds the material's interaction widget (1 shake, 5 sway) to the interact area, or else a
     * caption with its action text, width px wide and heightDp high; top px from the area's top,
     * or at its bottom when 0. The widget reports through the item listener with its type.
     */
    protected void showCaption(int width, String backgroundColor, String textColor, int top, ViewStyle style,
                               int heightDp, boolean tipsVisible, boolean showActionBar) {
        AdMaterial material = adInfo.getMaterial();
        // Without an interact area or a material, nothing is added and hintView keeps its earlier
        // value.
        if (interactLayout == null || material == null) return;
        int type = material.getInteractionType();
        View hint;
        if (type == 1 || type == 5) {
            // Type 1 gives the shake widget and type 5 the sway widget; tipsVisible is passed to
            // the widget's constructor.
            interactionView = type == 1 ? new ShakeInteractionView(context, tipsVisible) : new SwayInteractionView(context, tipsVisible);
            interactionView.setShowActionBarUi(showActionBar);
            interactionView.setShakeCoefficient(material.getShakeCoefficient());
            interactionView.setInteractionListener(new InteractionView.InteractionListener() {
                @Override
                public void onInteraction(ViewGroup interactionRoot, int interactionType) {
                    // The listener field is read at interaction time, and the widget's type is
                    // passed through.
                    if (itemClickListener != null) itemClickListener.onItemClick(interactionRoot, interactionType);
                }
            });
            hint = interactionView;
        } else if (!TextUtils.isEmpty(material.getActionText())) {
            TextView caption = new TextView(context);
            caption.setText(material.getActionText());
            caption.setGravity(Gravity.CENTER);
            // The style is applied first, and a given textColor then overrides its color. Any
            // color string must be one Color.parseColor accepts, such as "#FFFFFF", or it throws.
            style.apply(caption);
            if (!TextUtils.isEmpty(textColor)) caption.setTextColor(Color.parseColor(textColor));
            // The caption takes the listener that is set at this moment.
            caption.setOnClickListener(viewClickListener);
            hint = caption;
        } else {
            return;
        }
        // The background color applies to either kind of hint.
        if (!TextUtils.isEmpty(backgroundColor)) hint.setBackgroundColor(Color.parseColor(backgroundColor));
        // The width is already in pixels; only the height is converted from dp.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, DensityUtil.dpToPx(heightDp));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // For example, top 30 aligns the hint to the top with a 30 px margin, while top 0 or less
        // puts it at the bottom with no margin.
        if (top > 0) {
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.topMargin = top;
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        interactLayout.addView(hint, params);
        // hintView changes only when a hint was actually added.
        hintView = hint;
    }

    /**
     * Keeps each text label within the media's width.
     */
    protected void layoutText() {
        // Each label that exists is capped at mediaWidth pixels.
        for (TextView text : new TextView[]{titleText, descText, targetText, sourceText}) {
            if (text != null && mediaWidth > 0) text.setMaxWidth(mediaWidth);
        }
    }

    /**
     * Places the close view in parent, topDp below the top and rightDp inside the right edge of
     * anchor (the parent itself, or a view in a RelativeLayout parent). It calls the close
     * listener.
     */
    protected void placeAt(ViewGroup parent, View anchor, float topDp, float rightDp) {
        // Each call creates a new close view and points imageView at it.
        imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.calrizo_ic_close);
        imageView.setContentDescription(context.getString(R.string.calrizo_close));
        imageView.setOnClickListener(closeClickListener);
        // The close view is a 24 dp square.
        int size = DensityUtil.dpToPx(24);
        ViewGroup.MarginLayoutParams params;
        if (parent instanceof RelativeLayout) {
            RelativeLayout.LayoutParams relative = new RelativeLayout.LayoutParams(size, size);
            relative.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // ALIGN_RIGHT finds the anchor by its id, so the anchor needs an id and must be a
            // child of this RelativeLayout.
            if (anchor == parent) relative.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            else relative.addRule(RelativeLayout.ALIGN_RIGHT, anchor.getId());
            params = relative;
        } else {
            // For parents that are not RelativeLayouts the anchor is ignored, and FrameLayout
            // gravity places the view in the top-right corner.
            params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT);
        }
        // The margins are converted from dp; for example, topDp 12 and rightDp 8 become dpToPx(12)
        // and dpToPx(8).
        params.topMargin = DensityUtil.dpToPx(topDp);
        params.rightMargin = DensityUtil.dpToPx(rightDp);
        parent.addView(imageView, params);
    }

    /**
     * Puts the content offset px below the top; a negative offset keeps the layout's centring.
     */
    protected void setTopOffset(int offset) {
        // For example, -1 keeps the centred layout, while 0 moves the content to the very top.
        if (offset < 0) return;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) containerLayout.getLayoutParams();
        // CENTER_IN_PARENT is removed because it would otherwise keep the content centred
        // vertically and override the top alignment.
        params.removeRule(RelativeLayout.CENTER_IN_PARENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.topMargin = offset;
        // Setting the params again makes the change take effect in the next layout.
        containerLayout.setLayoutParams(params);
    }

    /**
     * Sets the top offset, and keeps the interact area spacing px from the media's bottom (or top
     * when fromBottom is false).
     */
    protected void setSpacing(int topOffset, boolean fromBottom, int spacing) {
        setTopOffset(topOffset);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) interactLayout.getLayoutParams();
        // Only one margin is changed; the other keeps its earlier value.
        if (fromBottom) params.bottomMargin = spacing;
        else params.topMargin = spacing;
        interactLayout.setLayoutParams(params);
    }
}
