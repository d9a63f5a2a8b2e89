/*
 * Turns accelerometer readings into rotation angles for up to two views. The listener is
 * registered in start and removed in stop. Each reading is divided by gravity and clamped to [-1,
 * 1], then scaled to at most 15 degrees. Both views get the same pair of angles, and the back view
 * negates them. Views may be swapped or nulled at any time, since the listener checks for null on
 * each sample.
 */
package com.calrizo.biz.widget.gravityrotation;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Feeds the accelerometer's tilt to a front and a back GravityRotationView. Views set after
 * start() get the next sample.
 */
public class GravityRotationController {
    /**
     * The angle reached at one g of acceleration or more, in either direction.
     */
    private static final float MAX_DEGREES = 15f;
    private final SensorManager sensorManager;
    private GravityRotationView frontView;
    private GravityRotationView backView;
    private boolean registered;

    private final SensorEventListener tiltListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Side tilt (x) turns about the vertical axis, forward tilt (y) about the horizontal one.
            // Example: x = 4.905 (half of gravity) gives 7.5°.
            float degreesX = tilt(event.values[1]);
            // values[1] feeds the X rotation and values[0] the Y rotation.
            float degreesY = tilt(event.values[0]);
            if (frontView != null) {
                frontView.applyTilt(degreesX, degreesY);
            }
            if (backView != null) {
                backView.applyTilt(degreesX, degreesY);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public GravityRotationController(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    private static float tilt(float acceleration) {
        // Clamped, so shaking beyond gravity cannot overturn the views. Example: 12 gives ratio 1
        // and 15°, and -19.62 gives -15°.
        float ratio = Math.max(-1f, Math.min(1f, acceleration / 9.81f));
        return ratio * MAX_DEGREES;
    }

    /**
     * Does nothing on a device without an accelerometer.
     */
    public void start() {
        // registered prevents a second registration of the same listener. A null manager means the
        // sensor service was not available.
        if (registered || sensorManager == null) {
            return;
        }
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // Stays false when registration fails, so stop does nothing and a later start can try
            // again.
            registered = sensorManager.registerListener(tiltListener, sensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void setRotationViews(GravityRotationView front, GravityRotationView back) {
        this.frontView = front;
        this.backView = back;
    }

    public void stop() {
        if (registered) {
            // Unregisters only what start registered, so stop without a successful start does
            // nothing.
            sensorManager.unregisterListener(tiltListener);
            registered = false;
        }
    }
}
