/*
 * Runs ChannelInfoReader's two channel requests against a MockWebServer and checks what reaches
 * the callback: the data field of a successful JSON reply, or an empty string when the reply
 * fails. The server URL goes into a system property in setUp and is removed in tearDown, so each
 * test talks only to its own server.
 */
package dalrirel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import com.vivo.unionsdk.q.d;
import java.util.concurrent.atomic.AtomicReference;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelInfoReaderTest {

    private final MockWebServer server = new MockWebServer();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
        // The property named by d.SERVER_PROPERTY is set to this server's root URL; the first test
        // reads the posted form back from it.
        System.setProperty(d.SERVER_PROPERTY, server.url("/").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty(d.SERVER_PROPERTY);
        server.shutdown();
    }

    private String request(MockResponse answer, String pkg, boolean afterIds) throws InterruptedException {
        server.enqueue(answer);
        // The callback may run on another thread, so the result is held in an AtomicReference.
        AtomicReference<String> channel = new AtomicReference<>();
        if (afterIds) {
            ChannelInfoReader.requestChannelInfoAfterIds(context, pkg, channel::set);
        } else {
            ChannelInfoReader.requestChannelInfo(context, pkg, channel::set);
        }
        // Waits up to 500 rounds of 10 ms, about five seconds, running main-looper work each round
        // so callbacks posted there are delivered; null comes back if the callback never ran.
        for (int i = 0; i < 500 && channel.get() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return channel.get();
    }

    @Test
    public void requestChannelInfoHandsOnTheChannelInData() throws Exception {
        String body = "{\"code\":0,\"msg\":\"ok\",\"data\":\"ch_42\"}";
        assertEquals("ch_42", request(new MockResponse().setBody(body), "com.example.game", false));
        // The request body is a form that carries the package name.
        String form = server.takeRequest().getBody().readUtf8();
        assertTrue(form, form.contains("packageName=com.example.game"));
    }

    @Test
    public void failuresGiveAnEmptyChannel() throws Exception {
        // An HTTP 500, a body that is not JSON, and an empty reply for an empty package name each
        // give "", not null, so the wait loop ends on the callback instead of timing out.
        assertEquals("", request(new MockResponse().setResponseCode(500).setBody("{\"data\":\"x\"}"), "com.example.game", false));
        assertEquals("", request(new MockResponse().setBody("<html>"), "com.example.game", false));
        assertEquals("", request(new MockResponse(), "", false));
    }

    @Test
    public void requestChannelInfoAfterIdsReachesTheCallback() throws Exception {
        String body = "{\"code\":0,\"data\":\"after_ids\"}";
        assertEquals("after_ids", request(new MockResponse().setBody(body), "com.example.game", true));
    }
}
