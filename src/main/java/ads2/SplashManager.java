/*
 * Keeps one lazily created instance that holds the current splash callback. setCallback stores it,
 * the splash screen reads it through getListener, and finish hands over the result.
 */
package ads2;

import adsdk.SplashListener;

/**
 * Holds the callback of the splash that is running, so that the splash screen can report to it.
 */
public final class SplashManager {
    private static SplashManager instance;
    private SplashCallback callback;

    private SplashManager() {
    }

    public static SplashManager getInstance() {
        if (instance == null) {
            instance = new SplashManager();
        }
        return instance;
    }

    public void setCallback(SplashCallback callback) {
        this.callback = callback;
    }

    /** The running callback when it also takes the splash screen's events, else null. */
    public SplashListener getListener() {
        return callback instanceof SplashListener ? (SplashListener) callback : null;
    }

    /** Reports the outcome once and lets the callback go. */
    public void finish(boolean success, String msg) {
        SplashCallback done = callback;
        // The field is cleared before the call, so a second finish finds nothing, and a callback
        // that starts a new splash from onSplashResult does not see the old callback. With no
        // callback set, the result is dropped.
        callback = null;
        if (done != null) {
            done.onSplashResult(success, msg);
        }
    }
}
