/* Stand-in for the vivo union SDK (account and id services), which cannot be had:
 * told, on the main thread, how a request ended. */
package com.vivo.unionsdk.q;

public interface b {

    void onDataLoadSucceeded(h entity);

    void onDataLoadFailed(a_2 error);
}
