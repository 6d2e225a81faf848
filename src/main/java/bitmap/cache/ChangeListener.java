package bitmap.cache;

/**
 * Called with a bitmap's name and scale; the boolean flags whether the bitmap was reloaded.
 */
public interface ChangeListener {

    void onBitmapChanged(String name, float scale, boolean updated);

}
