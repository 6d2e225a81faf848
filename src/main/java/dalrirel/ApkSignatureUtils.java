/*
 * Inspects an APK or JAR on disk. isJarSigned checks for a manifest plus a .SF signature file.
 * findEocd locates the ZIP end-of-central-directory record and rejects ZIP64 archives.
 * readZipComment builds on findEocd to pull a channel value from the end of the archive comment,
 * laid out as value bytes, then a two-byte little-endian length, then ChannelConstants.MAGIC as
 * the last bytes of the file; isChannelMagic and readLittleEndianShort decode the last two parts.
 * Failures are logged and returned as null, false or an error field rather than thrown, except
 * from findEocd.
 */
package dalrirel;

import apkinfo.ZipCommentResult;

import common.ChannelConstants;
import common.Pair;

import signing.SignatureBlockReader;
import signing.ZipUtils;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ApkSignatureUtils {

    /**
     * Returns true only when META-INF/MANIFEST.MF exists and at least one entry name ends in .SF;
     * the scan stops at the first such entry. A file that cannot be opened as a JAR is logged and
     * reported as unsigned, and try-with-resources closes the JarFile on every path.
     */
    public static boolean isJarSigned(File file) {
        JarEntry jarEntry;
        try (JarFile jarFile = new JarFile(file)) {
            JarEntry manifestEntry = jarFile.getJarEntry("META-INF/MANIFEST.MF");
            Enumeration<JarEntry> entries = jarFile.entries();
            jarEntry = null;
            while (true) {
                if (!entries.hasMoreElements()) {
                    break;
                }
                JarEntry nextElement = entries.nextElement();
                if (nextElement.getName().endsWith(".SF")) {
                    jarEntry = jarFile.getJarEntry(nextElement.getName());
                    break;
                }
            }
            if (manifestEntry != null) {
                if (jarEntry != null) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null, missing or non-regular file yields null instead of an exception. On success the file
     * is closed before the EOCD buffer and its offset are returned; a ZIP64 locator or any other
     * failure is handled in the catch block.
     */
    public static Pair<ByteBuffer, Long> findEocd(File file) throws SignatureBlockReader.SignatureNotFoundException, IOException {
        RandomAccessFile randomAccessFile = null;
        if (file == null || !file.exists() || !file.isFile()) {
            return null;
        }
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            Pair<ByteBuffer, Long> eocd = SignatureBlockReader.findEocd(randomAccessFile);
            if (!ZipUtils.isZip64EocdLocatorPresent(randomAccessFile, eocd.getSecond())) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return eocd;
            }
            throw new SignatureBlockReader.SignatureNotFoundException("ZIP64 APK not supported");
        } catch (Throwable th) {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            throw th;
        }
    }

    /**
     * A buffer of any other length is rejected before the loop, so the index cannot run past
     * either array.
     */
    public static boolean isChannelMagic(byte[] bytes) {
        if (bytes.length != ChannelConstants.MAGIC.length) {
            return false;
        }
        for (int i = 0; i < ChannelConstants.MAGIC.length; i++) {
            if (bytes[i] != ChannelConstants.MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Always returns a result carrying name; comment is set only when the file ends with MAGIC and
     * the stored length is positive. Any IO or signature error goes into error, and a null from
     * findEocd leaves only the name set.
     */
    public static ZipCommentResult readZipComment(File file, String name) {
        RandomAccessFile randomAccessFile = null;
        ZipCommentResult result = new ZipCommentResult();
        result.name = name;
        try {
            Pair<ByteBuffer, Long> eocd = findEocd(file);
            if (eocd != null) {
                // position of the comment length field inside the EOCD record
                result.commentLengthPosition = eocd.getSecond() + 20;
                ByteBuffer eocdBuffer = eocd.getFirst();
                ((Buffer) eocdBuffer).position(20);
                // Read from offset 20 of the EOCD buffer, matching commentLengthPosition; it is
                // used only to compute remainingCommentLength.
                short commentLength = eocdBuffer.getShort();
                randomAccessFile = new RandomAccessFile(file, "r");
                long length = randomAccessFile.length();
                byte[] magic = ChannelConstants.MAGIC;
                byte[] tail = new byte[magic.length];
                // MAGIC must occupy the final bytes of the file, so it is read from length -
                // MAGIC.length.
                long magicOffset = length - magic.length;
                randomAccessFile.seek(magicOffset);
                randomAccessFile.readFully(tail);
                if (isChannelMagic(tail)) {
                    // the value is stored before its little-endian length, which precedes the magic
                    long lengthOffset = magicOffset - 2;
                    randomAccessFile.seek(lengthOffset);
                    short valueLength = readLittleEndianShort(randomAccessFile);
                    // A zero or negative length leaves comment and remainingCommentLength unset.
                    // Example: a 100-byte file with an 8-byte MAGIC has the magic at 92 and the
                    // length at 90, and a length of 10 puts the value at 80 to 89.
                    if (valueLength > 0) {
                        randomAccessFile.seek(lengthOffset - valueLength);
                        byte[] valueBytes = new byte[valueLength];
                        randomAccessFile.readFully(valueBytes);
                        result.comment = new String(valueBytes, "UTF-8");
                        // Example: with a 40-byte comment, a 10-byte value and an 8-byte MAGIC,
                        // the result is 40 - 10 - 2 - 8 = 20.
                        result.remainingCommentLength = (short) (commentLength - valueLength - 2 - magic.length);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            result.error = e;
        } catch (SignatureBlockReader.SignatureNotFoundException e) {
            e.printStackTrace();
            result.error = e;
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * readFully takes exactly two bytes from the current position and throws EOFException if fewer
     * remain; they are read low byte first, so 0x0A 0x00 gives 10, unlike DataInput.readShort.
     */
    public static short readLittleEndianShort(DataInput dataInput) throws IOException {
        byte[] bArr = new byte[2];
        dataInput.readFully(bArr);
        return ByteBuffer.wrap(bArr).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
    }
}
