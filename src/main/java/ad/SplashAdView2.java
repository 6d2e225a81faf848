/*
 * Splash ad view that, when built, can show a full-screen background image and then reports the
 * skip duration to the config callback. Both steps depend on marker files and an image inside
 * baseDir, and destroy recycles the background bitmap after the parent class's own teardown.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.FrameLayout;
import android.widget.ImageView;

import api.AdApi.AdConfigCallback;
import api.AdApi.AdConfigConstants;
import api.AdApi.AdConfigKey;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SplashAdView2 extends SplashAdView {
    public Bitmap splashBitmap;

    public SplashAdView2(Activity activity, Context context, int fitMode,
                         String baseDir, HashMap<AdConfigKey, Object> adParams, int adType,
                         Map extraParams, AdConfigCallback listener) {
        super(activity, context, fitMode, baseDir, adParams,
                adType,
                extraParams, listener);
        // The background is drawn unless a no_first_draw marker file exists; file names are
        // appended to baseDir directly, so it needs a trailing separator.
        if (!new File(this.baseDir + "no_first_draw").exists()) {
            showBackground();
        }
        preloadAdInfo();
    }

    @Override
    public synchronized void destroy() {
        super.destroy();
        try {
            if (splashBitmap != null) {
                if (!splashBitmap.isRecycled()) {
                    splashBitmap.recycle();
                    splashBitmap = null;
                }
            }
        } catch (Throwable throwable) {
        }

    }

    public final void preloadAdInfo() {
        // With no callback there is nobody to inform, so nothing is computed.
        if (listener == null) {
            return;
        }
        Map actualParams = new HashMap<>();
        int adDuration;
        Object adDurationObject;
        // KEY_SKIP_TIME, when it is an Integer, is taken as seconds, so 5 becomes 5000 ms;
        // otherwise the duration is 6000 ms with an isVideo marker file and 4000 ms without one.
        if (adParams != null
                && (adDurationObject = adParams.get(AdConfigKey.KEY_SKIP_TIME)) instanceof Integer) {
            adDuration = (int) adDurationObject * 1000;
        } else {
            if (new File(baseDir + "isVideo").exists()) {
                adDuration = 1000 * 6;
            } else {
                adDuration = 1000 * 4;
            }
        }
        actualParams.put(AdConfigConstants.KEY_SKIP_DURATION, adDuration);
        listener.preLoadInfo(extraParams, actualParams);
    }

    public final void showBackground() {
        try {
            ImageView backImage = new ImageView(context);
            // decodeFile yields null when bj.jpg is absent or unreadable, leaving an empty
            // ImageView; CENTER_CROP fills the view and keeps the aspect ratio.
            splashBitmap = BitmapFactory.decodeFile(baseDir +
                    "bj.jpg");
            backImage.setImageBitmap(splashBitmap);
            backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(backImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
        } catch (Throwable throwable) {
        }
    }
}
