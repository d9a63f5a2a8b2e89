/*
 * Robolectric tests for template ads loaded through AdManager. show() loads a template_<kind>
 * position with an optional AdConfig, records the index each click reports, and returns the
 * FeedAdView at the container's first child once a new onAdShow has arrived. The tests compare
 * layout parameters with sizes derived from the screen and the measured width, follow the envelope
 * bounce frame by frame on the paused looper, and check that the shake sensor and video playback
 * follow clicks, closes and window focus.
 */
package com.calrizo.ad;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.*;
import android.widget.*;
import android.widget.RelativeLayout.LayoutParams;

import com.calrizo.TestSupport.Recorder;
import com.calrizo.ad.base.AdBase;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.listener.TemplateAdListener;
import com.calrizo.ad.splash.FeedAdView;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.util.*;

import static android.widget.RelativeLayout.*;
import static com.calrizo.R.id.*;
import static com.calrizo.TestSupport.*;
import static com.calrizo.util.DensityUtil.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowVideoView.*;

@RunWith(RobolectricTestRunner.class)
public class TemplateAdTest {
    /**
     * Short aliases for the resource ids the assertions read most often.
     */
    private static final int BOX = calrizo_interstitial_container, PIC = calrizo_interstitial_iv_pic, HEAD = calrizo_interstitial_fl_container,
            PAPER = calrizo_interstitial_rl_envelope_paper, JUMP = calrizo_interstitial_fl_envelope_paper_jump,
            SOURCE = calrizo_banner_tv_ad_source, HINT = calrizo_rl_ad_interact;
    private Activity activity;
    private FrameLayout container;
    private final Recorder listener = new Recorder();
    /**
     * Index passed with each click. The tests see 0 for a tap on the click view and 1 for a shake.
     */
    private final List<Integer> indexes = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    private FeedAdView show(String kind, AdConfig config) throws Exception {
        // Baseline, so a second show() in one test waits for its own show.
        int shows = listener.count("onAdShow");
        new AdManager(activity, "template_" + kind, container, config, listener.as(TemplateAdListener.class)) {
            @Override
            public void onAdClick(View view, AdBase info, int index) {
                indexes.add(index);
                super.onAdClick(view, info, index);
            }
        }.loadAd();
        await(() -> listener.count("onAdShow") > shows);
        return (FeedAdView) container.getChildAt(0);
    }

    private FeedAdView show(String kind) throws Exception {
        return show(kind, new AdConfig());
    }

    /**
     * findViewById searches depth-first and returns the first match, so after a second show these
     * helpers read whichever view comes first in tree order.
     */
    private View v(int id) {
        return container.findViewById(id);
    }

    private LayoutParams lp(int id) {
        return (LayoutParams) v(id).getLayoutParams();
    }

    private View child(int id) {
        return ((ViewGroup) v(id)).getChildAt(0);
    }

    private static List<Integer> size(View view) {
        return asList(view.getLayoutParams().width, view.getLayoutParams().height);
    }

    private View close() {
        ArrayList<View> found = new ArrayList<>();
        // Matches content descriptions containing the text. get(0) throws when there is no match,
        // which fails the test.
        container.findViewsWithText(found, "关闭", FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    private static int dp(int dp) {
        return dpToPx(dp);
    }

    /**
     * Vertical offset of the full-screen container, used to check where the slide-in starts.
     */
    private float slide() {
        return v(calrizo_interstitial_full_screen_container).getTranslationY();
    }

    @Test
    public void loadsRendersClicksAndCloses() throws Exception {
        FeedAdView view = show("top_pic");
        for (String text : asList("top picture", "0001 ad with", "查看详情")) assertNotNull(text, findText(view, text));
        // The header image loads asynchronously, so the test waits for a drawable before clicking.
        await(() -> ((ImageView) child(HEAD)).getDrawable() != null);
        view.getClickView().performClick();
        close().performClick();
        assertEquals(0, container.getChildCount());
        // Lets posted work run so a late callback would show up in the full call list.
        idleFor(100);
        assertEquals("[onAdReceive, onAdShow, onAdClick, onAdClose]", listener.calls.toString());
        assertEquals(asList(0), indexes);
        // Every callback, onAdClose included, passes the same AdBase instance first.
        for (Object[] args : listener.args) assertSame(view.getAdInfo(), args[0]);
    }

    @Test
    public void styleFollowsTemplateIdAndMaterialType() throws Exception {
        String[] kinds = {"pic", "top_pic", "top_pic_video", "envelope", "envelope_video"};
        // Media view expected for each kind: the picture and top-picture ids, then the jump paper
        // for both envelope variants.
        int[] media = {PIC, HEAD, HEAD, JUMP, JUMP};
        for (int i = 0; i < 5; i++) {
            show(kinds[i]);
            assertNotNull(kinds[i], v(media[i]));
        }
    }

    @Test
    public void picTemplateLaysOutByTemplateType() throws Exception {
        int h = getScreenHeight();
        show("pic");
        // The measured picture width is the base. The box matches it and the picture is 16:9 tall,
        // for example 360 px wide gives 360 * 16 / 9 = 640 px.
        int w = v(PIC).getWidth();
        assertEquals(asList(w, w * 16 / 9), asList(lp(BOX).width, v(PIC).getLayoutParams().height));
        // Slide start is the screen height minus 35 dp, minus half the space left above and below
        // the picture, plus 27 dp. For example, at density 1 with h 800 and w 360: 800 - 35 - 80 +
        // 27 = 712.
        assertEquals(h - dp(35) - (h - w * 16 / 9) / 2 + dp(27), slide(), 0);
        assertEquals(dp(4), lp(HINT).bottomMargin);
        assertEquals(asList(dp(150), dp(140)), size(child(HINT)));

        // Template type 2 fills the parent with no side margins, moves the target and source
        // labels, and raises the hint margin. Its slide start is the screen height minus 60 dp
        // plus 20 dp.
        show("pic", new AdConfig().setTemplateType(2));
        LayoutParams box = lp(BOX), target = lp(calrizo_tv_ad_target), source = lp(SOURCE);
        assertEquals(asList(-1, -1, 0, 0, dp(20), dp(20), dp(10), dp(10), dp(40)), asList(box.width, box.height, box.leftMargin, box.rightMargin,
                target.rightMargin, target.bottomMargin, source.leftMargin, source.topMargin, lp(HINT).bottomMargin));
        assertEquals(h - dp(60) + dp(20), slide(), 0);
    }

    @Test
    public void topPicHasA16To9HeaderAndARefreshDoesNotSlideIn() throws Exception {
        FeedAdView view = show("top_pic");
        int w = v(HEAD).getWidth();
        // 16:9 header, for example 320 px wide gives 180 px high. Its hint child is half that
        // width and 100 dp tall.
        assertEquals(w * 9 / 16, v(HEAD).getLayoutParams().height);
        assertEquals(asList(w / 2, dp(100)), size(child(HINT)));

        // After a refresh the view is left with no children and the container is not offset, so no
        // second slide-in happens.
        view.refresh();
        await(() -> listener.count("onAdShow") == 2);
        assertEquals(0, view.getChildCount());
        assertEquals(0, slide(), 0);
    }

    /**
     * Fixed 360x720 dp at xxhdpi (density 3) makes the widths exact. For example, 1080 - 144 = 936
     * px for the box.
     */
    @Test
    @Config(qualifiers = "w360dp-h720dp-xxhdpi")
    public void envelopeIsSizedFromTheScreenAndBouncesOnce() throws Exception {
        int sh = getScreenHeight();
        show("envelope");
        // The back and cover keep fixed ratios of the box width. For example, 936 px gives a 936 *
        // 212 / 321 = 618 px back and a 936 * 60 / 109 = 515 px cover.
        int w = getScreenWidth() - dp(48), h = (int) (sh * 0.75) + dp(48), backH = w * 212 / 321, coverH = w * 60 / 109;
        assertEquals(asList(w, h), size(v(BOX)));
        assertEquals(asList(w, backH), size(v(calrizo_interstitial_view_envelope_back)));
        LayoutParams cover = lp(calrizo_interstitial_iv_envelope_cover), paper = lp(PAPER);
        assertEquals(asList(w, coverH, (int) (sh * (0.75 + 0.13) - coverH)), asList(cover.width, cover.height, cover.topMargin));
        assertEquals(asList(w - dp(16), h - dp(60), dp(60)), asList(paper.width, paper.height, paper.bottomMargin));
        assertEquals(asList(h - dp(60) - dp(48), (int) (sh * 0.13 + dp(10))), asList(lp(JUMP).height, lp(SOURCE).topMargin));
        LayoutParams caption = (LayoutParams) child(HINT).getLayoutParams();
        // The caption's top margin is three quarters of the back height above the box bottom,
        // computed in integer steps, for example 618 / 4 * 3 = 462.
        assertEquals(asList(w / 2, dp(100), h - backH / 4 * 3), asList(caption.width, caption.height, caption.topMargin));
        LayoutParams bottom = (LayoutParams) findText(container, "立即下载").getLayoutParams();
        assertEquals(asList(dp(287), dp(50), dp(20), BOX),
                asList(bottom.width, bottom.height, bottom.bottomMargin, bottom.getRule(ALIGN_BOTTOM)));
        assertEquals(VISIBLE, v(calrizo_view_mask_shade).getVisibility());

        // Jump paper, close control and source label bounce together.
        View[] moving = {v(JUMP), close(), v(SOURCE)};
        float[] top = new float[3];
        // 1800 one-millisecond steps, tracking the lowest translation each view reaches. Each
        // peaks at -48 dp within a pixel and settles back at 0.
        for (int t = 0; t < 1800; t++) {
            idleFor(1);
            for (int i = 0; i < 3; i++) top[i] = Math.min(top[i], moving[i].getTranslationY());
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(-dp(48), top[i], 1);
            assertEquals(0, moving[i].getTranslationY(), 0);
        }
        // The shade mask is gone 1.3 s after those 1.8 s.
        idleFor(1300);
        assertEquals(GONE, v(calrizo_view_mask_shade).getVisibility());
    }

    @Test
    public void compactModeSwapsTheOffsets() throws Exception {
        show("envelope_video", new AdConfig().setCompact(true));
        // Compact mode sizes the box from the screen height: 9/16 of it wide, and 0.8 of it plus
        // 18 dp tall. The paper is 40 dp shorter than the box and the jump paper 18 dp shorter
        // still.
        int w = getScreenHeight() * 9 / 16, h = (int) (getScreenHeight() * 0.8) + dp(18);
        assertEquals(asList(w, h), size(v(BOX)));
        assertEquals(asList(h - dp(40), h - dp(40) - dp(18)), asList(lp(PAPER).height, lp(JUMP).height));
        assertEquals(GONE, v(calrizo_interstitial_view_envelope_mask).getVisibility());
        assertTrue(child(JUMP) instanceof VideoView);
        assertEquals(asList((int) (w * 0.6), dp(70)), size(child(HINT)));
        assertEquals(asList(dp(200), dp(40)), size(findText(container, "立即下载")));
        // After a short delay the box is pinned to the parent top with a 160 dp margin. The
        // compact pic template uses the same margin.
        idleFor(100);
        assertEquals(asList(dp(160), TRUE), asList(lp(BOX).topMargin, lp(BOX).getRule(ALIGN_PARENT_TOP)));

        show("pic", new AdConfig().setCompact(true));
        assertEquals(dp(160), lp(BOX).topMargin);
    }

    @Test
    public void shakeWidgetReportsItsTypeAndCloseReleasesIt() throws Exception {
        // The shake widget can subscribe only when an accelerometer exists. An empty listener list
        // after close shows it was released.
        var sensors = shadowOf((SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE));
        var s = SensorBuilder.newBuilder().setType(Sensor.TYPE_ACCELEROMETER).build();
        sensors.addSensor(s);
        show("pic");
        // Two readings with x jumping from 1 to 20 count as a shake, reported as click index 1
        // within 150 ms.
        for (float x : new float[]{1, 20}) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(s, new float[]{x, 1, 1}).setTimestamp((long) x).build());
        }
        idleFor(150);
        assertEquals(asList(1), indexes);
        close().performClick();
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void windowFocusAndClicksPauseTheMedia() throws Exception {
        // The header video starts at show, pauses when the window loses focus, resumes when it
        // regains focus, and pauses again on a click.
        FeedAdView view = show("top_pic_video");
        var video = shadowOf((VideoView) child(HEAD));
        assertEquals(START, video.getCurrentVideoState());
        view.onWindowFocusChanged(false);
        assertEquals(PAUSE, video.getCurrentVideoState());
        view.onWindowFocusChanged(true);
        assertEquals(START, video.getCurrentVideoState());
        view.getClickView().performClick();
        assertEquals(PAUSE, video.getCurrentVideoState());
    }
}
