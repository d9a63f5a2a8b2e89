/*
 * Base frame layout for gesture prompts. Subclasses inflate contentView, and setTipsText and
 * styleTips then look up the tips TextView inside it; before inflation, setTipsText only stores
 * the string and styleTips does nothing. The listener receives the interaction root and an integer
 * type, and release clears it. Subclasses change bottomMargin and callers read it through
 * getBottomMargin. The empty stopAnimation, setShakeCoefficient, adjustLayout and
 * setShowActionBarUi are hooks for subclasses to override.
 */
package com.calrizo.biz.widget.interaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.util.DensityUtil;

public class InteractionView extends FrameLayout {
    protected InteractionListener interactionListener;
    /**
     * Only decides whether setTipsText makes the tips view visible; nothing here hides it when
     * false.
     */
    protected boolean tipsVisible;
    // interactionRoot 的 bottomMargin
    protected int bottomMargin = 0;
    protected TextView tipsView;
    protected View contentView;
    private String tipsString;

    public InteractionView(Context context, boolean tipsVisible) {
        super(context);
        this.tipsVisible = tipsVisible;
    }

    public void setInteractionListener(InteractionListener listener) {
        this.interactionListener = listener;
    }

    protected void setTipsText(int resId) {
        // The string is stored even when contentView is null, so getTipsString works before
        // inflation, but then the view text is not set.
        tipsString = getContext().getString(resId);
        if (contentView == null) {
            return;
        }
        // Caches the view in tipsView, which the subclasses' adjustLayout reads; it stays null if
        // the layout has no view with that id.
        tipsView = contentView.findViewById(R.id.calrizo_widget_tv_interaction_tips);
        if (tipsView != null) {
            tipsView.setText(resId);
            if (tipsVisible) {
                tipsView.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * The tips view's parent must be a LinearLayout, or the cast throws.
     */
    public void styleTips(float textSize, int textColor, boolean hasShadow, int topMarginDp, int typefaceStyle) {
        if (contentView == null) {
            return;
        }
        TextView tv = contentView.findViewById(R.id.calrizo_widget_tv_interaction_tips);
        if (tv != null) {
            tv.setTextSize(textSize);
            tv.setTextColor(textColor);
            tv.setTypeface(null, typefaceStyle);
            ((LinearLayout.LayoutParams) tv.getLayoutParams()).topMargin = DensityUtil.dp2px(topMarginDp);
            if (!hasShadow) {
                // Zero radius and offsets clear any shadow from the layout; with hasShadow true
                // the existing shadow is left as it is.
                tv.setShadowLayer(0, 0, 0, 0);
            }
        }
    }

    public void release() {
        interactionListener = null;
    }

    public void stopAnimation() {
    }

    public void setShakeCoefficient(double coefficient) {

    }

    public void adjustLayout() {
    }

    public interface InteractionListener {
        void onInteraction(ViewGroup interactionRoot, int interactionType);
    }

    public int getBottomMargin() {
        return bottomMargin;
    }

    public String getTipsString() {
        return tipsString;
    }

    public void setBottomMargin(int bottomMargin) {
        this.bottomMargin = bottomMargin;
    }

    public void setShowActionBarUi(boolean showActionBar) {
    }
}
