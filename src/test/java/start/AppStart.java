/*
 * Runs the ad plug-in's start as the game would and prints each call, AdCallback event and
 * screenshot path, so one run reads as a log. Robolectric only records the intents an activity
 * starts, so the loop builds each started activity itself. It keeps the activity on top for the
 * screenshot and goes back to the Unity activity once that one finishes.
 */
package start;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import ads.AdManager;
import com.unity3d.player.UnityPlayerActivity;
import java.io.FileOutputStream;
import java.time.Duration;
import network.callback.AdCallback;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start under Robolectric: the Application from the manifest, the Unity player stand-in,
 * and the game's part: ads.AdManager.init, setCallback and the calls in the system property
 * start.args (showSplash, showInteractionAd, showRewardVideo &lt;placement&gt;). After each call it
 * idles the main looper and writes the screen to target/screen-N-call.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so
        // UnityPlayer.currentActivity already points at it when init runs.
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdManager.init(unity);
        AdManager.setCallback(new AdCallback() {
            @Override
            public void onResult(boolean success, String placement) {
                System.out.println("callback onResult(" + success + ", " + placement + ")");
            }

            @Override
            public void onError(String placement) {
                System.out.println("callback onError(" + placement + ")");
            }

            @Override
            public void onClick(String placement) {
                System.out.println("callback onClick(" + placement + ")");
            }

            @Override
            public void onClose(String placement) {
                System.out.println("callback onClose(" + placement + ")");
            }
        });
        Activity top = unity;
        String[] args = System.getProperty("start.args", "").trim().split("\\s+");
        // With start.args "showSplash showRewardVideo p", the loop makes two calls over three
        // words: i skips the placement p but n does not, so the files are screen-1-showSplash.png
        // and screen-2-showRewardVideo.png.
        for (int i = 0, n = 1; i < args.length; i++, n++) {
            String call = args[i];
            System.out.println("call " + call);
            if (call.equals("showSplash")) {
                AdManager.showSplash();
            } else if (call.equals("showInteractionAd")) {
                AdManager.showInteractionAd();
            } else if (call.equals("showRewardVideo")) {
                // Takes the next word as the placement; a showRewardVideo that ends the list
                // throws ArrayIndexOutOfBoundsException.
                AdManager.showRewardVideo(args[++i]);
            } else {
                throw new IllegalArgumentException("unknown call: " + call);
            }
            Intent started = shadowOf(unity).getNextStartedActivity();
            if (started != null) {
                top = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
            }
            // Advances the main looper's clock by 4 s and runs every task due within that time,
            // which covers StandIn's 500 ms load plus its 3000 ms playback.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
            // An ad activity that finished itself during those 4 s no longer shows, so the
            // screenshot falls back to the Unity activity.
            if (top.isFinishing()) {
                top = unity;
            }
            // The path is relative to the working directory, and FileOutputStream throws if the
            // target directory does not exist.
            screenshot(top, "target/screen-" + n + "-" + call + ".png");
        }
    }

    /**
     * Draws the activity's decor view into a bitmap at the display size; the real pixels come from
     * the NATIVE graphics mode set on the class.
     */
    private static void screenshot(Activity activity, String file) throws Exception {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        View screen = activity.getWindow().getDecorView();
        // An explicit measure and layout at exactly the display size give every view its bounds
        // before draw, whatever layout pass the looper did or did not run.
        screen.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(metrics.heightPixels, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, metrics.widthPixels, metrics.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + file);
    }
}
