/*
 * Carries the outcome of one ZIP comment read: the channel value, where the EOCD comment length
 * field sits, how many comment bytes come before the value, and any exception raised.
 */
package apkinfo;

/**
 * What ApkSignatureUtils.readZipComment found: the channel stored at the end of the ZIP comment.
 */
public class ZipCommentResult {

    public String name;
    /** File offset of the comment length field of the EOCD record. */
    public long commentLengthPosition;
    /** The channel value, or null when the comment does not end with one. */
    public String comment;
    /** Bytes of the comment before the value. */
    public short remainingCommentLength;
    public Exception error;
}
