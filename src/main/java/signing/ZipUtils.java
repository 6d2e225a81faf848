/*
 * Checks for a ZIP64 locator by reading the 4 bytes that lie 20 bytes before the EOCD record and
 * comparing them with the locator signature.
 */
package signing;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ZIP format helpers.
 */
public final class ZipUtils {

    private static final int ZIP64_EOCD_LOCATOR_SIZE = 20;
    private static final int ZIP64_EOCD_LOCATOR_SIGNATURE = 0x07064b50;

    private ZipUtils() {
    }

    /**
     * True when the 20 bytes before the EOCD record are a ZIP64 end-of-central-directory locator.
     */
    public static boolean isZip64EocdLocatorPresent(RandomAccessFile file, long eocdOffset) throws IOException {
        if (eocdOffset < ZIP64_EOCD_LOCATOR_SIZE) {
            return false;
        }
        file.seek(eocdOffset - ZIP64_EOCD_LOCATOR_SIZE);
        // readInt is big-endian, and reverseBytes turns it into the little-endian value ZIP
        // stores.
        return Integer.reverseBytes(file.readInt()) == ZIP64_EOCD_LOCATOR_SIGNATURE;
    }
}
