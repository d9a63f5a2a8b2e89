package com.calrizo.ad.listener;

import com.calrizo.ad.base.AdBase;

/**
 * Adds a skip callback on top of the single-ad receive callback.
 */
public interface SkippableAdListener<T extends AdBase> extends AdListener<T> {

    /**
     * <pre>
     * 广告跳过
     *
     * @param adInfo 广告对象
     *               </pre>
     */
    void onAdSkip(T adInfo);
}
