/*
 * Runs the SDK end to end inside Robolectric, with the main looper's clock paused so time moves
 * only in the waits. Three ads are loaded one after another, each into its own full-size box
 * stacked over the earlier ones in a single Activity. Each step follows the same pattern. It
 * loads, then advances time in 50 ms slices so requests, images and timers can finish. It then
 * dumps the box's view tree and taps a view found by its text. The listeners are dynamic proxies
 * that print every callback, so the console output is the record of the run.
 */
package com.calrizo.example;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calrizo.CalrizoManager;
import com.calrizo.ad.AdManager;
import com.calrizo.ad.CalrizoSplashAd;
import com.calrizo.ad.ExpressAdManager;
import com.calrizo.ad.config.AdConfig;
import com.calrizo.ad.listener.CountdownListener;
import com.calrizo.ad.listener.FeedAdListener;
import com.calrizo.ad.listener.TemplateAdListener;
import com.calrizo.stub.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * The example app, hosted by Robolectric: it starts the ad server stand-in, points the SDK at it,
 * loads a splash, an express and a template ad into containers of an Activity, prints every
 * callback and what each ad shows, and clicks or skips each one. Not part of the test suite:
 * mvn -B test -Dtest=ExampleApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {

    @Test
    public void run() throws Exception {
        // The relative path is resolved against the working directory, so the run must start from
        // the directory that holds stubs/data.
        AdServerStub server = new AdServerStub(new File("stubs/data"));
        server.start();
        // Time passes only as the app waits below, animations included.
        ShadowChoreographer.setPaused(true);
        // The SDK-wide server URL is set once, before the first loadAd below.
        CalrizoManager.getInstance().setServerUrl(server.getBaseUrl());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout screen = new FrameLayout(activity);
        activity.setContentView(screen);

        // Each box fills the screen and is added after the previous one, so it sits above the
        // earlier boxes.
        FrameLayout splashBox = addBox(screen);
        CalrizoSplashAd splash = new CalrizoSplashAd(activity, "splash_full", splashBox, printing(CountdownListener.class, "splash"));
        splash.loadAd();
        // This is 30 slices of 50 ms.
        waitFor(1500);
        show("splash", splashBox);
        // find matches by prefix, so any label that begins with this text is tapped.
        click(splashBox, "跳过");

        FrameLayout expressBox = addBox(screen);
        new ExpressAdManager(activity, "express_image", expressBox, new AdConfig(), printing(FeedAdListener.class, "express")).loadAd();
        waitFor(500);
        show("express", expressBox);
        click(expressBox, "关闭");

        FrameLayout templateBox = addBox(screen);
        // Template type 2 is the full-screen template, according to AdConfig.
        new AdManager(activity, "template_envelope", templateBox, new AdConfig().setTemplateType(2), printing(TemplateAdListener.class, "template")).loadAd();
        waitFor(500);
        show("template", templateBox);
        click(templateBox, "查看详情");
        // This line is reached only if nothing above throws.
        server.stop();
    }

    /**
     * The -1, -1 sizes are MATCH_PARENT for width and height.
     */
    private static FrameLayout addBox(FrameLayout screen) {
        FrameLayout box = new FrameLayout(screen.getContext());
        screen.addView(box, new FrameLayout.LayoutParams(-1, -1));
        return box;
    }

    /**
     * A listener of the given type that prints each callback with its arguments.
     */
    @SuppressWarnings("unchecked")
    private static <T> T printing(Class<T> type, final String ad) {
        // Listener callbacks print and return null. Calls declared on Object are sent to the ad
        // name string, so toString, equals and hashCode behave as that string's.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.invoke(ad, args);
            // A call with no arguments gets args == null and prints only its name, for example
            // "[splash] onAdSkip". A call with arguments prints them through Arrays.toString.
            System.out.println("[" + ad + "] " + method.getName() + (args == null ? "" : " " + Arrays.toString(args)));
            return null;
        });
    }

    /**
     * Lets the SDK's requests, images and timers run for the given time.
     */
    private static void waitFor(long millis) throws InterruptedException {
        // Each slice sleeps 50 ms of real time for background threads and advances the main looper
        // 50 ms, which runs the posted tasks that fall due. A duration that is not a multiple of
        // 50 rounds up: 120 gives 3 slices, which is 150 ms.
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static void show(String ad, View view) {
        System.out.println("[" + ad + "] shows:");
        print(view, "  ");
    }

    private static void print(View view, String indent) {
        // Only TextViews and their subclasses print their text; every other view prints just its
        // class name.
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void click(View root, String text) throws InterruptedException {
        View target = find(root, text);
        System.out.println("-- the user taps \"" + text + "\"");
        // If no view matches, the tap is only printed, but the 300 ms wait (6 slices) still runs.
        if (target != null) target.performClick();
        waitFor(300);
    }

    /**
     * The search is depth-first in child order and returns the first match, or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
