/*
 * Builds the full-screen splash ad view and routes every user click back to the ad. The
 * constructor stores the listener and ad info, then initSplashContent picks a native or image
 * layout by show style. It then adds interaction widgets, an action button, image layers and an
 * app-info footer according to the material's type code and interaction type. The interaction,
 * slide, rain and button taps all funnel into onAdClicked, which acts only once per view. initView
 * must be called afterwards to add the rain layer and the click overlay. release() tears the
 * widgets down, and checkContainerHeight rejects containers that are too short.
 */
package com.calrizo.ad.splash;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.CalrizoManager;
import com.calrizo.ad.activity.AppPermissionsActivity;
import com.calrizo.ad.activity.WebViewActivity;
import com.calrizo.ad.CalrizoSplashAd;
import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.info.AdInfo;
import com.calrizo.ad.error.AdError;
import com.calrizo.ad.splash.view.base.BaseSplashView;
import com.calrizo.biz.widget.SlideActionView;
import com.calrizo.biz.widget.rain.RainView;
import com.calrizo.biz.widget.gravityrotation.GravityRotationController;
import com.calrizo.biz.widget.gravityrotation.GravityRotationView;
import com.calrizo.biz.widget.interaction.InteractionDoubleView;
import com.calrizo.biz.widget.interaction.InteractionView;
import com.calrizo.biz.widget.interaction.ShakeInteractionView;
import com.calrizo.biz.widget.interaction.SwayInteractionView;
import com.calrizo.biz.widget.interaction.flip.InteractionFlipView;
import com.calrizo.biz.widget.roundimage.RoundedImageView;
import com.calrizo.core.entity.AdMaterial;
import com.calrizo.core.model.AppInfo;
import com.calrizo.core.click.OnViewClickListener;
import com.calrizo.ad.listener.AdListener;
import com.calrizo.util.DensityUtil;
import com.calrizo.util.ViewUtils;

public class SplashAdView extends BaseSplashView {

    /**
     * Receives the failure reported by checkContainerHeight; it may be null, and the check then
     * reports nothing.
     */
    private AdListener adListener;

    /**
     * Holds whichever interaction widget (shake, flip, sway or double) was created, or null when
     * none was. It is replaced if an add method runs again.
     */
    protected InteractionView interactionView;
    private SlideActionView slideView;
    private View splashView;
    /**
     * Front layer for gravity rotation, taken from the action-button view's gravity_front child by
     * addGravityFrontView or addActionButtonsView.
     */
    private GravityRotationView frontGravityView;
    /**
     * Back layer for gravity rotation, created only by addImageSplash for type "0003"; it stays
     * null on the native layout.
     */
    private GravityRotationView backGravityView;
    private GravityRotationController gravityController;
    private RainView rainView;

    /**
     * Candidate backgrounds for the native layout; addNativeSplash picks one at random.
     */
    private int[] backgroundGradients = new int[]{
            R.drawable.calrizo_bg_splash_gradient1,
            R.drawable.calrizo_bg_splash_gradient2,
            R.drawable.calrizo_bg_splash_gradient3
    };
    /**
     * Last view passed to bindClickView, returned by getClickView; each later bind overwrites it.
     */
    private View clickView;
    /**
     * Set by the first onAdClicked so that repeat taps or overlapping widgets report only one
     * click.
     */
    private boolean adClicked;

    /**
     * setAdInfo must run before initSplashContent, because every content step reads the ad info
     * and material.
     */
    public SplashAdView(CalrizoSplashAd calrizoSplashAd, AdInfo adInfo, AdListener adListener) {
        super(calrizoSplashAd, calrizoSplashAd.getAdContext());
        this.adListener = adListener;
        setAdInfo(adInfo);
        initSplashContent();
    }

    /**
     * Adds the action-button view for interaction type 3 but makes the whole splash view the click
     * target rather than the button container. Width is 82% of screen width. Height is 8.5% of
     * screen height with a 50dp floor: on a 480px-tall screen 8.5% gives 40px, so the floor is
     * used instead.
     */
    private void addGravityFrontView() {
        int viewWidth = (int) (DensityUtil.getScreenWidth() * 0.82);
        int viewBottomHeight = (int) (DensityUtil.getScreenHeight() * 0.085);
        if (viewBottomHeight < DensityUtil.dp2px(50)) {
            viewBottomHeight = DensityUtil.dp2px(50);
        }
        View gravityView = ViewUtils.createActionButtonView(this, getGravityImageUrl(), viewWidth, viewBottomHeight);
        addView(gravityView, ViewUtils.getActionButtonLayoutParams());

        // Runs after clearContentClick, so this listener on the whole view stays in place.
        bindClickView(this, true);
        frontGravityView = gravityView.findViewById(R.id.gravity_front);
    }

    /**
     * When the ad has expired, interactionView stays null and the callers then add no interaction
     * widget.
     */
    private void addInteractionShake() {
        if (isAdExpired()) return;
        interactionView = new ShakeInteractionView(getContext(), true);
        bindClickView(interactionView, true);
    }

    /**
     * Flip uses the flip view's own touch areas instead of a click listener, so bindClickView only
     * records it as the click view. The flag passed for the parent view differs from the one
     * passed for the flip view itself.
     */
    private void addInteractionFlip() {
        interactionView = new InteractionFlipView(getContext(), true, true);
        ((InteractionFlipView) interactionView).bindTouchArea(this, false);
        ((InteractionFlipView) interactionView).bindTouchArea(interactionView, true);
        bindClickView(interactionView, false);
    }

    /**
     * Picks sway for interaction sub-type 51 and the double widget for any other sub-type. It adds
     * nothing when the ad has expired or the material is missing.
     */
    private void addInteractionByType() {
        if (isAdExpired()) return;
        if (getAdInfo() == null) return;
        if (getAdInfo().getAdMaterial() == null) return;
        if (getAdInfo().getAdMaterial().getInteractionSubType() == 51) {
            addInteractionSway();
        } else {
            addInteractionDouble();
        }
    }

    private void addInteractionSway() {
        interactionView = new SwayInteractionView(getContext(), true);
        bindClickView(interactionView, true);
    }

    private void addInteractionDouble() {
        interactionView = new InteractionDoubleView(getContext(), true, true);
        bindClickView(interactionView, true);
    }

    /**
     * Drops any click listener already set on this view, so a plain tap on the content is not a
     * click unless a later bindClickView(this, true) sets one.
     */
    private void clearContentClick() {
        setOnClickListener(null);
    }

    /**
     * Uses the ad's own overlay view when it provides one, in which case nothing is added here.
     * Otherwise it creates one and adds it at the ad's configured position. A tap on the overlay
     * does not go through onAdClicked: it marks the overlay as clicked, stops the countdown,
     * finishes the ad, then notifies the external listener before the ad.
     */
    private View createClickOverlay() {
        View clickArea;
        if (getAd().getClickOverlayView() != null) {
            clickArea = getAd().getClickOverlayView();
        } else {
            clickArea = ViewUtils.createClickOverlayView(getContext());
            addView(clickArea, ViewUtils.getClickOverlayLayoutParams(getContext(), getAd().getClickOverlayPosition(), 12));
        }
        clickArea.setOnClickListener(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                if (getAdInfo().getInteractionState() != null) {
                    getAdInfo().getInteractionState().setOverlayClicked(true);
                }
                stopCountdown();
                onAdFinish();
                if (getAd().getOverlayClickListener() != null) {
                    getAd().getOverlayClickListener().onClick(v);
                }
                getAd().onOverlayClick(getAdInfo());
            }
        });
        return clickArea;
    }

    /**
     * Each layer is added only when its URL is non-empty. They are added after the interaction
     * widgets, so in this RelativeLayout they draw above those widgets.
     */
    private void loadBackgroundImages() {
        if (getAdInfo() != null && getAdInfo().getAdMaterial() != null && !TextUtils.isEmpty(getAdInfo().getAdMaterial().getImageLayerUrl())) {
            ViewUtils.addImageLayer(getAdInfo().getAdMaterial().getImageLayerUrl(), this, 20);
        }
        if (getAdInfo() != null && getAdInfo().getAdMaterial() != null && !TextUtils.isEmpty(getAdInfo().getAdMaterial().getImageOverlayUrl())) {
            ViewUtils.addImageOverlay(getAdInfo().getAdMaterial().getImageOverlayUrl(), this, 20);
        }
    }

    /**
     * Returns null when ad info or material is missing; that null is passed straight to
     * createActionButtonView.
     */
    private String getGravityImageUrl() {
        if (getAdInfo() != null && getAdInfo().getAdMaterial() != null) {
            return getAdInfo().getAdMaterial().getGravityImageUrl();
        }
        return null;
    }

    /**
     * Adds a full-size rain layer only when the material has at least one rain image; otherwise
     * rainView stays null.
     */
    private void addRainView() {
        if (getAdInfo() != null && getAdInfo().getAdMaterial() != null && getAdInfo().getAdMaterial().getRainImages() != null && getAdInfo().getAdMaterial().getRainImages().size() != 0) {
            rainView = new RainView(getContext());
            rainView.setRainImages(getAdInfo().getAdMaterial().getRainImages());
            rainView.setInteractClickListener(new FeedAdView.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Clicks on rain items are reported with interaction type 999
                    onAdClicked(999);
                }
            });

            addView(rainView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * With no ad object, the ad counts as not expired.
     */
    private boolean isAdExpired() {
        if (getAd() == null) return false;
        return getAd().isExpired();
    }

    /**
     * Common click path. The order is: mark the interaction state clicked, stop the countdown,
     * report the click with its interaction type, finish the ad, then run the click action. Plain
     * clicks pass 0, rain items pass 999, and interaction widgets pass their position.
     */
    private void onAdClicked(int interactType) {
        if (adClicked) return;
        adClicked = true;
        if (getAdInfo() != null && getAdInfo().getInteractionState() != null) {
            getAdInfo().getInteractionState().setClicked(true);
        }
        stopCountdown();
        if (getAd() != null) {
            getAd().onAdClick(this, getAdInfo(), interactType);
        }
        onAdFinish();
        handleClickAction();
    }

    /**
     * With bindClick false, the view is only recorded as clickView; its own touch handling must
     * then call back.
     */
    private void bindClickView(View view, boolean bindClick) {
        clickView = view;
        if (bindClick) {
            view.setOnClickListener(new OnViewClickListener() {
                @Override
                public void onViewClick(View v) {
                    onAdClicked(0);
                }
            });
        }
    }

    /**
     * Builds an underlined-link footer pinned to the bottom. It adds app name, version and
     * developer entries only when each value is non-empty, then the permissions and privacy links.
     * Any missing step (no ad info, no material, app info not shown, no app info, or info hidden)
     * leaves the footer out. Any exception also leaves it out silently.
     */
    private void addPermissionPrivacyLinks(String adType) {
        try {
            final AdBase adInfo = getAdInfo();
            if (adInfo == null) return;
            if (adInfo.getAdMaterial() == null) return;
            if (!adInfo.getAdMaterial().isShowAppInfo()) return;
            final AppInfo appInfo = adInfo.getAdMaterial().getAppInfo();
            if (appInfo == null) return;
            if (appInfo.isInfoHidden()) return;
            SpannableStringBuilder spannableString = new SpannableStringBuilder();
            if (!TextUtils.isEmpty(appInfo.getAppName())) {
                spannableString.append("应用名称").append("：").append(appInfo.getAppName()).append("；");
            }
            if (!TextUtils.isEmpty(appInfo.getVersionName())) {
                spannableString.append("版本号").append("：").append(appInfo.getVersionName()).append("；");
            }
            if (!TextUtils.isEmpty(appInfo.getDeveloper())) {
                spannableString.append("开发者").append("：").append(appInfo.getDeveloper()).append("；");
            }
            // The permissions link appears when either a permissions URL or a permissions text is
            // present.
            if (!(TextUtils.isEmpty(appInfo.getPermissionsUrl()) && TextUtils.isEmpty(appInfo.getPermissions()))) {
                spannableString.append("权限信息");
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            // The URL wins: it opens in the web view, and the plain permissions
                            // list is used only when there is no URL. onLeaveAd runs before each
                            // launch.
                            if (!TextUtils.isEmpty(appInfo.getPermissionsUrl())) {
                                onLeaveAd();
                                WebViewActivity.start(getContext(), appInfo.getPermissionsUrl(), "权限信息");
                            } else if (!TextUtils.isEmpty(appInfo.getPermissions())) {
                                onLeaveAd();
                                AppPermissionsActivity.start(getContext(), appInfo.getPermissions());
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                    }
                }, spannableString.toString().indexOf("权限信息"), spannableString.toString().indexOf("权限信息") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The " | " separator appears only when both a permissions link and a privacy link
            // will be shown.
            if ((!TextUtils.isEmpty(appInfo.getPermissionsUrl()) || !TextUtils.isEmpty(appInfo.getPermissions())) && !TextUtils.isEmpty(appInfo.getPrivacyUrl())) {
                spannableString.append(" | ");
            }
            if (!TextUtils.isEmpty(appInfo.getPrivacyUrl())) {
                spannableString.append("隐私政策");
                spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            if (!TextUtils.isEmpty(appInfo.getPrivacyUrl())) {
                                onLeaveAd();
                                WebViewActivity.start(getContext(), appInfo.getPrivacyUrl(), "隐私政策");
                            }
                        } catch (Exception ignore) {
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setUnderlineText(true);
                    }
                }, spannableString.toString().indexOf("隐私政策"), spannableString.toString().indexOf("隐私政策") + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            TextView textView = new TextView(getContext());
            textView.setTextSize(12);
            textView.setTextColor(0xCCFFFFFF);
            // The large right padding keeps the text clear of whatever sits at the bottom-right
            // corner.
            textView.setPadding(DensityUtil.dp2px(15), DensityUtil.dp2px(5), DensityUtil.dp2px(67), DensityUtil.dp2px(15));
            textView.setLayoutParams(layoutParams);
            // Type "0002" gets no background colour behind the footer.
            if (!"0002".equals(adType)) {
                textView.setBackgroundResource(R.color.calrizo_splash_download_info_color);
            }
            // LinkMovementMethod is needed for the ClickableSpan taps to reach onClick.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(spannableString);
            addView(textView);
        } catch (Exception ignore) {
        }
    }

    /**
     * Expects ad info and material to be present, since the show style is read without checks. The
     * order matters. The layout is added first. clearContentClick then runs before any
     * bindClickView(this, true). The slide view is created before setupInteraction can configure
     * it. The front gravity view is set before setupGravityRotation needs it. Layers and footer go
     * last so they sit on top.
     */
    private void initSplashContent() {
        int materialStyle = getAdInfo().getAdMaterial().getShowStyle();
        // Style 4 uses the native-adapter splash layout
        if (4 == materialStyle) {
            addNativeSplash();
        } else {
            addImageSplash();
        }
        clearContentClick();

        String adType = getAdType();
        // Type codes outside "0001", "0002" and "0003" get no interaction or action button, only
        // layers and footer.
        switch (adType) {
            case "0001":
                setupInteractionForType();
                break;
            case "0002":
                setupSlideView();
                setupInteraction();
                break;
            case "0003":
                setupInteractionForType();
                setupGravityRotation();
                break;
        }

        loadBackgroundImages();
        addPermissionPrivacyLinks(adType);
    }

    /**
     * Rotation starts only when both layers exist. The back layer exists only on the image layout
     * for "0003", so on the native layout a controller is created but never started.
     */
    private void setupGravityRotation() {
        if (isAdExpired()) return;
        gravityController = new GravityRotationController(getContext());
        if (frontGravityView != null && backGravityView != null) {
            frontGravityView.setBackLayer(false);
            backGravityView.setBackLayer(true);
            gravityController.start();
            gravityController.setRotationViews(frontGravityView, backGravityView);
        }
    }

    /**
     * Used for type "0002", where the slide view already exists. Shake (1) and the sub-type
     * interaction (5) fall back to the slide action once the ad has expired. Type 3 uses the
     * reversed slide binding, and any other value gets the normal slide action.
     */
    private void setupInteraction() {
        if (getAdInfo() != null && getAdInfo().getAdMaterial() != null) {
            int splashInteractType = getAdInfo().getAdMaterial().getInteractionType();
            switch (splashInteractType) {
                case 1:
                    if (!isAdExpired()) {
                        addInteractionShake();
                    } else {
                        setupSlideAction();
                    }
                    break;
                case 2:
                    setupSlideAction();
                    break;
                case 3:
                    setupSlideActionReversed();
                    break;
                case 5:
                    if (!isAdExpired()) {
                        addInteractionByType();
                    } else {
                        setupSlideAction();
                    }
                    break;
                default:
                    setupSlideAction();
                    break;
            }
            // Tips text is added for every interaction type on this path, before the interaction
            // widget, so the widget draws above it.
            addTipsText();

            if (interactionView != null) {
                // Only this path calls adjustLayout before the widget's margin is read for its
                // layout params.
                interactionView.adjustLayout();
                interactionView.setShakeCoefficient(getAdInfo().getAdMaterial().getShakeCoefficient());
                interactionView.setInteractionListener(new InteractionView.InteractionListener() {
                    @Override
                    public void onInteraction(ViewGroup view, int position) {
                        onAdClicked(position);
                    }
                });
                addView(interactionView, ViewUtils.getInteractionLayoutParams(DensityUtil.dp2px(interactionView.getBottomMargin())));
            }
        } else {
            setupSlideAction();
        }
    }

    /**
     * Creates the bottom slide view once; later calls do nothing. It is bound as a plain click
     * view as well as through the touch areas set later.
     */
    private void setupSlideView() {
        if (slideView == null) {
            slideView = new SlideActionView(getContext());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            slideView.setLayoutParams(layoutParams);
            addView(slideView);
            slideView.setAnimTransDistancePx(DensityUtil.dp2px(36));
            slideView.startSlideAnim();
            bindClickView(slideView, true);
        }
    }

    /**
     * Does nothing until setupSlideView has created the view. The whole splash view is bound with
     * the false flag and the slide view with true.
     */
    private void setupSlideAction() {
        if (slideView != null) {
            slideView.setSlideActionVisibility(View.VISIBLE);
            slideView.bindTouchArea(this, false);
            slideView.bindTouchArea(slideView, true);
            slideView.setInteractionListener(new InteractionView.InteractionListener() {
                @Override
                public void onInteraction(ViewGroup view, int position) {
                    onAdClicked(position);
                }
            });
        }
    }

    /**
     * Differs from setupSlideAction only in passing true for the whole splash view's touch area.
     */
    private void setupSlideActionReversed() {
        if (slideView != null) {
            slideView.setSlideActionVisibility(View.VISIBLE);
            slideView.bindTouchArea(this, true);
            slideView.bindTouchArea(slideView, true);
            slideView.setInteractionListener(new InteractionView.InteractionListener() {
                @Override
                public void onInteraction(ViewGroup view, int position) {
                    onAdClicked(position);
                }
            });
        }
    }

    private void addTipsText() {
        TextView tipsTextView = new TextView(getContext());
        tipsTextView.setText("点击前往三方应用或查看详情页");
        tipsTextView.setTextSize(18);
        tipsTextView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.bottomMargin = DensityUtil.dp2px(56);
        tipsTextView.setLayoutParams(layoutParams);
        addView(tipsTextView);
    }

    /**
     * Any exception along the chain, such as a null material or type info, falls back to "0001".
     */
    private String getAdType() {
        try {
            return getAdInfo().getAdMaterial().getAdTypeInfo().getTypeCode();
        } catch (Exception e) {
            return "0001";
        }
    }

    /**
     * Used for "0001" and "0003". Types 1, 2 and 5 add an interaction widget, and type 3 adds the
     * gravity front view, which already includes the action button. Every other type, and the
     * no-material case, adds only the standard action button.
     */
    private void setupInteractionForType() {
        if (getAdInfo() != null && getAdInfo().getAdMaterial() != null) {
            int splashInteractType = getAdInfo().getAdMaterial().getInteractionType();
            switch (splashInteractType) {
                case 1:
                    addInteractionShake();
                    break;
                case 2:
                    addInteractionFlip();
                    break;
                case 3:
                    addGravityFrontView();
                    break;
                case 5:
                    addInteractionByType();
                    break;
                default:
                    break;
            }

            // Skipped for type 3 because addGravityFrontView has already added an action-button
            // view.
            if (splashInteractType != 3) {
                addActionButtonsView();
            }

            if (interactionView != null) {
                interactionView.setShakeCoefficient(getAdInfo().getAdMaterial().getShakeCoefficient());
                interactionView.setInteractionListener(new InteractionView.InteractionListener() {
                    @Override
                    public void onInteraction(ViewGroup view, int position) {
                        onAdClicked(position);
                    }
                });
                addView(interactionView, ViewUtils.getInteractionLayoutParams(DensityUtil.dp2px(interactionView.getBottomMargin())));
            }
        } else {
            addActionButtonsView();
        }
    }

    /**
     * Shares imageLoadCallback with the native layout. The inflated view is not attached by the
     * inflate call (attachToRoot is false); it is added explicitly below, either directly or
     * inside the gravity back layer.
     */
    private void addImageSplash() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        splashView = inflater.inflate(R.layout.calrizo_splash_view, this, false);
        ImageView calrizoSplashIvImage = splashView.findViewById(R.id.calrizo_splash_iv_image);
        CalrizoManager.getInstance().getImageLoader().loadImage(getContext(), getAdInfo().getAdMaterial().getImageUrl(), calrizoSplashIvImage, imageLoadCallback);

        // The gravity-rotation type wraps the image in a rotatable back layer
        if ("0003".equals(getAdType())) {
            if (backGravityView == null) {
                backGravityView = new GravityRotationView(getContext());
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Negative margins make the back layer overflow the screen by 15dp at each side
                // and 6dp at top and bottom, which leaves room for it to move while rotating.
                layoutParams.setMargins(-DensityUtil.dp2px(15), -DensityUtil.dp2px(6), -DensityUtil.dp2px(15), -DensityUtil.dp2px(6));
                backGravityView.setLayoutParams(layoutParams);
                backGravityView.addView(splashView);
            }
            addView(backGravityView);
        } else {
            addView(splashView);
        }
    }

    /**
     * Returns without adding any layout when the material is null, though the caller reads the
     * material before this point.
     */
    private void addNativeSplash() {
        final AdMaterial adMaterialBean = getAdInfo().getAdMaterial();
        if (adMaterialBean == null) return;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        splashView = inflater.inflate(R.layout.calrizo_view_native_adapter_splash, this, false);
        // The image fills the screen width less 76dp at a 16:9 ratio; for example, a width of
        // 800px gives a height of 800*9/16 = 450px.
        int splashImageWidth = getContext().getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(76);
        RoundedImageView splashIvImage = splashView.findViewById(R.id.calrizo_iv_splash_image);
        TextView splashTvDesc = splashView.findViewById(R.id.calrizo_tv_splash_desc);
        CalrizoManager.getInstance().getImageLoader().loadImage(getContext(), adMaterialBean.getImageUrl(), splashIvImage, imageLoadCallback);
        LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) splashIvImage.getLayoutParams();
        imageLayoutParams.width = splashImageWidth;
        imageLayoutParams.height = imageLayoutParams.width * 9 / 16;
        splashIvImage.setLayoutParams(imageLayoutParams);
        splashIvImage.setCornerRadius(DensityUtil.dp2px(8));
        splashTvDesc.setText(adMaterialBean.getDescription());

        // Math.random() is in [0, 1), so with three gradients the product is in [0, 3) and the
        // cast gives index 0, 1 or 2, never past the end.
        double randomIndex = Math.random() * backgroundGradients.length;
        setBackgroundResource(backgroundGradients[(int) randomIndex]);

        addView(splashView);
    }

    /**
     * Uses the same size rules as addGravityFrontView. Here only the button container becomes the
     * click target, and gravity_front is still captured for rotation.
     */
    private void addActionButtonsView() {
        int viewWidth = (int) (DensityUtil.getScreenWidth() * 0.82);
        int viewBottomHeight = (int) (DensityUtil.getScreenHeight() * 0.085);
        if (viewBottomHeight < DensityUtil.dp2px(50)) {
            viewBottomHeight = DensityUtil.dp2px(50);
        }
        View gravityView = ViewUtils.createActionButtonView(this, getGravityImageUrl(), viewWidth, viewBottomHeight);
        LinearLayout buttonContainer = gravityView.findViewById(R.id.calrizo_splash_action_button_container);
        addView(gravityView, ViewUtils.getActionButtonLayoutParams());

        bindClickView(buttonContainer, true);
        frontGravityView = gravityView.findViewById(R.id.gravity_front);
    }

    /**
     * Each widget is stopped or released and its field nulled, so a second call skips them. All
     * child views are removed last.
     */
    @Override
    public void release() {
        super.release();

        if (gravityController != null) {
            gravityController.stop();
            gravityController = null;
        }
        if (rainView != null) {
            rainView.release();
            rainView = null;
        }
        if (slideView != null) {
            slideView.release();
            slideView = null;
        }
        if (interactionView != null) {
            interactionView.release();
            interactionView = null;
        }
        ViewUtils.releaseViews(new View[]{this});
        removeAllViews();
    }

    /**
     * Returns null if no bindClickView call has run.
     */
    @Override
    public View getClickView() {
        return clickView;
    }

    protected void setupRainLayer() {
        addRainView();
    }

    /**
     * Must follow construction. The rain layer and the overlay are added after all content, so
     * they sit on top of it.
     */
    public void initView() {
        setupRainLayer();
        bindViews(this, createClickOverlay());
    }

    /**
     * Fails the ad with code -3002 when the parent container is under 75% of screen height. For
     * example, 1400 / 1920 ≈ 0.729 fails, while 1440 / 1920 = 0.75 passes to the base check. The
     * double cast avoids integer division, which would give 0 for every container shorter than the
     * screen. The view must already have a ViewGroup parent.
     */
    @Override
    public void checkContainerHeight() {
        int containerHeight = ((ViewGroup) getParent()).getHeight();
        int screenHeight = DensityUtil.getScreenHeight();
        if ((double) containerHeight / screenHeight < 0.75) {
            if (adListener != null) {
                adListener.onAdFailed(new AdError(-3002,
                        String.format("开屏广告容器高度小于屏幕高度的百分之75,当前广告容器高度%1$dpx,屏幕高度%2$dpx", containerHeight, screenHeight)));
            }
        } else {
            super.checkContainerHeight();
        }
    }
}
