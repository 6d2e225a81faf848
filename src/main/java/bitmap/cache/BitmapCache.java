package bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Caches one entry per path and scale. Each entry holds its bitmap weakly, so a collected or
 * recycled image is decoded again on the next request.
 */
public class BitmapCache {

    public HashMap<String, CacheEntry> cache = new HashMap<>();

    public BitmapCache() {
    }

    /**
     * Lookup and insert share one lock, so concurrent callers with the same key get the same
     * entry. Once an entry exists, the width and height of later calls are ignored.
     */
    public final CacheEntry getOrCreate(String str, float f, int i, int i2) {
        String buildKey = buildKey(str, f);
        synchronized (this) {
            if (this.cache.get(buildKey) == null) {
                this.cache.put(buildKey, new CacheEntry(str, f, i, i2));
            }
            return this.cache.get(buildKey);
        }
    }

    public Bitmap loadBitmap(String str, float f, int i, int i2, byte[] bArr) {
        return getOrCreate(str, f, i, i2).decodeBitmap(bArr);
    }

    /**
     * Example: path "bg.png" at scale 1.5 gives "bg.png_1.5". Path and scale must both match to
     * share an entry.
     */
    public String buildKey(String str, float f) {
        return str + "_" + f;
    }

    public class CacheEntry {

        public WeakReference<Bitmap> bitmapRef;
        public String path;
        public float scale;
        public int width;
        public int height;

        public CacheEntry(String str, float f, int i, int i2) {
            this.path = str;
            this.scale = f;
            this.width = i;
            this.height = i2;
        }

        /**
         * Returns the live bitmap if there is one. Otherwise it decodes bArr, falling back to
         * bytes loaded from path when bArr does not decode. With null bArr and no live bitmap it
         * returns null.
         */
        public synchronized Bitmap decodeBitmap(byte[] bArr) {
            Bitmap bitmap = bitmapRef != null ? bitmapRef.get() : null;
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
            if (bitmap == null && bArr != null) {
                Bitmap decodeByteArray = BitmapFactory.decodeByteArray(bArr, 0, bArr.length);
                if (decodeByteArray == null) {
                    byte[] loadBytes = new ImageFileReader().loadBytes(path);
                    decodeByteArray = BitmapFactory.decodeByteArray(loadBytes, 0, loadBytes.length);
                }
                if (decodeByteArray == null) {
                    return null;
                }
                // 480x854 is the reference size: it is always resized to the target size instead of scaled
                if (scale != -1.0f && (width != 480 || height != 854)) {
                    if (scale != 1.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap createBitmap = Bitmap.createBitmap(decodeByteArray, 0, 0, decodeByteArray.getWidth(), decodeByteArray.getHeight(), matrix, true);
                        // Each source is recycled right after its scaled copy is made, so only the
                        // result stays referenced.
                        decodeByteArray.recycle();
                        decodeByteArray = createBitmap;
                    }
                } else if (decodeByteArray.getWidth() != width || decodeByteArray.getHeight() != height) {
                    Bitmap createScaledBitmap = Bitmap.createScaledBitmap(decodeByteArray, width, height, true);
                    decodeByteArray.recycle();
                    decodeByteArray = createScaledBitmap;
                }
                bitmapRef = new WeakReference<>(decodeByteArray);
                return bitmapRef.get();
            }
            return bitmap;
        }

        /** The width of the live bitmap, 0 without one. */
        public int getBitmapWidth() {
            Bitmap bitmap = decodeBitmap(null);
            return bitmap != null ? bitmap.getWidth() : 0;
        }

        /** The height of the live bitmap, 0 without one. */
        public int getBitmapHeight() {
            Bitmap bitmap = decodeBitmap(null);
            return bitmap != null ? bitmap.getHeight() : 0;
        }

    }

}
