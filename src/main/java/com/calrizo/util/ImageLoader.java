/*
 * Each load runs on one of two worker threads, where the image is downloaded and decoded. The
 * result is then posted to the main looper, which sets the bitmap on the view and informs the
 * callback. The callback and LoadOptions are optional; without a callback, a failure is silent and
 * the view is left unchanged.
 */
package com.calrizo.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Fetches an image URL on a worker thread, decodes it and sets it on the view on the main thread.
 */
public class ImageLoader {
    /**
     * With two threads, at most two downloads run at once and further loads queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface Callback {
        void onSuccess(ImageView view, Bitmap bitmap);

        void onFailure(String url, String message);
    }

    /**
     * What a template asks of a load: the callback it hears the result through.
     */
    public static class LoadOptions {
        private final Callback callback;

        public LoadOptions(Callback callback) {
            this.callback = callback;
        }
    }

    public void load(Context context, String url, ImageView view, LoadOptions options) {
        // Unwraps the options' callback; null options mean no callback.
        loadImage(context, url, view, options == null ? null : options.callback);
    }

    public void loadImage(Context context, final String url, final ImageView view, final Callback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                String error = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    try (InputStream in = connection.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        connection.disconnect();
                    }
                    // decodeStream returns null for data it cannot decode, and that case is
                    // reported as a failure rather than thrown.
                    if (bitmap == null) {
                        error = "cannot decode image";
                    }
                } catch (Exception e) {
                    // String.valueOf turns a null exception message into the text null.
                    error = String.valueOf(e.getMessage());
                }
                final Bitmap result = bitmap;
                final String message = error;
                // Views may only be touched on the main thread, so both outcomes are passed
                // through mainHandler.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            view.setImageBitmap(result);
                            if (callback != null) callback.onSuccess(view, result);
                        } else if (callback != null) {
                            callback.onFailure(url, message);
                        }
                    }
                });
            }
        });
    }
}
