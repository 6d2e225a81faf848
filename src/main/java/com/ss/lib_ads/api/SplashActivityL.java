package com.ss.lib_ads.api;

/**
 * 开屏广告页 (landscape): SplashActivity with a landscape orientation in the manifest.
 */
public class SplashActivityL extends SplashActivity {
}
