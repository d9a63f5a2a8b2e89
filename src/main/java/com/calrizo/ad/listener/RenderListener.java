package com.calrizo.ad.listener;

import com.calrizo.ad.error.AdError;
import com.calrizo.ad.info.SplashAdInfo;

/**
 * List listener for SplashAdInfo that also reports when rendering one ad fails.
 */
public interface RenderListener extends AdListListener<SplashAdInfo> {

    /**
     * <pre>
     * 广告渲染失败
     *
     * @param adInfo  广告数据
     * @param message 失败信息
     *                </pre>
     */
    void onRenderFailed(SplashAdInfo adInfo, AdError message);
}
