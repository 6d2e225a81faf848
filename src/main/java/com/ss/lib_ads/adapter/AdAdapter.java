/*
 * Defines the operations each ad platform adapter must provide: initialization, splash, banner,
 * native and feed, interstitial, full-screen video and reward video ads, most of them addressed by
 * an ad ID string. Callers get a concrete adapter through getAdapter, which maps an AdPlatform
 * value to that platform's shared instance. initAdapter combines that lookup with init. The load
 * and preload methods prepare ads, and the readiness queries and show methods act on what was
 * prepared. Subclasses decide how calls made before init behave.
 */
package com.ss.lib_ads.adapter;

import ads2.AdBidListener;
import ads2.AdPlatform;
import ads2.AdRenderListener;
import ads2.AdReportListener;
import ads2.AdStatsListener;
import ads2.AdVideoListener;
import coordinate.CoordinateType;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.ss.lib_ads.api.VivoAdAdapter;

public abstract class AdAdapter {
    /**
     * Default init does nothing, so a subclass overrides it to start its SDK and receives
     * adEnabled to apply as it sees fit.
     */
    public void init(
            Context context,
            String appId,
            String appKey,
            String userId,
            String userExtra,
            boolean adEnabled) {
    }

    public abstract void showSplashAd(Context context, String adType, String adId,
                                      String gotoActivityName, boolean isPortrait,
                                      int bottomIcon, String channel, String deviceId,
                                      String imei, String oaid);

    public abstract void setBannerHidden(String adId, boolean hidden);

    public abstract void closeBanner(String adId, String slotName);

    public abstract boolean isReady(String adId);

    public abstract boolean showFullVideo(String adType, String adId, Activity activity, int width, int height, AdVideoListener adVideoListener, boolean recreate, int extra);

    public abstract boolean showInterstitial(String adType, String adId, Activity activity, int widthPercent, int topPercent, AdVideoListener adVideoListener, boolean recreate);

    public abstract boolean showRewardVideo(String adType, String adId, Context context, AdReportListener adReportListener, String userId, String gameRole, int extra);

    public abstract void preloadSplashAd(Context context, String adType, String adId, String gotoActivityName, boolean isPortrait, int bottomIcon, String channel, String deviceId, String imei, String oaid);

    public abstract void preloadInterstitial(Context context, String adId);

    public abstract void preloadNativeAd(Context context, String adId, int num);

    public abstract void preloadVideoAd(Context context, String adId);

    public abstract void preloadBanner(Context context, String adId, int adImageWidth, int adImageHeight, float adImageSizeRatio);

    public abstract void loadNativeAd(Context context, String adId, int adImageWidth, int adImageHeight);

    public abstract void reloadBanner(Context context, String adId, int adImageWidth, int adImageHeight, float adImageSizeRatio);

    public abstract void loadInterstitialAd(Activity activity, String adType, String adId, AdRenderListener adRenderListener);

    public abstract void loadRewardVideo(Context context, String adId, int iVideoOrientation);

    public abstract void loadFullVideoAd(Context context, String adId, int extra);

    /**
     * This readiness query takes no ad ID, so reward video caching is tracked per adapter rather
     * than per ID, unlike the interstitial and full-video checks.
     */
    public abstract boolean isRewardVideoCached();

    public abstract void reportEvent(String adId, String event);

    public abstract boolean isInterstitialReady(String adId);

    public abstract boolean isFullVideoReady(String adId);

    public abstract boolean isRewardVideoShowing();

    public abstract boolean isInitialized();

    public abstract int getFeedCount(String adId);


    public abstract int getNativeCount(String adId);

    public abstract void setNativeAdTag(String adId, String tag);

    public abstract void showNative(Context context, String adId, int adImageWidth, int adImageHeight);

    public abstract View loadFeedAd(String adType, Activity activity,
                                    CoordinateType coordinateType, String adId,
                                    ViewGroup adContainer, int adImageWidth, int adImageHeight, boolean refreshAuto,
                                    AdBidListener adBidListener);

    public abstract View loadBannerAd(String adType, String adId, Activity activity,
                                      ViewGroup adContainer, int adImageWidth, int adImageHeight,
                                      float adImageSizeRatio, AdStatsListener adStatsListener);

    public abstract View loadSplashAd(String adType, String adId, Activity activity,
                                      ViewGroup adContainer, int adImageWidth, int adImageHeight,
                                      boolean refreshAuto, AdBidListener adBidListener);

    @Nullable
    public static AdAdapter getAdapter(AdPlatform platform) {
        // Only VIVO is mapped. Any other platform value throws a RuntimeException rather than
        // returning null, so callers get either an adapter or an exception.
        switch (platform) {
          case VIVO:
              return VivoAdAdapter.getInstance();
            default:
                throw new RuntimeException("AdType doesn't exist!");
        }
    }

    /**
     * Looks up the platform's adapter and forwards every argument to its init. An unsupported
     * platform throws from getAdapter before init runs.
     */
    public static void initAdapter(AdPlatform platform, Context context, String appId, String appKey, String userId, String userExtra, boolean adEnabled) {
        getAdapter(platform).init(context, appId, appKey, userId, userExtra, adEnabled);
    }


}
