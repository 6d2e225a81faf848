/*
 * Owns one bitmap with a fixed width, height and config, created in the constructor. recycle frees
 * it and createBitmap rebuilds it with the same settings. Every method locks the holder, so
 * getBitmap returns null between those two calls, while the reported sizes stay the same.
 */
package bitmap.cache;

import listeners.BitmapSource;

import android.graphics.Bitmap;

public class BitmapHolder implements BitmapSource {

    public Bitmap bitmap;
    public int width;
    public int height;
    public Bitmap.Config config;

    public BitmapHolder(int width, int height, Bitmap.Config config) {
        this.width = width;
        this.height = height;
        this.config = config;
        createBitmap();
    }

    public synchronized void createBitmap() {
        // The guard keeps a live bitmap from being replaced and leaked.
        if (bitmap != null) {
            return;
        }
        bitmap = Bitmap.createBitmap(width, height, config);
    }

    public synchronized void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            // Cleared so that createBitmap sees null and builds a new one.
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
