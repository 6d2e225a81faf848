/*
 * Downloads a URL into an .apk file under the app's files directory, named by the MD5 hex of the
 * URL, and resumes from whatever bytes that file already holds. download builds a ranged request
 * that starts at the file's current length, records the OkHttp call in calls keyed by URL, and
 * enqueues it. DownloadCallback then writes the body through writeToFile, writeBody and
 * copyStream, which feeds reportProgress. After a full write the URL is stored under
 * LAST_DOWNLOAD_URL in preferences, which marks that file as complete. The calls map is the only
 * shared state, and every callback path removes its URL so the same URL can be downloaded again.
 */
package app.download;

import popup.core.Logger;
import popup.core.PreferenceCache;
import popup.lifecycle.ActivityTracker;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public class Downloader {

    /**
     * Preference key for the URL whose file was last written completely; it is set only after
     * writeToFile returns without error.
     */
    public static final String LAST_DOWNLOAD_URL = "LAST_DOWNLOAD_URL";
    public final String tag;
    public OkHttpClient client;
    /**
     * In-flight calls keyed by URL; while a URL is present here, a second download of it is
     * refused until its callback removes it.
     */
    public ConcurrentHashMap<String, Call> calls;

    public Downloader() {
        tag = getClass().getSimpleName();
        client = new OkHttpClient.Builder().build();
        this.calls = new ConcurrentHashMap<>();
    }

    /**
     * Returns the digest as 32 lowercase hex characters; each byte is masked to 0 to 255 and
     * padded, so 0x0a becomes "0a" rather than "a". It is used as the file name, so one URL always
     * maps to the same file.
     */
    public static String md5(String text) {
        byte[] digest;
        try {
            MessageDigest mdInst = MessageDigest.getInstance("MD5");
            digest = mdInst.digest(text.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("NoSuchAlgorithmException", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("UnsupportedEncodingException", e);
        }
        StringBuilder builder = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            int bi = b & 0xFF;
            if (bi < 0x10) {
                builder.append("0");
            }
            builder.append(Integer.toHexString(bi));
        }
        return builder.toString();
    }

    /**
     * The single-element arrays are shared mutable state across repeated calls from the copy loop.
     * total is start plus bytesRead, and contentLength here already includes start. With a known
     * length, start 1000, contentLength 10000 and bytesRead 500 give total 1500 and 15%, which is
     * reported only when it is above the last reported percent. With an unknown length (-1),
     * percent 0 is reported at most every 500 ms; lastNotifyTime starts at 0, so the first call
     * always reports.
     */
    public static void reportProgress(long start, long[] total, long contentLength, long[] lastNotifyTime,
                                      DownloadListener listener, long[] percent, long bytesRead) {
        total[0] = bytesRead + start;
        if (contentLength == -1) {
            // 总长度未知
            // 每 500ms 更新一次
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastNotifyTime[0] > 500) {
                listener.onProgress(new DownloadProgress(0, total[0], contentLength));
                lastNotifyTime[0] = currentTime;
            }
        } else {
            // Integer division truncates, so 99.9% reports 99 and 100 is reached only when total
            // equals contentLength.
            int tempPercent = (int) (total[0] * 100 / contentLength);
            if (tempPercent > percent[0]) {
                percent[0] = tempPercent;
                listener.onProgress(new DownloadProgress((int) percent[0], total[0], contentLength));
            }
        }
    }

    /*
     * 下载文件
     */
    public void download(String url, DownloadListener listener) {
        // 正在下载，不开启新的线程下载
        if (calls.containsKey(url)) {
            Logger.errorWithTag(tag, "File downloading......");
            return;
        }

        Logger.infoWithTag(tag, "File download: " + url);

        // 检查临时文件，支持断点续传
        String filePath = getFilePath(url);
        // File.length is 0 when the file does not exist, so a fresh download requests bytes=0-.
        long breakpointLength = new File(filePath).length();

        // 发起请求
        Call call = newCall(url, breakpointLength, listener);

        // A null call means buildRequest failed and already reported onError, so nothing is
        // recorded in calls.
        if (call != null) {
            // Constructing the callback fires listener.onStart at once, before the request is
            // sent.
            Callback callback = new DownloadCallback(url, filePath, listener);
            // The URL is recorded before enqueue, so a callback that removes it can never run
            // before it has been added.
            calls.put(url, call);
            call.enqueue(callback);
        }
    }

    /**
     * Returns null for an empty URL and otherwise the path filesDir/md5(url).apk.
     */
    public String getFilePath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String fileName = md5(url);
        return ActivityTracker.getInstance().getContext().getFilesDir().getAbsolutePath()
                + File.separator + fileName + ".apk";
    }

    /**
     * Returns null when the request can't be built, for example from a malformed URL.
     */
    public final Call newCall(String url, long breakpointLength, DownloadListener listener) {
        Request request = buildRequest(url, breakpointLength, listener);
        if (request != null) {
            return client.newCall(request);
        } else {
            return null;
        }
    }

    public final Request buildRequest(String url, final long offset, DownloadListener listener) {
        Request request = null;
        try {
            // Always sends a range header of the form bytes=offset-; with offset 0 this asks for
            // the whole file. Request.Builder.url throws for an invalid URL, which lands in the
            // catch.
            request = new Request.Builder().url(url).header("range", "bytes=" + offset + "-").build();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.errorWithTag(tag, "Request error: " + url + "\n");
            if (listener != null) {
                listener.onError(e);
            }
        }
        return request;
    }

    /**
     * 回调
     */
    public class DownloadCallback implements Callback {

        public DownloadListener listener;
        public String path;
        public String url;

        /**
         * The listener may be null; every callback path checks it before use.
         */
        public DownloadCallback(String url, String path, DownloadListener listener) {
            this.url = url;
            this.path = path;
            this.listener = listener;

            if (listener != null) {
                listener.onStart();
            }
        }

        @Override
        public void onFailure(@Nullable Call call, @Nullable IOException e) {
            if (null != url) {
                // Removing the URL lets a later download retry it, resuming from whatever bytes
                // were already written.
                calls.remove(url);
            }
            Logger.errorWithTag(tag, "Request fail: " + "url" + ":" + url + "\n");
            if (listener != null) {
                listener.onError(e);
            }
        }

        @Override
        public void onResponse(@Nullable Call call, Response response) {
            try {
                // Non-2xx statuses close the response and go through the same catch as I/O errors,
                // so the listener sees onError.
                if (!response.isSuccessful()) {
                    response.close();
                    throw new IOException("HTTP " + response.code());
                }
                writeToFile(response, path, listener);
                // The file is marked complete only after every byte is written; an exception above
                // skips this line and leaves the partial file to be resumed.
                PreferenceCache.getDefault().putString(LAST_DOWNLOAD_URL, url);
                if (listener != null) {
                    listener.onSuccess(path);
                }
            } catch (IOException ex) {
                Logger.errorWithTag(tag, "HTTP response IO error");
                if (listener != null) {
                    listener.onError(ex);
                }
            } finally {
                // Runs on success and on failure alike, so the URL can be downloaded again.
                if (null != url) {
                    calls.remove(url);
                }
            }
        }
    }

    /**
     * Closes each non-null argument and ignores close errors, so one failing close doesn't stop
     * the rest.
     */
    public final void closeQuietly(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            try {
                if (closeable != null) {
                    closeable.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public final void writeToFile(@NotNull Response response, String path, DownloadListener listener) throws IOException {
        final ResponseBody body = response.body();
        // 创建目标文件
        final File file = new File(path);

        // 创建目标文件所在目录
        File dir = file.getParentFile();
        // The write is aborted when the directory is missing and mkdirs cannot create it.
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("Directory $parentFile create fail");
        }

        // Appends only when the server answered with Content-Range, meaning it honoured the range;
        // a full 200 body overwrites the file from the start, so old partial bytes are never
        // duplicated.
        boolean append = HttpResponseUtils.getHeader(response, "Content-Range") != null;
        writeBody(response, body, new FileOutputStream(file, append), listener);
    }

    public final void writeBody(Response response, ResponseBody body, OutputStream outputStream, DownloadListener listener) throws IOException {
        // The start offset comes from the range header of the request that was sent, not from the
        // response.
        ByteRange byteRange = HttpResponseUtils.getRange(response);
        long start = 0;
        if (byteRange != null) {
            start = byteRange.offset;
        }
        long contentLength = HttpResponseUtils.getContentLength(response);
        // The body length covers only the remaining bytes, so start is added to get the full file
        // size: 9000 remaining after 1000 gives 10000.
        if (contentLength != -1) {
            contentLength = contentLength + start;
        }
        // Arrays are used because the lambda below can only capture effectively final locals, yet
        // it must update these values between calls.
        final long[] percent = {0};
        final long[] total = {0};
        final long[] lastNotifyTime = {0};

        final InputStream inputStream = body.byteStream();

        final long startOffset = start;
        final long totalLength = contentLength;
        // When listener is null no progress listener is passed, so the copy loop does no counting.
        boolean isSuccess = copyStream(inputStream, outputStream, listener == null ? null : bytesCopied -> reportProgress(startOffset, total, totalLength, lastNotifyTime, listener, percent, bytesCopied));
        // With an unknown length the periodic updates carry percent 0, so a final 100 is sent once
        // the copy finishes.
        if (isSuccess && contentLength == -1 && listener != null) {
            listener.onProgress(new DownloadProgress(100, total[0], contentLength));
        }
    }

    /**
     * Returns true only after reading to the end of the stream; read and write errors propagate as
     * IOException. Both streams are closed in every case, including the file stream created by
     * writeToFile.
     */
    public boolean copyStream(InputStream inStream, OutputStream outStream, ProgressListener progressListener) throws IOException {
        if (inStream == null || outStream == null) {
            throw new IllegalArgumentException("inStream or outStream can not be null");
        }
        try {
            // 8 MiB buffer; progress is reported at most once per read, and a read may return
            // fewer bytes than the buffer holds.
            int streamCopyBufferSize = 8 * 1024 * 1024;
            byte[] buffer = new byte[streamCopyBufferSize];
            long writeSize = 0;//保存一共写入多少
            for (int count = 0; (count = inStream.read(buffer, 0, buffer.length)) != -1; ) {//读取数据，把它保存为其他文件
                //读取多大就写入多大。
                outStream.write(buffer, 0, count);
                if (progressListener != null) {
                    // writeSize counts the bytes of this response only; reportProgress adds the
                    // resume offset.
                    writeSize = writeSize + count;
                    progressListener.onBytesCopied(writeSize);
                }
            }
            return true;
        } finally {
            closeQuietly(inStream, outStream);
        }
    }

    /**
     * Called after each write with the total bytes copied so far.
     */
    public interface ProgressListener {

        void onBytesCopied(long bytesCopied);
    }
}
