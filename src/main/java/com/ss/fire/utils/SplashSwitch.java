/*
 * Holds one global flag, true by default, that callers can assign directly or read through
 * isEnabled.
 */
package com.ss.fire.utils;

/**
 * Whether the game shows its splash ad.
 */
public final class SplashSwitch {
    public static boolean enabled = true;

    private SplashSwitch() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
