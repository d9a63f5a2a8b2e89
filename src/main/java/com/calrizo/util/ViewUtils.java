/*
 * Static helpers that build the splash views and the RelativeLayout parameters that place them,
 * plus helpers that move views between parents and release them. Gravity, layer and overlay images
 * load through CalrizoManager's ImageLoader with no callback, so a failed load leaves that view
 * empty. Sizes in dp go through DensityUtil.dp2px, while sizes in px are used as given.
 */
package com.calrizo.util;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrizo.CalrizoManager;
import com.calrizo.R;
import com.calrizo.ad.CalrizoSplashAd;

/**
 * Views and layout parameters the ad views share.
 */
public class ViewUtils {

    /**
     * The splash action button, width x height px, in a front layer that shows the gravity image
     * behind the button when there is one.
     */
    public static View createActionButtonView(ViewGroup parent, String gravityImageUrl, int width, int height) {
        // attachToRoot is false, so parent only supplies layout parameters and the caller adds the
        // view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.calrizo_splash_action_button, parent, false);
        View button = view.findViewById(R.id.calrizo_splash_action_button_container);
        // Resizes the inner container, not the inflated root, which keeps the size the layout
        // gives it; width and height are in px.
        button.getLayoutParams().width = width;
        button.getLayoutParams().height = height;
        // A null or empty URL loads nothing, leaving the gravity image as the layout defines it.
        if (!TextUtils.isEmpty(gravityImageUrl)) {
            ImageView gravityImage = view.findViewById(R.id.calrizo_splash_iv_gravity);
            CalrizoManager.getInstance().getImageLoader().loadImage(parent.getContext(), gravityImageUrl, gravityImage, null);
        }
        return view;
    }

    public static RelativeLayout.LayoutParams getActionButtonLayoutParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // 90 dp above the bottom edge, for example 270 px at density 3.
        params.bottomMargin = DensityUtil.dp2px(90);
        return params;
    }

    /**
     * Bottom-centred interaction widget, bottomMargin px above the edge.
     */
    public static RelativeLayout.LayoutParams getInteractionLayoutParams(int bottomMargin) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = bottomMargin;
        return params;
    }

    /**
     * The SDK's own skip view.
     */
    public static View createClickOverlayView(Context context) {
        TextView skip = new TextView(context);
        skip.setText(R.string.calrizo_skip);
        skip.setTextColor(Color.WHITE);
        skip.setTextSize(14);
        skip.setGravity(Gravity.CENTER);
        skip.setBackgroundResource(R.drawable.calrizo_shape_000000_radius20);
        skip.setPadding(DensityUtil.dp2px(12), DensityUtil.dp2px(4), DensityUtil.dp2px(12), DensityUtil.dp2px(4));
        return skip;
    }

    /**
     * The skip view's corner (CalrizoSplashAd.POSITION_*), marginDp from both edges.
     */
    public static RelativeLayout.LayoutParams getClickOverlayLayoutParams(Context context, int position, int marginDp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A position other than the two bottom ones counts as top, and one other than the two left
        // ones counts as right, so an unknown value places the view top right.
        boolean bottom = position == CalrizoSplashAd.POSITION_BOTTOM_RIGHT || position == CalrizoSplashAd.POSITION_BOTTOM_LEFT;
        boolean left = position == CalrizoSplashAd.POSITION_TOP_LEFT || position == CalrizoSplashAd.POSITION_BOTTOM_LEFT;
        params.addRule(bottom ? RelativeLayout.ALIGN_PARENT_BOTTOM : RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(left ? RelativeLayout.ALIGN_PARENT_LEFT : RelativeLayout.ALIGN_PARENT_RIGHT);
        int margin = DensityUtil.dp2px(marginDp);
        // All four margins are set, but only those on the two aligned sides offset the view from
        // its corner.
        params.setMargins(margin, margin, margin, margin);
        return params;
    }

    /**
     * An image over the whole parent, inset marginDp.
     */
    public static void addImageLayer(String url, ViewGroup parent, int marginDp) {
        // -1 is MATCH_PARENT, so the image fills the parent apart from the margin.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        int margin = DensityUtil.dp2px(marginDp);
        params.setMargins(margin, margin, margin, margin);
        addImage(url, parent, params);
    }

    /**
     * An image at the top centre, marginDp below the edge.
     */
    public static void addImageOverlay(String url, ViewGroup parent, int marginDp) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Only a top margin is set, since the view is centred horizontally.
        params.topMargin = DensityUtil.dp2px(marginDp);
        addImage(url, parent, params);
    }

    private static void addImage(String url, ViewGroup parent, RelativeLayout.LayoutParams params) {
        ImageView imageView = new ImageView(parent.getContext());
        // FIT_CENTER keeps the whole image visible at its aspect ratio within the view's bounds.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        CalrizoManager.getInstance().getImageLoader().loadImage(parent.getContext(), url, imageView, null);
        // The view is added at once, before its image arrives, and is filled in when the load
        // finishes on the main thread.
        parent.addView(imageView, params);
    }

    /**
     * The text bar under a template's media; its parameters are RelativeLayout ones for the caller
     * to complete.
     */
    public static View createBottomView(ViewGroup parent, String text) {
        TextView view = new TextView(parent.getContext());
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setTextSize(16);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(R.drawable.calrizo_shape_000000_radius20);
        // The parameters are set here rather than through addView, so the caller can add rules to
        // them before attaching the view.
        view.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    /**
     * Moves view into container, filling it.
     */
    public static void attachView(ViewGroup container, View view) {
        // Detaching first is required, because addView throws if the view still has a parent.
        removeFromParent(new View[]{view});
        // -1 by -1 means MATCH_PARENT, and plain ViewGroup parameters suit any container.
        container.addView(view, new ViewGroup.LayoutParams(-1, -1));
    }

    public static void removeFromParent(View[] views) {
        for (View view : views) {
            // Null entries and views whose parent is not a ViewGroup are skipped.
            if (view != null && view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }

    /**
     * Stops the animations of the views and everything in them and drops their images.
     */
    public static void releaseViews(View[] views) {
        for (View view : views) {
            if (view == null) continue;
            view.clearAnimation();
            if (view instanceof ImageView) {
                ((ImageView) view).setImageDrawable(null);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                // Children are copied into an array and released by this same method, so the walk
                // reaches every depth of the hierarchy.
                View[] children = new View[group.getChildCount()];
                for (int i = 0; i < children.length; i++) {
                    children[i] = group.getChildAt(i);
                }
                releaseViews(children);
            }
        }
    }
}
