/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * a logged-in account with its openId (OooO0oo). */
package com.vivo.sdkplugin.d;

public abstract class d {

    public abstract String OooO0oo();
}
