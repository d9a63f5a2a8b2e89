/*
 * Keeps a copy of the image URLs and rebuilds the falling items whenever the size becomes nonzero,
 * or when new URLs arrive at a known size. The rebuild is always posted. Each rebuild clears the
 * old items and animators first, so restarts never stack. release cancels a pending rebuild and
 * drops the URLs, so the rain stays stopped.
 */
package com.calrizo.biz.widget.rain;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calrizo.CalrizoManager;
import com.calrizo.ad.splash.FeedAdView;
import com.calrizo.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Images from the URLs falling from above the top to below the bottom, one column each, with
 * staggered starts. A tap on an image reports its index in the list.
 */
public class RainView extends FrameLayout {
    /**
     * A copy, so later changes to the caller's list do not affect the items.
     */
    private final List<String> imageUrls = new ArrayList<>();
    private final List<ObjectAnimator> animators = new ArrayList<>();
    private FeedAdView.ItemClickListener clickListener;

    /**
     * A single instance, so removeCallbacks can cancel a pending post of it.
     */
    private final Runnable startRain = new Runnable() {
        @Override
        public void run() {
            startRain();
        }
    };

    public RainView(Context context) {
        super(context);
    }

    public void setRainImages(List<String> urls) {
        imageUrls.clear();
        if (urls != null) {
            imageUrls.addAll(urls);
        }
        // Before the first layout the size is 0; onSizeChanged then starts the rain.
        if (getWidth() > 0 && getHeight() > 0) {
            // A second post can still be pending, which is harmless since startRain clears before
            // building.
            post(startRain);
        }
    }

    public void setInteractClickListener(FeedAdView.ItemClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted, so the items are not added in the middle of a layout pass.
        if (w > 0 && h > 0) {
            removeCallbacks(startRain);
            post(startRain);
        }
    }

    private void startRain() {
        clearRain();
        int size = DensityUtil.dp2px(60);
        // An empty list leaves the view blank after clearing, so setRainImages(null) stops the
        // rain.
        int count = imageUrls.size();
        for (int i = 0; i < count; i++) {
            // Copied to a final local, so the click listener reports this item's index.
            final int position = i;
            ImageView item = new ImageView(getContext());
            item.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Centre of column i of count equal columns. Example: 3 items on 300 px sit at 50, 150, 250.
            item.setTranslationX(getWidth() * (2 * i + 1) / (2f * count) - size / 2f);
            // Starts one item height above the top, so an item enters from out of sight.
            item.setTranslationY(-size);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, position);
                    }
                }
            });
            addView(item, new LayoutParams(size, size));
            CalrizoManager.getInstance().getImageLoader().loadImage(getContext(), imageUrls.get(i), item, null);
            // Falls from just above the top to the bottom edge at a constant speed. Example: on a
            // 900 px view each item covers about 0.3 px per ms.
            ObjectAnimator fall = ObjectAnimator.ofFloat(item, View.TRANSLATION_Y, -size, getHeight());
            fall.setInterpolator(new LinearInterpolator());
            fall.setDuration(3000);
            fall.setRepeatCount(ValueAnimator.INFINITE);
            // Item i waits i*500 ms, so item 3 first falls after 1.5 s. The delay applies only
            // before the first cycle, so the stagger is kept in the repeats.
            fall.setStartDelay(i * 500L);
            fall.start();
            animators.add(fall);
        }
    }

    private void clearRain() {
        for (ObjectAnimator animator : animators) {
            animator.cancel();
        }
        animators.clear();
        // Removing the items also drops their click listeners.
        removeAllViews();
    }

    public void release() {
        // The URLs go too, so a later size change does not start the rain again.
        removeCallbacks(startRain);
        imageUrls.clear();
        // Clears after the URLs are gone, so nothing can rebuild the items.
        clearRain();
    }
}
