/*
 * Immutable holder for the byte offset a ranged download resumes from.
 */
package app.download;

public final class ByteRange {

    public final long offset;

    public ByteRange(long offset) {
        this.offset = offset;
    }
}
