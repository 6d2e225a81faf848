/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * the device ids that the id service gives. */
package com.vivo.unionsdk.open;

public interface IdInfo {

    String getVaid();
}
