/*
 * Animates one rotation of a host Element from time-stamped keyframes read from a
 * RotationAnimation XML block. parse adds a Keyframe for each start tag, keeps the largest time as
 * the duration and picks the axis. update then finds the keyframes around the given time,
 * interpolates the angle linearly and passes it to the host's setter for that axis, unless it
 * equals lastValue.
 */
package animation;

import expression.AnimatedValue;

import core.Element;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class RotationAnimation extends BaseAnimation {
    public Element host;

    // 0 = rotation, 1 = rotation around X, 2 = rotation around Y
    public int axis;

    /**
     * Kept in parse order; update assumes times ascend, since it stops at the first keyframe whose
     * time is not below the requested one.
     */
    public ArrayList<Keyframe> keyframes;
    public long duration;
    /**
     * Starting at 0 means a first angle of exactly 0 is never passed to the host.
     */
    public float lastValue;

    public RotationAnimation(Element host) {
        this.host = host;
        this.keyframes = new ArrayList<>();
        lastValue = 0f;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public void update(long time) {
        // Before the first keyframe the start point is angle 0 at time 0, so a single keyframe of
        // 90 at time 100 gives 45 at time 50.
        float prevValue = 0;
        long prevTime = 0;
        int size = keyframes.size();
        for (int n = 0; n < size; n++) {
            Keyframe kf = keyframes.get(n);
            // Passed keyframes only move the start point; a time beyond every keyframe ends the
            // loop without touching the host.
            if (time > kf.time) {
                prevValue = kf.value.getValue();
                prevTime = kf.time;
            } else if (time == kf.time) {
                if (!((Float)kf.value.getValue()).equals(lastValue)) {
                    if (axis == 0)
                        host.setExtraRotation(kf.value.getValue());
                    else if (axis == 1)
                        host.setExtraRotationX(kf.value.getValue());
                    else if (axis == 2)
                        host.setExtraRotationY(kf.value.getValue());
                    lastValue = kf.value.getValue();
                }
                return;
            } else {
                // Interpolate linearly between the previous keyframe and this one
                float localDelta = kf.value.getValue() - prevValue;
                long localTimeDelta = kf.time - prevTime;
                long localTime = time - prevTime;
                // Example: from 30 at time 100 to 90 at time 300, time 200 gives 30 + 60*(100/200)
                // = 60.
                float finalValue = prevValue + localDelta*((float)localTime/localTimeDelta);
                if (!Float.valueOf(finalValue).equals(lastValue)) {
                    if (axis == 0)
                        host.setExtraRotation(finalValue);
                    else if (axis == 1)
                        host.setExtraRotationX(finalValue);
                    else if (axis == 2)
                        host.setExtraRotationY(finalValue);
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
                        if (pc.getName().equals("RotationAnimation"))
                            return true;
                        break;
                    case XmlPullParser.START_TAG:
                        // Every start tag adds a keyframe whatever its name; a recognised name
                        // also sets the single axis field, so the last such tag decides the axis
                        // of the whole animation.
                        if (pc.getName().equals("Rotation")) {
                            axis = 0;
                        } else if (pc.getName().equals("RotationX")) {
                            axis = 1;
                        } else if (pc.getName().equals("RotationY")) {
                            axis = 2;
                        }
                        AnimatedValue aniAngle = new AnimatedValue(host.getEngine(), null, pc.getAttributeValue(null, "angle"), 0f, null, false);
                        // A missing or non-numeric time throws NumberFormatException, which is not
                        // caught here and leaves parse.
                        long time = Long.parseLong(pc.getAttributeValue(null, "time"));
                        if (time > duration)
                            duration = time;
                        addKeyframe(aniAngle, time);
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

    public static class Keyframe {
        public AnimatedValue value;
        public long time;

        public Keyframe(AnimatedValue value, long time) {
            this.value = value;
            this.time = time;
        }
    }
}
