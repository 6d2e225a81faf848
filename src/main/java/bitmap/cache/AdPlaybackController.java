/*
 * Extends BitmapCache with a size, a mode and change listeners per cache key. getBitmap and
 * getEntry load through the cache, and register watches a path and scale. refresh runs directly or
 * once after refreshDelayed; it decodes again every watched entry whose bitmap is gone and
 * notifies its listeners. recycleBitmaps frees the bitmaps, which refresh then restores, and
 * release drops everything.
 */
package bitmap.cache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads scene images into the cache per path and scale, decodes them again when they were
 * recycled or collected, and tells the registered listeners when a refresh reloaded one.
 */
public class AdPlaybackController extends BitmapCache {
    public int width;
    public int height;
    public int mode;
    public HashMap<String, ArrayList<ChangeListener>> listeners = new HashMap<>();
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable refreshTask = this::refresh;

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * The live bitmap of the entry, else one decoded from the file at name.
     */
    public Bitmap getBitmap(String name, float scale, int mode) {
        Bitmap bitmap = getOrCreate(name, scale, width, height).decodeBitmap(null);
        // An unreadable file reaches loadBitmap as an empty byte array, not as an exception.
        return bitmap != null ? bitmap : loadBitmap(name, scale, width, height, new ImageFileReader().loadBytes(name));
    }

    public CacheEntry getEntry(String name, float scale) {
        getBitmap(name, scale, mode);
        return getOrCreate(name, scale, width, height);
    }

    public synchronized void register(String name, float scale, ChangeListener l) {
        // Listeners are stored under the same key buildKey gives the cache, so refresh can look up
        // the entry with it.
        String key = buildKey(name, scale);
        if (!listeners.containsKey(key)) listeners.put(key, new ArrayList<>());
        listeners.get(key).add(l);
    }

    public void refreshDelayed(long ms) {
        // Removing first collapses repeated calls into one refresh, ms after the last call.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, ms);
    }

    /**
     * Reloads each watched bitmap that is gone and tells its listeners.
     */
    public synchronized void refresh() {
        for (Map.Entry<String, ArrayList<ChangeListener>> e : listeners.entrySet()) {
            CacheEntry entry = cache.get(e.getKey());
            // Keys with no cache entry, and entries that still hold a bitmap, are skipped.
            if (entry == null || entry.decodeBitmap(null) != null) continue;
            getBitmap(entry.path, entry.scale, mode);
            // Listeners are told after the reload, with true as the last argument.
            for (ChangeListener l : e.getValue()) l.onBitmapChanged(entry.path, entry.scale, true);
        }
    }

    public void stop() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Frees the cached bitmaps; refresh loads them again.
     */
    public synchronized void recycleBitmaps() {
        for (CacheEntry entry : cache.values()) {
            Bitmap bitmap = entry.decodeBitmap(null);
            if (bitmap != null) bitmap.recycle();
        }
    }

    public synchronized void release() {
        // Cancels any pending refresh before the maps are emptied.
        stop();
        cache.clear();
        listeners.clear();
    }
}
