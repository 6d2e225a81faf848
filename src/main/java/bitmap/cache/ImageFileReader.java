/*
 * Reads a whole file into memory for the bitmap cache.
 */
package bitmap.cache;

import java.io.File;
import java.nio.file.Files;

/**
 * Reads an image file's bytes for the bitmap cache.
 */
public class ImageFileReader {

    /**
     * Returns the whole file, or an empty array when it can't be read.
     */
    public byte[] loadBytes(String path) {
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (Throwable e) {
            return new byte[0];
        }
    }
}
