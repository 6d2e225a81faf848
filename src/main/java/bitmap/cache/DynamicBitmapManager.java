package bitmap.cache;

import ad.AdManager;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.HashSet;

public class DynamicBitmapManager extends AdPlaybackController implements ChangeListener, BitmapProvider {

    public AdManager listener;

    public HashMap<String, BitmapHandle> handles = new HashMap<>();

    public HashSet<BitmapHolder> holders = new HashSet<>();

    @Override
    public int getBitmapHeight(String name, float scale) {
        return getEntry(name, scale).getBitmapHeight();
    }

    /**
     * Forwards only updated changes, and only for keys that already have a handle. After release()
     * both maps are null; the exception is caught, so late notifications are dropped.
     */
    @Override
    public void onBitmapChanged(String name, float scale, boolean updated) {
        if (!updated) {
            return;
        }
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
        // getHandle must not be called after release.
        handles = null;
        listener = null;
    }

    /**
     * Holder bitmaps are recycled before the cached ones. Holders stay in the set and can rebuild
     * with createBitmap().
     */
    @Override
    public void recycleBitmaps() {
        for (BitmapHolder holder : holders)
            holder.recycle();
        super.recycleBitmaps();
    }

    public BitmapHolder createHolder(int i, int i2, Bitmap.Config config) {
        BitmapHolder bitmapHolder = new BitmapHolder(i, i2, config);
        holders.add(bitmapHolder);
        return bitmapHolder;
    }

    public void setListener(AdManager context) {
        listener = context;
    }

    /**
     * Synchronized so each key gets a single handle. getBitmap runs on every call, even when the
     * handle already exists.
     */
    public synchronized BitmapHandle getHandle(String str, float f, int i) {
        getBitmap(str, f, i);
        String buildKey = buildKey(str, f);
        BitmapHandle bitmapHandle = handles.get(buildKey);
        if (bitmapHandle == null) {
            bitmapHandle = new BitmapHandle(this, str, f);
            handles.put(buildKey, bitmapHandle);
        }
        return bitmapHandle;
    }

}
