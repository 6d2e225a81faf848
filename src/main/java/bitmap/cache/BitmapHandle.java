/*
 * Gives a BitmapSource view of one name and scale held by a provider, and forwards size and bitmap
 * requests to it. The constructor asks the provider to load the bitmap with mode 1, then registers
 * the handle for change notices.
 */
package bitmap.cache;

import listeners.BitmapSource;

import android.graphics.Bitmap;

public class BitmapHandle implements BitmapSource, ChangeListener {
    public BitmapProvider provider;
    public String name;
    public float scale;

    public BitmapHandle(BitmapProvider provider, String name, float scale) {
        this.provider = provider;
        this.name = name;
        this.scale = scale;
        provider.getBitmap(name, scale, 1);
        provider.register(name, scale, this);
    }

    @Override
    public void onBitmapChanged(String name, float scale, boolean updated) {
        // With DynamicBitmapManager as the provider, this looks up the handle by key and
        // invalidates it through the AdManager bridge.
        provider.onBitmapChanged(name, scale, updated);
    }

    @Override
    public int getWidth() {
        // Width and height come from the provider for this name and scale.
        return provider.getBitmapWidth(name, scale);
    }

    @Override
    public int getHeight() {
        return provider.getBitmapHeight(name, scale);
    }

    @Override
    public Bitmap getBitmap() {
        return provider.getBitmap(name, scale, 0);
    }
}
