/*
 * Carries the outcome of one signing-block lookup: the value found, where the EOCD field sits, or
 * any exception raised.
 */
package apkinfo;

/**
 * What ZipFileOpener found in the APK Signing Block: the value of the ID-value pair asked for.
 */
public class SignatureBlockResult {

    public String name;
    /** File offset of the central directory offset field of the EOCD record. */
    public long centralDirOffsetPosition;
    /** The raw value of the pair (the channel as UTF-8), or null when the block has no such ID. */
    public byte[] value;
    public Exception error;
}
