/*
 * Callbacks from the engine to its host. They cover data sources, sensors, sounds, vibration,
 * intents, tags, animations, added views, tracked events, touch and fling input, bitmap creation
 * and loading, and lifecycle. Every method except the last two is abstract and must be
 * implemented. onEvent by default passes the view and the event map to addView as its opts.
 * onLongPress does nothing unless overridden.
 */
package listeners;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

public interface EngineListener {
    void configureSources(String weatherSource, String[] weatherURLs,
            String audioSource, String[] audioURLs, String textSource,
            String inputSource, String[] localURLs, String[] remoteURLs);
    void bindSensor(String type, String[] variables);
    void loadSound(String path);
    void playSound(String url, float vol, boolean loop, boolean preload);
    void vibrate(long ms);
    void startIntent(Intent intent);
    void setTag(String tag, int id, String val);
    void startAnimation(String url, int x, int y, int color, Map opts);
    void stopAnimation(String url, int x, int y, int color, Map opts);
    void playAnimation(String url, int x, int y, int color, Map opts);
    void addView(View view, Map opts);
    void trackEvent(String cat, int x, int y, Map vals);
    void onFling(MotionEvent e1, MotionEvent e2, float velX, float velY);
    void onTouchUp(MotionEvent e, int x, int y);
    void onTouchDown(MotionEvent e, int x, int y);
    void onTouchMove(MotionEvent e, int x, int y);
    /**
     * The engine asks the host for an empty bitmap of the given size and config, wrapped as a
     * BitmapSource.
     */
    BitmapSource createBitmapBuffer(int w, int h, Bitmap.Config config);
    BitmapSource loadBitmap(String path, float w, int h);
    void onStart();
    void onResume();
    void onStop();
    void onDestroy();
    /** An element's event with its view (FrameView, BrushImageView) goes to the host as addView. */
    default void onEvent(View view, Map<String, String> event) { addView(view, event); }
    /**
     * A long press is ignored unless the host overrides this.
     */
    default void onLongPress() {}
}
