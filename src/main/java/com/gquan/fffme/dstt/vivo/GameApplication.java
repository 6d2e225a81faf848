/*
 * Initialises both singletons once per process, when the application is created; the ad facade
 * comes first, then the activity tracker.
 */
package com.gquan.fffme.dstt.vivo;

import android.app.Application;

import ads2.AdsManager;

/**
 * The app: starts the ad facade with the shipped ad config and gives ActivityTracker its context.
 */
public class GameApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        AdsManager.getInstance().init(this, "");
        popup.lifecycle.ActivityTracker.getInstance().init(this);
    }
}
