/*
 * Shake gesture prompt. On attach it registers an accelerometer listener and starts a looping
 * rotation of the shake image; on detach it unregisters the listener and stops the animation. Each
 * reading is compared with the previous one, and when the length of the change exceeds the
 * threshold, triggerShake pauses detection and vibrates if permitted, and 100 ms later the
 * main-thread handler reports interaction type 1. Window focus and visibility changes toggle
 * paused and clear the last reading. release tears down the handler, sensor, animation and
 * vibrator.
 */
package com.calrizo.biz.widget.interaction;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrizo.R;
import com.calrizo.util.DensityUtil;

public class ShakeInteractionView extends InteractionView {
    private SensorManager sensorManager;
    private Sensor accelerometer;
    private SensorEventListener shakeListener;
    private Vibrator vibrator;
    /**
     * Set on losing focus, on GONE and after a trigger; readings are ignored while it is true.
     * Only a focus gain or a non-GONE visibility clears it.
     */
    private boolean paused;
    /**
     * 0 means unset, and getThreshold then falls back to 13.
     */
    private double threshold = 0;
    private ImageView shakeImage;
    private ObjectAnimator rotateAnimator;
    /**
     * Bound to the main looper, so the listener is called on the UI thread; message 2 is the
     * delayed trigger. release sets it to null.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && interactionListener != null) {
                interactionListener.onInteraction(ShakeInteractionView.this, 1);
            }
            super.handleMessage(msg);
        }
    };
    /**
     * An all-zero last reading means there is no baseline yet, so the next reading is stored
     * instead of compared.
     */
    private float lastX = 0f;
    private float lastY = 0f;
    private float lastZ = 0f;

    public ShakeInteractionView(Context context, boolean tipsVisible) {
        super(context, tipsVisible);
        // Same value as the action-bar case of setShowActionBarUi.
        bottomMargin = 150;
        initView();
    }

    protected void initView() {
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calrizo_widget_shake_view, this, true);
        shakeImage = contentView.findViewById(R.id.calrizo_widget_iv_shake);
        setTipsText(R.string.calrizo_interaction_shake_the_phone);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerSensor();
    }

    /**
     * Attaching registers a new listener and animator, so detaching drops the current ones.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener, accelerometer);
        }
        stopAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            paused = true;
        } else {
            // Clearing the last reading makes the next event a fresh baseline, so motion from
            // before the pause is not compared against.
            lastX = 0f;
            lastY = 0f;
            lastZ = 0f;
            paused = false;
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            paused = true;
        } else {
            lastX = 0f;
            lastY = 0f;
            lastZ = 0f;
            paused = false;
        }
    }

    @Override
    public void setShakeCoefficient(double coefficient) {
        // Values outside 6.5 to 26 fall back to 13; for example, 30 gives 13 and 10 gives 10.
        if (coefficient >= 6.5 && coefficient <= 26) {
            threshold = coefficient;
        } else {
            threshold = 13;
        }
    }

    @Override
    public void setShowActionBarUi(boolean showActionBar) {
        if (showActionBar) {
            bottomMargin = 150;
        } else {
            bottomMargin = 32;
        }
    }

    private void registerSensor() {
        shakeListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent sensorEvent) {
                if (paused) {
                    return;
                }
                try {
                    float[] values = sensorEvent.values;
                    float currX = values[0];
                    float currY = values[1];
                    float currZ = values[2];
                    // A reading of exactly (0, 0, 0) is also treated as having no baseline.
                    if (lastX == 0 && lastY == 0 && lastZ == 0) {
                        lastX = currX;
                        lastY = currY;
                        lastZ = currZ;
                        return;
                    }
                    float dx = currX - lastX;
                    float dy = currY - lastY;
                    float dz = currZ - lastZ;
                    lastX = currX;
                    lastY = currY;
                    lastZ = currZ;
                    // Euclidean length of the change between consecutive readings; for example,
                    // dx=9, dy=12 and dz=0 give 15, which exceeds the default 13.
                    double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (distance > getThreshold()) {
                        triggerShake();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };
        // The manager is kept across attaches; only the listener is recreated on each
        // registerSensor call.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        // The vibrator is fetched only when VIBRATE is granted, so otherwise it stays null and
        // triggerShake skips vibration.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later, a maximum report latency of 50 000 µs allows the system to
            // batch events; older versions use the three-argument overload.
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL, 50 * 1000);
        } else {
            sensorManager.registerListener(shakeListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
        }
        startAnimation();
    }

    private void triggerShake() {
        if (handler != null) {
            // Pausing first stops further readings from triggering again until a focus or
            // visibility change clears it, so one shake sends one message.
            paused = true;
            // The listener is called from handleMessage 100 ms later, not from inside the sensor
            // callback.
            handler.sendEmptyMessageDelayed(2, 100);
            if (getContext().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
                if (vibrator != null && handler != null && paused) {
                    // Pattern {200, 300} waits 200 ms and then vibrates for 300 ms; a repeat index
                    // of -1 plays it once.
                    vibrator.vibrate(new long[]{200, 300}, -1);
                }
            }
        }
    }

    private void startAnimation() {
        // Swings from 12° to -12° and back every 400 ms, repeating until stopAnimation ends it.
        rotateAnimator = ObjectAnimator.ofFloat(shakeImage, View.ROTATION, 12f, -12f, 12f);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        rotateAnimator.setDuration(400);
        rotateAnimator.start();
    }

    /**
     * threshold is 0 until setShakeCoefficient runs, so 13 is the default.
     */
    private double getThreshold() {
        if (threshold > 0) {
            return threshold;
        }
        return 13;
    }

    @Override
    public void stopAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.end();
        }
        // Nulling the field lets the next attach create a new animator in startAnimation.
        rotateAnimator = null;
    }

    @Override
    public void release() {
        super.release();
        // Removing messages drops a pending report, and a null handler makes triggerShake return
        // at once from then on.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (sensorManager != null && shakeListener != null) {
            sensorManager.unregisterListener(shakeListener, accelerometer);
        }
        sensorManager = null;
        shakeListener = null;
        accelerometer = null;
        stopAnimation();
        if (vibrator != null) {
            // cancel stops a vibration that is still playing.
            vibrator.cancel();
            vibrator = null;
        }
    }

    @Override
    public void adjustLayout() {
        try {
            // Compact layout: a smaller margin, an 80dp image without background, and tips 2dp
            // below the image at 14sp. If a params object is not LinearLayout's, the cast throws
            // ClassCastException, the empty catch swallows it, and the remaining steps are
            // skipped.
            bottomMargin = 95;
            if (shakeImage != null) {
                LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) shakeImage.getLayoutParams();
                imageLayoutParams.width = DensityUtil.dp2px(80);
                imageLayoutParams.height = DensityUtil.dp2px(80);
                shakeImage.setLayoutParams(imageLayoutParams);
                shakeImage.setPadding(DensityUtil.dp2px(10), DensityUtil.dp2px(10), DensityUtil.dp2px(10), 0);
                shakeImage.setBackground(null);
            }
            if (tipsView != null) {
                LinearLayout.LayoutParams tipsLayoutParams = (LinearLayout.LayoutParams) tipsView.getLayoutParams();
                tipsLayoutParams.topMargin = DensityUtil.dp2px(2);
                tipsView.setLayoutParams(tipsLayoutParams);
                tipsView.setTextSize(14);
            }
        } catch (Exception e) {
        }
    }
}
