/*
 * Robolectric tests with native graphics that drive SplashAdView2 and AdContainer over the scene
 * in the test resources. A dynamic proxy stands in for the callback and records every call in
 * order. show builds and loads a view, idle advances the main looper's clock, and reports reads
 * the AdReporter log. Each test then checks callbacks, bridge values, views and the sequence of
 * reported events.
 */
package ad;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import api.AdApi;
import api.AdApi.AdConfigConstants;
import api.AdApi.AdConfigKey;
import app.svg.view.BrushImageView;
import app.svg.view.TextElement;
import core.DataBridge;
import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashAdViewTest {
    /**
     * Scene directory; appending "/none" gives a path the failure test expects not to load.
     */
    static final String DIR = new File("src/test/resources/ad/splash").getAbsolutePath();
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Map extra = Collections.singletonMap("slot", "splash");
    HashMap<AdConfigKey, Object> params = new HashMap<>();
    List<String> calls = new ArrayList<>();
    Map<String, Object[]> last = new HashMap<>();
    /**
     * Each non-Object call is saved as its name plus argument list in calls, and its arguments in
     * last. Object methods answer equals by identity, hashCode with 0 and toString with
     * "callback".
     */
    AdApi.AdConfigCallback callback = (AdApi.AdConfigCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {AdApi.AdConfigCallback.class}, (p, m, a) -> {
                if (m.getDeclaringClass() == Object.class) return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 0 : "callback";
                calls.add(m.getName() + Arrays.asList(a));
                last.put(m.getName(), a);
                return null;
            });

    SplashAdView2 show(String dir) {
        SplashAdView2 view = new SplashAdView2(activity, activity, 1, dir, params, 0, extra, callback);
        activity.setContentView(view);
        view.loadView(0, 0);
        idle(0);
        return view;
    }

    static void idle(long ms) {
        // Advances the main looper's clock by ms and runs every task due by then; 0 runs only what
        // is already due.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void layout(View view, int w, int h) {
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
    }

    static List<String> reports() {
        // Keeps the first word of each log message, the event name.
        return ShadowLog.getLogsForTag("AdReporter").stream().map(l -> l.msg.split(" ")[0]).collect(Collectors.toList());
    }

    @Test
    public void loadsTheSceneFitsItAndPicksAnAdResource() throws Exception {
        // The 5-second skip time reaches the callbacks in milliseconds, as skip_duration and
        // countdown_time of 5000.
        params.put(AdConfigKey.KEY_SKIP_TIME, 5);
        SplashAdView2 view = show(DIR);
        assertEquals("preLoadInfo[{slot=splash}, {skip_duration=5000}]", calls.get(0));
        assertEquals("onLoadSuccess[{slot=splash}, main, 1, {countdown_time=5000}]", calls.get(1));
        assertEquals(Arrays.asList("view_start_load", "view_load_success"), reports());

        layout(view, 160, 470);
        // The 160-pixel-wide view holds the 320-pixel-wide ad at scale 0.5, shifted down 117.
        assertEquals(320, view.adView.getMeasuredWidth());
        assertEquals(0.5f, view.adView.getScaleX(), 0);
        assertEquals(117, view.adView.getTranslationY(), 0);
        view.fitMode = 2;
        view.updateScale();
        assertEquals(1f, view.adView.getScaleX(), 0);

        DataBridge bridge = view.adEngine.getBridge();
        // Polls for up to 2 seconds, 200 rounds of a real 10 ms sleep and a looper idle, until
        // ad_res_index is set.
        for (int i = 0; i < 200 && TextUtils.isEmpty(bridge.getValue("ad_res_index")); i++) {
            Thread.sleep(10);
            idle(0);
        }
        // The scene's pick is expected to be index 7, and the ad_res image must show the matching
        // res_7.png.
        assertEquals("7", bridge.getValue("ad_res_index"));
        assertTrue(((BrushImageView) bridge.getView("ad_res")).getSrc().endsWith("adres/res_7.png"));
    }

    @Test
    public void aBrokenSceneFailsAndDestroysTheView() {
        SplashAdView2 view = show(DIR + "/none");
        // The second callback is the failure, the engine is already gone, and the view reported
        // its hide and destroy after the load error.
        assertTrue(calls.get(1).startsWith("onLoadFailed[{slot=splash}, "));
        assertNull(view.adEngine);
        assertEquals(Arrays.asList("view_start_load", "view_load_error", "view_hide", "view_destroy"), reports());
    }

    @Test
    public void parametersGoIntoNodesVariablesAndTheCountdown() {
        Bitmap own = Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888);
        TextView custom = new TextView(activity);
        // Each key type lands somewhere else. An image view gets the bitmap itself and a text node
        // the text, a number becomes a variable string, and a custom view is added as the named
        // group's first child.
        params.put(new AdConfigKey(AdConfigConstants.KEY_TYPE_IMAGE_VIEW, "photo"), own);
        params.put(new AdConfigKey(AdConfigConstants.KEY_TYPE_TEXT, "title"), "Hello");
        params.put(new AdConfigKey(AdConfigConstants.KEY_TYPE_NUMBER, "level"), 4);
        params.put(new AdConfigKey(AdConfigConstants.KEY_TYPE_NUMBER, AdConfigConstants.KEY_VIDEOSVC), 0);
        params.put(new AdConfigKey(AdConfigConstants.KEY_TYPE_NUMBER, AdConfigConstants.KEY_VIDEOMUTE), 1);
        params.put(new AdConfigKey(AdConfigConstants.KEY_TYPE_CUSTOM, "slot"), custom);
        params.put(new AdConfigKey(AdConfigConstants.KEY_TYPE_NUMBER, AdConfigConstants.KEY_COUNTDOWN_ENABLED), 1);
        // Skip time 3 with the countdown enabled sets the countdown variable to "3", and one
        // second later to "2".
        params.put(AdConfigKey.KEY_SKIP_TIME, 3);
        SplashAdView2 view = show(DIR);
        DataBridge bridge = view.adEngine.getBridge();
        assertSame(own, ((BrushImageView) bridge.getView("photo")).getBitmap());
        assertEquals("Hello", ((TextElement) bridge.getView("title")).text);
        assertEquals("4", bridge.getValue("level"));
        // The 0 given for KEY_VIDEOSVC is expected to read back as "1".
        assertEquals("1", bridge.getValue(AdConfigConstants.KEY_VIDEOSVC));
        assertSame(custom, ((ViewGroup) bridge.getView("slot")).getChildAt(0));
        assertTrue(bridge.muted);
        assertEquals("3", bridge.getValue(AdConfigConstants.KEY_COUNTDOWN));
        idle(1000);
        assertEquals("2", bridge.getValue(AdConfigConstants.KEY_COUNTDOWN));

        view.setVideoMute(false);
        assertFalse(bridge.muted);
        assertEquals("0", bridge.getValue("mute_external"));
    }

    @Test
    public void sceneActionsReachTheCallbackByPrefix() {
        SplashAdView2 view = show(DIR);
        // scaled to half, so the ad view gets the framework's transformed copies of the events
        layout(view, 160, 235);
        long t = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (25, 160) in the view's coordinates make a tap.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 25, 160, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 25, 160, 0));
        // The 400 ms idle lets the tap reach the callback before doAdClick's arguments are read.
        idle(400);
        Object[] click = last.get("doAdClick");
        AdApi.ClickInfo info = (AdApi.ClickInfo) click[2];
        assertEquals(Arrays.asList(extra, "adclick_btn_buy", 0, "p", 1, Collections.singletonMap("k", "1")),
                Arrays.asList(click[0], click[1], click[3], click[4], click[5], click[6]));
        assertEquals(25, info.upX);
        assertEquals(MotionEvent.ACTION_DOWN + " " + MotionEvent.ACTION_UP, info.downEvent.getAction() + " " + info.upEvent.getAction());

        // Each tag reaches the callback its prefix selects. adclick_ goes to doAdClick, whose
        // fourth argument is now 1. scene_ is split at ':' and goes to onSceneExpose with the
        // scene, its part and the given number. download goes to doOtherAction and useraction_ to
        // doAction.
        view.adEngine.setTag("adclick_not_btn_more", 0, "");
        view.adEngine.setTag("scene_intro:second", 2, "");
        view.adEngine.setTag("download", 0, "");
        view.adEngine.setTag("useraction_countdown", 0, "");
        idle(0);
        assertEquals(1, last.get("doAdClick")[3]);
        assertEquals("[{slot=splash}, scene_intro, second, 2, null]", Arrays.asList(last.get("onSceneExpose")).toString());
        assertEquals("download", last.get("doOtherAction")[1]);
        assertEquals("useraction_countdown", last.get("doAction")[1]);

        // The float icon shows the close scene over the activity until its anim_end.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(1) instanceof AdContainer);
        idle(600);
        assertEquals(1, content.getChildCount());
        // The open-ad close type keeps the view for 4 s.
        view.close();
        assertNotNull(view.adEngine);
        idle(4000);
        assertNull(view.adEngine);
        // The two adaction events match the two adclick_ tags and the one useraction matches the
        // useraction_ tag; close reports view_hide before view_destroy.
        assertEquals(Arrays.asList("view_start_load", "view_load_success", "adaction", "adaction", "useraction", "view_hide", "view_destroy"), reports());
    }

    @Test
    public void lifeEventsAreReportedAndMoveTheSensors() {
        // The light sensor is added before show so the scene's binding finds it; it is not
        // registered until onResume.
        ShadowSensorManager sensors = shadowOf(activity.getSystemService(SensorManager.class));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        sensors.addSensor(light);
        SplashAdView2 view = show(DIR);
        DataBridge bridge = view.adEngine.getBridge();
        assertFalse(sensors.hasListener(view.adEngine.sensorBinder.eventListener));
        view.onResume();
        assertTrue(sensors.hasListener(view.adEngine.sensorBinder.eventListener, light));
        // The reading 42 reaches the scene variable lux.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(light).setValues(new float[] {42}).setTimestamp(1).build());
        assertEquals(42f, Float.parseFloat(bridge.getValue("lux")), 0);
        view.hide();
        // A second hide is not reported again, and both leave the sensors unregistered.
        view.hide();
        assertFalse(sensors.hasListener(view.adEngine.sensorBinder.eventListener));
        view.close();
        assertNull(view.adEngine);
        assertEquals(Arrays.asList("view_start_load", "view_load_success", "view_resume", "view_hide", "view_destroy"), reports());
    }

    @Test
    public void aContainerShowsTheCloseSceneAndRunsAnimEndOnce() {
        FrameLayout parent = new FrameLayout(activity);
        AdContainer container = new AdContainer(activity, parent, DIR);
        assertSame(container, parent.getChildAt(0));
        assertNotNull(container.manager.getBridge().getView("icon"));
        int[] runs = {0};
        container.setAnimEndRunable(() -> runs[0]++);
        container.onResume();
        // Within 600 ms of onResume, the close scene reaches anim_end and runs the runnable once;
        // a later anim_end tag does not run it again.
        idle(600);
        assertEquals(1, runs[0]);
        container.manager.setTag("anim_end", 0, "");
        assertEquals(1, runs[0]);
    }
}
