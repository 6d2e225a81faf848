/*
 * Tests Downloader against a local MockWebServer: a full download, resuming a partial file with a
 * Range header, and failures. Downloads finish asynchronously, so await polls a condition while
 * sleeping and idling the main looper. Events collects callbacks in a thread-safe list and sets a
 * volatile done flag on success or error. Each test enqueues exactly the responses it expects to
 * be requested, and the tracker is initialized with the Application before any download.
 */
package app.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import okio.Buffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import popup.core.PreferenceCache;
import popup.lifecycle.ActivityTracker;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    /**
     * 3000 bytes holding i cast to byte, so the pattern repeats every 256 and a misplaced chunk
     * changes the content.
     */
    public static final byte[] APK = new byte[3000];

    static {
        for (int i = 0; i < APK.length; i++) {
            APK[i] = (byte) i;
        }
    }

    MockWebServer server = new MockWebServer();
    Downloader downloader = new Downloader();
    Events events = new Events();

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 1000 rounds of 10 ms make the ten seconds; the condition is checked again after the loop
        // so a miss fails with "timed out".
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    @Before
    public void setUp() throws Exception {
        ActivityTracker.getInstance().init(RuntimeEnvironment.getApplication());
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void downloadReportsStartProgressSuccessAndIsNotStartedTwice() throws Exception {
        server.enqueue(new MockResponse().setBody(new Buffer().write(APK)));
        String url = server.url("/app.apk").toString();
        downloader.download(url, events);
        // A second call for the same url while the first runs starts nothing: the server sees one
        // request.
        downloader.download(url, events);
        await(() -> events.done);

        assertEquals("start", events.list.get(0));
        // The last progress report, just before success, is 100 percent at 3000 of 3000.
        assertEquals("progress 100 3000/3000", events.list.get(events.list.size() - 2));
        assertEquals("success " + downloader.getFilePath(url), events.list.get(events.list.size() - 1));
        assertEquals(1, server.getRequestCount());
        // With no file on disk the request still asks for the range from byte 0.
        assertEquals("bytes=0-", server.takeRequest().getHeader("Range"));
        assertArrayEquals(APK, Files.readAllBytes(new File(downloader.getFilePath(url)).toPath()));
        // The finished url is stored in the default PreferenceCache under LAST_DOWNLOAD_URL.
        assertEquals(url, PreferenceCache.getDefault().getString(Downloader.LAST_DOWNLOAD_URL));

        // without a listener
        server.enqueue(new MockResponse().setBody(new Buffer().write(APK)));
        String other = server.url("/other.apk").toString();
        // A null listener is allowed; completion is detected through the stored url instead.
        downloader.download(other, null);
        await(() -> other.equals(PreferenceCache.getDefault().getString(Downloader.LAST_DOWNLOAD_URL)));
        assertArrayEquals(APK, Files.readAllBytes(new File(downloader.getFilePath(other)).toPath()));
    }

    @Test
    public void partialFileResumesWithRangeAndAppends() throws Exception {
        String url = server.url("/app.apk").toString();
        // Writes the first 1000 bytes where the download goes, leaving a partial file.
        Files.write(new File(downloader.getFilePath(url)).toPath(), Arrays.copyOf(APK, 1000));
        // A 206 whose Content-Range covers bytes 1000 to 2999, sent in 512-byte chunks.
        server.enqueue(new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 1000-2999/3000")
                .setChunkedBody(new Buffer().write(APK, 1000, 2000), 512));
        downloader.download(url, events);
        await(() -> events.done);

        // The range starts at the existing file length, 1000, and the 2000 new bytes are appended
        // to make the full 3000.
        assertEquals("bytes=1000-", server.takeRequest().getHeader("Range"));
        assertEquals("progress 100 3000/3000", events.list.get(events.list.size() - 2));
        assertArrayEquals(APK, Files.readAllBytes(new File(downloader.getFilePath(url)).toPath()));
    }

    @Test
    public void failedRequestReportsErrorAndLeavesTheUrlFree() throws Exception {
        // The server drops the connection before any response, so the request fails.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START));
        String url = server.url("/app.apk").toString();
        downloader.download(url, events);
        await(() -> events.done);

        // Index 1 because onStart is always recorded first.
        assertTrue(events.list.get(1).startsWith("error"));
        // An empty calls map shows the url was released after the failure, so it may be downloaded
        // again.
        assertTrue(downloader.calls.isEmpty());

        // an error status, here for a range past a complete file, leaves the file as it is
        Files.write(new File(downloader.getFilePath(url)).toPath(), APK);
        server.enqueue(new MockResponse().setResponseCode(416).setBody("range not satisfiable"));
        Events second = new Events();
        downloader.download(url, second);
        await(() -> second.done);
        // The status is reported as an IOException naming the code, and the file on disk is left
        // untouched.
        assertEquals("error java.io.IOException: HTTP 416", second.list.get(1));
        assertArrayEquals(APK, Files.readAllBytes(new File(downloader.getFilePath(url)).toPath()));
    }

    /**
     * Records each event as text; done is volatile because it may be set on another thread than
     * the one polling it.
     */
    static class Events implements DownloadListener {
        final List<String> list = new CopyOnWriteArrayList<>();
        volatile boolean done;

        @Override
        public void onStart() {
            list.add("start");
        }

        @Override
        public void onSuccess(String path) {
            list.add("success " + path);
            done = true;
        }

        @Override
        public void onProgress(DownloadProgress progress) {
            // Formatted as percent then current/total, e.g. progress 100 3000/3000.
            list.add("progress " + progress.getProgress() + " " + progress.getCurrentSize() + "/" + progress.getTotalSize());
        }

        @Override
        public void onError(Throwable throwable) {
            list.add("error " + throwable);
            done = true;
        }
    }
}
