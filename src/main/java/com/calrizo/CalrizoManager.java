/*
 * Process-wide SDK settings in one eagerly created instance, shared by every ad. It holds the
 * server URL, the exposure mode flag and a single ImageLoader. The URL and the flag are plain
 * fields that the app sets.
 */
package com.calrizo;

import com.calrizo.util.ImageLoader;

/**
 * SDK-wide settings: the ad server the app points the SDK at, the exposure mode and the shared
 * image loader.
 */
public class CalrizoManager {
    private static final CalrizoManager INSTANCE = new CalrizoManager();
    private final ImageLoader imageLoader = new ImageLoader();
    /**
     * Null until the app calls setServerUrl.
     */
    private String serverUrl;
    /**
     * False until the app sets it.
     */
    private boolean exposureRelaxed;

    public static CalrizoManager getInstance() {
        return INSTANCE;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
    }

    public boolean isExposureRelaxed() {
        return exposureRelaxed;
    }

    public void setExposureRelaxed(boolean exposureRelaxed) {
        this.exposureRelaxed = exposureRelaxed;
    }
}
