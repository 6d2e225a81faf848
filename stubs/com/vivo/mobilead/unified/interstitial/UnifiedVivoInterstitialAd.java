/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.unified.interstitial;

import android.app.Activity;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandIn;
import com.vivo.mobilead.unified.base.callback.MediaListener;

/** An image interstitial (loadAd/showAd) or a video one (loadVideoAd/showVideoAd). */
public class UnifiedVivoInterstitialAd {
    private final Activity activity;
    private final AdParams params;
    private final UnifiedVivoInterstitialAdListener listener;
    private MediaListener mediaListener;

    public UnifiedVivoInterstitialAd(Activity activity, AdParams params, UnifiedVivoInterstitialAdListener listener) {
        this.activity = activity;
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        StandIn.load(params, listener::onAdReady, listener::onAdFailed);
    }

    public void loadVideoAd() {
        // This stub's loadVideoAd runs exactly the same load as loadAd, so no video is fetched,
        // while the vivo SDK's loadVideoAd loads a video interstitial.
        loadAd();
    }

    public void showAd() {
        StandIn.later(0, () -> {
            StandIn.showOver(activity, "interstitial " + params.getPositionId(), listener::onAdClick, listener::onAdClose);
            listener.onAdShow();
        });
    }

    public void showVideoAd(Activity activity) {
        StandIn.play(activity, "video " + params.getPositionId(), listener::onAdClick, listener::onAdClose, listener::onAdShow, mediaListener, () -> { });
    }
}
