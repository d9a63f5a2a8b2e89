/*
 * The express ad. loadAd only constructs an ExpressAdView, passing the config, fresh request info,
 * whether a container exists and a new AdTracker. That view carries out the load and reports back
 * through handleAdInfo and the on* methods. Impressions are tracked here before the listener hears
 * of the show.
 */
package com.calrizo.ad;

import android.app.Activity;
import android.view.ViewGroup;

import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.info.FeedAdInfo;
import com.calrizo.ad.listener.FeedAdListener;
import com.calrizo.ad.splash.ExpressAdView;
import com.calrizo.core.entity.RequestInfo;
import com.calrizo.core.track.AdTracker;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The express ad. With a container the view renders into it at once; without one the view is
 * stored on the FeedAdInfo for the app to add and render.
 */
public class ExpressAdManager extends AdManager {
    /**
     * The set uses weak keys, so infos no one else holds are dropped from it. FeedAdInfo does not
     * override equals, so entries are matched by identity.
     */
    private final Set<FeedAdInfo> receivedInfos = Collections.newSetFromMap(new WeakHashMap<FeedAdInfo, Boolean>());

    public ExpressAdManager(Activity activity, String posId, ViewGroup container, AdConfig config, FeedAdListener listener) {
        super(activity, posId, container, config, listener);
    }

    @Override
    public void loadAd() {
        new ExpressAdView(this, config, new RequestInfo(activity), container != null, new AdTracker());
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * The first call for an info reports it received; a later one, from the close view, reports it
     * closed.
     */
    public void handleAdInfo(FeedAdInfo adInfo) {
        // Set.add returns false for an info already present. So the first call for an info reports
        // onAdReceive, and every later call reports onAdClose.
        if (receivedInfos.add(adInfo)) {
            if (listener != null) listener.onAdReceive(adInfo);
        } else {
            onAdClose(adInfo);
        }
    }

    @Override
    public void onAdShow(AdBase adInfo) {
        ((FeedAdInfo) adInfo).getTracker().trackImpression(adInfo.getMaterial());
        // The impression is tracked through the info's own tracker before the listener's onAdShow.
        super.onAdShow(adInfo);
    }
}
