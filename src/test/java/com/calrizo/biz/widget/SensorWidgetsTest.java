/*
 * Drives the shake and sway widgets with fake accelerometer and orientation samples and checks
 * what they report, draw and vibrate. Each test builds a widget through listen and show, so every
 * interaction type lands in reports and the fake sensor exists before attach. It then feeds
 * samples with jolt or send and advances the main looper with idle, because a shake report appears
 * only after a delay. The helpers shakes and sways reset one view between cases by toggling window
 * focus and clearing reports, so one view is probed against several coefficients in order.
 */
package com.calrizo.biz.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.view.View;

import com.calrizo.R;
import com.calrizo.biz.widget.interaction.ShakeInteractionView;
import com.calrizo.biz.widget.interaction.SwayInteractionView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorWidgetsTest extends WidgetTestBase {

    @Test
    public void shakeReportsType1OnceUntilFocusReturns() {
        // The vibration pattern checked after the first shake depends on the widget being allowed
        // to vibrate.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        ShakeInteractionView view = show(listen(new ShakeInteractionView(activity, true)), Sensor.TYPE_ACCELEROMETER);
        assertTipsShown(view, R.string.calrizo_interaction_shake_the_phone);
        // With no sensor input yet, 100 ms of frames must already have rotated the shake icon away
        // from 0°, so the rocking hint runs by itself.
        idle(100);
        assertNotEquals(0f, view.findViewById(R.id.calrizo_widget_iv_shake).getRotation(), 0.1f);
        // A jump of 14 on the first axis is above the default threshold of 13 checked in the next
        // test.
        jolt(14);
        idle(50);
        // The report is still missing at 50 ms and present by 150 ms, so the widget delays it
        // within that window.
        assertTrue(reports.isEmpty());
        idle(100);
        assertEquals(List.of(1), reports);
        assertArrayEquals(new long[]{200, 300}, shadowOf(activity.getSystemService(Vibrator.class)).getPattern());
        // A second jolt while focus is unchanged is ignored, so there is one report per focus
        // cycle.
        jolt(14);
        idle(150);
        assertEquals(List.of(1), reports);
        view.getRootView().dispatchWindowFocusChanged(false); // focus lost and back
        view.getRootView().dispatchWindowFocusChanged(true);
        jolt(14);
        idle(150);
        assertEquals(List.of(1, 1), reports);
        activity.setContentView(new View(activity)); // detached: sensor and rocking stop
        // The rotation is sampled right after detach; if the rocking went on, it would differ 100
        // ms later.
        float rotation = view.findViewById(R.id.calrizo_widget_iv_shake).getRotation();
        idle(100);
        assertEquals(rotation, view.findViewById(R.id.calrizo_widget_iv_shake).getRotation(), 0f);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        activity.setContentView(view); // attached again: one listener
        // Exactly one listener shows that reattaching does not register the sensor twice.
        assertEquals(1, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void shakeThresholdIs13UnlessIn6_5To26() {
        ShakeInteractionView view = show(listen(new ShakeInteractionView(activity, false)), Sensor.TYPE_ACCELEROMETER);
        assertFalse(shakes(view, 0, 12.9f)); // no config yet
        assertTrue(shakes(view, 0, 13.1f));
        // Coefficients from 6.5 to 26 replace the threshold: a jump of 7 passes at 6.5 and a jump
        // of 25 fails at 26.
        assertTrue(shakes(view, 6.5, 7));
        assertFalse(shakes(view, 26, 25));
        // Only 0 skips setShakeCoefficient, so 6.4 is applied here; it is out of range, the
        // threshold is 13 again, and 7 falls short.
        assertFalse(shakes(view, 6.4, 7));
        // 13.1 passes only if the out-of-range values drop the 26 set earlier instead of keeping
        // it.
        assertTrue(shakes(view, 26.1, 13.1f));
    }

    @Test
    public void swayFillsBarByTiltAndReportsType5PastThreshold() {
        // Samples are (azimuth, 10, 5), and only the first value changes in these tests.
        SwayInteractionView view = show(listen(new SwayInteractionView(activity, true)), Sensor.TYPE_ORIENTATION);
        assertTipsShown(view, R.string.calrizo_interaction_turn_the_phone);
        View bar = view.findViewById(R.id.calrizo_sway_progressbar);
        send(200, 10, 5); // warm-up: dropped
        send(300, 10, 5);
        send(50, 10, 5);
        send(100, 10, 5); // baseline
        send(112, 10, 5); // half of the default 24°
        // 12° of a 24° threshold gives 12 / 24 × 180 = 90, so a full bar is a 180° arc.
        assertEquals(90f, sweep(bar), 0.01f);
        send(88, 10, 5);
        assertEquals(-90f, sweep(bar), 0.01f);
        send(100.4f, 10, 5); // jitter: bar unchanged
        assertEquals(-90f, sweep(bar), 0.01f);
        // 25° is past 24, so the arc is capped at 180 and type 5 is reported within 150 ms.
        send(125, 10, 5);
        assertEquals(180f, sweep(bar), 0.01f);
        idle(150);
        assertEquals(List.of(5), reports);
        activity.setContentView(new View(activity));
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void swayBaselineNear0IsShiftedAndThresholdIn12To48() {
        SwayInteractionView view = show(listen(new SwayInteractionView(activity, false)), Sensor.TYPE_ORIENTATION);
        settle(350);
        send(10, 10, 5); // 20° across north, not 340°
        // 20 / 24 × 180 = 150.
        assertEquals(150f, sweep(view.findViewById(R.id.calrizo_sway_progressbar)), 0.01f);
        // The angles in these comments are the coefficient × 24 / 13, so 6.5 gives 12° and 26
        // gives 48°; out of range, the default 24° applies.
        assertTrue(sways(view, 6.5, 13)); // 12°
        assertFalse(sways(view, 26, 47)); // 48°
        assertFalse(sways(view, 6.4, 13)); // 11.8° is out: 24°
        assertTrue(sways(view, 27, 25)); // 49.8° is out: 24°
    }

    /** config 0 keeps the threshold. */
    private boolean shakes(ShakeInteractionView view, double config, float jump) {
        // Skipping 0 keeps any coefficient an earlier call set, so the cases depend on their
        // order.
        if (config > 0) {
            view.setShakeCoefficient(config);
        }
        view.onWindowFocusChanged(true); // re-arms: no pause, no baseline
        reports.clear();
        jolt(jump);
        idle(150);
        return !reports.isEmpty();
    }

    private boolean sways(SwayInteractionView view, double config, float tilt) {
        // Unlike shakes, every call sets the coefficient, out-of-range values included.
        view.setShakeCoefficient(config);
        view.onWindowFocusChanged(false); // warm-up and baseline again
        view.onWindowFocusChanged(true);
        // This refills the warm-up and sets a baseline of 100, so the next sample tilts by exactly
        // tilt degrees.
        settle(100);
        reports.clear();
        send(100 + tilt, 10, 5);
        idle(150);
        return !reports.isEmpty();
    }

    /** Three warm-up samples and the baseline. */
    private void settle(float angle) {
        for (int i = 0; i < 4; i++) {
            send(angle, 10, 5);
        }
    }

    /** Sweep of the arc the bar draws from the top (0 if none). */
    private static float sweep(View bar) {
        // A one-element array lets the anonymous Canvas write the result; if the bar draws several
        // arcs, the last one wins.
        final float[] sweep = {0};
        bar.draw(new Canvas() {
            @Override
            public void drawArc(RectF oval, float start, float sweepAngle, boolean useCenter, Paint paint) {
                // Every arc must start at -90°, the top of the oval.
                assertEquals(-90f, start, 0f);
                sweep[0] = sweepAngle;
            }
        });
        return sweep[0];
    }
}
