/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * the account service, where nobody is logged in. */
package com.vivo.sdkplugin.d;

public class c {

    private static final c INSTANCE = new c();

    public static c OooO00o() {
        return INSTANCE;
    }

    /** The account logged in for the package, or null. */
    public d OooO00o(String pkgName) {
        return null;
    }
}
