package bitmap.cache;

import android.graphics.Bitmap;

/**
 * Supplies bitmaps and their width and height, all keyed by a name and a scale.
 */
public interface BitmapProvider {
    int getBitmapWidth(String name, float scale);

    int getBitmapHeight(String name, float scale);

    Bitmap getBitmap(String name, float scale, int mode);

    void onBitmapChanged(String name, float scale, boolean updated);

    void register(String name, float scale, ChangeListener listener);

}
