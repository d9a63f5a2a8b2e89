package com.calrizo.ad.listener;

import com.calrizo.ad.video.VideoAd;

/**
 * Playback state callbacks, each passing the VideoAd involved. Unlike VideoEventListener, there
 * are no progress, reset or argument-less finish callbacks.
 */
public interface VideoStateListener {

    /**
     * <pre>
     * 视频开始播放
     *
     * @param videoMaterial 素材
     *                      </pre>
     */
    void onVideoStart(VideoAd videoMaterial);

    /**
     * <pre>
     * 视频暂停
     *
     * @param videoMaterial 素材
     *                      </pre>
     */
    void onVideoPause(VideoAd videoMaterial);

    /**
     * <pre>
     * 视频播放失败
     *
     * @param videoMaterial 素材
     *                      </pre>
     */
    void onVideoError(VideoAd videoMaterial);

    /**
     * <pre>
     * 视频播放完成
     *
     * @param videoMaterial 素材
     *                      </pre>
     */
    void onVideoFinish(VideoAd videoMaterial);
}
