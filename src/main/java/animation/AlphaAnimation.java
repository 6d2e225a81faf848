/*
 * Animates an element's extra alpha by linear interpolation between keyframes read from XML. parse
 * reads Alpha tags until the closing AlphaAnimation tag, appends keyframes in document order and
 * raises duration to the largest keyframe time. BaseAnimation.tick then calls update with the time
 * elapsed in the current cycle. update expects keyframes in ascending time order and sends a value
 * to the element only when it differs from the last one sent.
 */
package animation;

import expression.AnimatedValue;

import core.Element;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class AlphaAnimation extends BaseAnimation {
    public Element element;
    public long duration;
    public ArrayList<Keyframe> keyframes;
    /**
     * Last alpha sent to the element. It starts at -1 so that the first computed value is sent
     * unless it is itself -1.
     */
    public float lastAlpha;

    public AlphaAnimation(Element element) {
        this.element = element;
        keyframes = new ArrayList<Keyframe>();
        lastAlpha = -1;
    }

    @Override public long getDuration() {
        return duration;
    }

    @Override public void update(long elapsedMillis) {
        int size = keyframes.size();
        float alpha1 = 0, alpha2;
        long time1 = 0, time2;
        for (int i = 0; i < size ; i++) {
            Keyframe keyframe = keyframes.get(i);
            time2 = keyframe.time;

            // A keyframe already passed becomes the start of the next segment, so the loop stops
            // at the first keyframe at or after elapsedMillis.
            if (elapsedMillis > time2) {
                alpha2 = keyframe.value.evaluate();
                alpha1 = alpha2;
                time1 = time2;
                continue;
            }
            // Landing exactly on a keyframe uses its value directly and ends the update without
            // interpolating.
            if (elapsedMillis == time2) {
                if (!Float.valueOf(keyframe.value.evaluate()).equals(lastAlpha)) {
                    element.setExtraAlpha(keyframe.value.evaluate());
                    lastAlpha = keyframe.value.evaluate();
                }
                return;
            }

            alpha2 = keyframe.value.evaluate();

            // Before the first keyframe the segment starts at time 0 with alpha 0. Example:
            // previous keyframe at 100 ms with alpha 0.2, next at 500 ms with alpha 1, elapsed 300
            // gives factor 0.5 and alpha 0.6. If elapsedMillis is past every keyframe, the loop
            // ends and nothing is set.
            float factor = (float)(elapsedMillis - time1) / (time2 - time1);
            float alpha = alpha1 + (alpha2 - alpha1) * factor;

            // Float.equals compares bit patterns, so NaN matches a stored NaN, and 0.0 and -0.0
            // count as different.
            if (!Float.valueOf(alpha).equals(lastAlpha)) {
                element.setExtraAlpha(alpha);
                lastAlpha = alpha;
            }
            break;
        }
    }

    /**
     * Returns true only once the closing AlphaAnimation tag is reached. XML and IO errors are
     * printed and give false. A missing or non-numeric time attribute throws NumberFormatException
     * out of this method.
     */
    @Override public boolean parse(XmlPullParser parser) {
        boolean success = false;
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("Alpha")) {
                        // The alpha expression comes from the "a" attribute, with 0 passed as the
                        // default.
                        AnimatedValue alpha = new AnimatedValue(element.getEngine(),
                                null, parser.getAttributeValue(null, "a"),
                                0f, null, false);

                        long time = Long.parseLong(parser.getAttributeValue(null, "time"));
                        if (time > duration)
                            duration = time;
                        addKeyframe(alpha, time);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("AlphaAnimation")) {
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

    public final void addKeyframe(AnimatedValue value, long time) {
        Keyframe keyframe = new Keyframe(value, time);
        keyframes.add(keyframe);
    }

    /**
     * The value is evaluated again on every update, so the alpha at a keyframe can change between
     * frames.
     */
    public static class Keyframe {
        public AnimatedValue value;
        public long time;

        public Keyframe(AnimatedValue value, long time) {
            this.value = value;
            this.time = time;
        }
    }

}
