/*
 * Keeps one cache entry per path and scale, and each entry holds its decoded bitmap only through a
 * weak reference. loadBitmap finds or makes the entry under the cache lock, then lets the entry
 * decode the given bytes, falling back to bytes read from the path. The entry then either scales
 * the image by its scale factor or resizes it to its width and height. When the garbage collector
 * has reclaimed a bitmap, or it has been recycled, the next call with bytes decodes it again.
 */
package bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class BitmapCache {

    /**
     * Keys come from buildKey, and the map is read and written under the BitmapCache lock in
     * getOrCreate.
     */
    public HashMap<String, CacheEntry> cache = new HashMap<>();

    public BitmapCache() {
    }

    /**
     * Width and height only matter when the entry is first created; a later call with the same
     * path and scale but another size gets the existing entry with its first size.
     */
    public final CacheEntry getOrCreate(String path, float scale, int width, int height) {
        String key = buildKey(path, scale);
        synchronized (this) {
            if (this.cache.get(key) == null) {
                this.cache.put(key, new CacheEntry(path, scale, width, height));
            }
            return this.cache.get(key);
        }
    }

    public Bitmap loadBitmap(String path, float scale, int width, int height, byte[] bytes) {
        return getOrCreate(path, scale, width, height).decodeBitmap(bytes);
    }

    public String buildKey(String path, float scale) {
        // For example, path "a.png" with scale 1.5 gives "a.png_1.5", and scale 1 gives
        // "a.png_1.0".
        return path + "_" + scale;
    }

    /**
     * An inner class, so each entry belongs to its enclosing cache. bitmapRef is its only state
     * that changes, and it is read and replaced only inside the synchronized decodeBitmap.
     */
    public class CacheEntry {

        public WeakReference<Bitmap> bitmapRef;
        public String path;
        public float scale;
        public int width;
        public int height;

        public CacheEntry(String path, float scale, int width, int height) {
            this.path = path;
            this.scale = scale;
            this.width = width;
            this.height = height;
        }

        /**
         * Returns the live bitmap if there is one. Otherwise it decodes bytes, falling back to
         * those loaded from path when they do not decode. With null bytes and no live bitmap it
         * returns null.
         */
        public synchronized Bitmap decodeBitmap(byte[] bytes) {
            Bitmap bitmap = bitmapRef != null ? bitmapRef.get() : null;
            // A recycled bitmap is treated as absent, so a caller holding bytes gets a fresh
            // decode instead of an unusable bitmap.
            if (bitmap != null && bitmap.isRecycled()) {
                bitmap = null;
            }
            if (bitmap == null && bytes != null) {
                Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                if (decoded == null) {
                    // The fallback reads the raw bytes stored at path and decodes those instead.
                    byte[] fileBytes = new ImageFileReader().loadBytes(path);
                    decoded = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.length);
                }
                if (decoded == null) {
                    return null;
                }
                // 480x854 is the reference size: it is always resized to the target size instead of scaled
                if (scale != -1.0f && (width != 480 || height != 854)) {
                    // With scale 1.0 the decoded bitmap is kept as it is, even when its size
                    // differs from width and height.
                    if (scale != 1.0f) {
                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap scaled = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
                        // The source is recycled once the scaled copy exists, so its pixel memory
                        // is freed now rather than left for the garbage collector. For example, a
                        // 100x50 image at scale 2.0 becomes 200x100.
                        decoded.recycle();
                        decoded = scaled;
                    }
                } else if (decoded.getWidth() != width || decoded.getHeight() != height) {
                    // For example, a 240x427 decode with scale -1 and a 480x854 target becomes
                    // 480x854 with filtering; a decode already at the target size is kept.
                    Bitmap resized = Bitmap.createScaledBitmap(decoded, width, height, true);
                    decoded.recycle();
                    decoded = resized;
                }
                bitmapRef = new WeakReference<>(decoded);
                return bitmapRef.get();
            }
            return bitmap;
        }

        /** The width of the live bitmap, 0 without one. */
        public int getBitmapWidth() {
            // Passing null bytes makes decodeBitmap only look up the weak reference, so reading a
            // size never triggers a decode.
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
