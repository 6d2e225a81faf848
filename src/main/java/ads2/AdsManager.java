/*
 * Singleton that holds the parsed ad configuration and the current platform, and routes ad
 * requests to that platform's adapter. init parses the configuration list from a JSON string, or
 * from AdConfigLoader when the string is empty. It registers a lock-screen receiver once, then
 * initPlatform passes the matching app id and key to AdAdapter.initAdapter. Most public methods
 * resolve a slot name with findAdSlot against currentPlatform and forward the slot's id, name or
 * extra to AdAdapter.getAdapter(currentPlatform); an unconfigured name does nothing or returns a
 * default. User id, user extra and the enable flag are read only in initPlatform, so set them
 * before init.
 */
package ads2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.ss.lib_ads.adapter.AdAdapter;
import com.ss.lib_ads.adapter.AdConfig;
import com.ss.lib_ads.receiver.LockScreenReceiver;
import com.ss.lib_ads.utils.AdConfigLoader;
import com.ss.lib_ads.utils.AdInitializer;
import com.ss.lib_ads.utils.AdLog;
import com.ss.lib_ads.utils.AdTrace;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告管理类
 * 广告管理类，所有广告接入能力由它调度出来。
 */
public final class AdsManager {
    /**
     * The single shared instance, so configuration, platform and splash fields are process-wide
     * for every caller of getInstance.
     */
    private static AdsManager instance = null;
    // 初始化状态标记
    private boolean initialized = false;
    // 广告开关（管控用）
    private boolean adEnabled = true;

    // 开屏广告， 渠道名;
    private String tag = "";
    // 开屏广告， 设备号;
    private String deviceId = "";
    // 开屏广告， IMEI;
    private String imei = "";
    // 开屏广告， OAID;
    private String oaid = "";

    // 当前展示的广告平台
    private AdPlatform currentPlatform = AdPlatform.VIVO;
    // 广告平台
    private List<AdConfig> adConfigs = new ArrayList();
    // 上下文对象
    private Context appContext;
    // App用户ID
    private String userId = "";
    // App用户额外信息
    private String userExtra = "";
    // 包名
    private String packageName = "lib_ads";
    /**
     * Wall-clock millis of the last accepted showPreSplashAd call. Starting at zero means the
     * first call always passes the 5-second gate.
     */
    private long lastSplashTime = 0;

    // 广告数据监听接口
    private AdEventListener adListener;
    // 锁屏广播接收器, registered once
    private LockScreenReceiver screenReceiver;

    // 禁止新建
    private AdsManager() {
    }

    /**
     * 单例模式获取广告管理器实例。
     * 构造方法为private（禁止外部调用new方法去创建），通过getInstance方法来获取实例。
     */
    public static AdsManager getInstance() {
        // The null check and the assignment are not synchronized, so the first call must come from
        // a single thread for all callers to share one instance.
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    /**
     * 初始化当前广告平台。
     *
     * @param application 回传主程APP类实例。
     */
    private Boolean initPlatform(Application application) {
        AdLog.debug("InitAdPlatform mCurrentPlatform=" + currentPlatform);
        // A false return here makes init return before initialized is set.
        if (adConfigs == null) {
            return false;
        }
        if (application == null) {
            return false;
        }
        // The first config whose platformName equals the current platform's name is used, and the
        // break skips any later entry with the same name.
        for (int i = 0; i < adConfigs.size(); ++i) {
            AdConfig config = adConfigs.get(i);
            if (TextUtils.equals(config.platformName, currentPlatform.getName())) {
                // A matching entry with an empty app id or app key returns false, and the adapter
                // is not initialized.
                if (TextUtils.isEmpty(config.appId) || TextUtils.isEmpty(config.appKey)) {
                    return false;
                }
                // Passes userId, userExtra and adEnabled as they are at this moment, so set them
                // before init or switchPlatform.
                AdAdapter.initAdapter(currentPlatform, application, config.appId, config.appKey, userId, userExtra, adEnabled);
                break; // 找到当前平台即退出循环
            }
        }
        // Also returns true when no config names the current platform, so init then succeeds
        // without this call initializing any adapter.
        return true;
    }

    /**
     * 根据平台和广告槽名称查找广告槽对象。
     *
     * @param platform 平台
     * @param name     广告槽名称
     * @return 找到的广告槽，找不到时返回 null
     */
    private AdConfig.AdSlot findAdSlot(AdPlatform platform, String name) {
        if (adConfigs == null) {
            return null;
        }
        // Every config with the platform's name is scanned in list order, not just the first, and
        // the first slot with an equal name wins. A duplicate slot name in a later config is never
        // reached. TextUtils.equals treats two nulls as equal, so a null name matches a slot whose
        // name is null.
        for (AdConfig config : adConfigs) {
            if (TextUtils.equals(config.platformName, platform.getName())) {
                for (AdConfig.AdSlot slot : config.slots) {
                    if (TextUtils.equals(slot.name, name)) {
                        return slot;
                    }
                }
            }
        }
        // Null means the name is not configured for this platform. Public callers turn this into a
        // no-op, an empty string, false or a null view.
        return null;
    }

    /**
     * 解析广告槽，确定使用哪个平台
     *
     * @param name      广告槽名称
     * @param platforms 平台列表（已废弃，未使用）
     * @return 包含平台名和广告位ID的数组 [platformName, slotId]
     */
    private String[] resolveAdSlot(String name, @Deprecated List<String> platforms) {
        // Both entries stay null when there is no current platform or no slot of that name. For
        // example, with a configured slot "video" the result is [current platform name, that
        // slot's slotId].
        String[] result = new String[]{null, null};
        if (currentPlatform != null) {
            AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
            if (slot != null) {
                result[0] = currentPlatform.getName();
                result[1] = slot.slotId;
            }
        }
        return result;
    }

    /**
     * 判断广告类型是否可用
     *
     * @param type     广告类型
     * @param platform 平台
     * @param slotId   广告位ID
     * @return 是否可用
     */
    private boolean isAdTypeAvailable(String type, AdPlatform platform, String slotId) {
        // A switch on a String throws NullPointerException for a null type. Four display types
        // count as available unconditionally, native and feed defer to isNativeAvailable, reward
        // asks whether the adapter is initialized, and any other name is unavailable.
        switch (type) {
            case "banner":
            case "splash":
            case "video":
            case "interaction":
                return true;
            case "native":
            case "feed":
                return isNativeAvailable(platform, slotId);
            case "reward":
                return AdAdapter.getAdapter(platform).isInitialized();
            default:
                return false;
        }
    }

    /**
     * 判断原生广告是否可用
     *
     * @param platform 平台
     * @param slotId   广告位ID
     * @return 是否可用
     */
    private boolean isNativeAvailable(AdPlatform platform, String slotId) {
        // Returns true for every platform and slot id, so native and feed behave like the
        // unconditional types above.
        return true;
    }

    /**
     * 根据平台名称查找平台
     *
     * @param platformName 平台名称
     * @return 平台枚举
     */
    private AdPlatform findPlatformByName(String platformName) {
        // Walks the enum in declaration order and returns the first constant whose getName equals
        // the argument, or null when none matches.
        for (int i = 0; i < AdPlatform.values().length; i++) {
            AdPlatform p = AdPlatform.values()[i];
            if (TextUtils.equals(p.getName(), platformName)) {
                return p;
            }
        }
        return null;
    }

    /**
     * Answers for the current platform only, passing the type straight to isInterstitialReady with
     * no slot lookup.
     */
    public boolean isAdAvailable(String type) {
        return AdAdapter.getAdapter(currentPlatform).isInterstitialReady(type);
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Resolves the name to its slot id and forwards muted as the adapter's banner-hidden flag. An
     * unknown name does nothing.
     */
    public void setSlotMuted(String name, boolean muted) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).setBannerHidden(slot.slotId, muted);
        }
    }

    /**
     * An unconfigured name yields "" from getSlotId, and that empty id is still passed to the
     * adapter's isReady.
     */
    public boolean isSlotLoaded(String adSlotName) {
        String adId = getSlotId(adSlotName);
        return AdAdapter.getAdapter(currentPlatform).isReady(adId);
    }

    /**
     * Returns an empty string rather than null when the name has no slot under the current
     * platform.
     */
    public String getSlotId(String adSlotName) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, adSlotName);
        if (slot != null) {
            return slot.slotId;
        }
        return "";
    }

    /**
     * Fixed lookup of the slot named "video", with the same empty-string result as getSlotId when
     * it is missing.
     */
    public String getVideoSlotId() {
        // 查找 "video" 广告槽
        AdConfig.AdSlot videoSlot = findAdSlot(currentPlatform, "video");
        if (videoSlot != null) {
            return videoSlot.slotId;
        }
        return "";
    }

    /**
     * Checks the "video" slot's id against the adapter's full-video readiness. When no video slot
     * exists, the empty id is passed.
     */
    public boolean isVideoReady() {
        return AdAdapter.getAdapter(currentPlatform).isFullVideoReady(getVideoSlotId());
    }

    /**
     * Reports the adapter's isRewardVideoShowing state for the current platform.
     */
    public boolean isRewardAvailable() {
        return AdAdapter.getAdapter(currentPlatform).isRewardVideoShowing();
    }

    /**
     * Read only inside initPlatform, so a value set after init reaches the adapter only on the
     * next switchPlatform.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Same timing as setUserId: consumed only when initPlatform runs.
     */
    public void setUserExtra(String userExtra) {
        this.userExtra = userExtra;
    }

    /**
     * Looks up the slot and calls the adapter's closeBanner with its id and the slot name. Unknown
     * names do nothing.
     */
    public void preloadSlot(String name) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).closeBanner(slot.slotId, name);
        }
    }

    /**
     * A global AdLog switch that works whether or not init has run.
     */
    public void setDebugMode(boolean status) {
        AdLog.setDebugMode(status);
    }

    /**
     * Forwards the type to the adapter's reportEvent with an empty first argument. There is no
     * slot lookup, so any string reaches the adapter.
     */
    public void requestAd(String type) {
        AdAdapter.getAdapter(currentPlatform).reportEvent("", type);
    }

    /**
     * Same shape as requestAd, but calls setNativeAdTag with an empty first argument.
     */
    public void dismissAd(String type) {
        AdAdapter.getAdapter(currentPlatform).setNativeAdTag("", type);
    }

    public AdEventListener getAdListener() {
        return adListener;
    }

    public AdPlatform getCurrentPlatform() {
        return currentPlatform;
    }

    /**
     * The type is used as a slot name. The slot's name and id plus the render listener go to
     * loadInterstitialAd, and an unknown name leaves the listener untouched.
     */
    public void showAd(String type, Activity activity, AdRenderListener renderListener) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).loadInterstitialAd(activity, slot.name, slot.slotId, renderListener);
        }
    }

    /**
     * 判断是否已初始化
     * 查询广告sdk是否初始化完毕，可以检测函数调用结果是否有效。
     *
     * @return {@code boolean} .
     */
    public boolean isInitialized() {
        // True only after an init call reached its end without an early return. switchPlatform
        // does not change it.
        return initialized;
    }

    /**
     * 广告平台初始化。
     *
     * @param application 回传主程APP类实例。
     * @param key         广告配置JSON，为空时从本地加载
     * @return {@code boolean} .
     */
    public boolean init(Application application, String key) {

        // Runs before any check, so it executes even when the configuration later fails to load.
        AdInitializer.init(application);

        // A null application throws here at the latest, so initPlatform's null check is never
        // reached from init.
        this.packageName = application.getPackageName();
        // From API 28, WebView cannot share one data directory across processes of an app. Each
        // secondary process, whose name differs from the package name, gets its own suffix, and
        // this must happen before that process creates any WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            if (!this.packageName.equals(processName)) {//判断不等于默认进程名称
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Screen-on, screen-off and user-present broadcasts, at the highest priority, are routed
        // to LockScreenReceiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.setPriority(Integer.MAX_VALUE);
        //动态注册锁屏广播接收器
        if (screenReceiver == null) {
            // Repeated init calls reuse the first receiver instead of registering a second one for
            // the same filter.
            screenReceiver = new LockScreenReceiver();
            application.registerReceiver(screenReceiver,filter);
        }

        // A non-empty key is parsed directly as a JSON array of AdConfig. Otherwise AdConfigLoader
        // supplies the list and receives the empty or null key unchanged. Either result replaces
        // the previous list.
        if (!TextUtils.isEmpty(key)) {
            adConfigs = JSON.parseArray(key, AdConfig.class);
        } else {
            adConfigs = AdConfigLoader.load(application, key);
        }
        // Only a null list fails here. An empty list passes, initPlatform then returns true with
        // nothing to initialize, and init reports success.
        if (adConfigs == null) {
            AdLog.error("AdsManager", "AdsManager 初始化失");
            return false;
        }

        AdLog.info("AdsManager", JSON.toJSONString(adConfigs));

        // initialized stays false on this early return even though the receiver is already
        // registered and adConfigs already replaced.
        if (!initPlatform(application)) {
            return false;
        }
        // 设置平台为已初始化
        initialized = true;
        return true;
    }

    /**
     * 是否广告平台已经就绪
     *
     * @return 是否就绪
     */
    public boolean isPlatformReady() {
        // Readiness here means the adapter's cached-reward-video state for the current platform.
        return AdAdapter.getAdapter(currentPlatform).isRewardVideoCached();
    }

    /**
     * The type is a slot name. The slot id plus width, height and scale go to the adapter's
     * preloadBanner, and unknown names do nothing.
     */
    public void loadBannerAd(String type, Context context, int width, int height, float scale) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).preloadBanner(context, slot.slotId, width, height, scale);
        }
    }

    /**
     * 打开指定名称的广告槽。
     *
     * @param key     广告槽名称
     * @param context 上下文
     */
    public void openSlot(String key, Context context) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, key);
        // Only the context and the slot id are handed to preloadInterstitial.
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).preloadInterstitial(context, slot.slotId);
        }
    }

    public void loadVideoAd(String name, Context context, int width, int height) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        // Loads the named slot through the adapter's full-video path, using the slot's own extra
        // string.
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).loadFullVideoAd(context, slot.slotId, slot.extra);
        }
    }

    /**
     * Three independent lookups in fixed order: "video" and "video_sdk" through loadFullVideoAd,
     * then "reward" through loadRewardVideo. A missing slot is skipped without affecting the
     * others.
     */
    public void preloadAllVideos(Context context, int width, int height) {
        // 预加载 video 槽
        AdConfig.AdSlot videoSlot = findAdSlot(currentPlatform, "video");
        if (videoSlot != null) {
            AdAdapter.getAdapter(currentPlatform).loadFullVideoAd(context, videoSlot.slotId, videoSlot.extra);
        }

        // 预加载 video_sdk 槽
        AdConfig.AdSlot videoSdkSlot = findAdSlot(currentPlatform, "video_sdk");
        if (videoSdkSlot != null) {
            AdAdapter.getAdapter(currentPlatform).loadFullVideoAd(context, videoSdkSlot.slotId, videoSdkSlot.extra);
        }

        // 预加载 reward 槽
        AdConfig.AdSlot rewardSlot = findAdSlot(currentPlatform, "reward");
        if (rewardSlot != null) {
            AdAdapter.getAdapter(currentPlatform).loadRewardVideo(context, rewardSlot.slotId, rewardSlot.extra);
        }
    }

    /**
     * Replaces any earlier listener, so only one is held at a time.
     */
    public void setAdListener(AdEventListener listener) {
        adListener = listener;
    }

    @Deprecated
    public AdsManager switchPlatform(Application application, AdPlatform type) {
        // Set even when there is no config, so later slot lookups use the new platform.
        // initPlatform runs only with a non-empty list, and initialized keeps its previous value.
        currentPlatform = type;
        if (adConfigs != null && adConfigs.size() > 0) {
            initPlatform(application);
        }
        // Returns the shared instance so calls can be chained.
        return instance;
    }

    /**
     * Returns the adapter's view from loadBannerAd for the named slot, or null for an unknown
     * name, so check for null before adding it to a layout.
     */
    public View createNativeAdView(String type, Activity activity, ViewGroup container, int width, int height, float scale, AdStatsListener statsListener) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        if (slot != null) {
            return AdAdapter.getAdapter(currentPlatform).loadBannerAd(slot.name, slot.slotId, activity, container, width, height, scale, statsListener);
        }
        return null;
    }

    /**
     * Forwards the slot id, width and height to the adapter's loadNativeAd.
     */
    public void loadNativeAd(String type, Context context, int width, int height, float scale) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).loadNativeAd(context, slot.slotId, width, height);
        }
    }

    /**
     * Delegates with Percent positioning, passing width and height as the left and top arguments
     * of createAdViewWithPosition.
     */
    public View createFeedView(String type, Activity activity, ViewGroup container, int width, int height, boolean vertical, AdBidListener adListener) {
        return createAdViewWithPosition(type, activity, AdLayout.PositionMode.Percent, container, width, height, vertical, adListener);
    }

    /**
     * Hands the slot's name and id to the adapter's loadFeedAd and returns its view, or null when
     * the type is not a configured slot.
     */
    public View createAdViewWithPosition(String type, Activity activity, AdLayout.PositionMode position, ViewGroup container, int left, int top, boolean vertical, AdBidListener bidListener) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        if (slot != null) {
            return AdAdapter.getAdapter(currentPlatform).loadFeedAd(slot.name, activity, position, slot.slotId, container, left, top, vertical, bidListener);
        }
        return null;
    }

    /**
     * Shortcut for showSlot with the fixed slot name "video".
     */
    public void showVideoAd(Activity activity, int width, int height, AdVideoListener adListener, boolean playWithAudio) {
        showSlot("video", activity, width, height, adListener, playWithAudio);
    }

    /**
     * Calls the adapter's showInterstitial with a fixed false final argument and returns its
     * result, or false when the name is not configured.
     */
    public boolean canShowSlot(String name, Activity activity, int width, int height, AdVideoListener adListener) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        if (slot != null) {
            return AdAdapter.getAdapter(currentPlatform)
                    .showInterstitial(slot.name, slot.slotId, activity, width, height, adListener, false);
        }
        return false;
    }

    /**
     * Unlike canShowSlot, forwards the caller's playWithAudio and the slot's extra to
     * showFullVideo, and returns nothing.
     */
    public void showSlot(String type, Activity activity, int width, int height, AdVideoListener adListener, boolean playWithAudio) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        if (slot != null) {
            AdAdapter.getAdapter(currentPlatform).showFullVideo(slot.name, slot.slotId, activity, width, height, adListener, playWithAudio, slot.extra);
        }
    }

    /**
     * Checks that a "reward" slot exists, then delegates to showRewardSlot with that name.
     * showRewardSlot repeats the lookup and returns the adapter's result.
     */
    @Deprecated
    public boolean showRewardVideo(Context activity, AdReportListener reportListener, String appId, String appKey, List<String> platforms) {

        // 播放 reward 槽
        AdConfig.AdSlot rewardSlot = findAdSlot(currentPlatform, "reward");
        if (rewardSlot != null) {
            return showRewardSlot("reward", activity, reportListener, appId, appKey);
        }
        return false;
    }

    /**
     * 通过名称显示广告
     *
     * @param name       广告槽名称
     * @param activity   上下文
     * @param adListener 广告监听器
     * @param appId      App ID
     * @param appKey     App Key
     */
    public boolean showRewardSlot(String name, Context activity, AdReportListener adListener, String appId, String appKey) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        // appId and appKey come from the caller, not from the parsed configuration, and go to the
        // adapter together with the slot's extra.
        if (slot != null) {
            return AdAdapter.getAdapter(currentPlatform).showRewardVideo(slot.name, slot.slotId, activity, adListener, appId, appKey, slot.extra);
        }
        return false;
    }

    /**
     * 显示开屏广告，完成后清空附加参数
     *
     * @param type      广告类型
     * @param activity  上下文
     * @param gotoActivityName 开屏结束后打开的Activity类名，为空时不打开
     * @param bottomIcon       开屏底部图标的资源ID，0时不显示
     * @param portrait         true 竖屏（SplashActivity），false 横屏（SplashActivityL）
     * @param callback  回调
     */
    public void showSplashAd(String type, Context activity, String gotoActivityName, int bottomIcon, boolean portrait, SplashCallback callback) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        // The callback is registered with SplashManager before the adapter starts the splash. With
        // an unknown type it is neither registered nor called here.
        if (slot != null) {
            SplashManager.getInstance().setCallback(callback);
            AdTrace.debug("AdType=" + currentPlatform);
            // Uses tag, deviceId, imei and oaid as last set by setExtraParams.
            AdAdapter.getAdapter(currentPlatform).showSplashAd(activity, slot.name, slot.slotId, gotoActivityName, portrait, bottomIcon, tag, deviceId, imei, oaid);
        }
        AdTrace.debug("showSplash:" + gotoActivityName);
        // Clears the four splash params after every call, whether or not the slot was found, so
        // each splash needs a fresh setExtraParams. showPreSplashAd does not clear them.
        setExtraParams("", "", "", "");
    }

    /**
     * 显示开屏广告，5秒内不能重复调用
     * @param type 广告类型
     * @param context 上下文
     * @param container 广告容器
     * @param timeout 超时时间
     * @param filter 是否筛选
     * @param callback 回调
     */
    public void showPreSplashAd(String type, Context context, String container, int timeout, boolean filter, SplashCallback callback) {
        // A call within 5000 ms of the last accepted one is refused. For example, with the last
        // call at 10,000 ms, a call at 14,999 gives 15,000 > 14,999 and is refused; a call at
        // 15,000 passes.
        long curTimes = System.currentTimeMillis();
        if (lastSplashTime + 5000 > curTimes) {
            // With a null callback the refusal is silent.
            if (callback != null) {
                callback.onSplashResult(false, "不能再5秒内连续显示");
            }
            return;
        }

        AdConfig.AdSlot slot = findAdSlot(currentPlatform, type);
        if (slot != null) {
            SplashManager.getInstance().setCallback(callback);
            AdTrace.debug("AdType=" + currentPlatform);
            AdAdapter.getAdapter(currentPlatform).preloadSplashAd(context, slot.name, slot.slotId, container, filter, timeout, tag, deviceId, imei, oaid);
        }

        AdTrace.debug("showPreSplash:" + container);
        // Updated even when the type has no slot, so an unknown name still blocks calls for the
        // next 5 seconds.
        lastSplashTime = curTimes;
    }

    /**
     * 创建广告视图
     *
     * @param name       广告槽名称
     * @param activity   Activity
     * @param container  广告容器
     * @param width      宽度
     * @param height     高度
     * @param delayClick 延迟是否点击
     * @param adListener 广告监听器
     * @return 广告视图
     */
    @Deprecated
    public View createAdView(String name, Activity activity, ViewGroup container, int width, int height, boolean delayClick, AdBidListener adListener) {
        // Same delegation as createFeedView: width and height become left and top, and delayClick
        // is passed in the vertical position.
        return createAdViewWithPosition(name, activity, AdLayout.PositionMode.Percent, container, width, height, delayClick, adListener);
    }

    /**
     * 销毁广告槽
     *
     * @param name   广告槽名称
     * @param context 上下文
     */
    public void destroySlot(String name, Context context) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        if (slot != null) {
            // Passes the slot id to the adapter's preloadVideoAd.
            AdAdapter.getAdapter(currentPlatform).preloadVideoAd(context, slot.slotId);
        }
    }

    /**
     * 加载全屏广告
     *
     * @param name   广告槽名称
     * @param context 上下文
     * @param height 高度
     * @param half   是否半屏
     */
    public void loadFullScreenAd(String name, Context context, int height, int half) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        if (slot != null) {
            // Forwards height and half unchanged to the adapter's showNative, together with the
            // slot id.
            AdAdapter.getAdapter(currentPlatform).showNative(context, slot.slotId, height, half);
        }
    }

    /**
     * 加载插页式广告
     *
     * @param name   广告槽名称
     * @param context 上下文
     * @param height 高度
     */
    public void loadInterstitial(String name, Context context, int height) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        if (slot != null) {
            // The slot id and height go to the adapter's preloadNativeAd.
            AdAdapter.getAdapter(currentPlatform).preloadNativeAd(context, slot.slotId, height);
        }
    }

    /**
     * 显示激励视频
     *
     * @param name 广告槽名称
     * @param context 上下文
     */
    public void showRewardAd(String name, Context context, int height, int half) {
        // 根据名称查找广告槽
        AdConfig.AdSlot slot = findAdSlot(currentPlatform, name);
        if (slot != null) {
            // Calls loadRewardVideo with the slot's id and extra, the same call preloadAllVideos
            // makes for the "reward" slot.
            AdAdapter.getAdapter(currentPlatform).loadRewardVideo(context, slot.slotId, slot.extra);
        }
    }

    /**
     * 设置开屏广告的附加参数。
     * 需要在调用showSplashAd或showPreSplashAd之前设置，showSplashAd调用后会清空。
     */
    public void setExtraParams(String tag, String deviceId, String imei, String oaid) {
        // Values are stored as given, null included, and read by both splash methods.
        this.tag = tag;
        this.deviceId = deviceId;
        this.imei = imei;
        this.oaid = oaid;
    }

    /**
     * Read only when initPlatform hands it to initAdapter, so a change takes effect at init or the
     * next switchPlatform.
     */
    public void setAdEnabled(boolean enabled) {
        adEnabled = enabled;
    }
}
