/*
 * Delivers a request's outcome at most once, on the given handler's thread. Each deliver method
 * posts a runnable that calls the subclass only if it can still take away the marker the
 * constructor placed. The first delivery therefore wins, and any later one is silent.
 */
package com.calrizo.core.net.callback;

import android.os.Handler;

import com.calrizo.core.entity.AdMaterial;

/**
 * Result of a material request, always delivered through the handler given here. While the
 * request is under way the handler holds a marker message for it, so removing the handler's
 * messages drops the answer, whether it has arrived yet or not.
 */
public abstract class MaterialCallback {
    private static final int WHAT_PENDING = 0x6d61;
    private final Handler handler;

    public MaterialCallback(Handler handler) {
        this.handler = handler;
        // An uptime of Long.MAX_VALUE means the marker never comes due; it exists only to be found
        // and removed.
        handler.sendMessageAtTime(handler.obtainMessage(WHAT_PENDING, this), Long.MAX_VALUE);
    }

    protected abstract void onSuccess(AdMaterial material);

    protected abstract void onFailure(int code, String message);

    public void deliverSuccess(final AdMaterial material) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stillPending()) onSuccess(material);
            }
        });
    }

    public void deliverFailure(final int code, final String message) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (stillPending()) onFailure(code, message);
            }
        });
    }

    private boolean stillPending() {
        // hasMessages and removeMessages match both the what code and this object, so callbacks
        // that share one handler never touch each other's markers.
        if (!handler.hasMessages(WHAT_PENDING, this)) return false;
        handler.removeMessages(WHAT_PENDING, this);
        return true;
    }
}
