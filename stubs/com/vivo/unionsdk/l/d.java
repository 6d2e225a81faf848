/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * device ids with the OAID (OooO00o). The stand-in id service gives none. */
package com.vivo.unionsdk.l;

import com.vivo.unionsdk.open.IdInfo;

public abstract class d implements IdInfo {

    public abstract String OooO00o();
}
