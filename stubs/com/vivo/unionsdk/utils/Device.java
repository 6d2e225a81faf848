/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * device ids; this stand-in has none. */
package com.vivo.unionsdk.utils;

import android.content.Context;

import com.vivo.unionsdk.open.IdInfo;

public final class Device {

    private Device() {
    }

    public static String getImei(Context context) {
        return "";
    }

    public static IdInfo getDeviceAvalidIds(Context context) {
        return null;
    }
}
