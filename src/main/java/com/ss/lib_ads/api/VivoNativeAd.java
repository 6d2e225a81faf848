/*
 * loadFeed turns percent offsets into margins and stores the ad id, container and listener. It
 * destroys any earlier ad object, builds a new banner ad with this instance as its network
 * listener and starts the load. The network callbacks then read those stored fields. onAdReady
 * places the view at the stored margins, and every callback forwards to the bid listener under the
 * stored ad id. One instance holds only one ad at a time, and each new load replaces the state of
 * the one before.
 */
package com.ss.lib_ads.api;

import ads2.AdBidListener;
import coordinate.CoordinateType;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.lib_ads.utils.AdLog;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAd;
import com.vivo.mobilead.unified.banner.UnifiedVivoBannerAdListener;
import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.VivoAdError;

/**
 * Native (feed) ad: the network's ad view placed in a container, left and top given in percent of
 * the screen. The listener gets the ad id first: onBidStart when the ad is placed, onBidWin when it
 * shows, onBidSuccess on a click, onBidFail on its close and onBidError when it fails.
 */
class VivoNativeAd implements UnifiedVivoBannerAdListener {
    /**
     * Used as the log tag, and load passes it as the adType.
     */
    private String tag = "NativeAd";
    private String adId;
    private ViewGroup container;
    /**
     * Computed on every load and applied when the view arrives in onAdReady.
     */
    private FrameLayout.LayoutParams position;
    private AdBidListener listener;
    private UnifiedVivoBannerAd nativeAd;
    private View adView;

    /** A null container is made over the whole activity. Returns the container. */
    public View loadFeed(Activity activity, CoordinateType coordinateType, String adType, String adId, ViewGroup container, int left, int top, boolean refreshAuto, AdBidListener listener) {
        // When no container is given, a fresh full-size one is added on top of the activity's
        // content on every such call.
        if (container == null) {
            container = new FrameLayout(activity);
            activity.addContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        position = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Integer percent to pixels: left 10 on a 1080-pixel-wide screen gives 108, and top 25 on
        // a 1920-pixel-high screen gives 480.
        position.leftMargin = metrics.widthPixels * left / 100;
        position.topMargin = metrics.heightPixels * top / 100;
        this.adId = adId;
        this.container = container;
        this.listener = listener;
        // The earlier ad object is destroyed before a new one takes its place.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        AdParams.Builder params = new AdParams.Builder(adId);
        if (refreshAuto) {
            // With refreshAuto the request asks the network to refresh every 30 seconds; without
            // it no refresh interval is set.
            params.setRefreshIntervalSeconds(30);
        }
        // This instance is the network listener, so the callbacks read the fields set just above.
        nativeAd = new UnifiedVivoBannerAd(activity, params.build(), this);
        AdLog.info(tag, "loadFeed " + adType + " " + adId + " " + coordinateType + " " + left + "," + top);
        nativeAd.loadAd();
        // Returns the container at once; the ad view arrives later through onAdReady.
        return container;
    }

    /** Loads a native ad over the whole activity that context must be. */
    public void load(Context context, String adId, int width, int height) {
        // The listener is null, so the ad shows but no bid events reach any caller.
        loadFeed((Activity) context, CoordinateType.Percent, tag, adId, null, 0, 0, false, null);
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    /** 1 while an ad is placed, else 0. */
    public int getCount() {
        // Counts only a view that is still attached; a view its parent has removed counts as 0.
        return adView != null && adView.getParent() != null ? 1 : 0;
    }

    @Override
    public void onAdReady(View view) {
        // Detaches the previous view from whichever parent holds it, so the new view replaces it
        // instead of stacking on top.
        if (adView != null && adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adView = view;
        container.addView(view, position);
        if (listener != null) {
            listener.onBidStart(adId);
        }
    }

    @Override
    public void onAdShow() {
        if (listener != null) {
            // The price is always 0.0 in every callback here.
            listener.onBidWin(adId, 0.0);
        }
    }

    @Override
    public void onAdClick() {
        if (listener != null) {
            listener.onBidSuccess(adId, 0.0);
        }
    }

    @Override
    public void onAdClose() {
        if (listener != null) {
            // The fail callback carries the ad's close, not an error.
            listener.onBidFail(adId, 0.0);
        }
    }

    @Override
    public void onAdFailed(VivoAdError vivoAdError) {
        AdLog.info(tag, "onAdFailed " + vivoAdError);
        if (listener != null) {
            // The error's toString text becomes the error message.
            listener.onBidError(adId, vivoAdError.toString());
        }
    }
}
