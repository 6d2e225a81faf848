package listeners;

import android.view.MotionEvent;
import android.view.View;

import java.util.Map;

/**
 * onLoaded or onLoadFailed once the scene is read. The others have the signatures of the matching
 * EngineListener methods; EngineListener also has sources, sound effects, intents, bitmaps,
 * touch-move, stop and destroy.
 */
public interface InputListener {
    void onLoadFailed(String message);
    void setTag(String tag, int id, String val);
    void startAnimation(String url, int x, int y, int color, Map opts);
    void stopAnimation(String url, int x, int y, int color, Map opts);
    void playAnimation(String url, int x, int y, int color, Map opts);
    void addView(View view, Map opts);
    void trackEvent(String cat, int x, int y, Map vals);
    void onFling(MotionEvent e1, MotionEvent e2, float velX, float velY);
    void onTouchUp(MotionEvent e, int x, int y);
    void onTouchDown(MotionEvent e, int x, int y);
    void onStart();
    void onLoaded();
}
