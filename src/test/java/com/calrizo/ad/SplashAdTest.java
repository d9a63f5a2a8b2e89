/*
 * Robolectric tests for the splash ad. splash() subclasses CalrizoSplashAd to log the interaction
 * type of every click before passing it on, and show() loads an ad and waits until it has shown or
 * failed. The checks read the SplashAdView's children, its countdown label, the intents the shadow
 * activity started and the sensor listeners registered. Together they cover how the position's
 * type code and interaction type choose widgets, how each close path reports exactly once, and
 * which container sizes and answers fail.
 */
package com.calrizo.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calrizo.R;
import com.calrizo.TestSupport;
import com.calrizo.ad.activity.AppPermissionsActivity;
import com.calrizo.ad.activity.WebViewActivity;
import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.error.AdError;
import com.calrizo.ad.listener.CountdownListener;
import com.calrizo.ad.splash.SplashAdView;
import com.calrizo.biz.widget.interaction.InteractionView;
import com.calrizo.biz.widget.rain.RainView;
import com.calrizo.util.DensityUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorBuilder;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.List;

import static com.calrizo.TestSupport.await;
import static com.calrizo.TestSupport.idleFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    private Activity activity;
    private FrameLayout container;
    private final TestSupport.Recorder listener = new TestSupport.Recorder();
    /**
     * Filled in order by the onAdClick override, one entry per click that reaches the SDK.
     */
    private final List<Integer> clickTypes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private CalrizoSplashAd splash(String posId, ViewGroup into) {
        // The override sees the interaction type first, and calling super keeps the normal click
        // path: listener, landing page and close.
        return new CalrizoSplashAd(activity, posId, into, listener.as(CountdownListener.class)) {
            @Override
            public void onAdClick(View view, AdBase adInfo, int interactionType) {
                clickTypes.add(interactionType);
                super.onAdClick(view, adInfo, interactionType);
            }
        };
    }

    /**
     * Loads until the ad is shown or has failed; returns the splash view.
     */
    private SplashAdView show(CalrizoSplashAd ad) throws Exception {
        // Baseline of shows plus failures, so show() can run several times in one test and still
        // wait for this load's outcome rather than an earlier one.
        int shown = listener.count("onAdShow") + listener.count("onAdFailed");
        ad.loadAd();
        await(() -> listener.count("onAdShow") + listener.count("onAdFailed") > shown);
        // Takes the newest child of the ad's own container, which may be a nested frame rather
        // than the test's container.
        return (SplashAdView) ad.getContainer().getChildAt(ad.getContainer().getChildCount() - 1);
    }

    private SplashAdView show(String posId) throws Exception {
        return show(splash(posId, container));
    }

    private Intent nextActivity() {
        // Robolectric removes the intent from its queue, so successive calls return successive
        // started activities.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * The view's children; a slide view tells whether it is shown, an interaction widget its
     * bottom margin.
     */
    private static String children(SplashAdView view) {
        StringBuilder names = new StringBuilder();
        // Stops before the last child, which is the skip label read by the countdown test, so
        // widget lists never include it.
        for (int i = 0; i < view.getChildCount() - 1; i++) {
            View child = view.getChildAt(i);
            names.append(child.getClass().getSimpleName());
            if (child.getClass().getSimpleName().equals("SlideActionView")) {
                // A slide view counts as shown when its first child is visible.
                names.append(((ViewGroup) child).getChildAt(0).getVisibility() == View.VISIBLE ? ":shown" : ":hidden");
            } else if (child instanceof InteractionView) {
                // Interaction widgets carry their bottom margin. In the table this is 150 for the
                // 0001 and 0003 layouts and 95 for the 0002 layout.
                names.append('@').append(((RelativeLayout.LayoutParams) child.getLayoutParams()).bottomMargin);
            }
            names.append(' ');
        }
        return names.toString().trim();
    }

    @Test
    public void showsCountsDownAndClosesAtTheEnd() throws Exception {
        // The first tick fires together with the show, before any clock advance.
        SplashAdView view = show("splash_0001_1");
        assertEquals("[onAdReceive, onAdShow, onAdTick]", listener.calls.toString());
        ImageView image = view.findViewById(R.id.calrizo_splash_iv_image);
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        TextView skip = (TextView) view.getChildAt(view.getChildCount() - 1);
        // One tick per displayed value from 5 down to 1, one per second of looper time. At the
        // zero mark the ad closes instead of ticking, so after six seconds there are exactly five
        // ticks, one close and an empty container.
        assertEquals("跳过 5", skip.getText().toString());
        idleFor(1000);
        assertEquals("跳过 4", skip.getText().toString());
        for (int i = 0; i < 5; i++) idleFor(1000);
        assertEquals(5, listener.count("onAdTick"));
        assertEquals(1, listener.count("onAdClose"));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void typeCodeAndInteractionTypeChooseTheWidgets() throws Exception {
        // The trailing space lets entries be joined; trim() is used where the button is the last
        // widget listed.
        String button = "GravityRotationView ";
        // For the 0001 and 0003 layouts, interaction type 3 adds no widget, and a trailing _51
        // turns type 5's double widget into the sway widget. For the 0002 layout, types 2 and 3
        // show the slide view instead of adding a widget. An expired ad falls back to that shown
        // slide, and an unknown type leaves only the frame.
        String[][] cases = {
                {"0001_1", "FrameLayout " + button + "ShakeInteractionView@150"},
                {"0001_2", "FrameLayout " + button + "InteractionFlipView@150"},
                {"0001_3", "FrameLayout " + button.trim()},
                {"0001_5_51", "FrameLayout " + button + "SwayInteractionView@150"},
                {"0001_5", "FrameLayout " + button + "InteractionDoubleView@150"},
                {"0002_1", "FrameLayout SlideActionView:hidden TextView ShakeInteractionView@95"},
                {"0002_2", "FrameLayout SlideActionView:shown TextView"},
                {"0002_3", "FrameLayout SlideActionView:shown TextView"},
                {"0002_5_51", "FrameLayout SlideActionView:hidden TextView SwayInteractionView@95"},
                {"0002_5", "FrameLayout SlideActionView:hidden TextView InteractionDoubleView@95"},
                {"0003_1", "GravityRotationView " + button + "ShakeInteractionView@150"},
                {"0003_3", "GravityRotationView " + button.trim()},
                {"0003_5", "GravityRotationView " + button + "InteractionDoubleView@150"},
                {"expired", "FrameLayout SlideActionView:shown TextView"},
                {"unknown_type", "FrameLayout"},
        };
        for (String[] c : cases) {
            // The position id is the assertion message, so a failing case names itself.
            assertEquals(c[0], c[1], children(show("splash_" + c[0])));
            container.removeAllViews();
        }
        SplashAdView nativeView = show("splash_native");
        View image = nativeView.findViewById(R.id.calrizo_iv_splash_image);
        // The native image spans the screen width minus 76 dp at 16:9. For example, 1080 px at
        // density 3 gives 852 px wide and 852 * 9 / 16 = 479 px high.
        int width = activity.getResources().getDisplayMetrics().widthPixels - DensityUtil.dp2px(76);
        assertEquals(width, image.getLayoutParams().width);
        assertEquals(width * 9 / 16, image.getLayoutParams().height);
        assertTrue(nativeView.getBackground() != null);
    }

    @Test
    public void expiredAdFallsBackToTheSlideAndASwipeClicks() throws Exception {
        SplashAdView view = show("splash_expired");
        // Down at y 300 and up at y 100, 100 ms later, is an upward swipe of 200 px. The slide
        // turns it into a click of interaction type 2 that opens the landing page in
        // WebViewActivity.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 100, 0));
        assertEquals("[2]", clickTypes.toString());
        Intent page = nextActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertTrue(page.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/landing/splash_expired"));
    }

    @Test
    public void clicksFromAnySourceReportOnce() throws Exception {
        SplashAdView view = show("splash_full");
        // The rain layer is a direct child of the splash view.
        RainView rain = (RainView) findChild(view, RainView.class);
        idleFor(50);
        // Three items after 50 ms, and the first one's translation changes over the next 200 ms of
        // looper time.
        assertEquals(3, rain.getChildCount());
        float start = rain.getChildAt(0).getTranslationY();
        idleFor(200);
        assertNotEquals(start, rain.getChildAt(0).getTranslationY(), 0.01f);
        View button = view.findViewById(R.id.calrizo_splash_action_button_container);
        // A rain item tap and then the action button. Only the first counts: one click report, one
        // close, an emptied rain layer and a countdown that stops ticking.
        rain.getChildAt(1).performClick();
        button.performClick();
        assertEquals("[999]", clickTypes.toString());
        assertEquals(1, listener.count("onAdClick"));
        assertEquals(1, listener.count("onAdClose"));
        assertEquals(0, container.getChildCount());
        assertEquals(0, rain.getChildCount());
        int ticks = listener.count("onAdTick");
        idleFor(3000);
        assertEquals(ticks, listener.count("onAdTick"));
        assertTrue(nextActivity().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/landing/splash_full"));
    }

    private static View findChild(ViewGroup group, Class<?> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) return group.getChildAt(i);
        }
        return null;
    }

    @Test
    public void skipReportsOnceToTheAdAndTheAppAndReleasesTheWidgets() throws Exception {
        // An accelerometer is registered so the shake widget can subscribe. The later empty
        // listener list shows the skip released it.
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        shadowOf(sensors).addSensor(SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build());
        CalrizoSplashAd ad = splash("splash_0001_1", container);
        View mine = new View(activity);
        int[] heard = {0};
        // The app's overlay view is never added to the splash view. Clicking it still counts as a
        // skip: it calls the app's listener once, closes without a click report and marks the
        // interaction state.
        ad.setClickOverlayView(mine);
        ad.setOverlayClickListener(v -> heard[0]++);
        SplashAdView view = show(ad);
        assertEquals(-1, view.indexOfChild(mine));
        assertTrue(shadowOf(sensors).getListeners().size() > 0);
        mine.performClick();
        assertEquals(1, heard[0]);
        assertEquals(1, listener.count("onAdSkip"));
        assertEquals(1, listener.count("onAdClose"));
        assertEquals(0, listener.count("onAdClick"));
        assertTrue(view.getAdInfo().getInteractionState().isOverlayClicked());
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        // The countdown stopped at the skip, so only the tick from the show remains.
        idleFor(6000);
        assertEquals(1, listener.count("onAdTick"));

        CalrizoSplashAd own = splash("splash_0001_1", container);
        // With no overlay view, the position setting moves the SDK's own skip label, the last
        // child, to the bottom-left corner.
        own.setClickOverlayPosition(CalrizoSplashAd.POSITION_BOTTOM_LEFT);
        view = show(own);
        RelativeLayout.LayoutParams skip = (RelativeLayout.LayoutParams) view.getChildAt(view.getChildCount() - 1).getLayoutParams();
        assertNotEquals(0, skip.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
        assertNotEquals(0, skip.getRule(RelativeLayout.ALIGN_PARENT_LEFT));
    }

    @Test
    public void containerUnderThreeQuartersOfTheScreenFails() throws Exception {
        // The threshold is three quarters of the screen height, rounded up. For example, a 470 px
        // screen gives 352.5, rounded to 353, so a 352 px frame fails with -3002 after the ad was
        // received, and nothing else follows over 2 s.
        int edge = (int) Math.ceil(DensityUtil.getScreenHeight() * 0.75);
        FrameLayout low = new FrameLayout(activity);
        container.addView(low, new FrameLayout.LayoutParams(-1, edge - 1));
        show(splash("splash_0001_1", low));
        assertEquals(-3002, ((AdError) listener.arg("onAdFailed")).getCode());
        idleFor(2000);
        assertEquals("[onAdReceive, onAdFailed]", listener.calls.toString());

        // The same frame is grown to exactly the threshold, and the failed view is removed first.
        low.getLayoutParams().height = edge;
        low.removeAllViews();
        show(splash("splash_0001_1", low));
        assertEquals(1, listener.count("onAdShow"));
    }

    @Test
    public void imageLayersAndAppInfoLinks() throws Exception {
        SplashAdView view = show("splash_full");
        // The full answer puts two ImageViews at child positions 3 and 4.
        assertTrue(view.getChildAt(3) instanceof ImageView && view.getChildAt(4) instanceof ImageView);
        TextView info = (TextView) TestSupport.findText(view, "应用名称");
        assertEquals("应用名称：Demo；版本号：1.0；开发者：Demo Ltd；权限信息 | 隐私政策", info.getText().toString());
        // The app info line holds two clickable spans. The first opens the permissions page, using
        // the span's text as the page title, and the second opens the privacy page.
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
        links[0].onClick(info);
        Intent page = nextActivity();
        assertTrue(page.getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/landing/permissions"));
        assertEquals("权限信息", page.getStringExtra(WebViewActivity.EXTRA_TITLE));
        links[1].onClick(info);
        assertTrue(nextActivity().getStringExtra(WebViewActivity.EXTRA_URL).endsWith("/landing/privacy"));

        container.removeAllViews();
        // For this answer the first span opens AppPermissionsActivity instead of a web page and
        // passes the permissions string as an extra.
        info = (TextView) TestSupport.findText(show("splash_permissions_text"), "应用名称");
        ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class)[0].onClick(info);
        page = nextActivity();
        assertEquals(AppPermissionsActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("INTERNET", page.getStringExtra(AppPermissionsActivity.EXTRA_PERMISSIONS));
    }

    @Test
    public void gravityRotationTurnsTheLayersApart() throws Exception {
        SensorManager sensors = activity.getSystemService(SensorManager.class);
        Sensor accelerometer = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
        shadowOf(sensors).addSensor(accelerometer);
        SplashAdView view = show("splash_0003_3");
        // An x reading of 4.905 turns the back layer to -7.5 and the front layer to +7.5 degrees
        // about the y axis, so the layers rotate in opposite directions.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{4.905f, 0, 8.5f}).build());
        assertEquals(-7.5f, view.getChildAt(0).getRotationY(), 0.01f);
        assertEquals(7.5f, view.findViewById(R.id.gravity_front).getRotationY(), 0.01f);
    }

    @Test
    public void failedMaterialOrImageFailsTheAd() throws Exception {
        // A server error passes the server's own code through, and an answer whose image fails to
        // load ends with the image code.
        show("error_server");
        assertEquals(50001, ((AdError) listener.arg("onAdFailed")).getCode());
        show("splash_bad_image");
        assertEquals(AdError.CODE_IMAGE, ((AdError) listener.arg("onAdFailed")).getCode());
    }
}
