/*
 * Sends a material's impression or click URLs as plain GET requests, one at a time on a single
 * worker thread, and ignores the responses. After release, later track calls return without
 * sending anything.
 */
package com.calrizo.core.track;

import com.calrizo.core.entity.AdMaterial;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Reports an ad's impression and click tracking URLs to the server on a worker thread.
 */
public class AdTracker {
    /**
     * With one thread, hits go out in the order they were tracked.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public void trackImpression(AdMaterial material) {
        // A null material is ignored, as is a null list.
        track(material == null ? null : material.getImpressionUrls());
    }

    public void trackClick(AdMaterial material) {
        track(material == null ? null : material.getClickUrls());
    }

    private void track(final List<String> urls) {
        if (urls == null || executor.isShutdown()) return;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                for (String url : urls) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(10000);
                        connection.setReadTimeout(10000);
                        // Reading the status code is what actually sends the request; the code
                        // itself is discarded.
                        connection.getResponseCode();
                        connection.disconnect();
                    } catch (IOException ignore) {
                        // A lost tracking hit is not retried.
                    }
                }
            }
        });
    }

    /**
     * Stops reporting; hits not yet sent are dropped.
     */
    public void release() {
        executor.shutdownNow();
    }
}
