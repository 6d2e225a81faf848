/*
 * Exercises AdsManager, the singleton ad facade, end to end: init from config, reward video,
 * interstitial, full-screen video, banner, feed and splash. Each test builds a player activity and
 * takes the singleton, which is already initialized by the app's start, since setUp never calls
 * init. Listeners are dynamic-proxy recorders whose calls are compared as whole lists. Loads and
 * shows advance by idling the main looper, ad views are found as the top child of a content frame,
 * and tearDown clears the singletons so each test gets a fresh manager.
 */
package ads2;

import static ads.AdTesting.close;
import static ads.AdTesting.idle;
import static ads.AdTesting.recorder;
import static ads.AdTesting.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import ads.AdTesting;
import adsdk.SplashListener;
import com.gquan.fffme.dstt.vivo.R;
import com.ss.lib_ads.api.SplashActivity;
import com.ss.lib_ads.api.SplashActivityL;
import com.ss.lib_ads.api.VivoAdAdapter;
import com.ss.lib_ads.receiver.LockScreenReceiver;
import com.unity3d.player.UnityPlayerActivity;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The ad facade's jobs, each through AdsManager, the vivo adapter and the SDK stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private final List<String> calls = new ArrayList<>();
    private Activity activity;
    private AdsManager ads;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        ads = AdsManager.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        AdTesting.reset();
    }

    @Test
    public void initReadsTheShippedConfigOrTheKey() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(ads.isInitialized());
        // The shipped config maps slot names to ids; an unknown name gives an empty string rather
        // than null.
        assertEquals("reward_position_id", ads.getSlotId("reward"));
        assertEquals("video_position_id", ads.getVideoSlotId());
        assertEquals("", ads.getSlotId("none"));
        assertEquals(app.getPackageName(), ads.getPackageName());
        // Initialization also registers a LockScreenReceiver on the Application.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().anyMatch(r -> r.getBroadcastReceiver() instanceof LockScreenReceiver));
        // A config whose entry has an empty appId is rejected with false.
        assertFalse(ads.init(app, "[{\"platformName\":\"vivo\",\"appId\":\"\",\"appKey\":\"k\"}]"));
        // A valid config replaces the slots: reward now maps to r2, and since no video slot is
        // listed the video slot id becomes empty.
        assertTrue(ads.init(app, "[{\"platformName\":\"vivo\",\"appId\":\"a\",\"appKey\":\"k\",\"slots\":[{\"name\":\"reward\",\"slotId\":\"r2\"}]}]"));
        assertEquals("r2", ads.getSlotId("reward"));
        assertEquals("", ads.getVideoSlotId());
    }

    @Test
    public void rewardVideoReportsEachStepOnceThenPreloadsTheNext() {
        AdReportListener listener = recorder(AdReportListener.class, calls);
        // Returns true when the request is accepted, before anything has loaded.
        assertTrue(ads.showRewardSlot("reward", activity, listener, "", ""));
        // a second show while the first load runs waits for that load
        assertTrue(ads.showRewardVideo(activity, listener, "", "", null));
        idle(1000);
        // Load and show are each reported once with the platform name, the show with 0.0 as its
        // number.
        assertEquals(List.of("onAdLoaded[vivo]", "onAdShow[vivo, 0.0]"), calls);
        assertTrue(ads.isRewardAvailable());
        // Three more seconds let the video play to its end, so the reward is granted before the
        // click and the close.
        idle(3000);
        top(activity).performClick();
        close(top(activity));
        // The order is reward, then click, then close, each reported once.
        assertEquals(List.of("onAdLoaded[vivo]", "onAdShow[vivo, 0.0]", "onReward[vivo, , 0.0]", "onAdClick[vivo, 0.0]", "onAdClose[vivo, 0.0]"), calls);
        // The ad just played is used up, so nothing is available until the next one loads.
        assertFalse(ads.isRewardAvailable());
        idle(1000);
        // A second of looper time after the close is enough for the next ad to preload.
        assertTrue(ads.isPlatformReady());
    }

    @Test
    public void rewardLoadsAfterAFailedAutoPlayAndPreloadsOnlyCache() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Remembers the view count to prove the later preload adds nothing on screen.
        int shown = content.getChildCount();
        ads.showRewardSlot("reward", activity, recorder(AdReportListener.class, calls), "", "");
        // Reaches into the adapter's reward manager and fires its listener's onAdFailed directly,
        // simulating a failed load.
        Field manager = VivoAdAdapter.class.getDeclaredField("rewardVideoManager");
        manager.setAccessible(true);
        Field listener = manager.getType().getDeclaredField("adListener");
        listener.setAccessible(true);
        ((UnifiedVivoRewardVideoAdListener) listener.get(manager.get(VivoAdAdapter.getInstance()))).onAdFailed(new VivoAdError(1, "timeout"));
        // Right after the failure nothing is ready; a second of looper time brings a reload.
        assertFalse(ads.isPlatformReady());
        idle(1000);
        assertTrue(ads.isPlatformReady());
        ads.preloadAllVideos(activity, 0, 0);
        idle(1000);
        // Preloading while ready only caches, so the number of views on screen is unchanged.
        assertEquals(shown, content.getChildCount());
    }

    @Test
    public void failedLoadsReachTheListeners() {
        // Empty slot ids for reward and interaction make their loads fail.
        ads.init(RuntimeEnvironment.getApplication(), "[{\"platformName\":\"vivo\",\"appId\":\"a\",\"appKey\":\"k\",\"slots\":[{\"name\":\"reward\",\"slotId\":\"\"},{\"name\":\"interaction\",\"slotId\":\"\"}]}]");
        // An unknown slot name is refused at once, with no listener call.
        assertFalse(ads.showRewardSlot("none", activity, recorder(AdReportListener.class, calls), "", ""));
        ads.showRewardSlot("reward", activity, recorder(AdReportListener.class, calls), "", "");
        ads.canShowSlot("interaction", activity, 100, 100, recorder(AdVideoListener.class, calls));
        idle(1000);
        // The reward listener gets the error's code and message; the video listener's onAdFailed
        // carries only the platform name.
        assertEquals(List.of("onAdFailed[vivo, error:VivoAdError{code=2, msg=empty position id}]", "onAdFailed[vivo]"), calls);
    }

    @Test
    public void interstitialShowsClosesAndReloadsInTheBackground() {
        AdVideoListener listener = recorder(AdVideoListener.class, calls);
        // False because nothing is cached yet; the call still loads and then shows, as the
        // recorded onAdShow proves.
        assertFalse(ads.canShowSlot("interaction", activity, 100, 100, listener));
        idle(1000);
        top(activity).performClick();
        close(top(activity));
        assertEquals(List.of("onAdShow[vivo, 0.0]", "onAdClick[vivo, 0.0]", "onAdClose[vivo, 0.0]"), calls);
        idle(1000);
        assertTrue(ads.isAdAvailable(ads.getSlotId("interaction")));
        // A background reload after the close cached the next interstitial, so the same call now
        // returns true.
        assertTrue(ads.canShowSlot("interaction", activity, 100, 100, listener));
    }

    @Test
    public void fullVideoShowsWhenItArrivesAndReloadsAfterTheClose() {
        AdVideoListener listener = recorder(AdVideoListener.class, calls);
        assertFalse(ads.isVideoReady());
        ads.showVideoAd(activity, 100, 100, listener, false);
        idle(1000);
        // polled while it plays: the next ad is only cached
        ViewGroup content = activity.findViewById(android.R.id.content);
        int shown = content.getChildCount();
        // Polled during playback it reports false, and the idle that follows must not add a second
        // view.
        assertFalse(ads.isVideoReady());
        idle(3000);
        assertEquals(shown, content.getChildCount());
        close(top(activity));
        // Start and complete arrive between show and close.
        assertEquals(List.of("onAdShow[vivo, 0.0]", "onVideoStart[vivo, 0.0]", "onVideoComplete[vivo, 0.0]", "onAdClose[vivo, 0.0]"), calls);
        idle(1000);
        // The reload after the close makes the next video ready.
        assertTrue(ads.isVideoReady());
    }

    @Test
    public void bannerInItsContainerOrAtTheBottomHidesAndShows() {
        FrameLayout box = new FrameLayout(activity);
        AdStatsListener stats = recorder(AdStatsListener.class, calls);
        // Given a container, the call returns that same container and the banner goes inside it.
        assertSame(box, ads.createNativeAdView("banner", activity, box, 100, 0, 6.4f, stats));
        idle(1000);
        assertEquals(1, box.getChildCount());
        ads.setSlotMuted("banner", true);
        // Muting hides the container, unmuting shows it again, and preloadSlot hides it too.
        assertEquals(View.GONE, box.getVisibility());
        ads.setSlotMuted("banner", false);
        assertEquals(View.VISIBLE, box.getVisibility());
        ads.preloadSlot("banner");
        assertEquals(View.GONE, box.getVisibility());
        // Besides the show, revenue is reported with the slot name.
        assertEquals(List.of("onAdShow[vivo, 0.0]", "onAdRevenue[vivo, banner, 0.0]"), calls);
        // shown again in another container: the kept view moves there, and the new one replaces it
        FrameLayout box2 = new FrameLayout(activity);
        ads.createNativeAdView("banner", activity, box2, 100, 0, 6.4f, stats);
        // At once the kept banner moves from box to box2; after loading box2 still holds one
        // child, because the new view replaces the old.
        assertEquals("0 1", box.getChildCount() + " " + box2.getChildCount());
        idle(1000);
        assertEquals("0 1", box.getChildCount() + " " + box2.getChildCount());

        Activity other = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // With no container and top -1 the banner goes over the activity's content at the bottom,
        // at full screen width.
        View bottom = ads.createNativeAdView("banner", other, null, 100, -1, 6.4f, stats);
        idle(1000);
        assertSame(bottom, top(other));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) bottom.getLayoutParams();
        assertEquals(Gravity.BOTTOM + " " + metrics.widthPixels, at.gravity + " " + at.width);
        assertTrue(((ViewGroup) bottom).getChildCount() > 0);
        // width and top in percent of the screen
        Activity third = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // Width 50 and top 10 are percents of the screen: on a 320-pixel-wide screen the width
        // would be 160, and the top a tenth of the height.
        at = (FrameLayout.LayoutParams) ads.createNativeAdView("banner", third, null, 50, 10, 6.4f, stats).getLayoutParams();
        idle(1000);
        assertEquals(metrics.widthPixels / 2, at.width);
        // Compared with a one-pixel tolerance, as the margin comes from a fraction of the height.
        assertEquals(metrics.heightPixels / 10f, at.topMargin, 1f);
    }

    @Test
    public void feedSitsAtItsPercentPositionAndFullScreenOverTheActivity() {
        FrameLayout box = new FrameLayout(activity);
        // Left 50 and top 25 are percents, giving margins of half the width and a quarter of the
        // height.
        assertSame(box, ads.createFeedView("native", activity, box, 50, 25, false, recorder(AdBidListener.class, calls)));
        idle(1000);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) box.getChildAt(0).getLayoutParams();
        assertEquals(metrics.widthPixels / 2, at.leftMargin);
        assertEquals(metrics.heightPixels / 4, at.topMargin);
        // The bid listener hears the start with the slot id, then a win with 0.0.
        assertEquals(List.of("onBidStart[native_position_id]", "onBidWin[native_position_id, 0.0]"), calls);
        // Loading full screen takes the feed out of box and shows it over the activity.
        ads.loadFullScreenAd("native", activity, 0, 0);
        idle(1000);
        assertEquals(0, box.getChildCount());
        assertEquals(1, ((ViewGroup) top(activity)).getChildCount());

        Activity other = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // On a fresh activity loadNativeAd also leaves a single view on top.
        ads.loadNativeAd("native", other, 300, 200, 1f);
        idle(1000);
        assertEquals(1, ((ViewGroup) top(other)).getChildCount());
    }

    @Test
    public void splashScreenReportsToTheCallbackAndRefusesWithin5s() {
        ads.showSplashAd("splash", activity, "", R.drawable.kaipinglogo, false, recorder(SplashListener.class, calls));
        // With the flag false SplashActivityL is started; the call below, with true, starts
        // SplashActivity.
        assertEquals(SplashActivityL.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ads.showSplashAd("splash", activity, "", R.drawable.kaipinglogo, true, recorder(SplashListener.class, calls));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Position id, media id and logo travel as the adId, appId and bottomIcon extras, joined
        // here to compare in one assertion.
        assertEquals("splash_position_id vivo_media_id " + R.drawable.kaipinglogo, intent.getStringExtra("adId") + " " + intent.getStringExtra("appId") + " " + intent.getIntExtra("bottomIcon", 0));
        // Robolectric only records the started intent, so the splash activity is built from it
        // here.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        idle(1000);
        ViewGroup container = (ViewGroup) ((ViewGroup) top(splash)).getChildAt(0);
        // The ad sits in a container that is the first child of the splash's top view; pressing
        // its Close ends the splash.
        close(container.getChildAt(0));
        // Closing is reported as success true with the message closed, and the splash activity
        // finishes.
        assertEquals(List.of("onLoaded", "onShow[0.0]", "onSplashResult[true, closed]"), calls);
        assertTrue(splash.isFinishing());

        List<String> results = new ArrayList<>();
        SplashCallback callback = (success, msg) -> results.add(success + " " + msg);
        ads.showSplashAd("splash", activity, "", 0, true, callback);
        // Blanking adId makes the splash load fail, reported as false with the error's text.
        Robolectric.buildActivity(SplashActivity.class, shadowOf(activity).getNextStartedActivity().putExtra("adId", "")).setup();
        idle(1000);
        ads.showPreSplashAd("splash", activity, "", 3000, false, callback);
        // The first pre-splash call adds nothing to results; this second one, within 5 seconds of
        // it, is refused with a message.
        ads.showPreSplashAd("splash", activity, "", 3000, false, callback);
        assertEquals(List.of("false VivoAdError{code=2, msg=empty position id}", "false 不能再5秒内连续显示"), results);
    }
}
