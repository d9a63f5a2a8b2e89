/*
 * Starts a Robolectric activity with its sensor manager and gives the widget tests helpers to
 * attach a widget with a fake sensor, record interaction reports, feed sensor samples and touches,
 * and advance time. The calls have an order: show registers the sensor that send and jolt target,
 * so it must come before any samples. Frames are paused in startActivity, so layout and animation
 * move only when idle advances the main looper.
 */
package com.calrizo.biz.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.biz.widget.interaction.InteractionView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Activity, sensor and touch helpers shared by the widget tests. */
public abstract class WidgetTestBase {
    /**
     * Interaction types in the order the listener received them; the tests clear it between cases.
     */
    protected final List<Integer> reports = new ArrayList<>();
    protected Activity activity;
    protected SensorManager sensors;
    /**
     * Set by show to the last sensor it added, and used as the source of every sample send builds.
     */
    private Sensor sensor;

    @Before
    public void startActivity() {
        // Frames (layout, animators) follow idle's clock, not run ahead of it.
        ShadowChoreographer.setPaused(true);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sensors = activity.getSystemService(SensorManager.class);
    }

    /** Adds a sensor of the type (0: none) before the view is attached, as widgets read it then. */
    protected <T extends View> T show(T view, int sensorType) {
        // 0 means a touch-only widget: no sensor is added, and the field keeps its earlier value.
        if (sensorType != 0) {
            sensor = SensorBuilder.newBuilder().setType(sensorType).build();
            shadowOf(sensors).addSensor(sensor);
        }
        activity.setContentView(view);
        idle(20); // one frame lays the view out
        return view;
    }

    protected <T extends InteractionView> T listen(T view) {
        view.setInteractionListener(new InteractionView.InteractionListener() {
            @Override
            public void onInteraction(ViewGroup root, int type) {
                // The root argument is ignored; only the type is recorded.
                reports.add(type);
            }
        });
        return view;
    }

    protected void send(float... values) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    /** Two accelerometer samples jump apart. */
    protected void jolt(float jump) {
        // Only the first axis moves, so the two samples differ by exactly jump; jolt(14) sends x =
        // 1 and then x = 15.
        send(1, 0, 1);
        send(1 + jump, 0, 1);
    }

    /** idleFor jumps to its end and runs one frame at most: step 10 ms at a time. */
    protected static void idle(long ms) {
        // The last step is shortened, so idle(25) idles for 10, 10 and then 5 ms.
        for (long step = 0; step < ms; step += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, ms - step)));
        }
    }

    /** DOWN at (x, y), UP after moving (dx, dy). */
    protected static void drag(View view, float x, float y, float dx, float dy) {
        // Down time is 0 and the UP's event time is 100, so the gesture spans 100 ms of event time
        // without advancing the looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    protected void assertTipsShown(View widget, int resId) {
        TextView tips = widget.findViewById(R.id.calrizo_widget_tv_interaction_tips);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // The text must match the string resource as the activity resolves it.
        assertEquals(activity.getString(resId), tips.getText().toString());
    }
}
