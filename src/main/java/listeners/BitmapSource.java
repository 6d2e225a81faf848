/*
 * A bitmap with its width and height, as returned by EngineListener's createBitmapBuffer and
 * loadBitmap.
 */
package listeners;

import android.graphics.Bitmap;

public interface BitmapSource {
    Bitmap getBitmap();
    int getWidth();
    int getHeight();
}
