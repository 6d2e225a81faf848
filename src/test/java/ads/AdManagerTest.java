/*
 * Drives the static AdManager facade from a player activity and checks what reaches its AdCallback
 * and the activity's content view. Each test builds the activity, passes it to AdManager.init and
 * installs a recorder that logs every callback as name[arguments]. tearDown then clears the static
 * singletons and AdManager's fields so no state carries into the next test. Time moves only when
 * the main looper is idled, and an ad is dismissed by pressing the Close button of the view on top
 * of the content.
 */
package ads;

import static ads.AdTesting.close;
import static ads.AdTesting.idle;
import static ads.AdTesting.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import com.gquan.fffme.dstt.vivo.R;
import com.ss.fire.utils.SplashSwitch;
import com.ss.lib_ads.api.SplashActivity;
import com.unity3d.player.UnityPlayerActivity;
import java.util.ArrayList;
import java.util.List;
import network.callback.AdCallback;
import popup.lifecycle.ActivityTracker;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The game's ad calls, after the app's own start (its Application) in the Unity player stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * Filled by the recorder proxy in call order and compared as a whole list, so one extra or
     * missing callback fails the test.
     */
    private final List<String> calls = new ArrayList<>();
    private Activity unity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so its content frame exists
        // before AdManager is given it.
        unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdManager.init(unity);
        AdManager.setCallback(AdTesting.recorder(AdCallback.class, calls));
    }

    @After
    public void tearDown() throws Exception {
        // Clears static state; without it a flag such as videoPlaying left true would make the
        // next test's ad calls be ignored.
        AdTesting.reset();
    }

    /**
     * Counts the children of the content frame; the tests read 2 as one ad placeholder shown over
     * the activity's own content, and 3 as two.
     */
    private int screens() {
        return ((ViewGroup) unity.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void theAppsStartGivesActivityTrackerItsContext() {
        // assertSame demands the Application object itself, not just some Context such as the
        // activity.
        assertSame(RuntimeEnvironment.getApplication(), ActivityTracker.getInstance().getContext());
    }

    @Test
    public void rewardVideoGivesTheRewardThenTheClose() {
        AdManager.showRewardVideo("p1");
        // Five seconds of looper time let the video load, play and grant its reward before Close
        // is pressed.
        idle(5000);
        assertEquals(List.of("onResult[true, p1]"), calls);
        // By the time the reward is reported, the loading dialog has already been dismissed.
        assertFalse(AdManager.loadingDialog.isShowing());
        close(top(unity));
        // onClose is only recorded after the Close press, and it follows onResult.
        assertEquals(List.of("onResult[true, p1]", "onClose[p1]"), calls);
    }

    @Test
    public void whileAVideoPlaysTwoCallsAreIgnoredAndTheThirdGoesThrough() {
        AdManager.showRewardVideo("p1");
        idle(1000);
        assertEquals(2, screens());
        AdManager.showRewardVideo("p1");
        AdManager.showRewardVideo("p1");
        idle(1000);
        // Both calls made while the first video is still up are dropped, so no view is added.
        assertEquals(2, screens());
        AdManager.showRewardVideo("p1");
        idle(1000);
        // The next call goes through and adds a second placeholder, giving 3 views.
        assertEquals(3, screens());
    }

    @Test
    public void interactionAdAtMostOnceIn30s() {
        AdManager.showInteractionAd();
        idle(1000);
        assertTrue(AdManager.interactionShowing);
        close(top(unity));
        assertFalse(AdManager.interactionShowing);
        AdManager.showInteractionAd();
        idle(1000);
        assertFalse(AdManager.interactionShowing);
        // Moving the last show time back by 31 puts it outside the 30 window, so the next call is
        // not refused like the one just before it.
        AdManager.interactionLastTime -= 31;
        AdManager.showInteractionAd();
        idle(1000);
        assertTrue(AdManager.interactionShowing);
    }

    @Test
    public void showSplashStartsTheSplashScreenWhenTheSwitchAllows() {
        // With the switch off showSplash starts nothing; the switch is turned back on before the
        // check so the second call runs with it on.
        SplashSwitch.enabled = false;
        AdManager.showSplash();
        SplashSwitch.enabled = true;
        assertNull(shadowOf(unity).getNextStartedActivity());
        AdManager.showSplash();
        Intent intent = shadowOf(unity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The splash logo resource travels as the bottomIcon extra; 0 is only the default passed
        // to getIntExtra.
        assertEquals(R.drawable.kaipinglogo, intent.getIntExtra("bottomIcon", 0));
        // Robolectric records started intents but does not launch them, so the splash activity is
        // built from the intent by hand.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        idle(1000);
        // The load is seen only through the log: an entry "onSplashAdLoaded:" under the Utils tag.
        assertTrue(ShadowLog.getLogsForTag("Utils").stream().anyMatch(log -> log.msg.equals("onSplashAdLoaded:")));
    }
}
