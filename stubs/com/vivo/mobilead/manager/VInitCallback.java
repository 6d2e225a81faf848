/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.manager;

import com.vivo.mobilead.unified.base.VivoAdError;

public interface VInitCallback {
    void failed(VivoAdError error);

    void suceess();
}
