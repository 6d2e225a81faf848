/*
 * Writes each message at info level under the VivoAdAdapter tag and keeps no state.
 */
package com.ss.lib_ads.utils;

import android.util.Log;

/**
 * Log of the vivo adapter.
 */
public final class Text {
    private Text() {
    }

    public static void log(String msg) {
        Log.i("VivoAdAdapter", msg);
    }
}
