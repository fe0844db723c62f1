// Stand-in for Unity's player, which loads this plug-in; not rebuilt here.
// It holds only what the plug-in reads: the activity that shows the game.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
