/*
 * Test helpers that the Robolectric suites share. server() keeps one AdServerStub in a static
 * field and resets the SDK settings a test may have changed. await() and idleFor() drive the
 * paused main looper while the SDK's worker threads finish. findText() searches a view tree for
 * text, and Recorder turns any listener interface into a proxy that logs each callback. Each test
 * setup calls server() first, because it pauses the choreographer and sets the URL the SDK loads
 * from.
 */
package com.calrizo;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calrizo.stub.AdServerStub;

import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tests: the ad server stand-in, waiting for the SDK's worker threads, and a
 * listener that records its callbacks.
 */
public class TestSupport {
    /**
     * Created on the first server() call and never stopped here, so every later call returns the
     * same running instance.
     */
    private static AdServerStub server;

    /**
     * Starts the stand-in once and points the SDK at it. Frames then run only as the tests advance
     * the clock (Robolectric otherwise runs running animations, and the clock, ahead).
     */
    public static AdServerStub server() throws Exception {
        // Set before the null check so every test gets a paused choreographer, not only the test
        // that created the server.
        ShadowChoreographer.setPaused(true);
        if (server == null) {
            server = new AdServerStub(new File("stubs/data"));
            server.start();
        }
        // Reapplied on every call so that neither a test that points the SDK elsewhere (the
        // network-failure test does) nor one that relaxes exposure carries that setting into the
        // next test.
        CalrizoManager.getInstance().setServerUrl(server.getBaseUrl());
        CalrizoManager.getInstance().setExposureRelaxed(false);
        return server;
    }

    /**
     * Runs the main looper, 1 ms of its clock a step, until the condition holds (5 s at most).
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Each step advances the looper by 1 ms and then sleeps 10 ms of real time. The sleep lets
        // worker threads progress, and the idle runs whatever they posted back to the main thread.
        // The condition is first checked only after one idle step.
        for (int i = 0; i < 500; i++) {
            idleFor(1);
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        // fail throws, so await never returns normally unless the condition held.
        fail("condition not reached");
    }

    /**
     * Runs every task and frame callback due within the span. With the choreographer paused, this
     * is the only thing that moves animations forward.
     */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Depth-first search in pre-order. A matching TextView is returned before its children are
     * searched, and null means no TextView in the whole tree contains the text.
     */
    public static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Records each callback as "name" and its arguments.
     */
    public static class Recorder {
        /**
         * Synchronized lists, so the test thread can read them while callbacks are added from
         * other threads. Entry i of args holds the arguments of entry i of calls.
         */
        public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
        public final List<Object[]> args = Collections.synchronizedList(new ArrayList<Object[]>());

        /**
         * The proxy implements only the given interface and answers every non-Object call with
         * null. The interface's methods must therefore return void or a reference type, because
         * null cannot be unboxed into a primitive return.
         */
        @SuppressWarnings("unchecked")
        public <T> T as(Class<T> type) {
            return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, arguments) -> {
                // equals, hashCode and toString go to the Recorder itself, so the proxy can be
                // printed or stored in collections without being logged as a callback.
                if (method.getDeclaringClass() == Object.class) return method.invoke(this, arguments);
                calls.add(method.getName());
                // For a no-argument method this entry is null, so arg() must only be asked about
                // callbacks that take at least one argument.
                args.add(arguments);
                return null;
            });
        }

        public int count(String name) {
            return Collections.frequency(calls, name);
        }

        /**
         * Reads the newest call with that name. After onAdFailed fires twice, for example, it
         * returns the second error, and it returns null if the callback never happened.
         */
        public Object arg(String name) {
            int index = calls.lastIndexOf(name);
            return index < 0 ? null : args.get(index)[0];
        }

        @Override
        public String toString() {
            // deepToString prints the contents of each argument array instead of its identity
            // hash.
            return calls.toString() + Arrays.deepToString(args.toArray());
        }
    }
}
