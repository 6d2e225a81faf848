/* Part of the stand-in for the vivo ad SDK (not an SDK type): the stand-in's timings, its answers on the main looper and its placeholder ad. */
package com.vivo.mobilead.unified.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vivo.mobilead.unified.base.callback.MediaListener;

import java.util.function.Consumer;

public final class StandIn {
    /** How long a load takes, and how long a video plays before it completes. */
    public static final long LOAD_MS = 500, PLAY_MS = 3000;
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private StandIn() {
    }

    public static void later(long delayMs, Runnable r) {
        MAIN.postDelayed(r, delayMs);
    }

    /** Answers a load later: ready, or failed when the position id is empty. */
    public static void load(AdParams params, Runnable ready, Consumer<VivoAdError> failed) {
        later(LOAD_MS, () -> {
            if (TextUtils.isEmpty(params.getPositionId())) {
                failed.accept(new VivoAdError(2, "empty position id"));
            } else {
                ready.run();
            }
        });
    }

    /** The placeholder ad: a blue panel naming the ad, which reports a click, and a Close button, which takes it away. */
    public static View view(Context context, String label, Runnable click, Runnable close) {
        LinearLayout ad = new LinearLayout(context);
        ad.setOrientation(LinearLayout.VERTICAL);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(21, 101, 192));
        TextView text = new TextView(context);
        text.setText("AD  " + label);
        text.setTextColor(Color.WHITE);
        text.setTextSize(18);
        text.setGravity(Gravity.CENTER);
        ad.addView(text);
        Button closeButton = new Button(context);
        closeButton.setText("Close");
        ad.addView(closeButton);
        ad.setOnClickListener(v -> click.run());
        closeButton.setOnClickListener(v -> {
            if (ad.getParent() != null) {
                ((ViewGroup) ad.getParent()).removeView(ad);
            }
            close.run();
        });
        return ad;
    }

    /** Plays a video ad later: shown, started, playing; completed after the playback, unless it was closed before. */
    public static void play(Activity activity, String label, Runnable click, Runnable close, Runnable shown, MediaListener media, Runnable completed) {
        later(0, () -> {
            View ad = showOver(activity, label, click, close);
            shown.run();
            media.onVideoStart();
            media.onVideoPlay();
            later(PLAY_MS, () -> {
                if (ad.getParent() != null) {
                    media.onVideoCompletion();
                    completed.run();
                }
            });
        });
    }

    /** Shows the placeholder over the whole activity. */
    public static View showOver(Activity activity, String label, Runnable click, Runnable close) {
        View ad = view(activity, label, click, close);
        activity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return ad;
    }
}
