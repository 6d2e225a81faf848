/*
 * Serves bitmaps by name and scale as a BitmapProvider, and keeps one BitmapHandle per key and
 * every BitmapHolder it creates. Size queries go to the entry found by getEntry. Reload notices
 * become an invalidate of the matching handle through the AdManager bridge. getHandle loads the
 * bitmap, then returns the stored handle or makes one, which registers itself back with this
 * manager.
 */
package bitmap.cache;

import ad.AdManager;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;

public class DynamicBitmapManager extends AdPlaybackController implements ChangeListener, BitmapProvider {

    public AdManager listener;

    /**
     * Keyed by buildKey(name, scale), the same key onBitmapChanged uses to find a handle.
     */
    public HashMap<String, BitmapHandle> handles = new HashMap<>();

    public HashSet<BitmapHolder> holders = new HashSet<>();

    @Override
    public int getBitmapHeight(String name, float scale) {
        return getEntry(name, scale).getBitmapHeight();
    }

    @Override
    public void onBitmapChanged(String name, float scale, boolean updated) {
        // Notices without a reload are ignored, so only reloaded bitmaps cause an invalidate.
        if (!updated) {
            return;
        }
        // After release both handles and listener are null; the resulting exception is caught
        // here, so late notices do nothing.
        try {
            BitmapHandle handle = this.handles.get(buildKey(name, scale));
            if (handle == null) {
                return;
            }
            listener.getBridge().invalidate(handle);
        } catch (Exception e) {
        }
    }

    @Override
    public int getBitmapWidth(String name, float scale) {
        return getEntry(name, scale).getBitmapWidth();
    }

    @Override
    public synchronized void release() {
        super.release();
        handles = null;
        listener = null;
    }

    /**
     * Holder bitmaps are recycled before the cached ones. Holders stay in the set and can rebuild
     * with createBitmap().
     */
    @Override
    public void recycleBitmaps() {
        // Holder bitmaps are freed first, then the superclass recycles its own.
        for (BitmapHolder holder : holders)
            holder.recycle();
        super.recycleBitmaps();
    }

    public BitmapHolder createHolder(int width, int height, Bitmap.Config config) {
        BitmapHolder holder = new BitmapHolder(width, height, config);
        holders.add(holder);
        return holder;
    }

    public void setListener(AdManager listener) {
        this.listener = listener;
    }

    /**
     * The lock makes two callers asking for the same key get one shared handle.
     */
    public synchronized BitmapHandle getHandle(String name, float scale, int mode) {
        getBitmap(name, scale, mode);
        String key = buildKey(name, scale);
        BitmapHandle handle = handles.get(key);
        if (handle == null) {
            // The BitmapHandle constructor calls getBitmap and register back on this manager while
            // the lock is held; Java locks are reentrant, so this does not block.
            handle = new BitmapHandle(this, name, scale);
            handles.put(key, handle);
        }
        return handle;
    }

}
