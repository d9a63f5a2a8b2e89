/*
 * Collects app and device facts into an ordered map at construction. These are the package name, a
 * fixed os value, the SDK level, and the screen width and height in pixels from the context's
 * display metrics.
 */
package com.calrizo.core.entity;

import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a material request tells the ad server about the app and the device.
 */
public class RequestInfo {
    /**
     * LinkedHashMap keeps insertion order, so anything that iterates the map sees the keys in the
     * order they are put here.
     */
    private final Map<String, String> requestParams = new LinkedHashMap<>();

    public RequestInfo(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        requestParams.put("pkg", context.getPackageName());
        requestParams.put("os", "android");
        requestParams.put("osv", String.valueOf(Build.VERSION.SDK_INT));
        requestParams.put("sw", String.valueOf(metrics.widthPixels));
        requestParams.put("sh", String.valueOf(metrics.heightPixels));
    }

    public Map<String, String> getRequestParams() {
        return requestParams;
    }
}
