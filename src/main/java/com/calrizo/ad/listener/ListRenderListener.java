package com.calrizo.ad.listener;

import com.calrizo.ad.error.AdError;
import com.calrizo.ad.info.NativeAdInfo;

/**
 * List listener for NativeAdInfo that also reports when rendering one ad fails.
 */
public interface ListRenderListener extends AdListListener<NativeAdInfo> {

    /**
     * <pre>
     * 广告渲染失败
     *
     * @param adInfo  广告数据
     * @param message 失败信息
     *                </pre>
     */
    void onRenderFailed(NativeAdInfo adInfo, AdError message);
}
