package listeners;

import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

/**
 * Same signatures as the matching EngineListener methods, but without sources, sound effects,
 * intents, bitmaps, touch-up, stop or destroy.
 */
public interface InputListener {
    void setMusic(String url);
    void setTag(String tag, int id, String val);
    void startAnimation(String url, int x, int y, int color, Map opts);
    void stopAnimation(String url, int x, int y, int color, Map opts);
    void playAnimation(String url, int x, int y, int color, Map opts);
    void addView(View view, Map opts);
    void trackEvent(String cat, int x, int y, Map vals);
    void onFling(MotionEvent e1, MotionEvent e2, float velX, float velY);
    void onTouchDown(MotionEvent e, int x, int y);
    void onTouchMove(MotionEvent e, int x, int y);
    void onStart();
    void onResume();
}
