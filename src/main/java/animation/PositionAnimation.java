/*
 * Moves an element along a path by linearly interpolating x and y between keyframes parsed from
 * Position tags. Keyframes are kept in document order and must be in ascending time. duration
 * becomes the largest keyframe time, so BaseAnimation.tick restarts the path when that time is
 * reached. update calls setPosition only when x or y differs from the last pair sent.
 */
package animation;

import expression.AnimatedValue;

import core.Element;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PositionAnimation extends BaseAnimation {
    public Element element;
    public long duration;
    public ArrayList<Keyframe> keyframes;
    /**
     * Last position sent. The -1 start value makes the first update send any other position.
     */
    public float lastX, lastY;

    public PositionAnimation(Element element) {
        this.element = element;
        keyframes = new ArrayList<Keyframe>();
        lastX = lastY = -1;
    }

    @Override public long getDuration() {
        return duration;
    }

    @Override public void update(long elapsedMillis) {
        int size = keyframes.size();
        float x1 = 0, y1 = 0, x2, y2;
        long time1 = 0, time2;
        for (int i = 0; i < size ; i++) {
            Keyframe keyframe = keyframes.get(i);
            time2 = keyframe.time;

            // Each passed keyframe's x and y become the start point of the segment that follows.
            if (elapsedMillis > time2) {
                x2 = keyframe.x.evaluate();
                y2 = keyframe.y.evaluate();
                x1 = x2;
                y1 = y2;
                time1 = time2;
                continue;
            }
            // On an exact keyframe time, both coordinates are set together if either one changed.
            if (elapsedMillis == time2) {
                if (!Float.valueOf(keyframe.x.evaluate()).equals(lastX)
                        || !Float.valueOf(keyframe.y.evaluate()).equals(lastY)) {
                    this.element.setPosition(keyframe.x.evaluate(),
                            keyframe.y.evaluate());
                    lastX = keyframe.x.evaluate();
                    lastY = keyframe.y.evaluate();
                }
                return;
            }

            x2 = keyframe.x.evaluate();
            y2 = keyframe.y.evaluate();

            // Example: from (0,0) at 0 ms to (200,100) at 400 ms, elapsed 100 gives factor 0.25
            // and position (50,25). Past the last keyframe, the loop falls through without moving
            // the element.
            float factor = (float)(elapsedMillis - time1) / (time2 - time1);
            float x = x1 + (x2 - x1) * factor;
            float y = y1 + (y2 - y1) * factor;

            if (!Float.valueOf(x).equals(lastX)
                    || !Float.valueOf(y).equals(lastY)) {
                this.element.setPosition(x, y);
                lastX = x;
                lastY = y;
            }

            break;
        }
    }

    /**
     * Reads until the closing PositionAnimation tag and returns true only then. XML and IO errors
     * return false. A bad time attribute throws NumberFormatException.
     */
    @Override public boolean parse(XmlPullParser parser) {
        boolean success = false;
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("Position")) {
                        // Both coordinate expressions use 0 as the default and share the element's
                        // engine.
                        AnimatedValue x = new AnimatedValue(element.getEngine(),
                                null, parser.getAttributeValue(null, "x"),
                                0f, null, true);
                        AnimatedValue y = new AnimatedValue(element.getEngine(),
                                null, parser.getAttributeValue(null, "y"),
                                0f, null, true);

                        // Keyframe times are added in document order without sorting.
                        long time = Long.parseLong(parser.getAttributeValue(null, "time"));
                        if (time > duration)
                            duration = time;
                        addKeyframe(x, y, time);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("PositionAnimation")) {
                        success = true;
                        break;
                    }
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return success;
    }

    public final void addKeyframe(AnimatedValue x, AnimatedValue y, long time) {
        Keyframe keyframe = new Keyframe(x, y, time);
        keyframes.add(keyframe);
    }

    /**
     * x and y are evaluated on each use, so they follow changes in the variables they refer to.
     */
    public static class Keyframe {
        public AnimatedValue x;
        public AnimatedValue y;
        public long time;

        public Keyframe(AnimatedValue x, AnimatedValue y, long time) {
            this.x = x;
            this.y = y;
            this.time = time;
        }
    }

}
