/*
 * Trims and upper-cases the name, then looks it up with PorterDuff.Mode.valueOf, which throws
 * IllegalArgumentException for an unknown name.
 */
package graphics;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;

/**
 * Makes an Xfermode from a PorterDuff.Mode name, any case ("src_in", "DST_OUT").
 */
public class XfermodeFactory {
    public static Xfermode create(String mode) {
        return new PorterDuffXfermode(PorterDuff.Mode.valueOf(mode.trim().toUpperCase()));
    }
}
