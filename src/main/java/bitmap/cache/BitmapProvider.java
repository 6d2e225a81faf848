package bitmap.cache;

import android.graphics.Bitmap;

/**
 * Supplies bitmaps, an index and a count, all keyed by a name and a scale.
 */
public interface BitmapProvider {
    int getIndex(String str, float f);

    int getCount(String str, float f);

    Bitmap getBitmap(String str, float f, int mode);

    void onVariableChanged(String str, float f, boolean updated);

    void register(String str, float f, ChangeListener changeListener);

}
