package com.calrizo.ad.video;

import com.calrizo.ad.listener.VideoEventListener;

/**
 * video广告实现接口
 */
public interface VideoAd extends VideoBase {

    /**
     * 注册视频监听回调
     *
     * @param videoEventListener 视频监听
     */
    void setVideoEventListener(VideoEventListener videoEventListener);
}
