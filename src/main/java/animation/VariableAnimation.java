/*
 * Drives an expression variable from keyframes read from a VariableAnimation XML block. parse
 * turns each AniFrame tag into a Keyframe and keeps the largest time as the duration. update
 * interpolates linearly between the keyframes around the given time and writes the result to
 * output as text, skipping the write when it equals lastValue.
 */
package animation;

import expression.AnimatedValue;

import expr.xml.ExpressionVariable;

import engine.Engine;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class VariableAnimation extends BaseAnimation {
    public Engine engine;
    public ExpressionVariable output;
    public ArrayList<Keyframe> keyframes;
    public long duration;
    /**
     * Starting at Float.MAX_VALUE lets the first computed value, 0 included, be written.
     */
    public float lastValue;

    public VariableAnimation(Engine engine, ExpressionVariable output) {
        this.engine = engine;
        this.output = output;
        this.keyframes = new ArrayList<>();
        lastValue = Float.MAX_VALUE;
        start();
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void update(long time) {
        // Before the first keyframe the start point is 0 at time 0; after the last keyframe
        // nothing is written.
        float prevValue = 0;
        long prevTime = 0;
        int size = keyframes.size();
        for (int n = 0; n < size; n++) {
            Keyframe kf = keyframes.get(n);
            if (time > kf.time) {
                prevValue = kf.value.getValue();
                prevTime = kf.time;
            } else if (time == kf.time) {
                if (!((Float)kf.value.getValue()).equals(lastValue)) {
                    // The float is written in its Java string form, so 45 becomes "45.0".
                    output.setValue(""+kf.value.getValue());
                    lastValue = kf.value.getValue();
                }
                return;
            } else {
                // Interpolate linearly between the previous keyframe and this one
                float localDelta = kf.value.getValue() - prevValue;
                long localTimeDelta = kf.time - prevTime;
                long localTime = time - prevTime;
                // Example: from 0 at time 0 to 10 at time 400, time 100 gives 0 + 10*(100/400) =
                // 2.5, written as "2.5".
                float finalValue = prevValue + localDelta*((float)localTime/localTimeDelta);
                if (!Float.valueOf(finalValue).equals(lastValue)) {
                    output.setValue(""+finalValue);
                    lastValue = finalValue;
                }
                return;
            }

        }
    }

    @Override
    public boolean parse(XmlPullParser pc) {
        try {
            int type;
            while((type = pc.next()) != XmlPullParser.END_DOCUMENT) {
                switch(type) {
                    case XmlPullParser.END_TAG:
                        if (pc.getName().equals("VariableAnimation"))
                            return true;
                        break;
                    case XmlPullParser.START_TAG:
                        // Start tags with other names add no keyframe.
                        if (pc.getName().equals("AniFrame")) {
                            AnimatedValue value = new AnimatedValue(engine, null, pc.getAttributeValue(null, "value"), 0f, null, false);

                            // A missing or non-numeric time throws NumberFormatException out of
                            // parse, as only parser and I/O errors are caught.
                            long time = Long.parseLong(pc.getAttributeValue(null, "time"));
                            if (time > duration)
                                duration = time;
                            addKeyframe(value, time);
                        }
                        break;
                }
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public final void addKeyframe(AnimatedValue angle, long time) {
        Keyframe kf = new Keyframe(angle, time);
        keyframes.add(kf);
    }

    /**
     * Holds the value as an AnimatedValue, read through getValue on every update.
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
