/*
 * Checks the touch-driven widgets: the flip view's swipe and tap reports, the slide hint's
 * visibility and travel, and the double view that takes a shake as well as a swipe. Touches go
 * through drag as a DOWN and UP pair, and time moves only through idle, so hint positions are read
 * at fixed moments. The flip and double tests call release and then check that later input is no
 * longer reported.
 */
package com.calrizo.biz.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Sensor;
import android.os.Vibrator;
import android.view.View;
import android.widget.FrameLayout;

import com.calrizo.R;
import com.calrizo.biz.widget.interaction.InteractionDoubleView;
import com.calrizo.biz.widget.interaction.flip.InteractionFlipView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SwipeWidgetsTest extends WidgetTestBase {

    @Test
    public void flipReportsSwipeAndTapWhereTapsCountUntilReleased() {
        FrameLayout root = new FrameLayout(activity);
        InteractionFlipView flip = listen(new InteractionFlipView(activity, true, true));
        root.addView(flip, new FrameLayout.LayoutParams(-2, -2));
        // The root is bound with false and the flip view with true; the root's tap at (300, 400)
        // goes unreported while the tap at (30, 30) counts.
        flip.bindTouchArea(root, false);
        flip.bindTouchArea(flip, true);
        show(root, 0);
        assertTipsShown(flip, R.string.calrizo_interaction_slide_up);
        assertEquals(150, flip.getBottomMargin());
        View hand = flip.findViewById(R.id.calrizo_widget_iv_shake);
        idle(600); // up by the default 20dp
        // 20dp equals 20px at the default test density, and the 1px tolerance covers the
        // animator's frame position.
        assertEquals(-20f, hand.getTranslationY(), 1f);
        drag(root, 300, 400, 0, 0); // root ignores taps
        drag(root, 300, 400, 0, -100);
        drag(root, 30, 30, 30, 0); // small move: a tap
        drag(root, 50, 50, 100, 0); // any direction swipes
        // The swipe after release must go unreported, which leaves the list at 2, 0, 2.
        flip.release();
        drag(root, 50, 50, 100, 0);
        assertEquals(List.of(2, 0, 2), reports);
        idle(300);
        // Release also stops the hint and returns the hand to rest.
        assertEquals(0f, hand.getTranslationY(), 0f);
    }

    @Test
    public void slideShowsOnRequestAndHintMovesBySetDistance() {
        SlideActionView slide = new SlideActionView(activity);
        // Distance and start are set before attach, and the check after 600 ms shows the hint
        // still travels 36px once the widget is shown.
        slide.setAnimTransDistancePx(36);
        slide.startSlideAnim();
        show(slide, 0);
        View hand = slide.findViewById(R.id.calrizo_widget_iv_shake);
        View content = (View) hand.getParent();
        // The content stays hidden until setSlideActionVisibility, although the animation was
        // already started.
        assertEquals(View.GONE, content.getVisibility());
        slide.setSlideActionVisibility(View.VISIBLE);
        assertEquals(View.VISIBLE, content.getVisibility());
        idle(600);
        assertEquals(-36f, hand.getTranslationY(), 1f);
    }

    @Test
    public void doubleReportsShakeSwipeAndTapUntilReleased() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        InteractionDoubleView view = show(listen(new InteractionDoubleView(activity, true, false)), Sensor.TYPE_ACCELEROMETER);
        assertTipsShown(view, R.string.calrizo_interaction_shake_or_slide);
        assertEquals(32, view.getBottomMargin());
        jolt(14);
        idle(150);
        drag(view, 20, 80, 0, -60);
        drag(view, 20, 80, 0, 0);
        // Re-arms the shake so the next jolt could report again.
        view.onWindowFocusChanged(true);
        jolt(14); // still pending when released
        // The view is released inside the report delay, so the pending shake is dropped and the
        // list ends at 1, 2, 0.
        view.release();
        idle(150);
        drag(view, 20, 80, 0, -60);
        assertEquals(List.of(1, 2, 0), reports);
        // Release also unregisters the sensor and cancels the vibration.
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isCancelled());
    }
}
