/*
 * onCreate builds a container with an optional logo below it, starts the load timeout and asks the
 * vivo adapter to load a splash into the container, with this activity as bid listener. The bid
 * callbacks become splash events. onBidStart means loaded and cancels the timeout, onBidWin means
 * shown and starts the close timer, onBidSuccess is a click, onBidFail a close and onBidError a
 * failure. Every path ends in done, which reports the outcome once, opens the next activity and
 * finishes.
 */
package com.ss.lib_ads.api;

import ads2.AdBidListener;
import ads2.AdPlatform;
import ads2.SplashManager;
import adsdk.SplashListener;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ss.lib_ads.adapter.AdAdapter;
import com.ss.lib_ads.utils.AdLog;

/**
 * 开屏广告页 (portrait): the splash ad above the bottom logo. Its events and outcome go to the
 * callback that SplashManager holds; afterwards it opens gotoActivityName, if given, and closes.
 */
public class SplashActivity extends Activity implements AdBidListener {
    /** A splash not loaded within this time ends with onTimeout; a shown one closes after SHOW_MS. */
    static final long TIMEOUT_MS = 3000, SHOW_MS = 5000;
    /**
     * Main-looper handler that holds both the load timeout and the close timer after showing; done
     * clears both at once.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Runs only if onBidStart did not cancel it within TIMEOUT_MS; it reports the timeout and then
     * ends as a failure.
     */
    private final Runnable timeout = () -> {
        SplashListener listener = SplashManager.getInstance().getListener();
        if (listener != null) {
            listener.onTimeout(TIMEOUT_MS);
        }
        done(false, "timeout");
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FrameLayout container = new FrameLayout(this);
        // Weight 1 with a zero height lets the ad container take all the space the optional logo
        // leaves.
        root.addView(container, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // 0 means no logo, so the container fills the whole screen.
        int bottomIcon = intent.getIntExtra("bottomIcon", 0);
        if (bottomIcon != 0) {
            ImageView logo = new ImageView(this);
            logo.setImageResource(bottomIcon);
            root.addView(logo, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        setContentView(root);
        // Started before the load request, so a callback that arrives during the load call can
        // still cancel it.
        handler.postDelayed(timeout, TIMEOUT_MS);
        // The activity serves as both the context and the bid listener; missing adType or adId
        // extras are passed on as null.
        AdAdapter.getAdapter(AdPlatform.VIVO).loadSplashAd(intent.getStringExtra("adType"), intent.getStringExtra("adId"), this, container, 0, 0, false, this);
    }

    @Override
    public void onBidStart(String adId) {
        // The ad has arrived, so the load timeout must no longer end the splash.
        handler.removeCallbacks(timeout);
        SplashListener listener = SplashManager.getInstance().getListener();
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onBidWin(String adId, double price) {
        SplashListener listener = SplashManager.getInstance().getListener();
        if (listener != null) {
            listener.onShow(price);
        }
        // Show time counts from the show event, not from the load; a close or back press before
        // then ends the splash at once.
        handler.postDelayed(() -> done(true, "shown"), SHOW_MS);
    }

    @Override
    public void onBidSuccess(String adId, double price) {
        SplashListener listener = SplashManager.getInstance().getListener();
        if (listener != null) {
            listener.onClick(price);
        }
    }

    @Override
    public void onBidFail(String adId, double reason) {
        // A close arrives through onBidFail and counts as a successful end, not an error.
        done(true, "closed");
    }

    @Override
    public void onBidError(String adId, String errorMessage) {
        // The network's error text becomes the finish message of a failed splash.
        done(false, errorMessage);
    }

    @Override
    public void onBackPressed() {
        done(true, "back");
    }

    private void done(boolean success, String msg) {
        // done can be reached from the timeout, the show timer, the callbacks and back;
        // isFinishing lets only the first call report and open the next activity.
        if (isFinishing()) {
            return;
        }
        // Removes both the timeout and the show timer, so neither fires after the finish.
        handler.removeCallbacksAndMessages(null);
        SplashManager.getInstance().finish(success, msg);
        // Class.forName needs a fully qualified class name; an unknown name is only logged and the
        // splash still closes.
        String next = getIntent().getStringExtra("gotoActivityName");
        if (!TextUtils.isEmpty(next)) {
            try {
                startActivity(new Intent(this, Class.forName(next)));
            } catch (ClassNotFoundException e) {
                AdLog.error("SplashActivity", "no activity " + next);
            }
        }
        finish();
    }
}
