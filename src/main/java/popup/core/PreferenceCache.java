/*
 * Each read and write looks up the preferences file afresh, so ActivityTracker.init must have run
 * before the first call.
 */
package popup.core;

import android.content.Context;
import android.content.SharedPreferences;

import popup.lifecycle.ActivityTracker;

/**
 * String values kept in the app's default SharedPreferences, opened from ActivityTracker's
 * context on each call.
 */
public class PreferenceCache {

    private static final PreferenceCache DEFAULT = new PreferenceCache();

    public static PreferenceCache getDefault() {
        return DEFAULT;
    }

    private SharedPreferences preferences() {
        Context context = ActivityTracker.getInstance().getContext();
        // The package name plus "_preferences" in private mode is the file Android uses for
        // default shared preferences.
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    /**
     * Returns null when the key has no value.
     */
    public String getString(String key) {
        return preferences().getString(key, null);
    }

    public void putString(String key, String value) {
        // apply updates memory at once, so a following getString already sees the value.
        preferences().edit().putString(key, value).apply();
    }
}
