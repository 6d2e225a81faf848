package dalrirel;

import apkinfo.SignatureBlockResult;

import common.Pair;

import signing.SignatureBlockReader;
import signing.ZipUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

/**
 * Reads the signing block of an APK file. Failures are reported through the result's error field
 * instead of being thrown.
 */
public class ZipFileOpener {

    public static SignatureBlockResult openDefaultZipFile(File file, String str) {
        return openZipFile(file, -2012129793, str);
    }

    public static SignatureBlockResult openZipFile(File file, int i, String str) {
        RandomAccessFile randomAccessFile = null;
        SignatureBlockResult result = new SignatureBlockResult();
        result.name = str;
        try {
            randomAccessFile = new RandomAccessFile(file, "r");
            Pair<ByteBuffer, Long> eocd = SignatureBlockReader.findEocd(randomAccessFile);
            ByteBuffer eocdBuffer = eocd.getFirst();
            long longValue = eocd.getSecond();
            // ZIP64 archives are rejected. The exception lands in the catch below, so the caller
            // sees it as result.error.
            if (ZipUtils.isZip64EocdLocatorPresent(randomAccessFile, longValue)) {
                throw new SignatureBlockReader.SignatureNotFoundException("ZIP64 APK not supported");
            }
            result = SignatureBlockReader.readSignatureBlock(randomAccessFile, SignatureBlockReader.getCentralDirOffset(eocdBuffer, longValue), i);
            // readSignatureBlock replaced result with a new object, so the name has to be set
            // again.
            result.name = str;
            // position of the central directory offset field inside the EOCD record
            result.centralDirOffsetPosition = eocd.getSecond() + 16;
        } catch (IOException e) {
            e.printStackTrace();
            result.error = e;
        } catch (SignatureBlockReader.SignatureNotFoundException e2) {
            e2.printStackTrace();
            result.error = e2;
        } finally {
            // The file is closed on every path. A failure to close is only printed.
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
            }
        }
        return result;
    }
}
