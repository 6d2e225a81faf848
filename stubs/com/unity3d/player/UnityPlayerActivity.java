/* Stand-in for the Unity player (com.unity3d.player), the host that loads this plug-in and is not rebuilt: the launcher activity, showing a plain game screen. */
package com.unity3d.player;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
        // A TextView stands in here, where Unity's own activity sets a new UnityPlayer view as its
        // content.
        TextView game = new TextView(this);
        game.setText("Unity player stand-in");
        game.setGravity(Gravity.CENTER);
        game.setTextColor(Color.WHITE);
        game.setBackgroundColor(Color.rgb(40, 40, 40));
        setContentView(game);
    }

    @Override
    protected void onResume() {
        super.onResume();
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (UnityPlayer.currentActivity == this) {
            UnityPlayer.currentActivity = null;
        }
        super.onDestroy();
    }
}
