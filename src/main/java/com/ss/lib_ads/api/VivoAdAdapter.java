/*
 * Implements the ad adapter on top of the vivo mobile ad SDK. It keeps one helper object per ad ID
 * for interstitial, banner, native and full-screen video ads, plus a single reward video manager
 * shared across IDs. init configures and starts the SDK and sets the initialized flag. Most other
 * methods return early, or return false, zero or null, while that flag is false. After init, calls
 * look up the helper for adId in the matching map, create and store one on a miss, and delegate
 * the load, show, hide or query to it.
 */
package com.ss.lib_ads.api;

import ads2.AdBidListener;
import ads2.AdRenderListener;
import ads2.AdReportListener;
import ads2.AdStatsListener;
import ads2.AdVideoListener;
import coordinate.CoordinateType;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.ss.lib_ads.adapter.AdAdapter;
import com.ss.lib_ads.utils.AdLog;
import com.ss.lib_ads.utils.Text;
import com.vivo.mobilead.manager.VInitCallback;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.model.VCustomController;
import com.vivo.mobilead.model.VLocation;
import com.vivo.mobilead.unified.base.VivoAdError;

import java.util.HashMap;

public class VivoAdAdapter extends AdAdapter {
    /**
     * Lazily created shared instance, returned by getInstance and, through it, by
     * AdAdapter.getAdapter, so all callers see the same maps and flag.
     */
    private static VivoAdAdapter instance;

    private String currentAdId;
    /**
     * Set to true by init and checked before SDK-backed work in most methods. It is public, so
     * code outside this class can read or change it directly.
     */
    public boolean initialized = false;
    /**
     * Media ID given to init, later passed to the splash activity as the appId extra.
     */
    private String appId;

    /**
     * Starts with empty ID strings and empty maps, so lookups work before init while the flag
     * still stops real work.
     */
    public VivoAdAdapter() {
        currentAdId = "";
        appId = "";
        rewardVideoManager = new VivoRewardVideoManager();
        interstitialAds = new HashMap<>();
        bannerAds = new HashMap<>();
        nativeAds = new HashMap<>();
        fullVideoAds = new HashMap<>();
    }

    private VivoRewardVideoManager rewardVideoManager;
    /**
     * Each map is keyed by ad ID and holds at most one helper per ID. Get-or-create lookups add
     * entries, and only the recreate paths in showFullVideo and showInterstitial remove and
     * replace them, so otherwise a helper lives as long as this adapter.
     */
    private HashMap<String, VivoInteractionAd> interstitialAds;
    private HashMap<String, VivoBannerAd> bannerAds;
    private HashMap<String, VivoNativeAd> nativeAds;
    private HashMap<String, VivoFullVideoAd> fullVideoAds;

    @SuppressLint("MissingPermission")
    private static String getDeviceImei(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                deviceId = telephonyMgr.getImei(0);
                // IMEI 为空时改用 MEID
                if (TextUtils.isEmpty(deviceId)) {
                    deviceId = telephonyMgr.getMeid(0);
                }
            } else {
                deviceId = telephonyMgr.getDeviceId();
            }
        } catch (Exception e) {
            // Ignore
        }
        return deviceId;
    }

    private static String getDeviceImeiIfPermitted(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return null;
        }

        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        @SuppressLint("MissingPermission")
        String value = getDeviceImei(context);
        return value;
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VivoAdAdapter getInstance() {
        if (instance == null) {
            instance = new VivoAdAdapter();
        }
        return instance;
    }


    /**
     * Showing a native ad here only loads it, through loadNativeAd and its init check.
     */
    @Override
    public void showNative(Context context, String adId, int adImageWidth, int adImageHeight) {
        loadNativeAd(context, adId, adImageWidth, adImageHeight);
    }

    @Override
    public View loadFeedAd(String adType, Activity activity, CoordinateType coordinateType, String adId, ViewGroup adContainer, int adImageWidth, int adImageHeight, boolean refreshAuto, AdBidListener adBidListener) {
        // Before init, no view is returned and no helper is created.
        if (!initialized) {
            return null;
        }
        // The first request for an ID creates and stores a VivoNativeAd. loadFeedAd and
        // loadNativeAd share this map, so a feed load and a native load with the same ID act on
        // one object.
        VivoNativeAd res = nativeAds.get(adId);
        if (res == null) {
            res = new VivoNativeAd();
            nativeAds.put(adId, res);
        }
        return res.loadFeed(activity, coordinateType, adType, adId, adContainer, adImageWidth, adImageHeight, refreshAuto, adBidListener);
    }

    @Override
    public View loadBannerAd(String adType, String adId, Activity activity, ViewGroup adContainer, int adImageWidth, int adImageHeight, float adImageSizeRatio, AdStatsListener adStatsListener) {
        if (!initialized) {
            return null;
        }
        currentAdId = adId;
        VivoBannerAd res = bannerAds.get(adId);
        if (res == null) {
            res = new VivoBannerAd();
            bannerAds.put(adId, res);
        }
        return res.loadBanner(adType, adId, activity, adContainer, adImageWidth, adImageHeight, adImageSizeRatio, adStatsListener);
    }

    @Override
    public View loadSplashAd(String adType, String adId, Activity activity, ViewGroup adContainer, int adImageWidth, int adImageHeight, boolean refreshAuto, AdBidListener adBidListener) {
        // A splash is loaded as a feed ad with percentage coordinates.
        return loadFeedAd(adType, activity, CoordinateType.Percent, adId, adContainer, adImageWidth, adImageHeight, refreshAuto, adBidListener);
    }

    @Override
    public void loadInterstitialAd(Activity activity, String adType, String adId, AdRenderListener adRenderListener) {

    }

    @Override
    public void preloadInterstitial(Context context, String adId) {
        // Logs and returns without loading if init has not run.
        if (!initialized) {
            Text.log("未初始化");
            return;
        }
        VivoInteractionAd res = interstitialAds.get(adId);
        if (res == null) {
            res = new VivoInteractionAd();
            interstitialAds.put(adId, res);
        }
        res.load(context, adId);
    }

    @Override
    public void loadRewardVideo(Context context, String adId, int iVideoOrientation) {
        if (!initialized) {
            return;
        }
        // Reward video uses one manager for all IDs, so loading a second ID goes to the same
        // object as the first.
        rewardVideoManager.loadVideo(context, adId, false);
    }

    @Override
    public void preloadBanner(Context context, String adId, int adImageWidth, int adImageHeight, float adImageSizeRatio) {
        if (!initialized) {
            return;
        }
        VivoBannerAd res = bannerAds.get(adId);
        if (res == null) {
            res = new VivoBannerAd();
            bannerAds.put(adId, res);
        }
        // Unlike loadBannerAd, this takes a Context and no container, and returns nothing to
        // display.
        res.loadAd(context, adId, adImageWidth, adImageHeight, adImageSizeRatio);
    }


    @Override
    public void init(Context context, String appId, String appKey, String userId, String userExtra, boolean adEnabled) {
        // Calls the base no-op first, then keeps appId for showSplashAd.
        super.init(context, appId, appKey, userId, userExtra, adEnabled);
        this.appId = appId;
        // 所有隐私相关开关都跟随 adEnabled
        VCustomController vCustomController = new VCustomController() {
            @Override
            public boolean isCanUseLocation() {
                return adEnabled;
            }

            // No location and no IMEI are handed to the SDK, whatever adEnabled is.
            @Override
            public VLocation getLocation() {
                return null;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return adEnabled;
            }

            @Override
            public String getImei() {
                return null;
            }

            @Override
            public boolean isCanPersonalRecommend() {
                return adEnabled;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return adEnabled;
            }

            @Override
            public boolean isCanUseApplist() {
                return adEnabled;
            }

            @Override
            public boolean isCanUseImsi() {
                return adEnabled;
            }
        };
        // The media ID is the appId passed to init, and SDK debug output is turned off.
        VAdConfig vAdConfig = new VAdConfig.Builder()
                .setMediaId(appId)
                .setDebug(false)
                .setCustomController(vCustomController)
                .build();
        // The SDK needs an Application. Any other context is converted through
        // getApplicationContext, whose result must be an Application for the cast to succeed.
        Application application = context instanceof Application ? (Application) context : (Application) context.getApplicationContext();
        // The callback only logs success or failure, and neither outcome changes the initialized
        // flag.
        VivoAdManager.getInstance().init(application, vAdConfig, new VInitCallback() {
            @Override
            public void failed(VivoAdError e) {
                AdLog.log("vivo Ad init failed:" + e.toString());
            }

            @Override
            public void suceess() {
                AdLog.log("vivo Ad init suceess");
            }
        });
        // The flag is set here, independently of the callback, so it is true even when the SDK
        // reports failure.
        initialized = true;
    }

    @Override
    public void showSplashAd(Context context, String adType, String adId, String gotoActivityName, boolean isPortrait, int bottomIcon, String channel, String deviceId, String imei, String oaid) {
        if (!initialized) {
            Text.log("广告未初始化");
            return;
        }
        Intent intent;
        // A portrait request opens SplashActivity and any other opens SplashActivityL. Both
        // receive the same extras.
        if (isPortrait) {
            intent = new Intent(context, SplashActivity.class);
        } else {
            intent = new Intent(context, SplashActivityL.class);
        }
        intent.putExtra("appId", appId);
        intent.putExtra("adId", adId);
        intent.putExtra("adType", adType);
        intent.putExtra("gotoActivityName", gotoActivityName);
        intent.putExtra("bottomIcon", bottomIcon);
        context.startActivity(intent);
    }

    @Override
    public void setBannerHidden(String adId, boolean hidden) {
        if (!initialized) {
            return;
        }
        // Hiding or closing an ID that was never loaded still creates an empty VivoBannerAd for
        // it, which then receives the call.
        VivoBannerAd res = bannerAds.get(adId);
        if (res == null) {
            res = new VivoBannerAd();
            bannerAds.put(adId, res);
        }
        res.setHidden(hidden);
    }

    @Override
    public void closeBanner(String adId, String slotName) {
        if (!initialized) {
            return;
        }
        VivoBannerAd res = bannerAds.get(adId);
        if (res == null) {
            res = new VivoBannerAd();
            bannerAds.put(adId, res);
        }
        res.closeAd(slotName);
    }

    @Override
    public boolean isInitialized() {
        // Returns true only when init has run and the reward video manager also reports itself
        // enabled. For example, initialized true with the manager disabled gives false.
        if (!initialized) {
            return false;
        }
        return rewardVideoManager.isEnabled();
    }

    @Override
    public boolean isReady(String adId) {
        // Logs when called before init. The result is false in every case.
        if (!initialized) {
            Text.log("未初始化");
        }
        return false;
    }

    @Override
    public boolean showFullVideo(String adType, String adId, Activity activity, int width, int height, AdVideoListener adVideoListener, boolean recreate, int extra) {
        if (!initialized) {
            Text.log("未初始化");
            return false;
        }
        // The first call for an ID creates the instance. Later calls reuse it unless recreate
        // forces a fresh one.
        VivoFullVideoAd res = fullVideoAds.get(adId);
        if (res == null) {
            res = new VivoFullVideoAd();
            fullVideoAds.put(adId, res);
        } else {
            // 需要时丢弃旧实例并重新创建
            if (recreate) {
                Text.log("未重新初始化前=" + res);
                fullVideoAds.remove(adId);
                res = new VivoFullVideoAd();
                fullVideoAds.put(adId, res);
                Text.log("重新初始化后=" + res);
            }
        }
        return res.showVideoAd(adType, adId, activity, adVideoListener);
    }

    @Override
    public boolean showInterstitial(String adType, String adId, Activity activity, int widthPercent, int topPercent, AdVideoListener adVideoListener, boolean recreate) {
        if (!initialized) {
            Text.log("未初始化");
            return false;
        }
        VivoInteractionAd res = interstitialAds.get(adId);
        if (res == null) {
            res = new VivoInteractionAd();
            interstitialAds.put(adId, res);
        } else {
            // With recreate set, an existing instance is swapped for a new one before showing.
            // Without it, the cached instance is shown as is.
            if (recreate) {
                Text.log("未重新初始化前=" + res);
                interstitialAds.remove(adId);
                res = new VivoInteractionAd();
                interstitialAds.put(adId, res);
                Text.log("重新初始化后=" + res);
            }
        }
        // widthPercent and topPercent go straight to the helper, which handles the placement.
        return res.showAd(adType, adId, activity, widthPercent, topPercent, adVideoListener);

    }

    @Override
    public boolean showRewardVideo(String adType, String adId, Context context, AdReportListener adReportListener, String userId, String gameRole, int extra) {
        if (!initialized) {
            return false;
        }
        // Delegates to the shared manager along with userId and gameRole.
        return rewardVideoManager.showVideo(adType, adId, context, adReportListener, userId, gameRole);
    }


    @Override
    public void preloadSplashAd(Context context, String adType, String adId, String gotoActivityName, boolean isPortrait, int bottomIcon, String channel, String deviceId, String imei, String oaid) {

    }

    @Override
    public void preloadNativeAd(Context context, String adId, int num) {

    }

    @Override
    public void preloadVideoAd(Context context, String adId) {

    }

    @Override
    public void loadNativeAd(Context context, String adId, int adImageWidth, int adImageHeight) {
        if (!initialized) {
            return;
        }
        VivoNativeAd res = nativeAds.get(adId);
        if (res == null) {
            res = new VivoNativeAd();
            nativeAds.put(adId, res);
        }
        res.load(context, adId, adImageWidth, adImageHeight);
    }

    @Override
    public void reloadBanner(Context context, String adId, int adImageWidth, int adImageHeight, float adImageSizeRatio) {
        if (!initialized) {
            return;
        }
        VivoBannerAd res = bannerAds.get(adId);
        if (res == null) {
            res = new VivoBannerAd();
            bannerAds.put(adId, res);
        }
        res.reloadAd(context, adId, adImageWidth, adImageHeight, adImageSizeRatio);
    }

    @Override
    public boolean isRewardVideoCached() {
        // Unlike isRewardVideoShowing, this answers false before init instead of asking the
        // manager.
        if (!initialized) {
            return false;
        }
        return rewardVideoManager.isCached();
    }

    @Override
    public void reportEvent(String adId, String event) {
        // Reporting an event only stores it as the tag on the native helper for adId. For an ID
        // with no native helper, the call has no effect.
        setNativeAdTag(adId, event);
    }

    @Override
    public boolean isFullVideoReady(String adId) {
        if (!initialized) {
            Text.log("未初始化");
            return false;
        }
        // Querying an unknown ID creates and stores a new VivoFullVideoAd, so the answer comes
        // from a freshly created helper.
        VivoFullVideoAd res = fullVideoAds.get(adId);
        if (res == null) {
            res = new VivoFullVideoAd();
            fullVideoAds.put(adId, res);
        }
        return res.isReady();
    }

    @Override
    public void loadFullVideoAd(Context context, String adId, int extra) {
        if (!initialized) {
            Text.log("未初始化");
            return;
        }
        VivoFullVideoAd res = fullVideoAds.get(adId);
        if (res == null) {
            res = new VivoFullVideoAd();
            fullVideoAds.put(adId, res);
        }
        // context must be an Activity, because any other Context makes this cast throw
        // ClassCastException.
        res.loadAd((Activity) context, adId, false);
    }

    @Override
    public int getFeedCount(String adId) {
        // Feed and native ads share nativeAds, so the feed count is the native count for the same
        // ID.
        return getNativeCount(adId);
    }

    @Override
    public void setNativeAdTag(String adId, String tag) {
        if (!initialized) {
            return;
        }
        // Unlike the other native lookups, this one does not create a helper on a miss.
        VivoNativeAd res = nativeAds.get(adId);
        if (res != null) {
            res.setTag(tag);
        }
    }

    @Override
    public boolean isRewardVideoShowing() {
        // Asks the manager directly, without checking initialized.
        return rewardVideoManager.isShowing();
    }

    @Override
    public int getNativeCount(String adId) {
        if (!initialized) {
            return 0;
        }
        VivoNativeAd res = nativeAds.get(adId);
        if (res == null) {
            res = new VivoNativeAd();
            nativeAds.put(adId, res);
        }
        // Counting an unknown ID creates an empty helper and returns its count. Before init the
        // answer is 0.
        return res.getCount();
    }

    @Override
    public boolean isInterstitialReady(String adId) {
        // Has no init check and creates nothing, so an ID that was never preloaded or shown reads
        // as not ready.
        VivoInteractionAd res = interstitialAds.get(adId);
        if (res == null) {
            return false;
        }
        return res.isLoaded();
    }
}
