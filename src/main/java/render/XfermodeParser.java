/*
 * Only null maps to dst_in; any other text, unknown names included, goes to XfermodeFactory
 * unchanged.
 */
package render;

import graphics.XfermodeFactory;

import android.graphics.Xfermode;

/**
 * A mask's xfermode: the named mode, or DST_IN (the image shows where the mask is) when none is
 * given.
 */
public class XfermodeParser {
    public static Xfermode parse(String mode) {
        return XfermodeFactory.create(mode == null ? "dst_in" : mode);
    }
}
