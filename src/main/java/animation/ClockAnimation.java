/*
 * Writes the current time into the engine variable "time" as the milliseconds within the hour, for
 * example 725000 at 12 min 5 s past the hour. The constructor starts the animation itself, and its
 * cycle is one engine frame. parse returns false without reading the parser.
 */
package animation;

import android.text.format.DateUtils;

import org.xmlpull.v1.XmlPullParser;

import engine.Engine;

public class ClockAnimation extends BaseAnimation {
    public Engine engine;

    public ClockAnimation(Engine engine0) {
        engine = engine0;
        start();
    }

    @Override public long getDuration() {
        return engine.frameInterval;
    }

    /**
     * elapsedMillis is ignored. The wall clock is read afresh on each call, and setAsync moves the
     * write onto the worker thread.
     */
    @Override public void update(long elapsedMillis) {
        // milliseconds within the current hour
        engine.variables.setAsync("time", ""+(System.currentTimeMillis() % DateUtils.HOUR_IN_MILLIS));
    }

    @Override public boolean parse(XmlPullParser parser) {
        return false;
    }

}
