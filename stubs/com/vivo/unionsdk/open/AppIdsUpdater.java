/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * told when the device ids are ready. */
package com.vivo.unionsdk.open;

public interface AppIdsUpdater {

    void OnIdsAvalid(IdInfo idInfo);
}
