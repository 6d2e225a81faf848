/*
 * Drives every registered animation from the main looper. Message 0 calls tick on each animation
 * and then schedules itself again, until engine.stopped is seen. pause removes the pending message
 * and freezes each animation's clock. resume unfreezes the clocks and restarts the loop, but only
 * when at least one animation is registered. add only registers an animation and does not start
 * the loop.
 */
package animation;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import engine.Engine;

import java.util.ArrayList;

public class AnimationRunner {

    private ArrayList<BaseAnimation> animations;
    private Handler handler;
    private Engine engine;

    public AnimationRunner(Engine engine) {
        this.engine = engine;
        animations = new ArrayList<BaseAnimation>();
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                if (engine.stopped) {
                    removeMessages(0);
                    return;
                }

                for (BaseAnimation a : animations ) {
                    a.tick();
                }
                // The next frame is scheduled 3 ms sooner than engine.frameInterval.
                sendEmptyMessageDelayed(0, engine.frameInterval - 3);
            }
        };
    }

    public void clear() {
        animations.clear();
        // Removing the pending message stops the loop until resume is called again.
        handler.removeMessages(0);
    }

    public void add(BaseAnimation a) {
        animations.add(a);
    }

    public void pause() {
        handler.removeMessages(0);
        for (BaseAnimation a : animations)
            a.freezeClock();
    }

    public void resume() {
        if (animations.size() > 0) {
            for (BaseAnimation a : animations)
                a.unfreezeClock();
            handler.sendEmptyMessageDelayed(0, engine.frameInterval);
        }
    }
}
