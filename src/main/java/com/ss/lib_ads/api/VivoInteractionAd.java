/*
 * Wraps a vivo plain interstitial and forwards its events to an AdVideoListener. load caches an
 * ad, showAd shows a cached one or loads with autoShow so that onAdReady shows it, and onAdClose
 * caches the next ad. There is no in-flight guard, so each showAd without a ready ad creates a new
 * instance, replacing any still loading.
 */
package com.ss.lib_ads.api;

import ads2.AdVideoListener;
import ads2.AdPlatform;

import android.app.Activity;
import android.content.Context;

import com.ss.lib_ads.utils.AdLog;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAd;
import com.vivo.mobilead.unified.interstitial.UnifiedVivoInterstitialAdListener;

/**
 * Plain interstitial. autoShow makes onAdReady show the ad at once; ready marks a loaded ad
 * waiting to be shown.
 */
final class VivoInteractionAd{
    private String adId;
    private String tag = "InteractionAd";
    private boolean autoShow = false;
    private boolean ready = false;
    private boolean loaded = false;
    private Activity activity;
    private AdVideoListener callback;
    private UnifiedVivoInterstitialAd interstitialAd;

    public VivoInteractionAd() {}

    public int getAdType() {
        return 1;
    }
    /**
     * The context is cast to Activity, so any other Context throws ClassCastException.
     */
    public void load(Context context, String unitId) {
        loadAd((Activity) context, unitId, false);
    }

    /**
     * autoShow true makes onAdReady show at once, and false only caches. Any previous instance is
     * dropped.
     */
    private void loadAd(Activity activity, String adId, boolean autoShow) {
        if (interstitialAd != null) {
            interstitialAd = null;
        }
        this.activity = activity;
        this.adId = adId;
        this.autoShow = autoShow;

        AdParams adParams = new AdParams.Builder(adId)
                .build();

        interstitialAd = new UnifiedVivoInterstitialAd(activity, adParams, adListener);
        AdLog.info(tag, "loadAd");
        interstitialAd.loadAd();
    }
    /**
     * Set by onAdReady when not auto-showing, and cleared by onAdShow and onAdFailed.
     */
    public boolean isLoaded() {
        return ready;
    }

    /**
     * Stores the callback on every call; returns true when a cached ad was shown at once,
     * otherwise starts an auto-showing load and returns false.
     */
    public boolean showAd(String type, final String unitId, final Activity activity, int widthPercent, int topPercent, AdVideoListener callback) {
        this.callback = callback;

        if (interstitialAd != null && ready) {
            AdLog.info(tag, "showAd");
            interstitialAd.showAd();
            return true;
        } else {
            loadAd(activity, unitId, true);
            return false;
        }
    }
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
            // Reloads with autoShow false, so the next ad is cached for a later showAd.
            loadAd(activity, adId, false);
            if (callback != null) {
                callback.onAdClose(AdPlatform.VIVO.getValue(), 0.0);
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            AdLog.info(tag, "onAdFailed:error=" + vivoAdError.toString());
            if (callback != null) {
                callback.onAdFailed(AdPlatform.VIVO.getValue());
            }
            ready = false;
        }

        @Override
        public void onAdReady() {
            AdLog.info(tag, "onAdReady");
            // With autoShow, ready is left unset because the ad is shown right away.
            if (autoShow) {
                interstitialAd.showAd();
            } else {
                ready = true;
            }
        }

        @Override
        public void onAdShow() {
            AdLog.info(tag, "onAdShow");
            if (callback != null) {
                callback.onAdShow(AdPlatform.VIVO.getValue(), 0.0);
            }
            ready = false;
        }
    };
}
