package bitmap.cache;

import listeners.BitmapSource;

import android.graphics.Bitmap;

/**
 * Owns one bitmap of fixed size and config, created as soon as the holder is constructed.
 */
public class BitmapHolder implements BitmapSource {

    public Bitmap bitmap;
    public int width;
    public int height;
    public Bitmap.Config config;

    public BitmapHolder(int i, int i2, Bitmap.Config config2) {
        this.width = i;
        this.height = i2;
        this.config = config2;
        createBitmap();
    }

    /**
     * Does nothing while a bitmap exists, so after recycle() it recreates one of the same size and
     * config.
     */
    public synchronized void createBitmap() {
        if (bitmap != null) {
            return;
        }
        bitmap = Bitmap.createBitmap(width, height, config);
    }

    /**
     * Repeated calls are no-ops once bitmap is null.
     */
    public synchronized void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

    @Override
    public synchronized int getWidth() {
        return width;
    }

    @Override
    public synchronized int getHeight() {
        return height;
    }

    @Override
    public synchronized Bitmap getBitmap() {
        return bitmap;
    }
}
