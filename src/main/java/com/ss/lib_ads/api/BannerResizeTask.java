/*
 * When run, it writes the computed width and an optional top margin into the layout params it
 * holds, applies those params to the banner's container and logs the result.
 */
package com.ss.lib_ads.api;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.lib_ads.utils.AdLog;

/**
 * Sizes a banner's container to widthPercent of the screen width and, for a topPercent above 0,
 * moves it down by topPercent of the screen height.
 */
class BannerResizeTask implements Runnable {
    private final VivoBannerAd ad;
    private final int screenHeight;
    private final int screenWidth;
    private final float widthPercent;
    private final View adView;
    private final FrameLayout.LayoutParams params;
    private final float topPercent;

    BannerResizeTask(VivoBannerAd ad, int screenHeight, int screenWidth, float widthPercent, DisplayMetrics metrics, View adView, FrameLayout.LayoutParams params, float topPercent) {
        this.ad = ad;
        this.screenHeight = screenHeight;
        this.screenWidth = screenWidth;
        this.widthPercent = widthPercent;
        this.adView = adView;
        this.params = params;
        this.topPercent = topPercent;
    }

    @Override
    public void run() {
        // Width is a fraction, not a whole percent: a widthPercent of 0.9 on a 1080-pixel screen
        // gives (int) 972.
        params.width = (int) (screenWidth * widthPercent);
        // A topPercent of 0 or below leaves the existing topMargin as it was, so the banner keeps
        // its earlier vertical place.
        if (topPercent > 0) {
            params.topMargin = (int) (screenHeight * topPercent);
        }
        // When there is no container, params is still changed but never applied, and only the log
        // shows the values.
        ViewGroup container = VivoBannerAd.getContainer(ad);
        if (container != null) {
            container.setLayoutParams(params);
        }
        AdLog.debug(VivoBannerAd.getTag(ad), "resized to " + params.width + " top " + params.topMargin + " view " + adView);
    }
}
