/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.unified.reward;

import android.app.Activity;
import android.content.Context;

import com.vivo.mobilead.unified.base.AdParams;
import com.vivo.mobilead.unified.base.StandIn;
import com.vivo.mobilead.unified.base.callback.MediaListener;

public class UnifiedVivoRewardVideoAd {
    private final AdParams params;
    private final UnifiedVivoRewardVideoAdListener listener;
    private MediaListener mediaListener;

    public UnifiedVivoRewardVideoAd(Context context, AdParams params, UnifiedVivoRewardVideoAdListener listener) {
        this.params = params;
        this.listener = listener;
    }

    public void setMediaListener(MediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public void loadAd() {
        StandIn.load(params, () -> {
            listener.onAdReady();
            mediaListener.onVideoCached();
        }, listener::onAdFailed);
    }

    /** Plays on the screen; completion and the reward come after the playback, unless it was closed before. */
    public void showAd(Activity activity) {
        StandIn.play(activity, "reward video " + params.getPositionId(), listener::onAdClick, listener::onAdClose, listener::onAdShow, mediaListener, listener::onRewardVerify);
    }
}
