/*
 * Reads range and length details from an OkHttp response for Downloader.
 */
package app.download;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpResponseUtils {

    public static @Nullable
    ByteRange getRange(Response response) {
        // Reads the range header from the request that produced the response. For bytes=1024- the
        // substring drops the prefix and the final character, leaving 1024. Always returns a
        // ByteRange, whose offset stays 0 when the header is absent or doesn't parse.
        String rangeHeader = response.request().header("range");
        long offset = 0;
        if (!TextUtils.isEmpty(rangeHeader) && rangeHeader.startsWith("bytes=")) {
            String range = rangeHeader.substring("bytes=".length(), rangeHeader.length() - 1);
            try {
                offset = Long.parseLong(range);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return new ByteRange(offset);
    }

    public static String getHeader(Response response, String key) {
        return response.header(key);
    }

    public static long getContentLength(Response response) {
        ResponseBody body = response.body();
        long contentLength = -1;
        if (body != null) {
            // A body length of -1 means unknown, and the code then falls through to the
            // Content-Range header.
            contentLength = body.contentLength(); // 做 Fallback 处理，比如手动计算 content-length
            if (contentLength != -1) {
                return contentLength;
            }
        }

        // Parses a Content-Range such as bytes 0-499/1000: the part between the space and the
        // slash gives 499 - 0 + 1 = 500. Any parse failure returns -1.
        String contentRange = response.header("Content-Range");
        if (contentRange != null) {
            try {
                final int splitIndex = contentRange.indexOf("/");
                String range = contentRange.substring(contentRange.indexOf(" ") + 1, splitIndex);
                String[] bounds = range.split("-");
                long begin = Long.parseLong(bounds[0]);
                long end = Long.parseLong(bounds[1]);
                return end - begin + 1;
            } catch (Exception e) {
                return -1;
            }
        }
        return -1;
    }
}
