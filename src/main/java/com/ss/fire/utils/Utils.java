/*
 * Gives the game's code three static helpers: the Unity activity, an info log under the Utils tag,
 * and a way to run code on the main thread.
 */
package com.ss.fire.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * The game's side: its activity, its log, its UI thread.
 */
public final class Utils {
    /**
     * Bound to the main looper when the class loads, so a posted runnable runs on the main thread
     * no matter which thread calls runOnUiThread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private Utils() {
    }

    /** The Unity player's activity, which the game runs in. */
    public static Activity getUnityActivity() {
        return UnityPlayer.currentActivity;
    }

    public static void i(String msg) {
        Log.i("Utils", msg);
    }

    /** Posts to the main looper. */
    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }
}
