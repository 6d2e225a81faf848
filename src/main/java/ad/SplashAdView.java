/*
 * Hosts an ad view produced by AdManager inside a full-size FrameLayout, scales and centres it,
 * and turns engine callbacks into calls on an AdApi.AdConfigCallback listener plus AdReporter
 * events. Control runs from the constructor, which starts a background "engine_work" HandlerThread
 * and a main-looper handler, to loadView, which attaches the engine view with engineCallback; the
 * engine then calls onLoaded, which reads scene values, starts the countdown, applies queued or
 * initial params and notifies the listener. Image decoding and random resource choice run on the
 * work thread and hand results back to the main handler, which also ticks the countdown and
 * applies params and download state. hide, onResume, close and destroy pause, resume and tear down
 * the shared engine, handlers and thread.
 */
package ad;

import listeners.InputListener;

import app.svg.view.FrameView;

import api.AdApi;

import report.AdReporter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashAdView extends FrameLayout {
    /**
     * Passed on to SceneSettings when a countdown or skip action shows the floating icon.
     */
    public Activity activity;
    public View adView = null;
    /**
     * Created lazily by loadView and set back to null by destroy; most methods return early or
     * skip work when it is null, so null also means "destroyed or not yet loaded".
     */
    public AdManager adEngine = null;
    /**
     * Always ends with "/" because the constructor normalises it; resource paths, the view id and
     * reports are all built from it.
     */
    public String baseDir = null;
    public Context context = null;
    public String viewId = null;
    public String sceneTag;
    /**
     * Makes hide report and pause only once until onResume clears it again.
     */
    public boolean hidden = false;
    public int adType;
    /**
     * Initial params given at construction; onLoaded applies them only when no queued params are
     * waiting, and reportEvent reads the ad id and user id from them.
     */
    public HashMap<AdApi.AdConfigKey, Object> adParams = null;
    public Map extraParams = null;
    public AdApi.AdConfigCallback listener = null;
    /**
     * Set once the engine reports success; the main handler checks it to decide whether incoming
     * params apply now or wait in pendingAction.
     */
    public boolean loaded = false;
    /**
     * A value of 2 makes updateScale cover the container (larger ratio, may crop); any other value
     * fits inside it (smaller ratio, may letterbox).
     */
    public int fitMode = 1;

    /**
     * Start of the load, so the load-success report can carry the elapsed milliseconds.
     */
    public long loadStartTime;
    /**
     * Starting countdown in seconds; -1 means unset, and parseParams and buildDefaultParams add a
     * countdown time only when it is zero or more.
     */
    public int countDownSeconds = -1;
    /**
     * Seconds left on the running countdown; the main handler decrements it once per second and
     * stops rescheduling at zero.
     */
    public int remainingSeconds = -1;
    /**
     * startCountDown does nothing while this is false, so a countdown value alone does not start
     * ticking.
     */
    public boolean countDownEnabled = false;
    public long resumeTime;
    /**
     * Baseline for the view-time value in parseParams; 0 means not loaded yet, and each reported
     * interval moves the baseline forward.
     */
    public long lastReportTime = 0;
    /**
     * Last scale applied by updateScale; handleAdClick multiplies touch positions by it.
     */
    public float scale = 1;

    /**
     * File name of the resource shown in the resource node, set either by params or by the random
     * pick on the work thread.
     */
    public String adResName;
    /**
     * True once params named a resource explicitly; it stops the random pick from overriding that
     * choice.
     */
    public boolean adResUsed;

    /**
     * Touch positions as given by the engine callback, before scaling; onTouchDown zeroes the up
     * values so a press without a lift reports zeros.
     */
    public int downX, downY, upX, upY;
    public long downTime, upTime;
    public MotionEvent downEvent, upEvent;

    public int playCount = 0;

    public String firstSceneName;

    /**
     * Null until initSettings runs after a successful load; handleAdClick and close read it.
     */
    public SceneSettings.SceneConfig sceneSettings;

    /**
     * workHandler runs on workThread for file and bitmap work; mainHandler runs on the main looper
     * for countdown ticks, params and download state.
     */
    public Handler workHandler, mainHandler;
    public HandlerThread workThread;

    /**
     * Params that arrived before the load finished; onLoaded runs it once and clears it, and a
     * later arrival before load replaces an earlier one, so only the last set is kept.
     */
    public Runnable pendingAction;


    /**
     * crsDir must be non-null because endsWith is called on it; the work thread starts here, so
     * destroy must run at some point for the thread to quit.
     */
    public SplashAdView(Activity activity, Context context, int fitMode, String crsDir, HashMap<AdApi.AdConfigKey, Object> adParams, int adType, Map params, AdApi.AdConfigCallback listener) {
        super(context);
        this.context = context;
        this.activity = activity;
        this.adType = adType;
        this.fitMode = fitMode;
        this.adParams = adParams;
        this.extraParams = params;
        this.listener = listener;
        // Adds a trailing slash when missing, e.g. "/data/ad" becomes "/data/ad/", so later
        // concatenations such as "adres/" form valid paths.
        if (!crsDir.endsWith("/")) {
            this.baseDir = crsDir + "/";
        } else {
            this.baseDir = crsDir;
        }

        // 设置布局参数为FrameLayout
        this.setLayoutParams(new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        //启动独立工作线程
        initWorkThread();

        //初始化主线程handler
        initMainHandler();
    }

    public String getViewId() {
        return viewId;
    }

    /**
     * Walks each entry and dispatches on key_type: image paths go to the work thread for decoding,
     * bitmaps are set directly, text is set on the node, numbers drive the countdown, mute or a
     * bridge value, and custom views replace a container's children. Nothing happens without an
     * engine, a bridge or a non-empty map; a failure in one image entry is caught locally, but any
     * other exception ends the whole loop.
     */
    public void applyAdParams(HashMap<AdApi.AdConfigKey, Object> adParams) {
        try {
            if (this.adEngine == null) return;

            if (this.adEngine.getBridge() == null) return;

            if (adParams == null || adParams.size() <= 0) return;

            for (Map.Entry<AdApi.AdConfigKey, Object> entry : adParams.entrySet()) {
                AdApi.AdConfigKey key = entry.getKey();
                Object val = entry.getValue();
                if (key.key_type == AdApi.AdConfigConstants.KEY_TYPE_IMAGE_VIEW) {
                    // 根据配置ID获取对应的节点View
                    View nodeView = this.adEngine.getBridge().getView(key.key_config_id);
                    if (nodeView != null) {
                        try {
                            if (val instanceof String) {
                                String imagePath = (String) val;
                                Message msg = Message.obtain();
                                HashMap msgData = new HashMap();
                                // 针对素材广告类型做特殊处理，传递当前使用的素材
                                if (AdApi.AdConfigConstants.KEY_AD_RES.equals(key.key_config_id)) {
                                    adResName = (String) val;
                                    imagePath = this.baseDir + "adres/" + adResName;
                                    adResUsed = true;
                                    // 记录当前素材的序号
                                    msgData.put("ad_res_index", "" + parseResIndex(adResName));
                                }
                                msgData.put("param_view", nodeView);
                                msgData.put("param_path", imagePath);
                                msg.obj = msgData;
                                msg.what = 1;
                                // Paths to files that do not exist are dropped without any message
                                // being sent, so the node keeps its current image.
                                if (new File(imagePath).exists()) {
                                    if (workHandler != null) {
                                        // 通过工作线程处理
                                        workHandler.sendMessage(msg);
                                    }
                                }
                            } else if (val instanceof Bitmap) {
                                // A ready bitmap is set at once on the calling thread, with a null
                                // path because there is no file behind it.
                                if (this.adEngine != null) {
                                    this.adEngine.getBridge().setImage(nodeView, null, (Bitmap) val);
                                }
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                } else if (key.key_type == AdApi.AdConfigConstants.KEY_TYPE_TEXT && val instanceof String) {
                    // 根据配置ID获取对应的节点View
                    View nodeView = this.adEngine.getBridge().getView(key.key_config_id);
                    if (nodeView != null) {
                        String text = (String) val;
                        // Empty strings are ignored, so text params cannot blank a node.
                        if (!TextUtils.isEmpty(text)) {
                            this.adEngine.getBridge().setText(nodeView, text);
                        }
                    }
                } else if (key.key_type == AdApi.AdConfigConstants.KEY_TYPE_NUMBER && val instanceof Integer) {
                    // setCountDownTime then startCountDown; the start only takes effect if
                    // countDownEnabled is already true, and HashMap gives no order, so the enabled
                    // entry may come later and start it there instead.
                    if (key.key_config_id != null && key.key_config_id.equals(AdApi.AdConfigConstants.KEY_COUNTDOWN)) {
                        setCountDownTime((Integer) val);
                        startCountDown();
                    } else if (key.key_config_id != null && key.key_config_id.equals(AdApi.AdConfigConstants.KEY_COUNTDOWN_ENABLED)) {
                        this.countDownEnabled = (Integer) val > 0;
                        // Starts the countdown when a start value exists but nothing is running,
                        // e.g. countdown 5 applied while disabled leaves remainingSeconds at -1,
                        // then enabled=1 arrives and starts a 5-second run; it also restarts a run
                        // that already reached 0.
                        if (this.countDownSeconds > 0 && this.remainingSeconds <= 0) {
                            // 通过远程参数激活倒计时，如果初始为0的话需要启动倒计时
                            startCountDown();
                        }
                    } else if (key.key_config_id != null && key.key_config_id.equals(AdApi.AdConfigConstants.KEY_VIDEOMUTE)) {
                        // 设置声音事件
                        this.adEngine.getBridge().setMute((Integer) val);
                    } else {
                        Object number = val;
                        // For this key a value of 0 or less is sent as 1, e.g. -2 becomes "1".
                        if (key.key_config_id != null && key.key_config_id.equals(AdApi.AdConfigConstants.KEY_VIDEOSVC)) {
                            // 数值小于等于0时按1处理
                            if (((Integer) val) <= 0) number = 1;
                        }

                        // 其他的数值类型数据都在此修改
                        this.adEngine.getBridge().setValue(key.key_config_id, "" + number);
                    }
                } else if (key.key_type == AdApi.AdConfigConstants.KEY_TYPE_CUSTOM) {
                    // Only FrameView nodes accept a custom view; any existing children are removed
                    // first so repeated params replace rather than stack.
                    if (val instanceof View) {
                        View nodeView = this.adEngine.getBridge().getView(key.key_config_id);
                        if (nodeView instanceof FrameView) {
                            View targetView = (View) val;
                            if (targetView != null) {
                                // 往指定的容器添加自定义内容
                                if (((FrameView) nodeView).getChildCount() > 0) {
                                    ((FrameView) nodeView).removeAllViews();
                                }
                                ((FrameView) nodeView).addView(targetView);
                            }
                        }
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad id and user id come from adParams as Strings; once destroy has nulled adParams they go
     * out empty, which is why destroy reports before clearing it.
     */
    public final void reportEvent(String eventId, long extraValue, String info, String pos, String errCode) {
        String adid = "";
        String uid = "";
        if (this.adParams != null) {
            adid = (String) this.adParams.get(AdApi.AdConfigKey.KEY_AD_ID);
            uid = (String) this.adParams.get(AdApi.AdConfigKey.KEY_USER_ID);
        }

        AdReporter.getInstance().report(this.context, eventId, this.baseDir, this.sceneTag, adid, uid, this.adType, extraValue, info, pos, errCode, this.extraParams);
    }

    /**
     * Keeps only the digits and parses them, e.g. "ad_12.png" gives 12 and "v2_3.jpg" gives 23; a
     * name with no digits, a null name or a number too large for int throws, and the catch turns
     * that into 0.
     */
    public final int parseResIndex(String name) {
        try {
            return Integer.parseInt(Pattern.compile("[^0-9]").matcher(name).replaceAll("").trim());
        } catch (Throwable e) {
        }
        return 0;
    }

    /**
     * Asks the work thread to pick a random resource when the resource node exists and no resource
     * came from params; adEngine must be non-null here, and when called from onLoaded a null
     * engine throws into that method's catch.
     */
    public final void sendRandomAdRes() {
        View nodeView = this.adEngine.getBridge().getView(AdApi.AdConfigConstants.KEY_AD_RES);
        if (nodeView != null && !this.adResUsed) {
            Message message = Message.obtain();
            HashMap msgData = new HashMap();
            msgData.put("param_view", nodeView);
            message.obj = msgData;
            message.what = 2;
            if (workHandler != null) {
                // 通过工作线程处理
                workHandler.sendMessage(message);
            }
        }
    }

    /**
     * Forwards a scene-show action to the listener with an empty ClickInfo and the JSON in value
     * parsed into params; all exceptions are swallowed so reporting cannot break loading.
     */
    public final void performOpenAdShow(String openAdAppName, int actionType, String value) {
        try {
            if (listener != null) {
                Map attachedParams = null;
                if (!TextUtils.isEmpty(value)) attachedParams = parseParams(value);
                listener.doAction(extraParams, "useraction_openadshow", new AdApi.ClickInfo(), openAdAppName, toActionType(actionType), attachedParams);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Scales the ad view about its top-left corner and translates it to centre. Example: parent
     * 1080x1920, ad 1080x1080 gives ratios 1 and about 1.778; fit mode uses 1 and shifts down
     * (1920-1080)/2 = 420, while cover mode uses 1.778, making the ad about 1920 wide and shifting
     * it left by 420 so the sides are cropped.
     */
    public final void updateScale() {
        if (adView == null || adEngine == null) return;
        float parentW = getMeasuredWidth();
        float parentH = getMeasuredHeight();
        float adW = adView.getMeasuredWidth();
        float adH = adView.getMeasuredHeight();
        // A zero measured ad size would make the ratios infinite, so scaling waits for a real
        // measurement.
        if (adH == 0 || adW == 0) return;
        float s_w = parentW / adW;
        float s_h = parentH / adH;
        float scale = Math.min(s_w, s_h);
        if (fitMode == 2) {
            scale = Math.max(s_w, s_h);
        }
        this.scale = scale;
        adView.setPivotX(0);
        adView.setPivotY(0);
        adView.setScaleX(scale);
        adView.setScaleY(scale);
        adView.setTranslationX((int) ((parentW - scale * adW) / 2f));
        adView.setTranslationY((int) ((parentH - scale * adH) / 2f));
        forceLayout();
    }

    /**
     * Passes 0, 1 and 2 through unchanged and maps every other value to -1, so the listener only
     * ever sees those four values.
     */
    public final int toActionType(int paramType) {
        switch (paramType) {
            case 0:
                return 0;
            case 1:
                return 1;
            case 2:
                return 2;
        }
        return -1;
    }

    /**
     * Handed to the engine in loadView; the engine uses it to report touches, load results,
     * actions and playback events back to this view.
     */
    public InputListener engineCallback = new InputListener() {
        @Override
        public void addView(View view, Map param) {
        }

        @Override
        public void onTouchUp(MotionEvent event, int x, int y) {
            // The lift is stored in the up* fields; the next onTouchDown clears them.
            if (event == null) return;
            upX = x;
            upY = y;
            // MotionEvent.obtain makes a copy, because the framework may recycle the original
            // event after dispatch and handleAdClick reads it later.
            upEvent = MotionEvent.obtain(event);
            upTime = System.currentTimeMillis();
        }

        @Override
        public void onTouchDown(MotionEvent event, int x, int y) {
            if (event == null) return;
            downX = x;
            downY = y;
            downTime = System.currentTimeMillis();
            downEvent = MotionEvent.obtain(event);
            // 重置
            upX = upY = 0;
            upTime = 0;
            upEvent = null;
        }

        @Override
        public void onStart() {
        }

        @Override
        public void onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        }

        @Override
        public void onLoaded() {
            try {
                // Starts the view-time baseline used by parseParams for later reports.
                lastReportTime = System.currentTimeMillis();

                loaded = true;
                String firstScene = null;
                String openAdLog = "";
                int sceneType = 0;
                String sceneLog = "";
                // Values come back as strings and are parsed as floats then truncated, e.g. "3.0"
                // becomes 3; one failure skips every read after it, such as load_success_log and
                // initSettings when skip_time does not parse.
                if (adEngine != null) {
                    // 读取失败时保留已读取到的值继续回调
                    try {
                        firstScene = adEngine.getBridge().getValue("first_scene_name");
                        firstSceneName = firstScene;
                        String type = adEngine.getBridge().getValue("first_scene_type");
                        if (!TextUtils.isEmpty(type)) {
                            sceneType = (int) Float.parseFloat(type);
                        }
                        sceneLog = adEngine.getBridge().getValue("first_scene_log");
                        String skip = adEngine.getBridge().getValue("skip_time");
                        if (!TextUtils.isEmpty(skip)) {
                            int skipTime = (int) Float.parseFloat(skip);
                            // skip_time sets the countdown start, but ticking only begins if
                            // countDownEnabled was already true.
                            setCountDownTime(skipTime);
                            // 启动倒计时
                            startCountDown();
                        }
                        openAdLog = adEngine.getBridge().getValue("load_success_log");
                        // 初始化场景基本配置参数
                        initSettings();
                    } catch (Throwable e) {
                    }
                }
                // Queued params take priority; when they exist the initial adParams are not
                // applied at all.
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                } else {// 应用缓存的广告参数
                    applyAdParams(adParams);
                }

                // The listener gets the parsed load_success_log JSON when present, otherwise a
                // default map holding only the countdown time in milliseconds if one is set.
                if (listener != null) {
                    Map params = null;
                    if (!TextUtils.isEmpty(openAdLog)) {
                        params = parseParams(openAdLog);
                    } else {
                        params = buildDefaultParams();
                    }
                    listener.onLoadSuccess(extraParams, firstScene, toActionType(sceneType), params);

                    // 场景上报
                    if (!TextUtils.isEmpty(sceneLog)) {
                        performOpenAdShow(firstScene, sceneType, sceneLog);
                    }
                }

                // 广告加载完成事件上报
                reportEvent("view_load_success", System.currentTimeMillis() - loadStartTime, "", "", "");

                // 随机切换广告素材
                sendRandomAdRes();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onLoadFailed(String errorMsg) {
            // The listener is told first, then the view is torn down.
            onLoadError(errorMsg);

            destroy();
        }

        @Override
        public void setTag(String action, int actionType, String value) {
            // Runs click handling on the main looper, so listener callbacks and view location
            // reads happen on the UI thread; after destroy has nulled mainHandler the action is
            // dropped.
            if (mainHandler != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleAdClick(action, actionType, value);
                    }
                });
            }
        }

        // Playback events map as follows: trackEvent goes to onVideoStart, playAnimation to
        // onVideoPause, stopAnimation to onVideoProgress and startAnimation to onVideoPlayEnd,
        // each with the action type normalised.
        @Override
        public void trackEvent(String param1, int actionType, int param2, Map params) {
            if (listener != null)
                listener.onVideoStart(extraParams, param1, toActionType(actionType), param2, params);
        }

        @Override
        public void playAnimation(String id, int actionType, int time, int count, Map params) {
            if (listener != null)
                listener.onVideoPause(extraParams, id, toActionType(actionType), time, count, params);
        }

        @Override
        public void stopAnimation(String id, int actionType, int time, int count, Map params) {
            if (listener != null)
                listener.onVideoProgress(extraParams, id, toActionType(actionType), time, count, params);
        }

        @Override
        public void startAnimation(String id, int actionType, int time, int count, Map params) {
            if (listener != null)
                listener.onVideoPlayEnd(extraParams, id, toActionType(actionType), time, count, params);
        }
    };

    /**
     * Synchronized with destroy, hide and onResume so a teardown cannot interleave with attaching.
     * The engine is created only once and reused on repeated calls; any exception is reported
     * through onLoadError but does not tear the view down.
     */
    public synchronized void loadView(int w, int h) {
        try {
            loadStartTime = System.currentTimeMillis();

            reportEvent("view_start_load", -1, "", "", "");

            String ids = toString();
            // View.toString includes a brace followed by the hex identity hash, so the id is
            // baseDir plus eight characters starting at the brace, e.g. "/data/ad/{1a2b3c4".
            viewId = baseDir + ids.substring(ids.indexOf("{"), ids.indexOf("{") + 8);

            if (this.adEngine == null) {
                this.adEngine = new AdManager(this.context, 1, w, h);
            }
            adView = adEngine.attachAdView(baseDir, engineCallback);

            // 将广告容器添加到当前view
            if (adView != null && adView.getParent() == null) {
                // Adding only a parentless view keeps a repeated loadView from adding the same
                // child twice.
                addView(adView);
                invalidate();
            }
        } catch (Throwable ex) {
            onLoadError(ex.getMessage());
        }
    }

    /**
     * Tells the listener first and then reports; after destroy the listener is null and only the
     * report goes out.
     */
    public void onLoadError(String errorMsg) {
        try {
            if (listener != null) {
                listener.onLoadFailed(extraParams, errorMsg, null);
            }

            reportEvent("view_load_error", -1, "", "", errorMsg);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds click coordinates, then routes by action prefix: button and non-button clicks, user
     * actions, scene exposure, or doOtherAction for anything else. A null actionId or a missing
     * adView throws into the catch, so no callback fires.
     */
    public final void handleAdClick(String actionId, int actionType, String value) {
        try {
            if (listener == null) return;

            boolean handled = false;
            // 适配广告容器的缩放比例，计算实际点击值
            int[] lo = new int[2];
            int[] root_lo = new int[2];
            adView.getLocationOnScreen(lo);
            getLocationOnScreen(root_lo);

            AdApi.ClickInfo coord = new AdApi.ClickInfo();
            coord.downEvent = downEvent;
            coord.upEvent = upEvent;
            // Scales the engine's position and adds the ad view's screen offset from this
            // container. Example: scale 1.5, downX 200, ad view at screen x 100 and container at 0
            // gives 300 - (0 - 100) = 400.
            coord.downX = (int) (downX * scale - (root_lo[0] - lo[0]));
            coord.downY = (int) (downY * scale - (root_lo[1] - lo[1]));
            coord.downTime = downTime;
            coord.upX = (int) (upX * scale - (root_lo[0] - lo[0]));
            coord.upY = (int) (upY * scale - (root_lo[1] - lo[1]));
            coord.upTime = upTime;

            Map attachedParams = parseParams(value);

            // An id may carry one parameter after a colon, e.g. "adclick_btn_buy:sku1" gives id
            // "adclick_btn_buy" and param "sku1"; with two or more colons the whole string stays
            // the id and param stays empty.
            if (actionId.startsWith("adclick_btn_")) {
                String id = actionId;
                String param = "";
                String[] s = actionId.split(":");
                if (s != null && s.length == 2) {
                    id = s[0];
                    param = s[1];
                }
                // The fourth argument separates button clicks (0) from non-button clicks (1);
                // everything else matches the non-button branch.
                listener.doAdClick(extraParams, id, coord, 0, param, toActionType(actionType), attachedParams);
                // 能上报点击的参数只有动作ID和参数值
                reportEvent("adaction", -1, param, id, "");
                handled = true;
            } else if (actionId.startsWith("adclick_not_btn_")) {
                String id = actionId;
                String param = "";
                String[] s = actionId.split(":");
                if (s != null && s.length == 2) {
                    id = s[0];
                    param = s[1];
                }
                listener.doAdClick(extraParams, id, coord, 1, param, toActionType(actionType), attachedParams);
                // 能上报点击的参数只有动作ID和参数值
                reportEvent("adaction", -1, param, id, "");
                handled = true;
            } else if (actionId.startsWith("useraction_")) {
                String id = actionId;
                String param = "";
                String[] s = actionId.split(":");
                if (s != null && s.length == 2) {
                    id = s[0];
                    param = s[1];
                }

                // 倒计时或跳过操作在开启浮动图标时交给场景设置处理
                boolean showLens = false;
                if ("useraction_countdown".equals(id)) {
                    if (sceneSettings != null && sceneSettings.hasFloatIcon && sceneSettings.showIcon)
                        showLens = true;
                } else if ("useraction_skip".equals(id)) {
                    if (sceneSettings != null && sceneSettings.hasFloatIcon && sceneSettings.showIcon && sceneSettings.showIconAfterSkip)
                        showLens = true;
                }
                if (showLens) {
                    // delayClose makes close wait four seconds before destroying, giving the
                    // attached scene time to run.
                    if (sceneSettings.closeType == SceneSettings.CLOSE_TYPE_OPENAD) {// 开屏类型标记为延迟关闭
                        sceneSettings.delayClose = true;
                    }
                    // Attaches the scene before the listener hears of the action.
                    SceneSettings.getInstance().attach(this, this.context, this.activity, sceneSettings);
                }
                listener.doAction(extraParams, id, coord, param, toActionType(actionType), attachedParams);
                // 能上报点击的参数只有动作ID和参数值
                reportEvent("useraction", -1, param, id, "");
                handled = true;
            } else if (actionId.startsWith("scene_")) {
                // "scene_a" passes "scene_a" twice, "scene_a:b" passes "scene_a" and "b", and
                // further parts are ignored; split drops trailing empties, so "scene_a:" counts as
                // one part.
                String[] s = actionId.split(":");
                if (s != null) {
                    if (s.length == 1) {
                        listener.onSceneExpose(extraParams, s[0], s[0], toActionType(actionType), attachedParams);
                        handled = true;
                    } else if (s.length >= 2) {
                        listener.onSceneExpose(extraParams, s[0], s[1], toActionType(actionType), attachedParams);
                        handled = true;
                    }
                }
            }

            if (!handled) {
                listener.doOtherAction(extraParams, actionId, coord, toActionType(actionType), attachedParams);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies every JSON key as a string except three special keys, then recomputes those from
     * local state: resource index, resource name and view time. Empty input gives null, and
     * invalid JSON also gives null after the exception is printed.
     */
    public final Map parseParams(String value) {
        Map attachedParams = null;
        try {
            if (!TextUtils.isEmpty(value)) {
                attachedParams = new HashMap();
                JSONObject valueJson = new JSONObject(value);
                for (Iterator iterator = valueJson.keys(); iterator.hasNext(); ) {
                    String k = iterator.next().toString();
                    if (!TextUtils.isEmpty(k) && !k.equals(AdApi.AdConfigConstants.KEY_ADRESID) && !k.equals(AdApi.AdConfigConstants.KEY_ADRESNAME) && !k.equals(AdApi.AdConfigConstants.KEY_ADVIEWTIME)) {
                        attachedParams.put(k, valueJson.getString(k));
                    }
                }

                // 追加素材信息和广告停留场景时长
                if (valueJson.has(AdApi.AdConfigConstants.KEY_ADRESID)) {
                    // The index is derived from the current resource name, e.g. "res3.png" gives
                    // 3, or 0 when no name is set yet.
                    attachedParams.put(AdApi.AdConfigConstants.KEY_ADRESID, parseResIndex(this.adResName));
                }
                if (valueJson.has(AdApi.AdConfigConstants.KEY_ADRESNAME)) {
                    attachedParams.put(AdApi.AdConfigConstants.KEY_ADRESNAME, this.adResName);
                }
                if (valueJson.has(AdApi.AdConfigConstants.KEY_ADVIEWTIME)) {
                    // View time is milliseconds since the previous report, and the baseline then
                    // moves, so successive reports carry intervals rather than totals; before load
                    // nothing is added.
                    if (lastReportTime != 0) {
                        int lastTime = (int) (System.currentTimeMillis() - lastReportTime);
                        attachedParams.put(AdApi.AdConfigConstants.KEY_ADVIEWTIME, lastTime);
                        lastReportTime = System.currentTimeMillis();
                    }
                }
                // This key is not excluded from the copy loop, so its JSON string stays unless a
                // countdown start exists, in which case it is overwritten with milliseconds, e.g.
                // 5 seconds gives 5000.
                if (valueJson.has(AdApi.AdConfigConstants.KEY_COUNTDOWN_TIME)) {
                    // 必须有设置起始值才返回具体时长
                    if (this.countDownSeconds >= 0) {
                        attachedParams.put(AdApi.AdConfigConstants.KEY_COUNTDOWN_TIME, this.countDownSeconds * 1000);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            attachedParams = null;
        }

        return attachedParams;
    }

    /**
     * Returns an empty map when no countdown start is set, never null.
     */
    public final Map buildDefaultParams() {
        Map params = new HashMap();
        if (this.countDownSeconds >= 0) {
            params.put(AdApi.AdConfigConstants.KEY_COUNTDOWN_TIME, this.countDownSeconds * 1000);
        }
        return params;
    }

    /**
     * Fills a fresh scene config from bridge values; a flag counts as true only when it truncates
     * to 1, e.g. "1" or "1.0". An exception leaves the config partly filled with defaults for the
     * rest.
     */
    public final void initSettings() {
        try {
            sceneSettings = new SceneSettings.SceneConfig();
            sceneSettings.path = baseDir;
            sceneSettings.closeType = this.adEngine.getBridge().getCloseType();
            sceneSettings.sceneData = this.adEngine.getBridge().getSceneData();
            sceneSettings.scale = this.adEngine.getBridge().getScale();
            String data = this.adEngine.getBridge().getValue("close_anim_time");
            if (!TextUtils.isEmpty(data)) sceneSettings.closeAnimTime = (int) Float.parseFloat(data);
            data = this.adEngine.getBridge().getValue("have_float_icon");
            if (!TextUtils.isEmpty(data))
                sceneSettings.hasFloatIcon = (int) Float.parseFloat(data) == 1;
            data = this.adEngine.getBridge().getValue("show_icon");
            if (!TextUtils.isEmpty(data))
                sceneSettings.showIcon = (int) Float.parseFloat(data) == 1;
            data = this.adEngine.getBridge().getValue("show_icon_after_skip");
            if (!TextUtils.isEmpty(data))
                sceneSettings.showIconAfterSkip = (int) Float.parseFloat(data) == 1;
        } catch (Throwable e) {
        }
    }

    /**
     * Measures the ad view at the engine's design size times the bridge scale, keeping the
     * parent's modes, then forces every direct child to the same spec and rescales. A zero parent
     * size returns after the normal measure, and errors are reported as load errors.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        try {
            if (adView != null) {
                int w = MeasureSpec.getSize(widthMeasureSpec);
                int h = MeasureSpec.getSize(heightMeasureSpec);

                if (w <= 0 || h <= 0) return;

                float scale = adEngine.getBridge().getScale();
                float workW = adEngine.getBridge().getDesignWidth()
                        * scale;
                float workH = adEngine.getBridge().getDesignHeight()
                        * scale;

                int widthSpec = MeasureSpec.makeMeasureSpec((int) workW, MeasureSpec.getMode(widthMeasureSpec));
                int heightSpec = MeasureSpec.makeMeasureSpec((int) workH, MeasureSpec.getMode(heightMeasureSpec));
                adView.measure(widthSpec, heightSpec);
                ViewGroup container = (ViewGroup) adView;
                // 强制把内部元素都适配为容器的尺寸
                for (int i = 0; i < container.getChildCount(); i++) {
                    container.getChildAt(i).measure(widthSpec, heightSpec);
                }

                updateScale();
            }
        } catch (Exception e) {
            onLoadError(e.getMessage());
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adView != null) {
            // The ad view always sits at the origin at its measured size; centring comes from the
            // translation set in updateScale, not from layout.
            adView.layout(0, 0, adView.getMeasuredWidth(), adView.getMeasuredHeight());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // This container never consumes touches itself; returning false lets events not taken by
        // the ad view pass back to the parent.
        return false;
    }

    @Override
    public void removeAllViews() {
        // Clearing adView first means later measure and layout passes skip the removed ad.
        adView = null;

        try {
            super.removeAllViews();
        } catch (Throwable e) {
        }
    }

    public synchronized void destroy() {
        try {
            // A null engine makes destroy idempotent, but still quits the work thread. hide() runs
            // before the engine is released because it pauses it.
            if (this.adEngine == null) {
                if (workThread != null) {
                    workThread.quit();
                    workThread = null;
                }
                return;
            }

            // Reporting precedes the nulling of adParams below so the destroy event still carries
            // the ad id and user id.
            hide();

            reportEvent("view_destroy", -1, "", "", "");

            this.adEngine.release();
            this.removeAllViews();
            this.adEngine = null;
            this.extraParams = null;
            this.adParams = null;
            this.listener = null;

            // Queued decode and resource messages are dropped before the thread quits so none run
            // against a released engine.
            if (workHandler != null) {
                workHandler.removeCallbacksAndMessages(null);
            }

            if (workThread != null) {
                workThread.quit();
                workThread = null;
            }

            pendingAction = null;

            // Nulling mainHandler makes later tick rescheduling, click posts and decoded-image
            // posts no-ops.
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
                mainHandler = null;
            }
        } catch (Throwable e) {
        }
    }

    /**
     * With delayClose the destroy runs four seconds later on the calling thread's looper; the
     * no-argument Handler constructor needs a Looper on that thread.
     */
    public synchronized void close() {
        if (this.sceneSettings != null && this.sceneSettings.delayClose) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    destroy();
                }
            }, 4000L);
        } else {
            destroy();
        }
    }

    public synchronized void hide() {
        if (this.adEngine == null) return;

        if (hidden) return;

        // resumeTime is set in onResume, so this is the time shown since the last resume.
        long playTime = System.currentTimeMillis() - resumeTime;
        reportEvent("view_hide", playTime, "", "", "");

        hidden = true;
        // Pausing the engine and removing the pending tick freezes the countdown; remainingSeconds
        // is kept so onResume can continue from it.
        this.adEngine.pause();

        try {
            if (mainHandler != null) {
                mainHandler.removeMessages(101);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Resumes the engine and continues ticking from the remaining seconds without resetting them;
     * a countdown already at 0 stays stopped.
     */
    public synchronized void onResume() {
        if (this.adEngine == null) return;

        resumeTime = System.currentTimeMillis();

        reportEvent("view_resume", -1, "", "", "");

        hidden = false;
        this.adEngine.resume();

        try {
            if (remainingSeconds > 0) {
                if (mainHandler != null) {
                    mainHandler.removeMessages(101);
                    mainHandler.sendEmptyMessageDelayed(101, 1000);
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Resets remaining to the full start value, pushes it to the bridge and schedules the first
     * tick one second later. Example: start 5 shows 5, then 4 after one second, down to 0 after
     * five, after which ticks stop.
     */
    public void startCountDown() {
        try {
            if (!this.countDownEnabled) return;

            if (this.countDownSeconds > 0) {
                if (mainHandler != null) {
                    this.remainingSeconds = this.countDownSeconds;

                    if (this.adEngine != null && this.adEngine.getBridge() != null) {
                        this.adEngine.getBridge().setValue(AdApi.AdConfigConstants.KEY_COUNTDOWN, "" + this.remainingSeconds);
                    }

                    mainHandler.removeMessages(101);
                    mainHandler.sendEmptyMessageDelayed(101, 1000);
                }
            }
        } catch (Throwable e) {
        }
    }

    public void setVideoMute(boolean mute) {
        if (this.adEngine == null) return;

        this.adEngine.setMuted(mute);
    }

    /**
     * Only stores the start value; startCountDown must run for it to take effect.
     */
    public void setCountDownTime(int seconds) {
        this.countDownSeconds = seconds;
    }

    /**
     * Payload of the download-state message; state and progress are written to the bridge as
     * strings.
     */
    public class DownloadInfo {
        public int state;
        public int progress;
    }

    /**
     * The work thread's handler decodes image files off the main thread and posts the bitmap back
     * to the main looper, and picks a random resource file when asked.
     */
    public final void initWorkThread() {
        workThread = new HandlerThread("engine_work");
        workThread.start();
        // 创建handler绑定到HandlerThread的工作线程
        workHandler = new Handler(workThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                try {
                    if (what == 1) {
                        HashMap msgData = (HashMap) msg.obj;
                        View view = (View) msgData.get("param_view");
                        String imagePath = (String) msgData.get("param_path");
                        String resIndex = (String) msgData.get("ad_res_index");
                        if (!TextUtils.isEmpty(imagePath)) {
                            if (new File(imagePath).exists()) {
                                // 设置图片
                                Bitmap bm = BitmapFactory.decodeFile(imagePath);
                                if (mainHandler != null) {
                                    mainHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Rechecks the engine on the main thread because
                                                // destroy may have run while the file was decoding.
                                                if (adEngine != null) {
                                                    // The resource index is set before the image so the
                                                    // engine already sees it when the new resource
                                                    // appears.
                                                    if (!TextUtils.isEmpty(resIndex)) {
                                                        adEngine.getBridge().setValue("ad_res_index", resIndex);
                                                    }
                                                    adEngine.getBridge().setImage(view, imagePath, bm);
                                                }
                                            } catch (Throwable e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } else if (what == 2) {// 素材切换消息
                        // Rechecked here because params naming a resource may have been applied
                        // after this message was queued.
                        if (!adResUsed) {
                            ArrayList<String> files = new ArrayList<String>();
                            File d = new File(baseDir + "/adres");
                            if (d.exists()) {
                                File[] ds = d.listFiles();
                                if (ds != null) {
                                    for (File f : ds) {
                                        if (!f.isDirectory()) {
                                            files.add(f.getName());
                                        }
                                    }
                                    // 获取随机数选择切换素材
                                    Random rand = new Random();
                                    // An adres folder with no regular files makes nextInt throw
                                    // IllegalArgumentException, which the outer catch swallows, so
                                    // no resource is shown.
                                    int index = rand.nextInt(files.size());
                                    adResName = files.get(index);
                                    String imagePath = baseDir + "adres/" + adResName;
                                    // 提交本地线程处理图片显示
                                    Message message = Message.obtain();
                                    HashMap obj = new HashMap();
                                    obj.put("param_view", ((HashMap) msg.obj).get("param_view"));
                                    obj.put("param_path", imagePath);
                                    obj.put("ad_res_index", "" + parseResIndex(adResName));
                                    message.obj = obj;
                                    message.what = 1;
                                    // 异步设置新素材图片
                                    if (new File(imagePath).exists()) {
                                        if (workHandler != null) {
                                            // 通过工作线程处理
                                            workHandler.sendMessage(message);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                }
            }
        };
    }

    /**
     * Builds the main-looper handler once: 101 is a countdown tick, 102 carries params and 103
     * carries download state.
     */
    public final void initMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    int what = msg.what;
                    try {
                        if (what == 101) {
                            // Each tick decrements, syncs the bridge and reschedules itself while
                            // the count is positive, so the chain ends on its own at zero.
                            if (remainingSeconds > 0) {
                                remainingSeconds--;
                                // 用于上下层同步状态参数
                                if (adEngine != null && adEngine.getBridge() != null) {
                                    adEngine.getBridge().setValue(AdApi.AdConfigConstants.KEY_COUNTDOWN, "" + remainingSeconds);
                                }
                                if (mainHandler != null) {
                                    mainHandler.sendEmptyMessageDelayed(101, 1000);
                                }
                            }
                        } else if (what == 102) {
                            HashMap data = (HashMap) msg.obj;
                            // 加载成功后直接应用参数，否则缓存到加载完成后执行
                            if (loaded) {
                                applyAdParams(data);
                            } else {
                                pendingAction = new Runnable() {
                                    @Override
                                    public void run() {
                                        applyAdParams(data);
                                    }
                                };
                            }
                        } else if (what == 103) {
                            DownloadInfo d = (DownloadInfo) msg.obj;
                            if (adEngine != null && adEngine.getBridge() != null) {
                                adEngine.getBridge().setValue("download_state", "" + d.state);
                                adEngine.getBridge().setValue("download_progress", "" + d.progress);
                            }
                        }
                    } catch (Throwable e) {
                    }
                }
            };
        }
    }
}
