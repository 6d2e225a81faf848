/* Stand-in for the Unity player (com.unity3d.player), the host that loads this plug-in and is not rebuilt. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    /** The game's activity while it runs; plug-ins reach the game through it. */
    public static Activity currentActivity;
}
