/*
 * Checks that every TagLog wrapper logs under the given tag prefixed with _V_, at the level its
 * name says, passes the throwable only in its throwable overload, and returns 0.
 */
package app.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class TagLogTest {

    @Test
    public void everyWrapperLogsUnderThePrefixedTagAtItsLevel() {
        Throwable tr = new RuntimeException("x");
        // Calls come in pairs: even indexes without a throwable, odd ones with tr, in the same
        // order as the levels below.
        int[] returned = {
                TagLog.debug("T", "d"), TagLog.debug("T", "d", tr),
                TagLog.error("T", "e"), TagLog.error("T", "e", tr),
                TagLog.info("T", "i"), TagLog.info("T", "i", tr),
                TagLog.verbose("T", "v"), TagLog.verbose("T", "v", tr),
                TagLog.warn("T", "w"), TagLog.warn("T", "w", tr)};
        int[] levels = {Log.DEBUG, Log.DEBUG, Log.ERROR, Log.ERROR, Log.INFO, Log.INFO,
                Log.VERBOSE, Log.VERBOSE, Log.WARN, Log.WARN};
        // Only entries under _V_T are read, so any log left under plain T would be missed and the
        // size check would fail.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("_V_T");
        assertEquals(levels.length, logs.size());
        for (int i = 0; i < levels.length; i++) {
            assertEquals(levels[i], logs.get(i).type);
            assertEquals(i % 2 == 1 ? tr : null, logs.get(i).throwable);
            assertEquals(0, returned[i]);
        }
    }
}
