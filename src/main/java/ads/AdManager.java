/*
 * Static ad controller that requests interstitial, reward video and splash ads from the AdsManager
 * singleton and reports their outcome to one registered AdCallback. The listener objects below
 * flip the shared flags videoPlaying and interactionShowing, and showInteractionAd and
 * showRewardVideo read those flags to skip or throttle new requests while an ad is on screen. init
 * should run first, because it stores the context and real screen size. A reward request shows a
 * spinner dialog, and the reward listener's show, fail, cancel, end and close events dismiss it.
 */
package ads;

import ads2.AdReportListener;
import ads2.AdVideoListener;
import ads2.AdsManager;
import adsdk.SplashListener;

import analytics.AdLogger;
import network.callback.AdCallback;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.gquan.fffme.dstt.vivo.R;
import com.ss.fire.utils.AdTracker;
import com.ss.fire.utils.SplashSwitch;
import com.ss.fire.utils.Utils;

public class AdManager {
    /**
     * Created lazily on the first showLoading call and reused afterwards; dismissLoading does
     * nothing until that first call.
     */
    public static ProgressDialog loadingDialog;
    /**
     * May stay null; every listener checks it before forwarding, so events before setCallback are
     * only logged.
     */
    public static AdCallback callback;

    public static long startTime;
    public static int retryCount;
    public static long interactionLastTime;
    public static long videoShowTime;
    /**
     * Minimum gap in seconds between interaction requests, compared with a strict greater-than:
     * with 30, a call 30 s after the last request is refused and one 31 s after passes.
     */
    public static long interactionIntervalSeconds = 30;
    /**
     * Shared by the reward and interstitial-video listeners; while true, showInteractionAd returns
     * at once and showRewardVideo ignores requests.
     */
    public static boolean videoPlaying;
    public static long rewardStartTime;
    public static boolean videoClosed;
    public static int rewardRetryCount;
    /**
     * Only this initial value is set here; interstitialVideoListener passes it unchanged to every
     * callback.
     */
    public static String interstitialPlacement = "";
    public static boolean interactionShowing;
    public static String rewardPlacement = "";

    public static Context appContext;

    /**
     * Placeholder sizes until init replaces them with the display's real pixel size.
     */
    public static int screenWidth = 100;
    public static int screenHeight = 100;

    public static void init(Context context) {
        appContext = context;
        startTime = currentTimeSeconds();
        WindowManager wm = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getRealMetrics gives the full physical display, including any system bar area, not just
        // the app window.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        retryCount = 0;
    }


    public static void setCallback(AdCallback callback) {
        AdManager.callback = callback;
    }

    // 插屏广告
    public static void showInteractionAd() {

        long curtime = currentTimeSeconds();
        if (interactionShowing || videoPlaying) {
            return;
        }
        // interactionLastTime starts at 0, so the first call's offset is the whole epoch-seconds
        // value and passes; after a request at t=1000, a call at t=1020 gives 20, is only logged
        // and requests nothing.
        long offset = curtime - interactionLastTime;
        String msg = null;
        if (offset > interactionIntervalSeconds) {
            AdsManager.getInstance().canShowSlot("interaction", Utils.getUnityActivity(), 100, 100, interactionListener);
            // Also refreshed in interactionListener.onAdShow, so the interval counts from
            // whichever of request or show came last.
            interactionLastTime = currentTimeSeconds();
            msg = "ShowInteractionAd";
        }
        else
        {
            msg = "ShowInteractionAd nInteractionLastTime=" + interactionLastTime + " curTime=" + curtime;
        }
        Utils.i(msg);
    }

    // 激励视频
    public static void showRewardVideo(String placement) {
        // Stored before the busy check, so even an ignored call changes the placement that later
        // reward callbacks report.
        rewardPlacement = placement;

        long curtime = currentTimeSeconds();

        // 视频播放中时，前两次请求直接忽略，之后重新请求
        if (videoPlaying && rewardRetryCount <= 1)
        {
            // Trace while videoPlaying: count 0 becomes 1 and returns, 1 becomes 2 and returns,
            // and at 2 the call falls through, resets to 0 and requests again.
            rewardRetryCount++;
            Utils.i("视频正在播放中.." + rewardRetryCount);
            return;
        }

        rewardRetryCount = 0;

        // Requesting the slot and building the dialog happen on the UI thread; curtime is captured
        // from the outer method.
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean show = AdsManager.getInstance().showRewardSlot("reward", Utils.getUnityActivity(), getRewardListener(), "", "");
                Utils.i("ShowRewardVideo: " + show);
                if (show)
                {
                    // Stays up until a reward listener event calls dismissLoading.
                    showLoading("播放视频..");
                    rewardStartTime = curtime;
                }
                else
                    showLoading("暂时没有广告..");
            }
        });
    }

    // 开屏广告
    public static void showSplash() {
        Utils.i("ShowSplash");
        // Splash is skipped entirely when the switch is off; nothing is logged beyond the line
        // above.
        if (!SplashSwitch.isEnabled())
            return;
        // The splash listener only logs errors and load; show, click, close and timeout change no
        // state and reach no callback.
        AdsManager.getInstance().showSplashAd("splash", Utils.getUnityActivity(), "", R.drawable.kaipinglogo, true, new SplashListener() {
            @Override
            public void onError(boolean onRender, String info) {
                Utils.i("onSplashNoAdError:" + info);
            }

            @Override
            public void onLoaded() {
                Utils.i("onSplashAdLoaded:");
            }

            @Override
            public void onShow(double ecpm) {

            }

            @Override
            public void onClick(double ecpm) {

            }

            @Override
            public void onClose(double ecpm) {

            }

            @Override
            public void onTimeout(long timeoutMs) {

            }
        });
    }


    /**
     * Reports interstitial video outcomes to the callback under interstitialPlacement: onAdShow
     * counts as success and onAdFailed as failure.
     */
    public static AdVideoListener interstitialVideoListener = new AdVideoListener() {
        @Override
        public void onAdFailed(String sdkType) {
            Utils.i("插屏视频OnShowFailed");
            if (callback != null)
                callback.onResult(false, interstitialPlacement);
        }

        @Override
        public void onAdClick(String sdkType, double ecpm) {
            Utils.i("插屏视频OnClick");
            if (callback != null)
                callback.onClick(interstitialPlacement);
        }

        @Override
        public void onVideoComplete(String sdkType, double ecpm) {

        }

        @Override
        public void onAdShow(String sdkType, double ecpm) {
            Utils.i("插屏视频OnShow");
            // This blocks interstitials and new reward requests until onAdClose clears it.
            videoPlaying = true;
            videoShowTime = currentTimeSeconds();
            // A shown ad resets the shared retry counter, as onAdClose also does.
            retryCount = 0;

            AdTracker.trackVideo();

            if (callback != null)
                callback.onResult(true, interstitialPlacement);
        }

        @Override
        public void onNoAd(String sdkType)
        {

            Utils.i("插屏视频OnNoAd");
        }
        @Override
        public void onVideoStart(String sdkType, double ecpm) {

        }

        @Override
        public void onAdClose(String sdkType, double ecpm) {
            Utils.i("插屏视频OnClose");
            // 关闭视频
            videoClosed = false;
            retryCount = 0;
            videoPlaying = false;
            if (callback != null)
                callback.onClose(interstitialPlacement);
        }
    };

    /**
     * interactionShowing is set on show and cleared only by onAdFailed or onAdClose. Until
     * one of them arrives, showInteractionAd returns early.
     */
    public static AdVideoListener interactionListener = new AdVideoListener() {
        @Override
        public void onAdFailed(String sdkType) {
            Utils.i("插屏OnShowFailed:" + sdkType );
            interactionShowing = false;
        }

        @Override
        public void onAdClick(String sdkType, double ecpm) {
            Utils.i("插屏OnClick:" + sdkType);
        }

        @Override
        public void onVideoComplete(String sdkType, double ecpm) {

        }

        @Override
        public void onAdShow(String sdkType, double ecpm) {
            Utils.i("插屏OnShow:" + sdkType);
            // Setting the time on actual show moves the throttle window forward, so the next
            // request needs a full interval from display, not from request.
            interactionShowing = true;
            interactionLastTime = currentTimeSeconds();
            AdLogger.logEvent("apad");

            AdTracker.trackInteraction();
        }
        @Override
        public void onNoAd(String sdkType)
        {

            Utils.i("插屏OnNoAd");
        }
        @Override
        public void onVideoStart(String sdkType, double ecpm) {

        }

        @Override
        public void onAdClose(String sdkType, double ecpm) {
            Utils.i("插屏OnClose:" + sdkType);
            interactionShowing = false;
        }
    };

    /**
     * onAdClose, onAdFailed, onPlayCancel and onPlayEnd all clear videoPlaying and dismiss
     * loading. onReward does neither.
     */
    public static AdReportListener rewardListener = new AdReportListener() {
        @Override
        public void onAdLoaded(String platformName) {
            Utils.i("reward onAdReady");

        }

        @Override
        public void onAdShow(String platformName, double ecpm) {
            // From here until close, fail, cancel or end, showInteractionAd is blocked and reward
            // requests are throttled.
            videoPlaying = true;
            Utils.i("reward onPlayStart");

            // 隐藏加载框
            dismissLoading();
            AdTracker.trackReward();
        }

        @Override
        public void onAdFailed(String platformName, String errorMsg) {
            Utils.i("reward onError" + platformName + "==" + errorMsg);
            dismissLoading();
            // 播放结束 失败
            videoPlaying = false;
            if (callback != null)
                callback.onError(rewardPlacement);
        }

        @Override
        public void onAdClose(String platformName, double ecpm) {
            Utils.i("reward OnClose");
            dismissLoading();
            // 关闭视频
            videoPlaying = false;
            if (callback != null)
                callback.onClose(rewardPlacement);
        }

        @Override
        public void onAdClick(String platformName, double ecpm) {
            Utils.i("reward onClick");
            if (callback != null)
                callback.onClick(rewardPlacement);
        }

        @Override
        public void onPlayCancel(String platformName, double ecpm) {
            videoPlaying = false;
            Utils.i("reward onPlayCancel");
            // 播放取消 不给奖励 (播放不完整)
            dismissLoading();
        }

        @Override
        public void onPlayEnd(String platformName, double ecpm) {
            videoPlaying = false;
            Utils.i("reward onPlayEnd");
            // 隐藏加载框
            dismissLoading();
        }



        // 激励视频完成回调
        @Override
        public void onReward(String platformName, String eventType, double ecpm) {
            Utils.i("reward onReward(" + platformName + "," +  eventType + ")");
            // Success is reported here, separately from closing; a completed view can therefore
            // give onResult and later onClose for the same placement.
            if (callback != null)
                callback.onResult(true, rewardPlacement);

            AdLogger.logEvent("apad");
        }
    };

    public static void showLoading(String msg) {
        if (loadingDialog == null) {
            // The dialog is bound to the activity current on first use; later calls reuse that
            // same instance.
            loadingDialog = new ProgressDialog(Utils.getUnityActivity());
            loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        }
        loadingDialog.setMessage(msg);
        // Cancelable so the back button can close a dialog that no ad event dismisses.
        loadingDialog.setCancelable(true);
        loadingDialog.show();
    }

    public static void dismissLoading() {
        if (loadingDialog != null)
            loadingDialog.dismiss();
    }

    public static long currentTimeSeconds() {
        // Integer division truncates, e.g. 1999 ms gives 1 s, so every interval check here works
        // in whole seconds.
        return System.currentTimeMillis() / 1000;
    }

    public static AdReportListener getRewardListener() {
        // Returns the one shared static instance, so every reward request reports into the same
        // state and placement.
        return rewardListener;
    }
}
