/*
 * The template ad object: the material plus the AdConfig it was shown with. isCustomView is true
 * only when the material type is 4. buildAdView makes a VideoView for the material's video URL,
 * with MATCH_PARENT size by default.
 */
package com.calrizo.ad.info;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.core.entity.AdMaterial;

/**
 * A template ad. A video material is shown by the view buildAdView makes.
 */
public class TemplateAdInfo extends AdBase {
    private final AdConfig displayOption;

    public TemplateAdInfo(AdMaterial material, AdConfig displayOption) {
        setMaterial(material);
        this.displayOption = displayOption;
    }

    public AdConfig getDisplayOption() {
        return displayOption;
    }

    public boolean isCustomView() {
        return getMaterial() != null && getMaterial().getMaterialType() == 4;
    }

    public View buildAdView(ViewGroup parent) {
        return buildAdView(parent, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public View buildAdView(ViewGroup parent, ViewGroup.LayoutParams params) {
        // The parent only supplies the context; the view is not added to it, so the caller must
        // add it.
        VideoView videoView = new VideoView(parent.getContext());
        videoView.setLayoutParams(params);
        videoView.setVideoURI(Uri.parse(getMaterial().getVideoUrl()));
        // Playback is started before the view is returned, so before the caller attaches it.
        videoView.start();
        return videoView;
    }
}
