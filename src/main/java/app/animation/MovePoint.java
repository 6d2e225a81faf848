/*
 * Tracks one draggable touch point of a slider. parseXml reads the position and size expressions
 * and a Trigger child as target. startDrag records where inside the point the finger grabbed,
 * moveTo stores finger positions, and refresh places the point so the grab offset stays under the
 * finger. bounceBack animates the point home on the main thread and drives the owning
 * AnimationElement's position each frame.
 */
package app.animation;

import android.os.Handler;
import android.os.Looper;

import element.Trigger;
import engine.Engine;
import expression.AnimatedValue;

import org.xmlpull.v1.XmlPullParser;

/**
 * The start or an end point of a Slider: a touch area at x, y of size w, h. The start point
 * follows the finger and bounces back to where it began; an end point fires its Trigger
 * children (target) when the start point is let go on it.
 */
public class MovePoint {
    public Engine engine;
    public AnimatedValue x, y, w, h;
    public Trigger target;
    // 0 idle, 1 touched, 2 on an end point, 3 hidden
    public int state;
    public float left, top, touchX, touchY, grabX, grabY, speed;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable bounce;

    public MovePoint(Engine engine) {
        this.engine = engine;
    }

    public boolean parseXml(XmlPullParser parser, String endTag) {
        x = new AnimatedValue(engine, null, parser.getAttributeValue(null, "x"), 0, null, true);
        y = new AnimatedValue(engine, null, parser.getAttributeValue(null, "y"), 0, null, true);
        w = new AnimatedValue(engine, null, parser.getAttributeValue(null, "w"), 0, null, true);
        h = new AnimatedValue(engine, null, parser.getAttributeValue(null, "h"), 0, null, true);
        // left and top start at the parsed position; getMoveX and getMoveY measure the offset from
        // it.
        left = x.getValue();
        top = y.getValue();
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG && parser.getName().equals("Trigger")) {
                    Trigger t = new Trigger(engine);
                    // Each Trigger that parses replaces the previous one, so only the last becomes
                    // target.
                    if (t.parse(parser, "Trigger"))
                        target = t;
                } else if (type == XmlPullParser.END_TAG && parser.getName().equals(endTag)) {
                    // Only the matching end tag gives true; reaching the end of the document or an
                    // exception gives false.
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /** Takes a finger position; refresh moves the point under it. */
    public void moveTo(float x, float y, boolean resetSpeed) {
        touchX = x;
        touchY = y;
        if (resetSpeed)
            speed = 0;
    }

    public void refresh() {
        // For example, grabbed at (10, 5) inside the point with the finger at (200, 300), this
        // gives left 190 and top 295.
        left = touchX - grabX;
        top = touchY - grabY;
    }

    public void startDrag(float x, float y) {
        // A new drag cancels any running bounce, so the two don't fight over the position.
        handler.removeCallbacks(bounce);
        grabX = x - left;
        grabY = y - top;
        engine.dragging = true;
    }

    public float getMoveX() {
        return left - x.getValue();
    }

    public float getMoveY() {
        return top - y.getValue();
    }

    /** The centre of the point. */
    public float getX() {
        return left + w.getValue() / 2;
    }

    public float getY() {
        return top + h.getValue() / 2;
    }

    public boolean contains(float px, float py) {
        return px >= left && px <= left + w.getValue() && py >= top && py <= top + h.getValue();
    }

    public void trigger() {
        if (target != null)
            target.perform();
    }

    /**
     * Moves the point back to where it began, at once when speed is not positive, otherwise a
     * frame at a time with speed (px per second) growing by accel per second; then the owner's
     * state is reset.
     */
    public void bounceBack(float speed, float accel, AnimationElement owner, float[] keyPoints) {
        // Cancels any earlier bounce, so only one runs at a time.
        handler.removeCallbacks(bounce);
        this.speed = speed;
        bounce = new Runnable() {
            @Override
            public void run() {
                float dx = getMoveX(), dy = getMoveY();
                float dist = (float) Math.sqrt(dx * dx + dy * dy);
                // frameInterval is in ms, so step is the number of px moved this frame; speed
                // grows only after the step is taken.
                float step = MovePoint.this.speed * engine.frameInterval / 1000f;
                MovePoint.this.speed += accel * engine.frameInterval / 1000f;
                // k is the share of the offset left after this frame. With dist 100 and step 20, k
                // is 0.8 and the point keeps 80% of its offset. A step that reaches the start, or
                // a speed that is not positive, snaps the point home with k 0.
                float k = step <= 0 || step >= dist ? 0 : 1 - step / dist;
                // Adds the grab offset back, giving the finger position that refresh maps to this
                // top-left corner.
                owner.updatePosition(x.getValue() + dx * k + grabX, y.getValue() + dy * k + grabY, false);
                if (k == 0)
                    owner.resetState();
                else
                    handler.postDelayed(this, engine.frameInterval);
            }
        };
        // The first frame runs at once; later frames are posted every frameInterval ms until k
        // reaches 0.
        bounce.run();
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }
}
