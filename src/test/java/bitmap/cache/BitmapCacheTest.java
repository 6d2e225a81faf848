/*
 * Checks AdManager's bitmap loading: results are cached by path and scale, a recycled bitmap is
 * decoded again on the next getBitmap, a missing file gives a source with no bitmap, and buffers
 * report the size they were created with. Native graphics mode makes the PNG encoding and decoding
 * real.
 */
package bitmap.cache;

import static org.junit.Assert.*;

import ad.AdManager;
import android.graphics.Bitmap;
import java.io.File;
import java.io.FileOutputStream;
import listeners.BitmapSource;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    AdManager manager = new AdManager(RuntimeEnvironment.getApplication(), 1, 720, 1280);

    @Test
    public void imagesAreCachedPerPathAndScaleAndReloadedWhenRecycled() throws Exception {
        File f = dir.newFile("a.png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            // A 40 by 20 PNG, so the scaled loads below have known sizes.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BitmapSource full = manager.loadBitmap(f.getPath(), 1f, 3);
        // The same path at the same scale returns the very same source object.
        assertSame(full, manager.loadBitmap(f.getPath(), 1f, 3));
        assertEquals(40, full.getWidth());
        assertEquals(20, full.getHeight());
        // Scale 0.5 halves both sides, so 40 by 20 becomes 20 by 10, and this is a separate entry
        // from the full-size one.
        BitmapSource half = manager.loadBitmap(f.getPath(), 0.5f, 3);
        assertEquals(20, half.getWidth());
        assertEquals(10, half.getBitmap().getHeight());

        // After recycling, getBitmap must hand back a new, unrecycled 40-pixel-wide bitmap read
        // from the file.
        full.getBitmap().recycle();
        Bitmap again = full.getBitmap();
        assertFalse(again.isRecycled());
        assertEquals(40, again.getWidth());
        // A missing file still returns a source, but its bitmap is null.
        assertNull(manager.loadBitmap(dir.getRoot() + "/missing.png", 1f, 3).getBitmap());
    }

    @Test
    public void buffersHaveTheirOwnWidthAndHeight() {
        BitmapSource buffer = manager.createBitmapBuffer(30, 10, Bitmap.Config.ARGB_8888);
        assertEquals(30, buffer.getWidth());
        assertEquals(10, buffer.getHeight());
        assertEquals(30, buffer.getBitmap().getWidth());
    }
}
