package com.calrizo.ad.listener;

import com.calrizo.ad.video.VideoAd;

/**
 * 视频相关监听器
 */
public interface VideoEventListener {

    /**
     * 视频开始播放
     */
    void onVideoStart(VideoAd videoAd);

    /**
     * 视频播放暂停
     *
     * @param videoAd 视频广告素材
     */
    void onVideoPause(VideoAd videoAd);

    /**
     * 视频播放完成
     */
    void onVideoFinish();

    /**
     * 视频播放出错
     *
     * @param videoAd 视频广告素材
     */
    void onVideoError(VideoAd videoAd);

    /**
     * 视频初始化
     */
    void onVideoReset();

    /**
     * 视频播放进度监听
     *
     * @param videoAd 视频广告素材
     */
    void onVideoProgress(VideoAd videoAd);

    /**
     * 视频播放完成
     *
     * @param videoAd 视频广告素材
     */
    void onVideoComplete(VideoAd videoAd);
}
