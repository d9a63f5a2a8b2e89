package com.calrizo.ad.video;

/**
 * Marker of a video ad.
 */
public interface VideoBase {
}
