/*
 * Stand-in for Unity's player activity: a plain activity that becomes UnityPlayer.currentActivity
 * when it is created. The engine itself is not rebuilt.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }
}
