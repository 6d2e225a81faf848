/*
 * One Robolectric test walks an AdManager through sound, mute, vibration, intent, pause, resume
 * and release, checking each step through the platform shadows or the manager's own fields.
 */
package ad;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    Application app = RuntimeEnvironment.getApplication();
    AdManager manager = new AdManager(app, 1, 720, 1280);

    @Test
    public void soundsVibrationIntentsMuteAndRelease() {
        // the first sound is loaded as it plays
        manager.playSound("/sounds/tap.ogg", 1f, false, false);
        ShadowSoundPool pool = shadowOf(manager.soundPool);
        assertTrue(pool.wasPathPlayed("/sounds/tap.ogg"));
        pool.clearPlayed();
        // Once muted, the same path is not played again, and mute_external reads "1" only after
        // the main looper has run its pending work.
        manager.setMuted(true);
        manager.playSound("/sounds/tap.ogg", 1f, false, false);
        assertFalse(pool.wasPathPlayed("/sounds/tap.ogg"));
        ShadowLooper.idleMainLooper();
        assertEquals("1", manager.getBridge().getValue("mute_external"));

        manager.vibrate(120);
        assertEquals(120, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=a.b")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The started activity must be the very intent passed in.
        manager.startIntent(intent);
        assertSame(intent, shadowOf(app).getNextStartedActivity());

        manager.pause();
        assertFalse(manager.foreground);
        manager.resume();
        assertTrue(manager.foreground);
        // After release, the sound pool is gone and bitmap loading returns null.
        manager.release();
        assertNull(manager.soundPool);
        assertNull(manager.loadBitmap("/images/a.png", 1f, 3));
    }
}
