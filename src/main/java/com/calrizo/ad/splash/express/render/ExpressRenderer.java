/*
 * Builds the view for one express ad and sizes its image to a container. create inflates one of
 * two layouts and applies the optional background colour and compact mode. setData fills the title
 * and description and starts the image load. updateSize then derives the image box from the
 * container and the material's stored dimensions. The caller adds getView to its hierarchy, wires
 * getClickView and getCloseView, and calls destroy to release the widgets and detach the view.
 */
package com.calrizo.ad.splash.express.render;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrizo.CalrizoManager;
import com.calrizo.R;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.util.ViewUtils;

/**
 * Renders an express ad: view type 1 is the large image above the text, view type 4 the image
 * beside it.
 */
public class ExpressRenderer {
    /**
     * Any value other than 1 gets the type-4 layout and the one-third image width in updateSize.
     */
    private final int viewType;
    private final View view;
    private final ImageView imageView;
    /**
     * Stays zero until setData runs, so an updateSize call before it falls back to 16:9.
     */
    private int imageWidth;
    private int imageHeight;

    private ExpressRenderer(Context context, int viewType, String backgroundColor, AdConfig config) {
        this.viewType = viewType;
        // Inflated without a parent, so the root has no layout params until a container adds it,
        // and updateSize then skips the root width.
        view = LayoutInflater.from(context).inflate(viewType == 1 ? R.layout.calrizo_express_view_type1 : R.layout.calrizo_express_view_type4, null);
        imageView = view.findViewById(R.id.calrizo_express_iv_image);
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, and that
        // exception reaches the caller of create.
        if (!TextUtils.isEmpty(backgroundColor)) view.setBackgroundColor(Color.parseColor(backgroundColor));
        // Compact mode shows the title and the image only.
        if (config != null && config.isCompact()) view.findViewById(R.id.calrizo_express_tv_desc).setVisibility(View.GONE);
    }

    /**
     * backgroundColor: "#rrggbb" or empty for the layout's own.
     */
    public static ExpressRenderer create(Context context, int viewType, String backgroundColor, AdConfig config) {
        return new ExpressRenderer(context, viewType, backgroundColor, config);
    }

    public void setData(String title, String desc, String imageUrl, int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        ((TextView) view.findViewById(R.id.calrizo_express_tv_title)).setText(title);
        ((TextView) view.findViewById(R.id.calrizo_express_tv_desc)).setText(desc);
        // No callback is passed, so a failed load is not reported from here.
        CalrizoManager.getInstance().getImageLoader().loadImage(view.getContext(), imageUrl, imageView, null);
    }

    public View getView() {
        return view;
    }

    public View getClickView() {
        return view.findViewById(R.id.calrizo_express_ll_click);
    }

    public View getCloseView() {
        return view.findViewById(R.id.calrizo_express_tv_close);
    }

    /**
     * Fits the view to the container: the image keeps the material's aspect (16:9 when unknown),
     * full width for type 1 and a third of it for type 4, never taller than the container.
     */
    public void updateSize(int containerWidth, int containerHeight) {
        ViewGroup.LayoutParams viewParams = view.getLayoutParams();
        // Null while the view is not attached to a parent, so only the image gets sized then.
        if (viewParams != null) {
            viewParams.width = containerWidth;
            view.setLayoutParams(viewParams);
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = viewType == 1 ? ViewGroup.LayoutParams.MATCH_PARENT : containerWidth / 3;
        int width = viewType == 1 ? containerWidth : containerWidth / 3;
        // Integer arithmetic. Example: type 4 in a 900 px container gives width 300. A 1200x600
        // material gives 300*600/1200 = 150. Unknown dimensions give 300*9/16 = 168.
        int height = imageWidth > 0 && imageHeight > 0 ? width * imageHeight / imageWidth : width * 9 / 16;
        // A containerHeight of 0 or less means no limit. Otherwise a 150 px image in a 120 px
        // container is cut to 120.
        params.height = containerHeight > 0 ? Math.min(height, containerHeight) : height;
        imageView.setLayoutParams(params);
    }

    public void destroy() {
        // The widgets are released before the view leaves its parent.
        ViewUtils.releaseViews(new View[]{view});
        ViewUtils.removeFromParent(new View[]{view});
    }
}
