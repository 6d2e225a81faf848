/*
 * Reads a polyline of points from XML and positions a moving point along it. parse takes the x and
 * y attributes of the opening tag as a global offset, collects every Position child as a point
 * until the closing tag named firstTagName, and then sets alongY from the first and last points.
 * seek sends each call to interpolateByX or interpolateByY according to alongY. Those methods map
 * a factor, measured from the first point's coordinate, onto the polyline and store the offset
 * result in currentX and currentY for the getters. parse must succeed before seek is called, and
 * interpolation needs at least one point.
 */
package app.animation;

import expression.AnimatedValue;

import engine.Engine;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MotionPath {

    /**
     * Coordinates stay AnimatedValue objects and are read through getValue on every interpolation
     * call, so each call uses their values at that moment.
     */
    public static class Point {
        public AnimatedValue x;
        public AnimatedValue y;

        public Point(AnimatedValue x, AnimatedValue y) {
            this.x = x;
            this.y = y;
        }
    }

    /**
     * Translation added to every computed position, read from the x and y attributes of the path's
     * own opening tag.
     */
    public AnimatedValue offsetX;
    public AnimatedValue offsetY;
    public ArrayList<Point> points;
    public Engine engine;
    /**
     * Result of the most recent interpolateByX or interpolateByY call, offset included.
     */
    public float currentX;
    public float currentY;
    /**
     * Set only by parse and left false otherwise; it decides which interpolation seek runs.
     */
    public boolean alongY;

    public float getCurrentX() {
        return currentX;
    }

    public float getCurrentY() {
        return currentY;
    }

    public MotionPath(Engine engine) {

        this.engine = engine;
        points = new ArrayList<Point>();
    }

    /**
     * The parser must sit on the path's opening tag, because the offsets are read before it
     * advances. Returns true on reaching the end tag named firstTagName, and false on end of
     * document or a parser or IO error, which is printed.
     */
    public boolean parse(XmlPullParser parser, String firstTagName) {
        try {
            int nodeType;

            offsetX = new AnimatedValue(engine,
                    null,
                    parser.getAttributeValue(null, "x"),
                    0,
                    null,
                    true);

            offsetY = new AnimatedValue(engine,
                    null,
                    parser.getAttributeValue(null, "y"),
                    0,
                    null,
                    true);


            while ((nodeType = parser.next()) != XmlPullParser.END_DOCUMENT) {
                switch (nodeType) {
                    case XmlPullParser.START_TAG:
                        // Position tags are collected in document order at any depth, and
                        // consecutive points form the segments used in interpolation. Other tags
                        // are skipped.
                        if (parser.getName().equals("Position")) {
                            Point point = new Point(
                                    new AnimatedValue(engine,
                                            null,
                                            parser.getAttributeValue(null, "x"),
                                            0,
                                            null,
                                            true),
                                    new AnimatedValue(engine,
                                            null,
                                            parser.getAttributeValue(null, "y"),
                                            0,
                                            null,
                                            true));


                            points.add(point);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (parser.getName().equals(firstTagName)) {
                            // Only the endpoints decide the axis. Example: first (0,0) and last
                            // (10,40) give 10 < 40, so alongY is true. Equal extents keep x.
                            Point first = points.get(0);
                            Point last = points.get(points.size() - 1);

                            // The path runs along the axis with the larger extent
                            if (Math.abs(first.x.getValue() - last.x.getValue()) <
                                    Math.abs(first.y.getValue() - last.y.getValue())) {

                                alongY = true;
                            }


                            return true;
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

    /**
     * Target x is the first point's x plus factor, and y is linearly interpolated on the segment
     * containing it. Example: points (0,0), (10,20), (20,20) with factor 5 give gotoX 5, segment
     * 0–1, t 0.5 and y 10.
     */
    public final void interpolateByX(float factor, boolean circular) {
        float gotoX = points.get(0).x.getValue() + factor;

        Point minPoint = points.get(0);
        float minX = minPoint.x.getValue();
        Point maxPoint = points.get(points.size() - 1);
        float maxX = maxPoint.x.getValue();

        // The range comes from the endpoints alone, swapped when x decreases along the path so
        // that minPoint holds the smaller x.
        if (minX > maxX) {
            maxPoint = points.get(0);
            minPoint = points.get(points.size() - 1);
            minX = minPoint.x.getValue();
            maxX = maxPoint.x.getValue();
        }

        float gotoY;

        Point startKey = null;
        Point endKey = null;

        // When not circular the position clamps to the end point's own x, not gotoX, so it stops
        // exactly at the end.
        if (gotoX <= minX && !circular) {
            currentX = minPoint.x.getValue() + offsetX.getValue();
            gotoY = minPoint.y.getValue();
        } else if (gotoX >= maxX && !circular) {
            currentX = maxPoint.x.getValue() + offsetX.getValue();
            gotoY = maxPoint.y.getValue();
        } else {
            // In circular mode an out-of-range target is extrapolated along the end segment on that
            // side, so t falls outside 0..1. This needs at least two points.
            if (gotoX <= minX && circular) {
                // The end segment on the minimum side is the first segment if the minimum is at
                // index 0, and the last segment otherwise.
                int i = minPoint == points.get(0) ? 0 : points.size() - 2;
                startKey = points.get(i);
                endKey = points.get(i + 1);
            } else if (gotoX >= maxX && circular) {
                int i = maxPoint == points.get(0) ? 0 : points.size() - 2;
                startKey = points.get(i);
                endKey = points.get(i + 1);
            } else {
                // The product is zero or negative only when gotoX lies between or on the segment's
                // x values. If no segment matches, the last segment stays selected.
                for (int i = 0; i < points.size() - 1; i++) {

                    startKey = points.get(i);
                    endKey = points.get(i + 1);

                    if ((gotoX - startKey.x.getValue()) * (gotoX - endKey.x.getValue()) <= 0) {
                        break;
                    }
                }
            }

            // y = f(x)
            float t = (gotoX - startKey.x.getValue()) / (endKey.x.getValue() - startKey.x.getValue());
            // Circular example: points (0,0) and (10,20) with factor -5 give gotoX -5, t -0.5 and
            // y -10.
            gotoY = startKey.y.getValue() + t * (endKey.y.getValue() - startKey.y.getValue());
            currentX = gotoX + offsetX.getValue();
        }

        // offsetY is added in every branch, clamped or interpolated.
        currentY = gotoY + offsetY.getValue();
    }

    /**
     * Mirror of interpolateByX with the axes swapped: target y is the first point's y plus factor,
     * and x is interpolated. Here the clamped branches write currentY directly.
     */
    public final void interpolateByY(float factor, boolean circular) {
        float gotoY = points.get(0).y.getValue() + factor;

        Point minPoint = points.get(0);
        float minY = minPoint.y.getValue();
        Point maxPoint = points.get(points.size() - 1);
        float maxY = maxPoint.y.getValue();

        if (minY > maxY) {
            maxPoint = points.get(0);
            minPoint = points.get(points.size() - 1);
            minY = minPoint.y.getValue();
            maxY = maxPoint.y.getValue();
        }

        float gotoX;

        Point startKey = null;
        Point endKey = null;

        // Example: endpoint y values 0 and 30 with factor 50 and circular false give currentY = 30
        // + offsetY.
        if (gotoY <= minY && !circular) {
            currentX = minPoint.x.getValue() + offsetX.getValue();
            currentY = minPoint.y.getValue() + offsetY.getValue();
        } else if (gotoY >= maxY && !circular) {
            currentX = maxPoint.x.getValue() + offsetX.getValue();
            currentY = maxPoint.y.getValue() + offsetY.getValue();
        } else {
            if (gotoY <= minY && circular) {
                int i = minPoint == points.get(0) ? 0 : points.size() - 2;
                startKey = points.get(i);
                endKey = points.get(i + 1);
            } else if (gotoY >= maxY && circular) {
                int i = maxPoint == points.get(0) ? 0 : points.size() - 2;
                startKey = points.get(i);
                endKey = points.get(i + 1);
            } else {
                for (int i = 0; i < points.size() - 1; i++) {

                    startKey = points.get(i);
                    endKey = points.get(i + 1);

                    if ((gotoY - startKey.y.getValue()) * (gotoY - endKey.y.getValue()) <= 0) {
                        break;
                    }
                }
            }

            // x = f(y)
            float t = (gotoY - startKey.y.getValue()) / (endKey.y.getValue() - startKey.y.getValue());
            gotoX = startKey.x.getValue() + t * (endKey.x.getValue() - startKey.x.getValue());
            currentX = gotoX + offsetX.getValue();
            currentY = gotoY + offsetY.getValue();
        }
    }

    /**
     * prev is passed on as the circular flag. xoffset is used only for an x-running path and
     * yoffset only for a y-running one.
     */
    public void seek(float xoffset, float yoffset, boolean prev) {

        if (!alongY) {
            interpolateByX(xoffset, prev);
        } else {
            interpolateByY(yoffset, prev);
        }
    }
}
