/*
 * Static wrappers over android.util.Log; the one global flag gates only the debug calls.
 */
package com.ss.lib_ads.utils;

import android.util.Log;

/**
 * Logging of the ad library. debug prints only in debug mode.
 */
public final class AdLog {
    private static final String TAG = "AdLog";
    /**
     * Global to the process and off by default, so debug lines are dropped until
     * setDebugMode(true).
     */
    private static boolean debugMode = false;

    private AdLog() {
    }

    public static void setDebugMode(boolean status) {
        debugMode = status;
    }

    /**
     * Uses the shared AdLog tag.
     */
    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Unlike debug, it always prints, at info level, under the shared tag.
     */
    public static void log(String msg) {
        Log.i(TAG, msg);
    }
}
