/*
 * Writes each message at debug level under the AdTrace tag, whatever AdLog's debug mode is.
 */
package com.ss.lib_ads.utils;

import android.util.Log;

/**
 * Trace log of the splash requests.
 */
public final class AdTrace {
    private AdTrace() {
    }

    public static void debug(String msg) {
        Log.d("AdTrace", msg);
    }
}
