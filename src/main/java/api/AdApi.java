/*
 * Gathers the shared types for passing parameters into a scene and receiving its events. A host
 * builds parameters keyed by AdConfigKey, whose value equality lets keys created elsewhere match
 * the constants here. It implements AdConfigCallback to receive load, click, action, exposure and
 * video events, each with its extra map and a params map. ClickInfo carries the raw touch events
 * together with their positions and times.
 */
package api;

import android.view.MotionEvent;

import java.util.Map;
import java.util.Objects;

/**
 * The public types of the ad view API: the keys of the parameters a host passes into a scene,
 * their constants, the host's callback and the click details handed to it.
 */
public class AdApi {

    /**
     * A parameter key: its type picks how the value is applied, and its config id names the
     * scene node or variable it goes to.
     */
    public static class AdConfigKey {
        // Type 0 matches no KEY_TYPE_*, so these two are only reported, never put into the scene.
        public static final AdConfigKey KEY_AD_ID = new AdConfigKey(0, "ad_id");
        public static final AdConfigKey KEY_USER_ID = new AdConfigKey(0, "user_id");
        // Seconds; the same entry also runs the scene's countdown.
        public static final AdConfigKey KEY_SKIP_TIME = new AdConfigKey(AdConfigConstants.KEY_TYPE_NUMBER, AdConfigConstants.KEY_COUNTDOWN);

        public final int key_type;
        public final String key_config_id;

        /**
         * Both fields are final, so a key never changes after it goes into a map, and its hash
         * stays valid.
         */
        public AdConfigKey(int keyType, String configId) {
            this.key_type = keyType;
            this.key_config_id = configId;
        }

        /**
         * Keys are equal when type and config id match, so new AdConfigKey(3, "countdown") finds
         * an entry stored under KEY_SKIP_TIME. Objects.equals lets two null ids match.
         */
        @Override
        public boolean equals(Object o) {
            return o instanceof AdConfigKey && ((AdConfigKey) o).key_type == key_type
                    && Objects.equals(((AdConfigKey) o).key_config_id, key_config_id);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal keys land in the same hash
            // bucket.
            return Objects.hash(key_type, key_config_id);
        }
    }

    /**
     * KEY_TYPE_* are the key_type values a key may carry; the strings are config ids that can
     * serve as key_config_id.
     */
    public static class AdConfigConstants {
        public static final int KEY_TYPE_IMAGE_VIEW = 1;
        public static final int KEY_TYPE_TEXT = 2;
        public static final int KEY_TYPE_NUMBER = 3;
        public static final int KEY_TYPE_CUSTOM = 4;

        public static final String KEY_AD_RES = "ad_res";
        public static final String KEY_COUNTDOWN = "countdown";
        public static final String KEY_COUNTDOWN_ENABLED = "countdown_enabled";
        public static final String KEY_VIDEOMUTE = "video_mute";
        public static final String KEY_VIDEOSVC = "video_svc";

        public static final String KEY_ADRESID = "ad_res_id";
        public static final String KEY_ADRESNAME = "ad_res_name";
        public static final String KEY_ADVIEWTIME = "ad_view_time";
        public static final String KEY_COUNTDOWN_TIME = "countdown_time";
        public static final String KEY_SKIP_DURATION = "skip_duration";
    }

    /**
     * Implemented by the host that shows an ad view.
     */
    public interface AdConfigCallback {
        void preLoadInfo(Map extra, Map info);

        void onLoadSuccess(Map extra, String firstScene, int sceneType, Map params);

        void onLoadFailed(Map extra, String error, Map params);

        void doAdClick(Map extra, String id, ClickInfo click, int notButton, String param, int actionType, Map params);

        void doAction(Map extra, String id, ClickInfo click, String param, int actionType, Map params);

        void onSceneExpose(Map extra, String scene, String name, int actionType, Map params);

        void doOtherAction(Map extra, String actionId, ClickInfo click, int actionType, Map params);

        /**
         * The video callbacks share id and actionType. Start adds one value, while pause, progress
         * and end add a time and a count.
         */
        void onVideoStart(Map extra, String id, int actionType, int value, Map params);

        void onVideoPause(Map extra, String id, int actionType, int time, int count, Map params);

        void onVideoProgress(Map extra, String id, int actionType, int time, int count, Map params);

        void onVideoPlayEnd(Map extra, String id, int actionType, int time, int count, Map params);
    }

    /**
     * The press and release of a click, in the coordinates of the ad view.
     */
    public static class ClickInfo {
        public MotionEvent downEvent, upEvent;
        public int downX, downY, upX, upY;
        public long downTime, upTime;
    }
}
