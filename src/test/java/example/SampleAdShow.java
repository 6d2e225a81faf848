/*
 * A runnable example with no assertions, showing the order a caller uses: build the view, set it
 * as content, loadView, let the main looper run, onResume, and close at the end.
 */
package example;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import ad.SplashAdView2;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import api.AdApi;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The caller's part: shows the sample scene folder in a SplashAdView2 in an activity, prints the
 * callbacks, taps its button and writes a screenshot to target/sample-ad.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SampleAdShow {

    /**
     * The xhdpi qualifier gives density 2, so 360 by 640 dp is the 720 by 1280 pixels measured and
     * drawn below.
     */
    @Test
    public void show() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Prints each callback as its name and arguments; Object methods are answered here so they
        // are not printed.
        AdApi.AdConfigCallback callback = (AdApi.AdConfigCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {AdApi.AdConfigCallback.class}, (p, m, a) -> {
                    if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "callback";
                    System.out.println("callback " + m.getName() + Arrays.asList(a));
                    return null;
                });
        SplashAdView2 view = new SplashAdView2(activity, activity, 1, new File("samples/scene").getAbsolutePath(),
                new HashMap<>(), 0, new HashMap<>(), callback);
        activity.setContentView(view);
        // The looper is idled after loadView so the work it posted runs before onResume.
        view.loadView(0, 0);
        shadowOf(getMainLooper()).idle();
        view.onResume();

        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out by hand at the screen size so the touch below
        // lands on laid-out views.
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        long t = SystemClock.uptimeMillis();
        // The tap lands at x 360, y 960, the horizontal centre and three quarters of the
        // 1280-pixel height; the up comes 50 ms after the down.
        view.adView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 360, 960, 0));
        view.adView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 360, 960, 0));
        // Gives the click 400 ms of main-looper time before the screenshot is drawn.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(400));

        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(screen));
        // The target folder must already exist, or FileOutputStream throws.
        File png = new File("target/sample-ad.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot " + png.getAbsolutePath());
        view.close();
    }
}
