/*
 * Shared helpers for the ad tests in both packages. They advance the main looper's clock, record
 * listener calls through a dynamic proxy, find and close the top ad view, and clear static state
 * between tests. The close helper idles briefly after the click so close callbacks have run before
 * the caller asserts.
 */
package ads;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import ads2.AdsManager;
import ads2.SplashManager;
import com.ss.lib_ads.api.VivoAdAdapter;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** Test helpers: the main looper, the stand-in's placeholder ad, and the singletons that outlive a test. */
public final class AdTesting {
    private AdTesting() {
    }

    public static void idle(long ms) {
        // Runs every main-looper task due within ms of simulated time, so delayed ad steps fire
        // without real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A listener of the given interface that records each call as name[arguments]. */
    public static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // A method called without arguments gets args as null and is logged by name alone,
            // e.g. onLoaded; others look like onClose[p1].
            calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
            // Every method returns null, which suits void listener methods; a method with a
            // primitive return type would throw when called through this proxy.
            return null;
        }));
    }

    /** The view last added over the activity's content (the placeholder ad while one shows). */
    public static View top(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // On an empty frame getChildAt(-1) returns null rather than throwing, so callers then fail
        // on the null view.
        return content.getChildAt(content.getChildCount() - 1);
    }

    /** Presses the placeholder's Close button. */
    public static void close(View ad) {
        ((ViewGroup) ad).getChildAt(1).performClick();
        // Gives close work posted to the main looper time to run before the caller checks the
        // recorded calls.
        idle(10);
    }

    /** The app's singletons and ads.AdManager's state live in static fields: start each test afresh. */
    public static void reset() throws Exception {
        // Each class keeps its singleton in a private static field named instance; nulling it
        // keeps the next test from reusing this test's object.
        for (Class<?> c : new Class<?>[] {AdsManager.class, VivoAdAdapter.class, SplashManager.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // The chained assignment sets both flags to false.
        AdManager.videoPlaying = AdManager.interactionShowing = false;
        AdManager.interactionLastTime = 0;
        AdManager.rewardRetryCount = 0;
        AdManager.loadingDialog = null;
    }
}
