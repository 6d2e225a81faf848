/* Stand-in for the vivo ad SDK (com.vivo.mobilead), an ad service that is not rebuilt: only the members this app calls. */
package com.vivo.mobilead.model;

/** The app's privacy answers, asked by the SDK before it uses each kind of device data. */
public abstract class VCustomController {
    public abstract boolean isCanUseLocation();

    public abstract VLocation getLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract String getImei();

    public abstract boolean isCanPersonalRecommend();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean isCanUseApplist();

    public abstract boolean isCanUseImsi();
}
