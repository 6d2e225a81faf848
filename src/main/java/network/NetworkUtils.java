/*
 * Maps the device's active connection to a NetworkType, answering NONE when the connectivity
 * service or the active network is missing.
 */
package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    public static NetworkType getNetworkType(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return NetworkType.NONE;
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) return NetworkType.NONE;
        switch (activeNetwork.getType()) {
            case ConnectivityManager.TYPE_MOBILE:
                return NetworkType.MOBILE;
            case ConnectivityManager.TYPE_WIFI:
                return NetworkType.WIFI;
            // Any other connected transport, such as ethernet, is also reported as NONE.
            default:
                return NetworkType.NONE;
        }
    }
}
