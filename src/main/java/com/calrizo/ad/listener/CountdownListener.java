package com.calrizo.ad.listener;

import com.calrizo.ad.info.AdInfo;

/**
 * Skippable listener for AdInfo that also receives the remaining countdown in milliseconds.
 */
public interface CountdownListener extends SkippableAdListener<AdInfo> {

    /**
     * <pre>
     * 加载中的倒计时
     *
     * @param millisUntilFinished 剩余毫秒
     *                            </pre>
     */
    void onAdTick(long millisUntilFinished);
}
