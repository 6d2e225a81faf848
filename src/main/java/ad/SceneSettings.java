/*
 * Shows a scene's close animation on top of an activity. attach builds an AdContainer for the
 * config's path with the activity's content view, starts it with onResume, and registers a
 * runnable that removes the container and releases its manager when the animation ends. The class
 * is used through its one static instance.
 */
package ad;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

/**
 * Plays a scene's close animation (its "close/" sub-scene) over the activity when the ad is
 * skipped with a float icon; the animation's "anim_end" action takes it away.
 */
public class SceneSettings {
    public static final int CLOSE_TYPE_OPENAD = 1;

    private static final SceneSettings INSTANCE = new SceneSettings();

    public static SceneSettings getInstance() {
        return INSTANCE;
    }

    /**
     * What a loaded scene declares about its closing.
     */
    public static class SceneConfig {
        public String path;
        public int closeType;
        public String sceneData;
        public float scale;
        public int closeAnimTime;
        public boolean hasFloatIcon;
        public boolean showIcon;
        public boolean showIconAfterSkip;
        public boolean delayClose;
    }

    public void attach(SplashAdView view, Context context, Activity activity, SceneConfig config) {
        // Without an activity there is no content view, so nothing is shown.
        if (activity == null) return;
        ViewGroup content = activity.findViewById(android.R.id.content);
        AdContainer container = new AdContainer(context, content, config.path);
        // Removal and release happen only here, so the container stays until its animation ends.
        container.setAnimEndRunable(() -> {
            content.removeView(container);
            container.manager.release();
        });
        container.onResume();
    }
}
