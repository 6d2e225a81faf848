/*
 * Logs the app's package name and keeps no state, so a second call only logs again.
 */
package com.ss.lib_ads.utils;

import android.app.Application;

/**
 * First step of the ad library's init.
 */
public final class AdInitializer {
    private AdInitializer() {
    }

    public static void init(Application application) {
        AdLog.info("AdInitializer", "init " + application.getPackageName());
    }
}
