/*
 * Reads the block with a given integer id from an APK's signing block and returns it in a
 * SignatureBlockResult labelled with the caller's name. It locates the EOCD, refuses ZIP64
 * archives, derives the central directory offset and passes it to
 * SignatureBlockReader.readSignatureBlock. Errors are logged and stored in the result rather than
 * thrown.
 */
package dalrirel;

import apkinfo.SignatureBlockResult;

import common.Pair;

import signing.SignatureBlockReader;
import signing.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class ZipFileOpener {

    public static SignatureBlockResult openDefaultZipFile(File file, String name) {
        return openZipFile(file, -2012129793, name);
    }

    public static SignatureBlockResult openZipFile(File file, int blockId, String name) {
        RandomAccessFile randomAccessFile = null;
        SignatureBlockResult result = new SignatureBlockResult();
        result.name = name;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            Pair<ByteBuffer, Long> eocd = SignatureBlockReader.findEocd(randomAccessFile);
            ByteBuffer eocdBuffer = eocd.getFirst();
            long eocdOffset = eocd.getSecond();
            if (ZipUtils.isZip64EocdLocatorPresent(randomAccessFile, eocdOffset)) {
                throw new SignatureBlockReader.SignatureNotFoundException("ZIP64 APK not supported");
            }
            // readSignatureBlock replaces the pre-built result, so name is set again on the new
            // object. If it throws, the earlier result keeps its name and receives the error.
            result = SignatureBlockReader.readSignatureBlock(randomAccessFile, SignatureBlockReader.getCentralDirOffset(eocdBuffer, eocdOffset), blockId);
            result.name = name;
            // position of the central directory offset field inside the EOCD record
            result.centralDirOffsetPosition = eocd.getSecond() + 16;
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
}
