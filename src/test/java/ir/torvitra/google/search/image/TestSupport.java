/*
 * Static helpers shared by the tests. They return the Robolectric application and poll the main
 * looper until a condition holds. They also pop started activities, grant permissions through the
 * application's shadow and read a backend URL with a plain GET.
 */
package ir.torvitra.google.search.image;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared steps of the tests: the host playing the phone (permissions, started activities) and
 * waiting for the app's network calls, which run against the backend stand-in.
 */
public final class TestSupport {

    /**
     * Only static members; no instances.
     */
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, and the condition is checked after each idle, so
        // results posted from background threads to the main looper are delivered before the
        // check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                // Sleeping between rounds gives background threads, such as network calls, time to
                // finish.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure.
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app asked the phone to start, or null. */
    public static Intent nextStarted() {
        // Each call removes the intent from the shadow's queue, so successive calls see successive
        // starts.
        return shadowOf(app()).getNextStartedActivity();
    }

    public static void grant(String... permissions) {
        shadowOf(app()).grantPermissions(permissions);
    }

    /** What the backend stand-in answers to a GET, e.g. the push receipts it recorded. */
    public static String backendGet(String url) throws Exception {
        // getInputStream throws on an error response; the receipt poll in PushTest catches that
        // and retries.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
