/*
 * Swaps an image's source at keyframe times, with no interpolation. parse reads Source tags with
 * src and time attributes until the closing SourcesAnimation tag, and duration becomes the largest
 * time. update picks the first keyframe whose time is at or after elapsedMillis, falling back to
 * the last keyframe. setSource is called only when the chosen source differs from currentSource.
 */
package animation;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import app.svg.view.BrushImageView;

public class SourcesAnimation extends BaseAnimation {
    public BrushImageView image;
    public long duration;
    public ArrayList<Keyframe> keyframes;
    /**
     * The source last given to the image.
     */
    public String currentSource;

    public SourcesAnimation(BrushImageView image) {
        this.image = image;
        keyframes = new ArrayList<Keyframe>();
        currentSource = "";
    }

    @Override public long getDuration() {
        return duration;
    }

    /**
     * At least one keyframe is needed. With none, keyframes.get(0) throws
     * IndexOutOfBoundsException.
     */
    @Override public void update(long elapsedMillis) {
        int size = keyframes.size();
        int previous = 0;
        int i = 0;
        // first keyframe not yet passed, otherwise the last one
        for (; i < size ; i++) {
            Keyframe keyframe = keyframes.get(i);
            if (elapsedMillis <= keyframe.time)
                break;
            previous = i;
        }
        // Example: keyframes at 0 ms "a" and 500 ms "b". Elapsed 0 picks "a", elapsed 1 to 500
        // picks "b", and a later time picks the last keyframe.
        if (i >= size)
            i = previous;

        Keyframe keyframe = keyframes.get(i);
        // Comparing before setting avoids reloading the same source on every tick.
        if (!currentSource.equals(keyframe.source)) {
            currentSource = keyframe.source;
            image.setSource(currentSource);
        }
    }

    /**
     * Returns true only on the closing SourcesAnimation tag. XML and IO errors give false, and a
     * bad time attribute throws NumberFormatException.
     */
    @Override public boolean parse(XmlPullParser parser) {
        boolean success = false;
        try {
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("Source")) {
                        String src = parser.getAttributeValue(null, "src");
                        long time = Long.parseLong(parser.getAttributeValue(null, "time"));
                        if (time > duration)
                            duration = time;
                        addKeyframe(src, time);
                    }
                } else if (type == XmlPullParser.END_TAG) {
                    String name = parser.getName();
                    if (name.equals("SourcesAnimation")) {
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

    public final void addKeyframe(String source, long time) {
        Keyframe keyframe = new Keyframe(source, time);
        keyframes.add(keyframe);
    }

    public static class Keyframe {
        public String source;
        public long time;

        public Keyframe(String source, long time) {
            this.source = source;
            this.time = time;
        }
    }

}
