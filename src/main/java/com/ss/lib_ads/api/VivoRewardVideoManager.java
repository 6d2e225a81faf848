/*
 * Wraps a vivo SDK reward video ad so callers can preload, play and poll it. loadVideo builds a
 * fresh UnifiedVivoRewardVideoAd and requests it. The SDK then calls adListener and mediaListener,
 * which update the shared flags loading, adReady, showWhenReady and showing, and pass events on to
 * the AdReportListener callback. showVideo either plays an ad that is already ready or sets
 * showWhenReady, so that onAdReady plays the ad once it arrives. After each close, the used ad is
 * dropped and the next one is preloaded without auto-play.
 */
package com.ss.lib_ads.api;

import ads2.AdReportListener;
import ads2.AdPlatform;

import android.app.Activity;
import android.content.Context;

import com.ss.lib_ads.utils.AdLog;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAd;
import com.vivo.mobilead.unified.reward.UnifiedVivoRewardVideoAdListener;

class VivoRewardVideoManager {
    private String logTag = "RewardVideo";

    //广告相关参数
    private UnifiedVivoRewardVideoAd rewardVideoAd;
    private Context context;
    private String placementId;
    private Activity activity;
    public AdReportListener callback = null;
    public boolean showWhenReady = false; // 等待广告加载成功后自动播放
    public boolean loading = false; // 广告是否正在加载
    public boolean showing = false; // 广告是否正在播放
    /**
     * Set only by onAdReady when no show is pending, and cleared by onAdShow, so it means an ad is
     * loaded and waiting to be shown.
     */
    private boolean adReady = false;
    /**
     * The wall-clock time in milliseconds at which loadVideo last started a request; it ends the
     * loading guard after 60 seconds.
     */
    private long loadStartTime = 0;

    //视频广告callback------------------------------------------------------------------
    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoStart() {
            AdLog.debug(logTag, "onVideoStart");
        }

        @Override
        public void onVideoPlay() {
            AdLog.debug(logTag, "onVideoPlay");
            // Reports the impression with a fixed value of 0; the close and click events do the
            // same.
            showing = true;
            if (callback != null) {
                callback.onAdShow(AdPlatform.VIVO.getName(), 0d);
            }
        }

        @Override
        public void onVideoPause() {
            AdLog.debug(logTag, "onVideoPause");
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            AdLog.debug(logTag, "onVideoError: " + vivoAdError.toString());
        }

        @Override
        public void onVideoCompletion() {
            AdLog.debug(logTag, "onVideoCompletion");
        }

        @Override
        public void onVideoCached() {
            AdLog.debug(logTag, "onVideoCached");
        }
    };

    //广告callback------------------------------------------------------------------
    public UnifiedVivoRewardVideoAdListener adListener = new UnifiedVivoRewardVideoAdListener() {
        @Override
        public void onAdReady() {
            AdLog.info(logTag, "onAdReady");
            loading = false;
            if (callback != null) {
                callback.onAdLoaded(AdPlatform.VIVO.getName());
            }
            // A show requested while loading plays as soon as the ad is ready. Otherwise the ad is
            // kept for a later showVideo or isCached call.
            if (rewardVideoAd != null && showWhenReady) {
                showWhenReady = false;

                showing = true;
                rewardVideoAd.showAd(activity);
                AdLog.log("播放视频广告.");
            } else {
                adReady = true;
            }
        }

        @Override
        public void onAdShow() {
            AdLog.info(logTag, "onAdShow");
            adReady = false;
        }

        @Override
        public void onAdClose() {
            AdLog.info(logTag, "onAdClose");
            if (callback != null) {
                callback.onAdClose(AdPlatform.VIVO.getName(), 0d);
            }
            showing = false;
            // Drops the used ad and preloads the next one with autoShow false, reusing the context
            // from the last loadVideo and the last placementId.
            rewardVideoAd = null;
            loadVideo(context, placementId, false);
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            // Clearing the flags lets the next showVideo or isCached start a new request, and a
            // later load does not play on its own.
            loading = false;
            showing = false;
            showWhenReady = false;
            AdLog.info(logTag, "onAdFailed error:" + vivoAdError.toString());
            if (callback != null) {
                callback.onAdFailed(AdPlatform.VIVO.getName(), "error:" + vivoAdError.toString());
            }
        }

        @Override
        public void onAdClick() {
            AdLog.info(logTag, "onAdClick");
            if (callback != null) {
                callback.onAdClick(AdPlatform.VIVO.getName(), 0d);
            }
        }

        @Override
        public void onRewardVerify() {
            AdLog.info(logTag, "onReward");
            if (callback != null) {
                callback.onReward(AdPlatform.VIVO.getName(), "", 0d);
            }
        }
    };

    private void loadRewardAd() {
        // 主动请求激励视频广告
        if (rewardVideoAd != null){
            rewardVideoAd.loadAd();
        }
    }

    public void loadVideo(Context context, String placementId, boolean autoShow) {
        AdLog.info(logTag, "reward loadAd(" + context + "," + placementId + "," + autoShow);
        long ct = System.currentTimeMillis();
        // A repeat call while a request is pending is ignored. For example, a call 30000 ms after
        // the start returns here, while one at 60000 ms or later treats the old request as
        // abandoned and starts over.
        if (this.loading && (ct - this.loadStartTime < 60000)) {
            AdLog.info(logTag, "loading...");
            return;
        }
        this.loading = true;
        this.loadStartTime = ct;
        // Each load gets a new ad object bound to adListener, so callbacks from the replaced
        // object still update this manager.
        rewardVideoAd = null;
        // 1.创建广告请求参数AdParams对象
        AdParams adParams = new AdParams.Builder(placementId).build();
        this.context = context;
        this.placementId = placementId;
        this.showWhenReady = autoShow;
        // 2. 创建UnifiedVivoRewardVideoAd对象
        rewardVideoAd = new UnifiedVivoRewardVideoAd(context, adParams, adListener);
        rewardVideoAd.setMediaListener(mediaListener);
        // 3. 主动请求广告素材
        loadRewardAd();
    }

    public boolean isEnabled() {
        return true;
    }

    //展示视频广告----------------------------
    public boolean showVideo(final String adType, final String placementId, Context context, final AdReportListener callback, String mediationCode, String mediationName) {
        this.placementId = placementId;
        this.callback = callback;
        // Clears any earlier pending show, then sets it again only if a load is in flight, so
        // onAdReady plays the ad once.
        showWhenReady = false;

        if (context instanceof Activity) {
            this.activity = (Activity) context;
        }

        if (loading) {
            AdLog.info(logTag, "showVideo isLoading");
            showWhenReady = true;
        }
        // For example, ready ad: it plays now. Load in flight: loadVideo returns at its 60-second
        // guard, and onAdReady plays the ad later. Nothing loaded: a new request starts with
        // autoShow true.
        if (rewardVideoAd != null && adReady) {
            showing = true;
            rewardVideoAd.showAd(activity);
        } else {
            loadVideo(context, placementId, true);
        }
        return true;
    }

    /**
     * Returns true only when an ad object exists and is ready. An object that is neither ready nor
     * loading gets its request reissued and returns false meanwhile; loadStartTime is not updated.
     */
    public boolean isCached() {
        if (rewardVideoAd == null) {
            return false;
        } else if (adReady) {
            return true;
        } else {
            if (!loading) {
                loadRewardAd();
                AdLog.info(logTag, "isCached loadRewardAd");
                loading = true;
            }
            return false;
        }
    }

    /**
     * True from a show call or onVideoPlay until onAdClose or onAdFailed clears it.
     */
    public boolean isShowing() {
        return showing;
    }
}
