/*
 * Logs the action of every broadcast it receives under its own tag and changes no state; which
 * actions arrive depends on how the receiver is registered.
 */
package com.ss.lib_ads.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ss.lib_ads.utils.AdLog;

/**
 * 锁屏广播接收器：logs screen on, screen off and unlock.
 */
public class LockScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AdLog.info("LockScreenReceiver", intent.getAction());
    }
}
