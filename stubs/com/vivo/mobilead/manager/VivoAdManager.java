/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.manager;

import android.app.Application;
import android.text.TextUtils;

import com.vivo.mobilead.model.VAdConfig;
import com.vivo.mobilead.unified.base.StandIn;
import com.vivo.mobilead.unified.base.VivoAdError;

public class VivoAdManager {
    private static VivoAdManager instance;

    public static VivoAdManager getInstance() {
        if (instance == null) {
            instance = new VivoAdManager();
        }
        return instance;
    }

    /** Answers later on the main looper: success, or a failure when the media id is empty. */
    public void init(Application application, VAdConfig config, VInitCallback callback) {
        StandIn.later(0, () -> {
            if (TextUtils.isEmpty(config.getMediaId())) {
                callback.failed(new VivoAdError(1, "empty media id"));
            } else {
                callback.suceess();
            }
        });
    }
}
