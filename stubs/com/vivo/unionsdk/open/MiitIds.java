/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * the id service, which has no ids here and calls back at once. */
package com.vivo.unionsdk.open;

import android.content.Context;

import com.vivo.unionsdk.utils.Device;

public class MiitIds {

    public static void getDeviceIdsWithCallback(Context context, AppIdsUpdater updater) {
        updater.OnIdsAvalid(Device.getDeviceAvalidIds(context));
    }
}
