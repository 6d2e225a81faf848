/*
 * Cycle clock shared by the animations. tick measures time since startTime and wraps it to zero
 * once getDuration is reached, so every animation repeats. start, stop and pause set the running
 * flags. freezeClock and unfreezeClock move startTime forward so that time spent frozen is not
 * counted.
 */
package animation;

import android.os.SystemClock;

import org.xmlpull.v1.XmlPullParser;

public abstract class BaseAnimation {
    public long startTime;
    public boolean paused, running;
    public long frozenAt;
    public boolean clockFrozen;

    public abstract long getDuration();
    public abstract void update(long elapsedMillis);
    public abstract boolean parse(XmlPullParser parser);

    public void tick() {
        if (!running)
            return;
        long elapsedTime = SystemClock.uptimeMillis() - startTime;
        // restart the cycle once the duration has passed
        if (elapsedTime >= getDuration() || elapsedTime < 0) {
            startTime = SystemClock.uptimeMillis();
            elapsedTime = 0;
        }
        update(elapsedTime);
    }

    public void pause() {
        running = false;
        paused = true;
    }

    public void freezeClock() {
        frozenAt = SystemClock.uptimeMillis();
        clockFrozen = true;
    }

    public void unfreezeClock() {
        if (clockFrozen) {
            clockFrozen = false;
            // Example: frozen at 5000 ms and unfrozen at 7000 ms moves startTime 2000 ms later, so
            // elapsed time continues from where it stopped.
            startTime += SystemClock.uptimeMillis() - frozenAt;
        }
    }

    public void start() {
        if (running)
            return;
        running = true;

        // Starting after pause keeps the old startTime. A fresh start resets the clock and draws
        // frame 0 at once.
        if (paused) {
            paused = false;
        } else {
            startTime = SystemClock.uptimeMillis();
            update(0);
        }
    }

    public void stop() {
        if (!running)
            return;
        running = false;
        // Stopping draws the frame-0 state again.
        update(0);
    }
}
