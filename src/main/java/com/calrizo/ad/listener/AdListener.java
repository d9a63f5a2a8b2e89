package com.calrizo.ad.listener;

import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.base.AdCallback;

/**
 * Variant of AdCallback that delivers a single received ad per call.
 */
public interface AdListener<T extends AdBase> extends AdCallback<T> {

    /**
     * <pre>
     * 广告加载成功回调
     *
     * @param adInfo 广告数据
     *               </pre>
     */
    void onAdReceive(T adInfo);
}
