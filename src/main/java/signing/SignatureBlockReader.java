/*
 * Locates an APK's signing data in three steps that must run in order. findEocd scans the file's
 * end for the EOCD record, and getCentralDirOffset checks and returns where the central directory
 * starts. readSignatureBlock then reads the block just before that offset and looks up one
 * ID-value pair. Every failure to find a well-formed structure becomes a
 * SignatureNotFoundException, while I/O failures pass through as IOException.
 */
package signing;

import apkinfo.SignatureBlockResult;

import common.Pair;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Reads the ZIP end-of-central-directory (EOCD) record and the APK Signing Block that ends where
 * the central directory starts (APK Signature Scheme v2 layout; all numbers little-endian):
 * [u64 size][{u64 length, u32 id, value}...][u64 size]["APK Sig Block 42"].
 */
public final class SignatureBlockReader {

    /**
     * Size of the EOCD record without its comment.
     */
    private static final int EOCD_SIZE = 22;
    private static final int EOCD_SIGNATURE = 0x06054b50;
    /**
     * The trailing u64 size plus the 16-byte magic.
     */
    private static final int BLOCK_FOOTER_SIZE = 24;
    private static final long BLOCK_MAGIC_LO = 0x20676953204b5041L;
    private static final long BLOCK_MAGIC_HI = 0x3234206b636f6c42L;

    private SignatureBlockReader() {
    }

    /**
     * Thrown when a file holds no EOCD record or no well-formed APK Signing Block.
     */
    public static class SignatureNotFoundException extends Exception {

        public SignatureNotFoundException(String message) {
            super(message);
        }
    }

    /**
     * Returns the EOCD record with its comment, in a little-endian buffer whose index 0 is the
     * record's signature, and the record's file offset.
     */
    public static Pair<ByteBuffer, Long> findEocd(RandomAccessFile file) throws IOException, SignatureNotFoundException {
        long fileLength = file.length();
        if (fileLength < EOCD_SIZE) {
            throw new SignatureNotFoundException("File too short to be a ZIP archive");
        }
        // The comment length is a u16, so the record starts within the last 22 + 65535 bytes.
        int tailLength = (int) Math.min(fileLength, EOCD_SIZE + 0xffff);
        long tailOffset = fileLength - tailLength;
        ByteBuffer tail = read(file, tailOffset, tailLength);
        // the record is the one whose comment length makes it end exactly at the end of the file
        for (int commentLength = 0; commentLength <= tailLength - EOCD_SIZE; commentLength++) {
            // Trying comment lengths from 0 upward scans start positions from the end backward, so
            // the match nearest the end wins; with a 100-byte file and no comment, start is 78.
            int start = tailLength - EOCD_SIZE - commentLength;
            if (tail.getInt(start) == EOCD_SIGNATURE && (tail.getShort(start + 20) & 0xffff) == commentLength) {
                byte[] eocd = Arrays.copyOfRange(tail.array(), start, tailLength);
                return Pair.of(ByteBuffer.wrap(eocd).order(ByteOrder.LITTLE_ENDIAN), tailOffset + start);
            }
        }
        throw new SignatureNotFoundException("No ZIP End of Central Directory record");
    }

    /**
     * Returns the central directory offset stated by the EOCD record, which must place the
     * central directory immediately before the record.
     */
    public static long getCentralDirOffset(ByteBuffer eocd, long eocdOffset) throws SignatureNotFoundException {
        // Offsets 12 and 16 hold the directory's size and start, masked to unsigned. Example:
        // start 1000 and size 200 require the record at 1200.
        long size = eocd.getInt(12) & 0xffffffffL;
        long offset = eocd.getInt(16) & 0xffffffffL;
        if (offset + size != eocdOffset) {
            throw new SignatureNotFoundException("ZIP Central Directory does not end at the EOCD record");
        }
        return offset;
    }

    /**
     * Returns a new result holding the value of the first ID-value pair with the given id, or a
     * null value when the block holds no such pair.
     */
    public static SignatureBlockResult readSignatureBlock(RandomAccessFile file, long centralDirOffset, int id) throws IOException, SignatureNotFoundException {
        // At least the 24-byte footer and the 8-byte leading size must fit before the central
        // directory.
        if (centralDirOffset < BLOCK_FOOTER_SIZE + 8) {
            throw new SignatureNotFoundException("APK too small for an APK Signing Block");
        }
        ByteBuffer footer = read(file, centralDirOffset - BLOCK_FOOTER_SIZE, BLOCK_FOOTER_SIZE);
        if (footer.getLong(8) != BLOCK_MAGIC_LO || footer.getLong(16) != BLOCK_MAGIC_HI) {
            throw new SignatureNotFoundException("No APK Signing Block before the ZIP Central Directory");
        }
        long blockSize = footer.getLong(0);
        // blockSize counts everything after the leading u64, so the whole block is blockSize + 8
        // bytes. It must hold at least the footer, fit in one array and not begin before the file
        // does.
        if (blockSize < BLOCK_FOOTER_SIZE || blockSize > Integer.MAX_VALUE - 8 || blockSize + 8 > centralDirOffset) {
            throw new SignatureNotFoundException("APK Signing Block size out of range: " + blockSize);
        }
        ByteBuffer block = read(file, centralDirOffset - blockSize - 8, (int) blockSize + 8);
        if (block.getLong(0) != blockSize) {
            throw new SignatureNotFoundException("APK Signing Block sizes do not match");
        }
        SignatureBlockResult result = new SignatureBlockResult();
        int pairsEnd = block.capacity() - BLOCK_FOOTER_SIZE;
        for (int position = 8; position < pairsEnd; ) {
            // With fewer than 8 bytes left for a length field, -1 forces the range error below.
            long pairLength = pairsEnd - position < 8 ? -1 : block.getLong(position);
            // A pair's length covers its 4-byte id and its value, and must fit in what remains
            // after its own 8-byte length. Example: length 10 at position 8 puts the id at 16,
            // copies the 6 value bytes 20 to 25 and moves on to 26.
            if (pairLength < 4 || pairLength > pairsEnd - position - 8) {
                throw new SignatureNotFoundException("APK Signing Block pair length out of range: " + pairLength);
            }
            if (block.getInt(position + 8) == id) {
                result.value = Arrays.copyOfRange(block.array(), position + 12, position + 8 + (int) pairLength);
                return result;
            }
            position += 8 + (int) pairLength;
        }
        return result;
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
