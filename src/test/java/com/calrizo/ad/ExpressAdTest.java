/*
 * Robolectric tests for the express feed ad. Each test builds an ExpressAdManager through load(),
 * waits on a Recorder-backed FeedAdListener, and then checks three things: the ExpressAdView
 * placed in the container, the request paths the server logged, and the error codes passed to
 * onAdFailed. The position id given to load() is what makes the server answer differently: an
 * image or video ad, an error, or an unusable reply.
 */
package com.calrizo.ad;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrizo.CalrizoManager;
import com.calrizo.R;
import com.calrizo.TestSupport;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.error.AdError;
import com.calrizo.ad.info.FeedAdInfo;
import com.calrizo.ad.listener.FeedAdListener;
import com.calrizo.ad.splash.ExpressAdView;
import com.calrizo.stub.AdServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.calrizo.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpressAdTest {
    private AdServerStub server;
    private Activity activity;
    private FrameLayout container;
    /**
     * JUnit creates a new test instance per method, so each test starts with an empty recorder.
     */
    private final TestSupport.Recorder listener = new TestSupport.Recorder();

    @Before
    public void setUp() throws Exception {
        // Must run before any load, since it sets the URL the manager requests from.
        server = TestSupport.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    /**
     * into may be null. The SDK then keeps the view unattached and hands it over through the
     * received info, as the no-container test shows.
     */
    private ExpressAdManager load(String posId, FrameLayout into) {
        ExpressAdManager manager = new ExpressAdManager(activity, posId, into, new AdConfig(), listener.as(FeedAdListener.class));
        manager.loadAd();
        return manager;
    }

    /**
     * Prefix match, so '/material?posId=express_image' counts every material request for that
     * position whatever query parameters follow.
     */
    private long hits(String path) {
        return server.getRequests().stream().filter(r -> r.startsWith(path)).count();
    }

    @Test
    public void loadsRendersClicksAndCloses() throws Exception {
        load("express_image", container);
        // onAdShow comes after onAdReceive, so once it fires the view is already in the container.
        await(() -> listener.count("onAdShow") == 1);
        assertEquals(1, listener.count("onAdReceive"));
        ExpressAdView view = (ExpressAdView) container.getChildAt(0);
        FeedAdInfo info = view.getAdInfo();
        assertSame(info, listener.arg("onAdReceive"));
        assertEquals(info.getMaterial().getTitle(), ((TextView) view.findViewById(R.id.calrizo_express_tv_title)).getText().toString());
        ImageView image = view.findViewById(R.id.calrizo_express_iv_image);
        // The bitmap arrives after the show callback, so it needs its own wait.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        // Exactly one impression request, so showing reports once.
        await(() -> hits("/track/imp") == 1);

        view.getClickView().performClick();
        assertTrue(info.getStatus().isClicked());
        assertSame(info, listener.arg("onAdClick"));
        await(() -> hits("/track/click") == 1);

        // Closing removes the view from the container and passes the same info object to
        // onAdClose. No second onAdReceive follows.
        view.findViewById(R.id.calrizo_express_tv_close).performClick();
        assertEquals(0, container.getChildCount());
        assertSame(info, listener.arg("onAdClose"));
        assertEquals(1, listener.count("onAdReceive"));
    }

    @Test
    public void viewTypeFollowsMaterialTypeAndFitsTheContainer() throws Exception {
        load("express_video", container);
        await(() -> listener.count("onAdReceive") == 1);
        ExpressAdView video = (ExpressAdView) container.getChildAt(0);
        // Video material lays the click view out vertically, with the media height set to 720/1280
        // of the container width. For example, a 1080 px container gives 1080 * 720 / 1280 = 607
        // px after integer division.
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) video.getClickView()).getOrientation());
        await(() -> video.findViewById(R.id.calrizo_express_iv_image).getLayoutParams().height == container.getWidth() * 720 / 1280);

        // A second frame inside the first, so the second ad's onAdReceive is counted on the same
        // recorder as a second call.
        FrameLayout other = new FrameLayout(activity);
        container.addView(other);
        load("express_image", other);
        await(() -> listener.count("onAdReceive") == 2);
        ExpressAdView image = (ExpressAdView) other.getChildAt(0);
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) image.getClickView()).getOrientation());
        // Image material lays out horizontally with the image a third of the container width, for
        // example 1080 / 3 = 360 px.
        await(() -> image.findViewById(R.id.calrizo_express_iv_image).getLayoutParams().width == other.getWidth() / 3);
    }

    @Test
    public void withoutContainerTheAppAddsRendersAndClosesTheStoredView() throws Exception {
        // Without a container, the view comes back through the FeedAdInfo with no parent and no
        // content. It stays empty until the app calls renderView().
        load("express_image", null);
        await(() -> listener.count("onAdReceive") == 1);
        ExpressAdView view = ((FeedAdInfo) listener.arg("onAdReceive")).getAdView();
        assertNull(view.getParent());
        assertEquals(0, view.getChildCount());
        container.addView(view);
        // Rendering adds the single content child and fires onAdShow.
        view.renderView();
        await(() -> listener.count("onAdShow") == 1);
        assertEquals(1, view.getChildCount());

        // Close also detaches the view from a container the app supplied itself.
        view.findViewById(R.id.calrizo_express_tv_close).performClick();
        assertNull(view.getParent());
        assertEquals(1, listener.count("onAdClose"));
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        // Three failing loads, each awaited by the total failure count because the recorder keeps
        // earlier calls. They are an error code and message from the server, an unknown position,
        // and an answer the SDK rejects as malformed.
        load("error_server", container);
        await(() -> listener.count("onAdFailed") == 1);
        assertEquals(50001, ((AdError) listener.arg("onAdFailed")).getCode());
        assertEquals("server busy", ((AdError) listener.arg("onAdFailed")).getMessage());
        load("no_such_position", container);
        await(() -> listener.count("onAdFailed") == 2);
        assertEquals(40004, ((AdError) listener.arg("onAdFailed")).getCode());
        load("bad_answer", container);
        await(() -> listener.count("onAdFailed") == 3);
        assertEquals(AdError.CODE_BAD_ANSWER, ((AdError) listener.arg("onAdFailed")).getCode());

        ((ExpressAdView) container.getChildAt(0)).bindAdInfo(null);
        // The bindAdInfo(null) call above reports its failure at once, without a wait, making it
        // the fourth onAdFailed. The view at index 0 is the one the first load added, because the
        // manager adds its view as soon as loading starts.
        assertEquals(-2012, ((AdError) listener.arg("onAdFailed")).getCode());

        // A second server is started only to obtain a base URL and then stopped, so the next load
        // cannot connect and fails with the network code. That is the fifth failure.
        AdServerStub stopped = new AdServerStub(new java.io.File("stubs/data"));
        stopped.start();
        CalrizoManager.getInstance().setServerUrl(stopped.getBaseUrl());
        stopped.stop();
        load("express_image", container);
        await(() -> listener.count("onAdFailed") == 5);
        assertEquals(AdError.CODE_NETWORK, ((AdError) listener.arg("onAdFailed")).getCode());
        // None of the five failures produced a receive callback.
        assertEquals(0, listener.count("onAdReceive"));
    }

    @Test
    public void exposureIsStrictUnlessRelaxed() throws Exception {
        // Waits for layout so the container height is known before the low frame is placed.
        await(() -> container.getHeight() > 0);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(-1, 300);
        // The 300 px frame starts 20 px above the container's bottom edge, so little of it is on
        // screen. In strict mode no onAdShow arrives even after 500 ms.
        params.topMargin = container.getHeight() - 20;
        FrameLayout low = new FrameLayout(activity);
        container.addView(low, params);
        load("express_image", low);
        await(() -> listener.count("onAdReceive") == 1);
        TestSupport.idleFor(500);
        assertEquals(0, listener.count("onAdShow"));

        // Relaxed mode applies on the next fetch. refresh() requests the material once more, and
        // this time the mostly hidden view counts as shown.
        CalrizoManager.getInstance().setExposureRelaxed(true);
        long before = hits("/material?posId=express_image");
        ((ExpressAdView) low.getChildAt(0)).refresh();
        await(() -> listener.count("onAdShow") == 1);
        assertEquals(before + 1, hits("/material?posId=express_image"));
        assertEquals(2, listener.count("onAdReceive"));
    }

    @Test
    public void destroyDropsALateAnswer() throws Exception {
        // Baseline first, because the server's request log is kept across loads.
        long before = hits("/material?posId=express_image");
        load("express_image", container);
        ExpressAdView view = (ExpressAdView) container.getChildAt(0);
        // Destroyed before the answer arrives. The request is still sent, but its answer must not
        // reach the listener.
        view.destroy();
        await(() -> hits("/material?posId=express_image") == before + 1);
        // Real time lets the worker finish, and the idle then runs anything it posted back. Still
        // no receive callback.
        Thread.sleep(200);
        TestSupport.idleFor(100);
        assertEquals(0, listener.count("onAdReceive"));
        // destroy leaves the view detached with no click view.
        assertFalse(view.isAttachedToWindow());
        assertNull(view.getClickView());
    }
}
