/*
 * Drives UpdateActivity under Robolectric with a fresh UpdateManager installed as the singleton,
 * and checks the update dialog it shows: its texts and layout, what happens with a non-HTTP URL,
 * the download-then-install path against a MockWebServer, and cancelling. Every test goes through
 * start(), which runs the activity to resumed, and then reads the dialog through manager.dialog,
 * so the manager must be swapped in before any activity is built.
 */
package app.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;
import app.download.DownloaderTest;
import com.mdldjj.games.lib_pops.R;
import com.mdldjj.games.lib_pops.activity.UpdateActivity;
import java.io.File;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import popup.lifecycle.ActivityTracker;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    UpdateManager manager;

    @Before
    public void setUp() {
        // Initialised with the Robolectric application in every test, before start() builds any
        // activity.
        ActivityTracker.getInstance().init(RuntimeEnvironment.getApplication());
        // Assigning the static instance makes the activity use this manager, so the dialog,
        // downloader and listener the tests read are the ones it touched, and no field carries
        // over from an earlier test.
        manager = UpdateManager.instance = new UpdateManager();
    }

    UpdateActivity start(String url) {
        // The button title is empty, which the first test shows falls back to the default button
        // text; no description extra is set, so the default description is shown.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class)
                .putExtra(UpdateActivity.EXTRA_URL, url).putExtra(UpdateActivity.EXTRA_TITLE, "v2")
                .putExtra(UpdateActivity.EXTRA_BUTTON_TITLE, "");
        // setup() takes the activity through create, start and resume, so the dialog is already
        // showing when this returns.
        return Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
    }

    String text(int id) {
        return ((TextView) manager.dialog.findViewById(id)).getText().toString();
    }

    void assertInstallerStartedAndClosed(UpdateActivity activity, String url) throws Exception {
        // getNextStartedActivity consumes the recorded start, so each call checks a new install
        // intent; the confirm test only peeks while waiting, so the start is still here.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.gquan.fffme.dstt.vivo.fileprovider", install.getData().getAuthority());
        // The content URI must end with the name of the file the downloader stored for this URL,
        // which ties the install to the downloaded APK.
        assertEquals(new File(manager.downloader.getFilePath(url)).getName(), install.getData().getLastPathSegment());
        // Runs pending main-looper work before checking that the activity is finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void activityShowsANonCancelableDialogWithTextsAndDefaults() {
        start("http://localhost/app.apk");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("v2", text(R.id.update_title));
        assertEquals("请更新最新版本，清理效率提升56%，点击确认立即升级。", text(R.id.update_desc));
        assertEquals("确认", text(R.id.update_btn));
        // A window width equal to the screen width in pixels means the dialog spans the whole
        // width.
        assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels,
                dialog.getWindow().getAttributes().width);
        for (int id : new int[]{R.id.update_title, R.id.update_desc}) {
            // A luminance under 0.4 checks that the title and description are drawn in a dark
            // colour.
            assertTrue(Color.luminance(((TextView) dialog.findViewById(id)).getCurrentTextColor()) < 0.4f);
        }
    }

    @Test
    public void nonHttpUrlShowsNothingAndFinishes() {
        // Only http URLs go ahead; an ftp URL must leave no dialog and finish the activity.
        UpdateActivity activity = start("ftp://localhost/app.apk");
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmDownloadsWithProgressThenInstallsAndTheNextConfirmInstallsAtOnce() throws Exception {
        MockWebServer server = new MockWebServer();
        // Only one response is enqueued, and getRequestCount below proves the second confirm does
        // not download again.
        server.enqueue(new MockResponse().setBody(new Buffer().write(DownloaderTest.APK)));
        String url = server.url("/app.apk").toString();
        UpdateActivity activity = start(url);
        manager.dialog.findViewById(R.id.update_btn).performClick();
        // Polls with peek, which does not consume, until the installer start is recorded.
        DownloaderTest.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        // Progress at 100 and the installing text show that the dialog followed the download to
        // its end before the installer was started.
        assertEquals(View.VISIBLE, UpdateDialog.progressBar.getVisibility());
        assertEquals(100, UpdateDialog.progressBar.getProgress());
        assertEquals("正在安装...", UpdateDialog.updateButton.getText().toString());
        assertInstallerStartedAndClosed(activity, url);

        // Same URL again: this time confirm installs the file already on disk straight away.
        activity = start(url);
        manager.dialog.findViewById(R.id.update_btn).performClick();
        assertInstallerStartedAndClosed(activity, url);
        assertEquals(1, server.getRequestCount());
        server.shutdown();
    }

    @Test
    public void cancelTellsTheListenerAndCloses() {
        boolean[] failed = {false};
        manager.listener = new ActivityTracker.Callback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure() {
                failed[0] = true;
            }
        };
        UpdateActivity activity = start("http://localhost/app.apk");
        // Kept before the click so the dismissed state is checked on the dialog that was shown.
        Dialog dialog = manager.dialog;
        dialog.findViewById(R.id.update_cancle).performClick();
        // Drains posted work so the listener call, the dismissal and the finish have run.
        ShadowLooper.idleMainLooper();
        assertTrue(failed[0]);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }
}
