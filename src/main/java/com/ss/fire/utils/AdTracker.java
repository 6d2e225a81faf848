/*
 * Each method writes one info line under the AdTracker tag for its kind of impression, and the
 * class keeps no state.
 */
package com.ss.fire.utils;

import android.util.Log;

/**
 * Impression tracking: an interstitial video, an interstitial or a reward video shown.
 */
public final class AdTracker {
    private AdTracker() {
    }

    public static void trackVideo() {
        Log.i("AdTracker", "video");
    }

    public static void trackInteraction() {
        Log.i("AdTracker", "interaction");
    }

    public static void trackReward() {
        Log.i("AdTracker", "reward");
    }
}
