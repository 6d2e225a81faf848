/*
 * Shows a vivo banner inside a container view and reports its events to an AdStatsListener.
 * loadBanner records the size and position settings, replaces the SDK banner through recreateAd,
 * picks or creates the container, re-adds any earlier delivered view and starts a load. The SDK
 * then calls back into this object, and onAdReady puts the new view into the container and hands
 * it to resizeView. The container, adView, activity and size fields are shared across these calls,
 * so loadBanner has to run before onAdReady arrives. setHidden and setVisible toggle the
 * container's visibility, and closeAd hides it as well.
 */
package com.ss.lib_ads.api;

import ads2.AdStatsListener;
import ads2.AdPlatform;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.ss.lib_ads.utils.AdLog;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoBannerAd implements UnifiedVivoBannerAdListener {
    private String tag = "BannerAd";
    private long loadTime;
    private Context context;
    private ViewGroup container;
    private String adId;
    private UnifiedVivoBannerAd bannerAd;
    private AdStatsListener adCallback;

    /**
     * Fraction of the screen width, stored by loadBanner from a whole percent (80 becomes 0.8);
     * the constructor starts it at 1.
     */
    private float widthPercent;
    /**
     * Screen width in pixels already scaled by the width percent in loadBanner.
     */
    private int screenWidth;
    /**
     * Scaled screen width divided by the aspect ratio passed to loadBanner.
     */
    private int adWidth;
    /**
     * Fraction from a percent, or the marker -1, which resizeView turns into bottom gravity;
     * exactly 0 gives top gravity.
     */
    private float topPercent;
    private float ratio;
    private Activity activity;

    /**
     * Last view delivered by onAdReady, kept across loadBanner calls so it can be shown again
     * while a new load runs.
     */
    private View adView;
    private final long delayMillis = 1000L;
    /**
     * True when loadBanner received no container; onAdReady passes it to resizeView, which
     * otherwise returns at once.
     */
    private boolean needResize;
    private boolean adClosed;
    /**
     * Id given to the last closeAd call; onAdClose passes it back in, so it is null until closeAd
     * has stored a value.
     */
    private String closedAdId;

    public VivoBannerAd() {
        topPercent = -1f;
        widthPercent = 1f;
    }
    /**
     * Destroys any existing SDK banner before building the new one with a 30-second refresh
     * interval, so one object never drives two banners; the context is cast to Activity, so any
     * other Context throws ClassCastException.
     */
    private void recreateAd(Context context, String adId) {
        this.adId = adId;
        if (null != bannerAd) {
            bannerAd.destroy();
        }
        AdParams adParams = new AdParams.Builder(this.adId)
                .setRefreshIntervalSeconds(30)
                .build();
        bannerAd = new UnifiedVivoBannerAd((Activity)context, adParams, this);
    }

    /**
     * Does nothing unless a container exists and needResize is true. Gravity becomes BOTTOM for -1,
     * TOP for exactly 0, and NO_GRAVITY otherwise. The sizing step is posted 50 ms later on the
     * calling thread's looper, after the new layout params are applied.
     */
    private void resizeView(View adView, float adRatio, float widthPercent, float topPercent, boolean needResize) {
        AdLog.debug(tag, "ResizeView widthPercent:"+widthPercent+"   topPercent:" + topPercent + ",needResize:" + needResize);
        if (container == null) return;
        if (!needResize) return;

        // Uses the real display metrics, which include system bar areas, rather than the resource
        // metrics loadBanner used.
        WindowManager wm = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) this.container.getLayoutParams();
        // Gravity is reset first, so any earlier gravity, such as the BOTTOM|CENTER_HORIZONTAL
        // from createContainer, is dropped unless topPercent is -1 or 0.
        params.gravity = Gravity.NO_GRAVITY;
        // a top percent of -1 docks the banner to the bottom
        boolean mIsFeedBottom = topPercent == -1;
        AdLog.debug(tag, "topPercent:" + topPercent + ",mIsFeedBottom:" + mIsFeedBottom);

        if (mIsFeedBottom) {
            params.gravity = Gravity.BOTTOM;
            AdLog.debug(tag, "Gravity.BOTTOM");
        } else if (topPercent == 0) {
            params.gravity = Gravity.TOP;
            AdLog.debug(tag, "Gravity.TOP");
        }

        this.container.setLayoutParams(params);
        new Handler().postDelayed(new BannerResizeTask(this, screenHeight, screenWidth, widthPercent, metrics,adView, params, topPercent), 50L);
    }

    /**
     * Static accessors that expose the private tag and container of a given instance to code
     * outside it.
     */
    public static String getTag(VivoBannerAd ad) {
        return ad.tag;
    }
    public static ViewGroup getContainer(VivoBannerAd ad) {
        return ad.container;
    }

    public void setHidden(final boolean hidden) {
        setVisible(!hidden);
    }

    public int getAdType() {
        return 0;
    }

    /**
     * Returns the container that will hold the banner; the ad view itself arrives later through
     * onAdReady. Example: a 1080 px wide screen with widthPercent 80 and ratio 6.4 gives
     * screenWidth 864 and adWidth 135; topPercent 25 is stored as 0.25, while -1 stays -1.
     */
    public View loadBanner(String type, String unitId, Activity context, ViewGroup container, int widthPercent, int topPercent, float ratio, AdStatsListener adCallback) {
        // Empties the caller's container first so no earlier banner view stays inside it.
        if (container != null && container.getChildCount() > 0) {
            container.removeAllViews();
        }

        AdLog.debug(tag, ratio + " adId:" + unitId + " expressContainer:" + container);
        this.screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        this.screenWidth = (int) (screenWidth * widthPercent * 0.01f);
        this.adWidth = (int) (screenWidth / ratio);

        this.adCallback = adCallback;
        this.adId = unitId;
        this.adClosed = false;
        boolean oldActivity = false;
        // The activity counts as the same one when its hashCode matches the stored activity's,
        // which decides whether the existing container is kept.
        int hash = context.hashCode();
        if (this.activity != null && hash == this.activity.hashCode()) {
            oldActivity = true;
        }
        this.activity = context;
        this.ratio = ratio;
        this.topPercent = topPercent == -1 ? -1 : topPercent * 0.01f;
        this.widthPercent = widthPercent * 0.01f;
        recreateAd(context, this.adId);
        // Resizing is wanted only when this class supplies the container; a container passed in
        // keeps its own layout.
        this.needResize = container == null;
        AdLog.debug(tag, "isHasExpressContainer:" + this.needResize + ",mAdView:" + adView);

        // For a new activity the old container is emptied and forgotten, then replaced by the one
        // passed in or a fresh one from createContainer.
        if (!oldActivity) {
            if (this.container != null) {
                this.container.removeAllViews();
                this.container = null;
            }

            if (container != null) {
                this.container = container;
            } else {
                createContainer(context, ratio);
            }

            // With no earlier view there is nothing to show yet, so only a load starts and the
            // container is made visible for onAdReady to fill.
            if (adView == null) {
                bannerAd.loadAd();
                setHidden(false);
                return this.container;
            }

            AdLog.debug(tag, "getBannerView width:" + adView.getMeasuredWidth() + "/height:" + adView.getMeasuredHeight() + " view code:" + adView.hashCode());
            // A view from an earlier onAdReady is shown at once while the new load runs.
            this.container.addView(adView);
            this.container.bringToFront();
            setHidden(false);
            bannerAd.loadAd();
            setHidden(false);
            return this.container;
        }
        else {
            // Same activity and no container passed: the container from the previous call stays in
            // use.
            if (container == null) {
                bannerAd.loadAd();
                setHidden(false);
                return this.container;
            }

            this.container = container;
            if (adView == null) {
                bannerAd.loadAd();
                setHidden(false);
                return this.container;
            }

            AdLog.debug(tag, "getBannerView width:" + adView.getMeasuredWidth() + "/height:" + adView.getMeasuredHeight());
            // Detaches the kept view from its current parent, since a view can have only one
            // parent and addView would throw otherwise.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            this.container.addView(adView);
            this.container.bringToFront();
            setHidden(false);
            bannerAd.loadAd();
            setHidden(false);
            return this.container;
        }
    }

    @SuppressLint("ResourceType")
    public void createContainer(Activity context, float ratio) {
        if (context == null) return;

        container = new FrameLayout(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        container.setBackgroundColor(Color.RED);
        context.addContentView(container, params);
        AdLog.debug(tag, "CreateRelativeLayout:" + this.container);
    }

    public void loadAd(Context context, String unitId, int widthPercent0, int topPercent0, float ratio) {

    }

    /**
     * Hides the container, reports onAdRevenue with value 0.0 for the given id and marks the ad
     * closed; loadBanner clears the flag again.
     */
    public void closeAd(String lastAdId) {
        this.closedAdId = lastAdId;
        setHidden(true);
        if (adCallback != null) {
            adCallback.onAdRevenue(AdPlatform.VIVO.getValue(), this.closedAdId, 0.0);
        }
        adClosed = true;
    }

    /**
     * Replaces the SDK banner and loads again without touching the container or the size settings;
     * context must be an Activity, as in recreateAd.
     */
    public void reloadAd(Context context, String unitId, int widthPercent0, int topPercent0, float ratio) {
        recreateAd(context, unitId);
        bannerAd.loadAd();
    }

    public void setVisible(boolean visible) {
        // Uses GONE rather than INVISIBLE so the hidden banner takes no layout space; does nothing
        // until a container exists.
        if (container == null) return;

        container.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAdClick() {
        AdLog.debug(tag, "onAdClick");
        if (adCallback != null) {
            adCallback.onAdLoad(AdPlatform.VIVO.getValue(), 0.0);
        }
    }

    @Override
    public void onAdClose() {
        AdLog.debug(tag, "onAdClose");
        // Reuses the id stored by the last closeAd call.
        closeAd(closedAdId);
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        AdLog.debug(tag, "onAdFailed(" + vivoAdError.toString() + ")");
    }

    @Override
    public void onAdReady(View view) {
        // The view is kept so a later loadBanner can re-add it, and replaces the one shown before.
        // The container must already be set by loadBanner.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = view;
        AdLog.debug(tag, "onAdReady getBannerView width:" + adView.getMeasuredWidth() + "/height:" + adView.getMeasuredHeight() + ",width:" + adView.getWidth() + "/height:" + adView.getHeight());
        AdLog.debug(tag, "onAdReady isHasExpressContainer:" + this.needResize);
        this.container.addView(adView);
        this.container.bringToFront();
        setHidden(false);
        resizeView(adView, ratio, widthPercent, topPercent, needResize);
    }

    @Override
    public void onAdShow() {
        AdLog.debug(tag, "onAdShow");
        if (adCallback != null) {
            adCallback.onAdShow(AdPlatform.VIVO.getValue(), 0.0);
        }
    }
}
