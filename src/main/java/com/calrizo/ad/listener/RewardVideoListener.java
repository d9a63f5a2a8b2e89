package com.calrizo.ad.listener;

import com.calrizo.ad.info.RewardAdInfo;

/**
 * Single-ad listener for RewardAdInfo. Reward, video error, completion and skip are separate
 * callbacks, and video errors carry a String rather than an AdError.
 */
public interface RewardVideoListener extends AdListener<RewardAdInfo> {

    /**
     * <pre>
     * 广告发放奖励
     *
     * @param adInfo 广告对象
     *               </pre>
     */
    void onAdReward(RewardAdInfo adInfo);

    /**
     * <pre>
     * 视频播放中出错
     *
     * @param adInfo  广告对象
     * @param message 错误消息
     *                </pre>
     */
    void onVideoError(RewardAdInfo adInfo, String message);

    /**
     * <pre>
     * 视频播放完成
     *
     * @param adInfo 广告对象
     *               </pre>
     */
    void onVideoCompleted(RewardAdInfo adInfo);

    /**
     * <pre>
     * 广告跳过
     *
     * @param adInfo 广告对象
     *               </pre>
     */
    void onVideoSkip(RewardAdInfo adInfo);
}
