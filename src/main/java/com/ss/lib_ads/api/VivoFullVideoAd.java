/*
 * Loads and shows a vivo full-screen video interstitial and forwards its events to an
 * AdVideoListener. Three flags coordinate the flow: loading marks a request in flight, ready marks
 * a loaded ad not yet shown, and showWhenReady asks onAdReady to play the ad as soon as it
 * arrives. showVideoAd either plays a ready ad or starts a load that shows on arrival. After the
 * ad closes, onAdClose starts a new load that is cached rather than shown, so the next call can
 * play at once. loadVideoAd refuses a new request while the current one is under 60 seconds old.
 */
package com.ss.lib_ads.api;

import ads2.AdVideoListener;
import ads2.AdPlatform;

import android.app.Activity;

import com.ss.lib_ads.utils.AdLog;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.base.callback.MediaListener;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

public class VivoFullVideoAd {
    private String tag = "FullVideoAd";
    private Activity activity;
    private boolean loading = false;
    private boolean ready = false;
    public boolean showWhenReady = false;
    public String adId = "";
    /**
     * Time in milliseconds when the current load started, read by the 60-second guard in
     * loadVideoAd.
     */
    private long loadTime = 0L;

    private AdVideoListener callback;
    private UnifiedVivoInterstitialAd interstitialAd;

    public UnifiedVivoInterstitialAdListener adListener = new UnifiedVivoInterstitialAdListener() {
        @Override
        public void onAdClick() {
            AdLog.info(tag, "onAdClick");

            if (callback != null) {
                callback.onAdClick(AdPlatform.VIVO.getValue(), 0.0);
            }
        }

        @Override
        public void onAdClose() {
            AdLog.info(tag, "onAdClose");
            // Preloads the next ad before telling the listener, passing false so it is cached
            // rather than shown.
            loadAd(activity, adId, false);
            if (callback != null) {
                callback.onAdClose(AdPlatform.VIVO.getValue(), 0.0);
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            AdLog.info(tag, "onAdFailed:error=" + vivoAdError.toString());
            // Clearing the flags lets the next call start a fresh load, which does not show on its
            // own.
            loading = false;
            ready = false;
            showWhenReady = false;
            if (callback != null) {
                callback.onAdFailed(AdPlatform.VIVO.getValue());
            }
        }

        @Override
        public void onAdReady() {
            AdLog.info(tag, "onAdReady");
            // If a show was requested during loading, the ad plays now, once, and ready stays false.
            if (showWhenReady) {
                showWhenReady = false;
                interstitialAd.showVideoAd(activity);
            } else {
                ready = true;
            }
            loading = false;
        }

        @Override
        public void onAdShow() {
            AdLog.info(tag, "onAdShow");
            if (callback != null) {
                callback.onAdShow(AdPlatform.VIVO.getValue(), 0.0);
            }
            // Clearing ready keeps the shown ad from being offered again by isReady or
            // showVideoAd.
            ready = false;
        }
    };
    /**
     * The guard lets a load that never calls back be replaced after a minute: a load started at 0
     * s blocks a call at 30 s but not one at 61 s. Each accepted call builds a new interstitial
     * instance.
     */
    private void loadVideoAd(Activity activity, String adId, boolean autoShow) {
        long now = System.currentTimeMillis();
        if (loading && now - loadTime < 60 * 1000) {
            AdLog.info(tag, "loading...");
            return;
        }

        interstitialAd = null;
        this.activity = activity;
        AdParams adParams = new AdParams.Builder(adId)
                .build();
        interstitialAd = new UnifiedVivoInterstitialAd(activity, adParams, adListener);
        loading = true;
        loadTime = System.currentTimeMillis();
        // The media listener supplies the video start and completion events forwarded to the
        // callback.
        interstitialAd.setMediaListener(mediaListener);
        AdLog.info(tag, "loadVideoAd");
        interstitialAd.loadVideoAd();
    }

    private MediaListener mediaListener = new MediaListener() {
        @Override
        public void onVideoCached() {
            AdLog.debug(tag, "onVideoCached");
        }

        @Override
        public void onVideoCompletion() {
            AdLog.debug(tag, "onVideoCompletion");
            if (callback != null) {
                callback.onVideoComplete(AdPlatform.VIVO.getValue(), 0.0);
            }
        }

        @Override
        public void onVideoError(VivoAdError vivoAdError) {
            AdLog.debug(tag, "onVideoError: "+vivoAdError.toString());
        }

        @Override
        public void onVideoPause() {
            AdLog.debug(tag, "onVideoPause");
        }

        @Override
        public void onVideoPlay() {
            AdLog.debug(tag, "onVideoPlay");
        }

        @Override
        public void onVideoStart() {
            AdLog.debug(tag, "onVideoStart");
            if (callback != null) {
                callback.onVideoStart(AdPlatform.VIVO.getValue(), 0.0);
            }
        }
    };

    /**
     * Returns 1 once any instance has been created, whether or not it has loaded, and 0 before the
     * first load.
     */
    public int getAdStatus() {
        if (interstitialAd != null) {
            return 1;
        }
        return 0;
    }

    /**
     * autoShow true means the ad is shown as soon as it is ready.
     */
    public void loadAd(Activity activity, String adId, boolean autoShow) {
        this.adId = adId;
        // Set before the guard in loadVideoAd, so a call made while a load is in flight still
        // decides whether that load shows on arrival; false here cancels an earlier show request.
        showWhenReady = autoShow;
        loadVideoAd(activity, adId, autoShow);
    }

    /**
     * Returns true only when a ready ad was shown at once; otherwise it requests a load with
     * autoShow and returns false, and the ad then plays from onAdReady.
     */
    public boolean showVideoAd(String type, String unitId, Activity activity, AdVideoListener callback) {
        this.adId = unitId;
        this.callback = callback;
        this.showWhenReady = false;

        if (loading) {
            AdLog.info(tag, "mLoading = true");
            showWhenReady = true;
        }
        if (interstitialAd != null && ready) {
            AdLog.info(tag, "showVideoAd");
            interstitialAd.showVideoAd(activity);
            return true;
        } else {
            loadAd(activity, unitId, true);
            return false;
        }
    }

    /**
     * Besides answering, restarts loading on the existing instance when it is neither ready nor
     * loading, so polling keeps an ad coming; with no instance yet it returns false and starts
     * nothing.
     */
    public boolean isReady() {
        if (interstitialAd == null) {
            return false;
        }
        if (ready) {
            return true;
        }
        if (!loading) {
            interstitialAd.loadVideoAd();
            loading = true;
            loadTime = System.currentTimeMillis();
        }
        return false;
    }
}
