/*
 * Sends ad analytics events to the Android log at info level, under the tag AdLogger.
 */
package analytics;

import android.util.Log;

/**
 * Analytics events of the ads ("apad": an ad played).
 */
public final class AdLogger {
    private AdLogger() {
    }

    public static void logEvent(String event) {
        Log.i("AdLogger", event);
    }
}
