/*
 * Loads a folder under src/test/resources/scenes through DataBridge with dynamic-proxy listeners,
 * and gives tests small helpers to find views, run the main looper, send touches and draw the
 * root. Both listeners write every call they do not answer into calls, so a test drives the scene
 * and then checks what was heard.
 */
package engine;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import core.DataBridge;
import listeners.BitmapSource;
import listeners.EngineListener;
import listeners.InputListener;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

/** Loads a test scene folder through DataBridge and records what its listeners hear. */
final class Scenes {
    /**
     * Shared by both proxies, in call order, as "name[arg, ...]" or the bare name when there are
     * no arguments.
     */
    final List<String> calls = new ArrayList<>();
    final EngineListener listener = proxy(EngineListener.class);
    final InputListener input = proxy(InputListener.class);
    DataBridge bridge;
    ViewGroup root;

    Scenes(String folder) {
        bridge = new DataBridge(RuntimeEnvironment.getApplication(), listener);
        // The folder path is absolute and ends with a slash.
        root = (ViewGroup) bridge.createView(new File("src/test/resources/scenes/" + folder).getAbsolutePath() + "/", input);
        // Runs what the load posted for now on the main looper, so the scene is ready when the
        // constructor returns.
        idle(0);
    }

    <T> T proxy(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
            // Object methods are answered here so the proxy can be compared, hashed and printed
            // without being recorded.
            if (m.getDeclaringClass() == Object.class)
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "listener";
            // Bitmap requests are served from disk or memory instead of being recorded; a missing
            // file gives null.
            if (m.getName().equals("loadBitmap"))
                return new File((String) a[0]).exists() ? source(BitmapFactory.decodeStream(new FileInputStream((String) a[0]))) : null;
            if (m.getName().equals("createBitmapBuffer"))
                return source(Bitmap.createBitmap((int) a[0], (int) a[1], (Bitmap.Config) a[2]));
            // Every other call returns null, so the recorded methods must return void or an object
            // type.
            calls.add(m.getName() + (a == null ? "" : Arrays.asList(a)));
            return null;
        }));
    }

    static BitmapSource source(Bitmap b) {
        return new BitmapSource() {
            public Bitmap getBitmap() { return b; }
            public int getWidth() { return b.getWidth(); }
            public int getHeight() { return b.getHeight(); }
        };
    }

    boolean heard(String call) {
        // A prefix match, so a test can give a method name and the start of its arguments, such as
        // setTag[dbl.
        return calls.stream().anyMatch(c -> c.startsWith(call));
    }

    View view(String name) {
        return bridge.getView(name);
    }

    static void idle(long ms) {
        // Moves the paused main looper's clock on by ms and runs the tasks that fall due; 0 runs
        // only what is due now.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Down time and event time are the same, and metaState is 0.
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Measures the children as the hosts do, lays the root out and draws it. */
    Bitmap draw() {
        // The 320 by 470 size the load tests' pixel checks are based on.
        int w = 320, h = 470;
        // Children get AT_MOST specs first; the root then gets EXACTLY specs and is laid out at
        // the full size.
        for (int i = 0; i < root.getChildCount(); i++)
            root.getChildAt(i).measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        return b;
    }
}
