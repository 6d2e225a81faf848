/*
 * Combines the result callback with splash screen events, so code that holds only a SplashCallback
 * still reaches these handlers.
 */
package adsdk;

import ads2.SplashCallback;

/**
 * A splash callback that also takes the splash screen's events. The result arrives as onClose on
 * success and as onError otherwise.
 */
public interface SplashListener extends SplashCallback {
    /** onRender: the error came while the ad was shown rather than while it loaded. */
    void onError(boolean onRender, String info);

    void onLoaded();

    void onShow(double ecpm);

    void onClick(double ecpm);

    void onClose(double ecpm);

    /** timeoutMs: the load time-out in ms. */
    void onTimeout(long timeoutMs);

    @Override
    default void onSplashResult(boolean success, String msg) {
        // A success reports an ecpm of 0, since the plain result carries none; a failure passes
        // msg as the error info.
        if (success) {
            onClose(0);
        } else {
            onError(false, msg);
        }
    }
}
