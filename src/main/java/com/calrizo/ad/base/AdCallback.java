/*
 * Generic over the ad object, so each ad's callbacks receive its own AdBase subclass.
 */
package com.calrizo.ad.base;

import com.calrizo.ad.error.AdError;

/**
 * Callbacks every ad reports to the app.
 */
public interface AdCallback<T extends AdBase> {

    void onAdFailed(AdError error);

    void onAdShow(T adInfo);

    void onAdClick(T adInfo);

    void onAdClose(T adInfo);
}
