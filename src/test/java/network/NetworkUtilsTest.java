/*
 * Checks how NetworkUtils.getNetworkType maps the active network of a shadowed ConnectivityManager
 * to a NetworkType, with one transport per assertion.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /**
     * Each call overwrites the shadow's active network, so one assertion never sees an earlier
     * one; null means there is no active network at all.
     */
    private NetworkType typeWith(NetworkInfo active) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        return NetworkUtils.getNetworkType(context);
    }

    private static NetworkInfo info(int type) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
    }

    @Test
    public void mapsTheActiveTransport() {
        assertEquals(NetworkType.WIFI, typeWith(info(ConnectivityManager.TYPE_WIFI)));
        assertEquals(NetworkType.MOBILE, typeWith(info(ConnectivityManager.TYPE_MOBILE)));
        // Ethernet is connected here, yet the expected result is NONE.
        assertEquals(NetworkType.NONE, typeWith(info(ConnectivityManager.TYPE_ETHERNET)));
        assertEquals(NetworkType.NONE, typeWith(null));
    }
}
