/*
 * Resizes an element over time by linearly interpolating width and height between keyframes taken
 * from Size tags. parse appends keyframes in document order, and update requires ascending times.
 * duration is the largest keyframe time, so the cycle clock in BaseAnimation wraps there. setSize
 * is called only when the computed width or height differs from the last pair sent.
 */
package animation;

import expression.AnimatedValue;

import core.Element;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SizeAnimation extends BaseAnimation {
    public Element element;
    public long duration;
    public ArrayList<Keyframe> keyframes;
    /**
     * Last size sent, starting at -1 so that the first real size is always applied.
     */
    public float lastWidth, lastHeight;

    public SizeAnimation(Element element) {
        this.element = element;
        keyframes = new ArrayList<Keyframe>();
        lastWidth = lastHeight = -1;
    }

    @Override public long getDuration() {
        return duration;
    }

    @Override public void update(long elapsedMillis) {
        int size = keyframes.size();
        float width1 = 0, height1 = 0, width2, height2;
        long time1 = 0, time2;
        for (int i = 0; i < size ; i++) {
            Keyframe keyframe = keyframes.get(i);
            time2 = keyframe.time;

            // Keyframes already passed become the start of the next segment.
            if (elapsedMillis > time2) {
                width2 = keyframe.w.evaluate();
                height2 = keyframe.h.evaluate();
                width1 = width2;
                height1 = height2;
                time1 = time2;
                continue;
            }
            // An exact keyframe time uses that keyframe's w and h directly. If either differs from
            // the last pair, both are sent.
            if (elapsedMillis == time2) {
                if (!Float.valueOf(keyframe.w.evaluate()).equals(lastWidth)
                        || !Float.valueOf(keyframe.h.evaluate()).equals(lastHeight)) {
                    element.setSize(keyframe.w.evaluate(),
                            keyframe.h.evaluate());
                    lastWidth = keyframe.w.evaluate();
                    lastHeight = keyframe.h.evaluate();
                }
                return;
            }

            width2 = keyframe.w.evaluate();
            height2 = keyframe.h.evaluate();

            // Example: from 100x50 at 0 ms to 300x150 at 1000 ms, elapsed 250 gives factor 0.25
            // and a size of 150x75. Before the first keyframe, the segment starts from 0x0 at time
            // 0.
            float factor = (float)(elapsedMillis - time1) / (time2 - time1);
            float width = width1 + (width2 - width1) * factor;
            float height = height1 + (height2 - height1) * factor;

            // Width and height are compared as a pair, so a change in either one sends both.
            if (!Float.valueOf(width).equals(lastWidth)
                    || !Float.valueOf(height).equals(lastHeight)) {
                element.setSize(width, height);
                lastWidth = width;
                lastHeight = height;
            }

            break;
        }
    }

    /**
     * Returns true only if the closing SizeAnimation tag is reached. XML and IO exceptions are
     * printed and return false. A missing or non-numeric time attribute throws
     * NumberFormatException.
     */
    @Override public boolean parse(XmlPullParser parser) {
        boolean success = false;
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("Size")) {
                        // The w and h attribute expressions each use 0 as the default.
                        AnimatedValue w = new AnimatedValue(element.getEngine(),
                                null, parser.getAttributeValue(null, "w"),
                                0f, null, true);
                        AnimatedValue h = new AnimatedValue(element.getEngine(),
                                null, parser.getAttributeValue(null, "h"),
                                0f, null, true);

                        long time = Long.parseLong(parser.getAttributeValue(null, "time"));
                        if (time > duration)
                            duration = time;
                        addKeyframe(w, h, time);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("SizeAnimation")) {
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

    public final void addKeyframe(AnimatedValue w, AnimatedValue h, long time) {
        Keyframe keyframe = new Keyframe(w, h, time);
        keyframes.add(keyframe);
    }

    /**
     * w and h are evaluated on each update, so a keyframe's size can follow variable changes.
     */
    public static class Keyframe {
        public AnimatedValue w;
        public AnimatedValue h;
        public long time;

        public Keyframe(AnimatedValue w, AnimatedValue h, long time) {
            this.w = w;
            this.h = h;
            this.time = time;
        }
    }

}
