/*
 * Sway gesture prompt with the same lifecycle as the shake view. Attach registers an orientation
 * listener and starts the phone-image animation, detach unregisters it and stops the animation,
 * and release tears everything down. The listener skips early readings, records a baseline heading
 * and roll, and then measures how far each later reading lies from that fixed baseline, feeding
 * the result to SwayProgressBar. Once the movement passes the threshold, triggerSway pauses,
 * vibrates if permitted, and the main-thread handler reports 100 ms later. A focus or visibility
 * regain calls resetState only when paused, so a fresh baseline is taken.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calrizo.R;
import com.calrizo.biz.widget.sway.SwayProgressBar;
import com.calrizo.util.DensityUtil;

/**
 * Tracks phone tilt from the first stable reading of the TYPE_ORIENTATION sensor. The progress
 * bar fills up to the threshold in degrees; passing it reports type 5.
 */
public class SwayInteractionView extends InteractionView {
    private SensorManager sensorManager;
    private Sensor orientationSensor;
    private ImageView phoneImage;
    private SensorEventListener swayListener;
    private Vibrator vibrator;
    /**
     * Set on losing focus, on GONE and after a trigger; readings are ignored while it is true.
     */
    private boolean paused;

    /**
     * Once the baseline lies near the 0/360 boundary, this is added to every heading, so heading
     * differences do not jump by about 360.
     */
    private float angleOffset = 0;
    /**
     * -361 lies outside every sensor range and marks "no baseline yet"; once set, the baseline
     * does not move until resetState.
     */
    private float lastAngle = -361;
    private float lastRoll = -361;

    /**
     * 0 means unset, and getThreshold then falls back to 24.
     */
    private double sensitivity = 0;
    /**
     * While this is 3 or less and no baseline exists, readings only increment it, so the first
     * three events after each reset are dropped and the fourth is processed.
     */
    private int warmupCount = 1;

    private ObjectAnimator rotateAnimator;
    private SwayProgressBar swayProgressBar;
    private FrameLayout progressRoot;
    /**
     * Bound to the main looper, so the listener is called on the UI thread; message 2 is the
     * delayed trigger.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 2 && interactionListener != null) {
                interactionListener.onInteraction(SwayInteractionView.this, 5);
            }
            super.handleMessage(msg);
        }
    };

    public SwayInteractionView(Context context, boolean tipsVisible) {
        super(context, tipsVisible);
        bottomMargin = 150;
        initView();
    }

    protected void initView() {
        contentView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.calrizo_widget_swag_view, this, true);
        phoneImage = contentView.findViewById(R.id.calrizo_widget_iv_phone);
        swayProgressBar = contentView.findViewById(R.id.calrizo_sway_progressbar);
        // Set before any config arrives, so the bar starts at the 24° default; setShakeCoefficient
        // updates it.
        swayProgressBar.setMaxProgress(getThreshold());
        setTipsText(R.string.calrizo_interaction_turn_the_phone);
        progressRoot = contentView.findViewById(R.id.calrizo_sway_progressbar_root);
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
        if (sensorManager != null && swayListener != null) {
            sensorManager.unregisterListener(swayListener, orientationSensor);
        }
        stopAnimation();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (!hasWindowFocus) {
            paused = true;
        } else {
            // Returning early when not paused keeps the current baseline on a focus gain that
            // followed no pause.
            if (!paused) {
                return;
            }
            paused = false;
            resetState();
        }
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.GONE) {
            paused = true;
        } else {
            if (!paused) {
                return;
            }
            paused = false;
            resetState();
        }
    }

    @Override
    public void setShakeCoefficient(double coefficient) {
        // Maps the shake scale onto degrees: 13 gives 24°, 6.5 gives 12° and 26 gives 48°; results
        // outside 12 to 48 fall back to 24.
        double scaledSensitivity = (coefficient / 13) * 24;
        if (scaledSensitivity >= 12 && scaledSensitivity <= 48) {
            sensitivity = scaledSensitivity;
        } else {
            sensitivity = 24;
        }
        if (swayProgressBar != null) {
            // Keeps the bar's maximum in step with the new threshold.
            swayProgressBar.setMaxProgress(getThreshold());
        }
    }

    @Override
    public void setShowActionBarUi(boolean showActionBar) {
        if (showActionBar) {
            bottomMargin = 150;
        } else {
            bottomMargin = 61;
        }
    }

    private void swayBy(float angle) {
        // Movements of half a degree or less leave the bar as it was.
        if (Math.abs(angle) <= 0.5) {
            return;
        }
        // The bar gets the magnitude as progress and the sign as orientation: positive selects 1,
        // zero or negative selects 0.
        swayProgressBar.setCurrentProgress(Math.abs(angle));
        swayProgressBar.setOrientation(angle > 0 ? 1 : 0);
        swayProgressBar.postInvalidate();
    }

    private void resetState() {
        // Clears the baseline and the warm-up count, so the next three readings are skipped again
        // and the fourth becomes the new baseline.
        angleOffset = 0;
        lastAngle = -361;
        lastRoll = -361;
        warmupCount = 1;
        if (swayProgressBar != null) {
            swayProgressBar.setCurrentProgress(0f);
            swayProgressBar.postInvalidate();
        }
    }

    private void registerSensor() {
        swayListener = new SensorEventListener() {
            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }

            @Override
            public void onSensorChanged(SensorEvent event) {
                if (paused) {
                    return;
                }
                if (warmupCount > 3 || lastAngle != -361) {
                    try {
                        //values[0]:围绕 Z 轴的旋转角度 [0, 360] 0=北、90=东、180=南、270=西
                        //values[1]:围绕 X 轴的旋转角度 [-180, 180] ( z轴与y轴方向一致, 则角度为 0; 如果z轴垂直于地面, 则角度为 -90 ).
                        //values[2]:围绕 Y 轴的旋转角度 [-90, 90] (x轴与地面平行时, 角度为0).
                        float[] values = event.values;
                        // Events from any other sensor type are ignored but still leave through
                        // the return below.
                        if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                            float nowAngle = values[0];
                            float nowPitch = values[1];
                            float nowRoll = values[2];

                            // An all-zero reading is dropped before it can become a baseline.
                            if (nowAngle == 0 && nowPitch == 0 && nowRoll == 0) {
                                return;
                            }
                            float threshold = getThreshold();

                            if (lastAngle == -361 && lastRoll == -361) {
                                lastAngle = nowAngle;
                                //初始角度靠近 0/360 边界时，加上偏移量，避免转动时跨过边界
                                if (nowAngle > (360f - threshold) || nowAngle < threshold) {
                                    // Example with threshold 24: a baseline heading of 350 is
                                    // above 336, so angleOffset becomes 48 and the stored baseline
                                    // is (350+48)%360 = 38; a later heading of 10 maps to 58, a
                                    // difference of 20 rather than 340.
                                    angleOffset = threshold * 2;
                                    lastAngle = (lastAngle + angleOffset) % 360;
                                }
                                lastRoll = nowRoll;
                                return;
                            }
                            if (angleOffset > 0) {
                                //与初始角度使用相同的偏移量
                                nowAngle = (nowAngle + angleOffset) % 360;
                            }

                            // Both differences are taken against the fixed baseline, not against
                            // the previous reading.
                            float offsetByAngle = lastAngle - nowAngle;
                            float offsetByRoll = lastRoll - nowRoll;
                            float offset;
                            // The axis with the larger change wins; on a tie, roll is picked.
                            if (Math.abs(offsetByAngle) > Math.abs(offsetByRoll)) {
                                offset = offsetByAngle;
                            } else {
                                offset = offsetByRoll;
                            }

                            // Negating the heading difference makes a turn toward larger headings
                            // positive; a roll offset keeps baseline minus current.
                            if (offset == offsetByAngle) {
                                offset = -offsetByAngle;
                            }
                            // Beyond the threshold, the bar is pinned at full in the offset's
                            // direction and triggerSway fires; for example, threshold 24 and
                            // offset -30 draw 24 with orientation 0. Within it, the raw offset is
                            // drawn.
                            if (!(Math.abs(offset) <= threshold)) {
                                if (offset > threshold) {
                                    swayBy(getThreshold());
                                    triggerSway();
                                } else {
                                    swayBy(-getThreshold());
                                    triggerSway();
                                }
                            } else {
                                swayBy(offset);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure drops that reading; the return below still keeps it out of
                        // the warm-up count.
                        e.printStackTrace();
                    }
                    return;
                }
                // Reached only during warm-up, before a baseline exists.
                warmupCount++;
            }
        };
        // The manager is kept across attaches; only the listener is recreated on each
        // registerSensor call.
        if (sensorManager == null) {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
        }
        // The vibrator is fetched only when VIBRATE is granted, so otherwise it stays null and
        // triggerSway skips vibration.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
            if (vibrator == null) {
                this.vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
        }

        orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and later, a maximum report latency of 50 000 µs allows the system to
            // batch events; older versions use the three-argument overload.
            sensorManager.registerListener(swayListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL, 50 * 1000);
        } else {
            sensorManager.registerListener(swayListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
        startAnimation();
    }

    private void triggerSway() {
        if (handler != null) {
            // Pausing stops further triggers until a focus or visibility regain runs resetState;
            // the listener is called 100 ms later from handleMessage.
            paused = true;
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
        // Keyframes are spread evenly over each cycle: the image tilts to -30°, wobbles back to 0,
        // then tilts to 30° and wobbles back, repeating until stopAnimation.
        rotateAnimator = ObjectAnimator.ofFloat(phoneImage, View.ROTATION, -15f, -25f, -30f, -30f, 0, 3f, -3f, 2f, -2f, 1f, -1f, 0, 0f, 5f, 15f, 25f, 30f, 30f, 0, -3f, 3f, -2f, 2f, -1f, 1f, 0, 0);
        rotateAnimator.setInterpolator(new LinearInterpolator());
        rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        // 400 * 5 + 1000 gives 3000 ms per cycle.
        rotateAnimator.setDuration(400 * 5 + 1000);
        rotateAnimator.start();
    }

    /**
     * sensitivity is 0 until setShakeCoefficient runs, so the default is 24°.
     */
    private float getThreshold() {
        if (sensitivity > 0) {
            return (float) sensitivity;
        }
        return 24;
    }

    @Override
    public void stopAnimation() {
        if (rotateAnimator != null && rotateAnimator.isRunning()) {
            rotateAnimator.end();
        }
        phoneImage.clearAnimation();
        // Nulling the field lets the next attach create a new animator in startAnimation.
        rotateAnimator = null;
    }

    @Override
    public void release() {
        super.release();
        // Nulling the handler stops triggerSway from firing and drops a pending callback.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Unregistering here also covers a release while the view is still attached.
        if (sensorManager != null && swayListener != null) {
            sensorManager.unregisterListener(swayListener, orientationSensor);
        }
        sensorManager = null;
        swayListener = null;
        orientationSensor = null;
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
            // Compact layout: a 92dp progress area without background, the phone image 10dp above
            // its bottom, and tips with no top margin at 14sp. A params object of another type
            // makes its cast throw ClassCastException, the empty catch swallows it, and the
            // remaining steps are skipped.
            bottomMargin = 95;
            if (progressRoot != null) {
                LinearLayout.LayoutParams swayLayoutParams = (LinearLayout.LayoutParams) progressRoot.getLayoutParams();
                swayLayoutParams.width = DensityUtil.dp2px(92);
                swayLayoutParams.height = DensityUtil.dp2px(92);
                progressRoot.setLayoutParams(swayLayoutParams);
                progressRoot.setBackground(null);
            }
            if (phoneImage != null) {
                FrameLayout.LayoutParams phoneLayoutParams = (FrameLayout.LayoutParams) phoneImage.getLayoutParams();
                phoneLayoutParams.bottomMargin = DensityUtil.dp2px(10);
                phoneImage.setLayoutParams(phoneLayoutParams);
            }
            if (tipsView != null) {
                LinearLayout.LayoutParams tipsLayoutParams = (LinearLayout.LayoutParams) tipsView.getLayoutParams();
                tipsLayoutParams.topMargin = 0;
                tipsView.setLayoutParams(tipsLayoutParams);
                tipsView.setPadding(DensityUtil.dp2px(4), 0, DensityUtil.dp2px(4), DensityUtil.dp2px(4));
                tipsView.setTextSize(14);
            }
        } catch (Exception e) {
        }
    }
}
