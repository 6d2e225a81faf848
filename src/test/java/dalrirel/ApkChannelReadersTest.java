/*
 * Builds small ZIP files in memory and checks the channel readers against them: a channel record
 * at the end of the ZIP comment, a channel pair in an APK Signing Block placed before the central
 * directory, refusal of ZIP64 archives, and the JAR-signature check. The helpers rely on the
 * end-of-central-directory record being the last 22 bytes of a ZIP with no comment, with the
 * central-directory offset 6 bytes from its end and the comment length in its last 2 bytes, all
 * little-endian.
 */
package dalrirel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import apkinfo.SignatureBlockResult;
import apkinfo.ZipCommentResult;
import common.ChannelConstants;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ApkChannelReadersTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A ZIP without comment, so its EOCD record is the last 22 bytes. */
    private static byte[] zip(String... entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            for (String entry : entries) {
                out.putNextEntry(new ZipEntry(entry));
                out.write(entry.getBytes(UTF_8));
            }
        }
        return bytes.toByteArray();
    }

    /**
     * ZIP fields are little-endian, so every buffer built here uses that order.
     */
    private static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    private static byte[] withComment(byte[] zip, byte[] comment) {
        ByteBuffer out = le(zip.length + comment.length).put(zip).put(comment);
        // The comment length field is the last two bytes of the original EOCD, at zip.length - 2,
        // and the comment follows it directly.
        return out.putShort(zip.length - 2, (short) comment.length).array();
    }

    /** Inserts bytes before the central directory and moves the EOCD's offset past them. */
    private static byte[] insertBeforeCentralDir(byte[] zip, byte[] insert) {
        // In a ZIP with no comment the central-directory offset sits 6 bytes before the end.
        int cdOffset = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN).getInt(zip.length - 6);
        ByteBuffer out = le(zip.length + insert.length).put(zip, 0, cdOffset).put(insert);
        out.put(zip, cdOffset, zip.length - cdOffset);
        // Everything from the central directory on has moved by insert.length, so the EOCD's
        // offset field, still 6 bytes from the end, is raised by that much.
        return out.putInt(out.capacity() - 6, cdOffset + insert.length).array();
    }

    private static byte[] signingBlock(int id, byte[] value) {
        // The block size leaves out its own leading 8-byte field: 8 for the pair length, 4 for the
        // id, the value, 8 for the trailing size and 16 for the magic, that is 36 + value.length;
        // a 4-byte value gives 40, in a 48-byte buffer.
        long size = 8 + 12 + value.length + 8 + 16 - 8;
        // The pair length covers the 4-byte id and the value.
        ByteBuffer block = le((int) size + 8).putLong(size).putLong(4 + value.length).putInt(id).put(value);
        // The size is repeated after the pairs and the 16-byte magic closes the block, as the APK
        // Signing Block format lays it out.
        return block.putLong(size).put("APK Sig Block 42".getBytes(UTF_8)).array();
    }

    private File file(byte[] bytes) throws IOException {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        return file;
    }

    @Test
    public void readZipCommentFindsTheChannelAtTheEndOfTheComment() throws IOException {
        byte[] value = "渠道A1".getBytes(UTF_8);
        // The comment is a 4-byte prefix, the channel, its 2-byte length and MAGIC, with 8 bytes
        // left for MAGIC; "渠道A1" is 8 UTF-8 bytes, so the comment is 22 bytes and 4 remain in
        // front of the channel record.
        byte[] comment = le(4 + value.length + 2 + 8).put("PRE_".getBytes(UTF_8)).put(value)
                .putShort((short) value.length).put(ChannelConstants.MAGIC).array();
        byte[] zip = zip("a.txt");
        ZipCommentResult result = ApkSignatureUtils.readZipComment(file(withComment(zip, comment)), "v1");
        assertNull(result.error);
        assertEquals("v1", result.name);
        assertEquals("渠道A1", result.comment);
        // The reader reports where the comment length field is, two bytes before the end of the
        // original ZIP.
        assertEquals(zip.length - 2, result.commentLengthPosition);
        assertEquals(4, result.remainingCommentLength);

        // A comment without the trailing record is not an error; it just yields no channel.
        result = ApkSignatureUtils.readZipComment(file(withComment(zip, "no channel".getBytes(UTF_8))), "v1");
        assertNull(result.error);
        assertNull(result.comment);
    }

    @Test
    public void zip64ArchivesAreErrors() throws IOException {
        byte[] zip = zip("a.txt");
        byte[] locator = le(20).putInt(0x07064b50).array();
        // The 20-byte locator goes between the central directory and the EOCD, where a ZIP64
        // locator is found; both readers must refuse such a file.
        ByteBuffer zip64 = le(zip.length + 20).put(zip, 0, zip.length - 22).put(locator).put(zip, zip.length - 22, 22);
        File file = file(zip64.array());
        assertNotNull(ApkSignatureUtils.readZipComment(file, "v1").error);
        assertNotNull(ZipFileOpener.openDefaultZipFile(file, "v2").error);
    }

    @Test
    public void openDefaultZipFileReadsTheChannelPairOfTheSigningBlock() throws IOException {
        byte[] apk = insertBeforeCentralDir(zip("a.txt"), signingBlock(0x881155FF, "vivo".getBytes(UTF_8)));
        SignatureBlockResult result = ZipFileOpener.openDefaultZipFile(file(apk), "v2");
        assertNull(result.error);
        assertEquals("v2", result.name);
        assertArrayEquals("vivo".getBytes(UTF_8), result.value);
        // The EOCD starts 22 bytes before the end, and its central-directory offset field is 16
        // bytes into it.
        assertEquals(apk.length - 22 + 16, result.centralDirOffsetPosition);

        // Looking up an id that has no pair gives a null value rather than an error.
        assertNull(ZipFileOpener.openZipFile(file(apk), 0x7109871A, "v2").value);
        // A ZIP with no signing block in front of its central directory is an error for this
        // reader.
        assertNotNull(ZipFileOpener.openDefaultZipFile(file(zip("a.txt")), "v2").error);
    }

    @Test
    public void isJarSignedNeedsManifestAndSignatureFile() throws IOException {
        assertTrue(ApkSignatureUtils.isJarSigned(file(zip("META-INF/MANIFEST.MF", "META-INF/CERT.SF"))));
        // A manifest with only an .RSA entry does not count, since a .SF entry is required; bytes
        // that are not a ZIP give false.
        assertFalse(ApkSignatureUtils.isJarSigned(file(zip("META-INF/MANIFEST.MF", "META-INF/CERT.RSA"))));
        assertFalse(ApkSignatureUtils.isJarSigned(file(new byte[] {1, 2, 3})));
    }
}
