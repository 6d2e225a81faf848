/*
 * Drives one ad scene for its host. It creates the DataBridge that renders the scene, passing
 * itself as the engine listener, and answers the engine's requests for bitmaps, sounds, sensors,
 * vibration and activity launches. Most engine events are forwarded unchanged to the InputListener
 * given in attachAdView, and are dropped while none is set. The foreground flag, set by resume and
 * cleared by pause, is passed along when a sensor is bound. release tears down the bridge,
 * bitmaps, sounds and sensors.
 */
package ad;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import bitmap.cache.DynamicBitmapManager;

import listeners.BitmapSource;
import listeners.EngineListener;
import listeners.InputListener;

import core.DataBridge;

import sensor.SensorBinder;

import java.util.HashMap;
import java.util.Map;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AdManager implements EngineListener {
    public DynamicBitmapManager bitmapManager;
    public DataBridge bridge;
    public boolean foreground;
    public boolean muted = false;
    public int screenWidth;
    public int screenHeight;
    public Context context;
    public InputListener listener;
    public View adContentView;

    public HashMap<String, Integer> soundIds;
    public SoundPool soundPool;
    public int currentStreamId;
    public SensorBinder sensorBinder;

    /**
     * The scene goes to the bridge before the bitmap manager exists; if either default size is
     * zero, both are replaced by the measured screen size, so new AdManager(ctx, 1, 0, 0) on a
     * screen measured at 1080 by 1920 sizes bitmaps to 1080 by 1920.
     */
    public AdManager(Context context, int scene, int defWidth, int defHeight) {
        this.context = context;
        bridge = new DataBridge(context, this);
        bridge.setScene(scene);
        bitmapManager = new DynamicBitmapManager();
        if (defWidth == 0 || defHeight == 0) {
            measureScreen();
            defWidth = screenWidth;
            defHeight = screenHeight;
        }
        bitmapManager.setSize(defWidth, defHeight);
        bitmapManager.setMode(0);
        bitmapManager.setListener(this);
    }


    /**
     * Stores the screen size in portrait order; with no context both fields keep their previous
     * values, which are zero on the first call from the constructor.
     */
    public final void measureScreen() {
        if (context == null) {
            return;
        }
        WindowManager wm = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        Display display = wm.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // getMetrics can report less than the full display, so on newer releases the sizes read
        // below replace it when the reflective call succeeds.
        display.getMetrics(realMetrics);
        int realW = realMetrics.widthPixels;
        int realH = realMetrics.heightPixels;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // API 14 to 16 expose the full size through getRawWidth and getRawHeight, called by
            // reflection; on failure the getMetrics values stay.
            try {
                realW = (Integer) Display.class.getMethod("getRawWidth").invoke(display);
                realH = (Integer) Display.class.getMethod("getRawHeight").invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, getRealSize fills a Point with the full display size.
            try {
                Point point = new Point();
                Display.class.getMethod("getRealSize", Point.class).invoke(display, point);
                realW = point.x;
                realH = point.y;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // keep the shorter side in screenWidth
        if (realW > realH) {
            // A landscape reading of 1920 by 1080 becomes width 1080 and height 1920, so the
            // result does not depend on the current rotation.
            int temp = realW;
            realW = realH;
            realH = temp;
        }
        this.screenWidth = realW;
        this.screenHeight = realH;
    }

    public void setMuted(boolean mute) {
        try {
            // muted is only updated when a bridge exists; the flag is also written to the bridge
            // as the string 1 or 0 under mute_external.
            if (bridge != null) {
                this.muted = mute;
                bridge.setMuted(mute);
                bridge.setValue("mute_external", mute ? "1" : "0");
            }
            // autoPause pauses every active stream of the pool.
            if (mute && soundPool != null) {
                soundPool.autoPause();
            }
        } catch (Throwable throwable) {
        }
    }

    public synchronized View attachAdView(String sceneDir, InputListener listener) {
        this.listener = listener;
        // The view is created once; later calls only swap the listener and return the same view,
        // and their sceneDir is not used.
        if (adContentView == null) {
            adContentView = bridge.createView(sceneDir, listener);
        }
        return adContentView;
    }

    public DataBridge getBridge() {
        return bridge;
    }

    public final void resumeSensorsIfForeground() {
        // Only in the foreground is the binder resumed, so a call while paused does nothing.
        if (foreground) {
            if (sensorBinder != null) {
                sensorBinder.resume();
            }
        }
    }

    public void release() {
        // Every step runs in one try block with failures swallowed, so a throw in an early step
        // skips the steps after it.
        try {
            bridge.release();
            // After release, bitmapManager is null; loadBitmap and createBitmapBuffer then return null,
            // and onDestroy returns early.
            if (bitmapManager != null) {
                bitmapManager.release();
                bitmapManager = null;
            }
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            if (soundIds != null) {
                soundIds.clear();
                soundIds = null;
            }
            pauseSensors();
            if (sensorBinder != null) {
                sensorBinder.destroy();
            }
            adContentView = null;
        } catch (Throwable e) {
        }
    }

    public void pause() {
        try {
            // Cleared first, so a sensor bound after pausing is told the ad is in the background.
            foreground = false;
            bridge.pause();
            if (soundPool != null) {
                soundPool.autoPause();
            }
            pauseSensors();
        } catch (Throwable throwable) {
        }
    }

    public void resume() {
        try {
            foreground = true;
            bridge.resume();
            // Runs after foreground is set, so the sensors resume on this call.
            resumeSensorsIfForeground();
        } catch (Throwable throwable) {
        }
    }

    public final void pauseSensors() {
        if (sensorBinder != null) {
            sensorBinder.pause();
        }
    }

    @Override
    public void onStart() {
        if (listener != null) {
            listener.onStart();
        }
    }

    @Override
    public void onResume() {
        bitmapManager.refreshDelayed(300);

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        if (bitmapManager == null) {
            return;
        }
        bitmapManager.stop();
    }

    @Override
    public void trackEvent(String s, int transCode, int done, Map map) {
        if (listener != null) {
            listener.trackEvent(s, transCode, done, map);
        }
    }

    @Override
    public void setTag(String object, int x, String y) {
        // A null tag is dropped before reaching the listener, and anything the listener throws is
        // swallowed, so it does not propagate back into the engine.
        if (object == null) {
            return;
        }
        try {
            if (listener != null) {
                listener.setTag(object, x, y);
            }
        } catch (Throwable throwable) {
        }

    }

    @Override
    public void onTouchUp(MotionEvent e, int x, int y) {
        if (listener != null) {
            listener.onTouchUp(e, x, y);
        }
    }

    @Override
    public void onTouchMove(MotionEvent e, int x, int y) {

    }

    @Override
    public void addView(View v, Map map) {
        if (listener != null) {
            listener.addView(v, map);
        }
    }

    @Override
    public void startAnimation(String object, int w, int h, int angle, Map map) {
        if (listener != null) {
            listener.startAnimation(object, w, h, angle, map);
        }
    }

    @Override
    public void vibrate(long position) {
        try {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            // position is the vibration length in milliseconds.
            vibrator.vibrate(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTouchDown(MotionEvent e, int x, int y) {
        if (listener != null) {
            listener.onTouchDown(e, x, y);
        }
    }

    @Override
    public void playAnimation(String object, int w, int h, int angle, Map map) {
        if (listener != null) {
            listener.playAnimation(object, w, h, angle, map);
        }
    }

    @Override
    public void stopAnimation(String object, int w, int h, int angle, Map map) {
        if (listener != null) {
            listener.stopAnimation(object, w, h, angle, map);
        }
    }

    @Override
    public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (listener != null) {
            listener.onFling(e1, e2, velocityX, velocityY);
        }
    }

    @Override
    public void bindSensor(final String type, String[] keys) {
        try {

            if (sensorBinder == null) {
                // The binder is created once and reused for later loads.
                sensorBinder = new SensorBinder(context, bridge);
            }
            sensorBinder.load(type, keys, foreground);

        } catch (Throwable throwable) {
        }
    }


    @Override
    public void loadSound(String resourcePath) {
        try {
            // The id map and the pool are created on first use; the pool plays up to 10 streams at
            // once on the music stream.
            if (soundIds == null) {
                soundIds = new HashMap<>();
            }
            if (soundPool == null) {
                soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
            }

            // load returns the pool's sample id, stored under the path; loading the same path
            // again replaces the stored id.
            soundIds.put(resourcePath, soundPool.load(resourcePath, 1));
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void startIntent(Intent intent) {
        try {
            // Failures to start the activity, such as no matching activity, are swallowed.
            context.startActivity(intent);
        } catch (Throwable t) {
        }
    }

    @Override
    public void configureSources(String prefix, String[] resourceNames, String preloadPath,
                                 String[] imageNames, String extDrawablePath, String extSoundPath,
                                 String[] soundNames, String[] extNames) {
    }

    @Override
    public BitmapSource loadBitmap(String path, float scale, int mode) {
        return bitmapManager != null ? bitmapManager.getHandle(path, scale, mode) : null;
    }

    @Override
    public BitmapSource createBitmapBuffer(int width, int height, Bitmap.Config configKey) {
        return bitmapManager != null ? bitmapManager.createHolder(width, height, configKey) : null;
    }

    @Override
    public void playSound(String resourcePath, float volume, boolean loop, boolean keepCurrent) {
        try {
            // While muted, nothing is played and the current stream is left running.
            if (muted) {
                return;
            }
            // Unless keepCurrent is set, the previously started stream is stopped first; a tracked
            // id of 0 means there is none.
            if (!keepCurrent) {
                if (currentStreamId != 0) {
                    soundPool.stop(currentStreamId);
                    currentStreamId = 0;
                }
            }
            // SoundPool treats a loop count of -1 as endless repetition and 0 as a single play;
            // the stream id returned by play is kept so the next call without keepCurrent can stop
            // it, and priority 0 with rate 1 means normal speed.
            int repeatCount = loop ? -1 : 0;
            // A sound not registered yet, even before the first one, is loaded here.
            Integer audioId = soundIds == null ? null : soundIds.get(resourcePath);
            if (audioId == null) {
                loadSound(resourcePath);
                audioId = soundIds.get(resourcePath);
            }
            // volume is used as both left and right volume, so it should be in 0.0 to 1.0.
            currentStreamId = soundPool.play(audioId, volume, volume, 0, repeatCount, 1);
        } catch (Throwable throwable) {
        }

    }

}
