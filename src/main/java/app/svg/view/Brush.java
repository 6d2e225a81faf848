/*
 * Implements scratch-off on an image. attach ties the brush to its BrushImageView, and init copies
 * the image into an offscreen bitmap. Each end of a stroke clears the view's path from that bitmap
 * with a round CLEAR stroke, then samples the bitmap to decide whether enough is wiped. init needs
 * the view's size and bitmap, and end needs init to have run.
 */
package app.svg.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import engine.Engine;

import org.xmlpull.v1.XmlPullParser;

/**
 * A scratch brush (the Paint tag of an Image): strokes of "size" design pixels wipe the image
 * away, and once the share given by "threshold" (0-1, default 0.6) is wiped, the brush is finished.
 */
public class Brush {
    public Engine engine;
    public BrushImageView view;
    public float size = 40, threshold = 0.6f;
    public Bitmap bitmap;
    public Canvas canvas;
    public Paint paint;
    public boolean finished;

    public Brush(Engine engine) {
        this.engine = engine;
    }

    public boolean inflate(XmlPullParser parser) {
        try {
            String s = parser.getAttributeValue(null, "size");
            // Missing attributes keep their defaults. A bad number makes inflate return false, but
            // a size read before a bad threshold stays set.
            if (s != null)
                size = Float.parseFloat(s);
            s = parser.getAttributeValue(null, "threshold");
            if (s != null)
                threshold = Float.parseFloat(s);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void attach(BrushImageView view) {
        this.view = view;
    }

    /** Copies the image into the brush's own bitmap, which the strokes then wipe. */
    public void init() {
        // The bitmap is at least 1 by 1, because createBitmap rejects a zero size before the view
        // is laid out.
        bitmap = Bitmap.createBitmap(Math.max(1, view.destRect.width()), Math.max(1, view.destRect.height()), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
        canvas.drawBitmap(view.getBitmap(), null, view.destRect, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // size is in design pixels, so size 40 at scale 2 gives an 80 px stroke.
        paint.setStrokeWidth(size * engine.scale);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    /** At the end of a stroke, counts the wiped share on a grid of samples. */
    public void end() {
        canvas.drawPath(view.path, paint);
        int wiped = 0, count = 0;
        // Every 4th pixel in each direction is sampled. A 100 by 100 bitmap gives 25 by 25 = 625
        // samples, and with threshold 0.6, 375 fully transparent samples finish the brush.
        for (int y = 0; y < bitmap.getHeight(); y += 4)
            for (int x = 0; x < bitmap.getWidth(); x += 4, count++)
                if (Color.alpha(bitmap.getPixel(x, y)) == 0)
                    wiped++;
        // Strokes only clear pixels, so once reached, finished stays true on later strokes.
        finished = wiped >= threshold * count;
        view.invalidate();
    }

    public boolean isFinished() {
        return finished;
    }

    public void recycle() {
        bitmap.recycle();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Paint getPaint() {
        return paint;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
