/* Stand-in for the ad analytics service, which can't be had: each event is written to the log
 * under the tag "AdReporter" instead of being sent. */
package report;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AdReporter {
    private static final AdReporter INSTANCE = new AdReporter();

    public static AdReporter getInstance() {
        return INSTANCE;
    }

    public void report(Context context, String eventId, String baseDir, String sceneTag, String adId, String userId,
                       int adType, long value, String info, String pos, String errCode, Map extra) {
        try {
            Log.i("AdReporter", eventId + " dir=" + baseDir + " scene=" + sceneTag + " ad=" + adId + " user=" + userId
                    + " type=" + adType + " value=" + value + " info=" + info + " pos=" + pos + " err=" + errCode + " extra=" + extra);
        } catch (Throwable e) {
        }
    }
}
