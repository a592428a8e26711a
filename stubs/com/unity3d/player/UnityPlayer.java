/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer), which no registry serves. It keeps
 * the activity that Unity runs in and hands each UnitySendMessage to whoever plays Unity's part
 * (the start, a test) through the receiver that they set.
 */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public interface Receiver {
        void onMessage(String gameObject, String method, String message);
    }

    public static Activity currentActivity;
    public static volatile Receiver receiver;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Receiver r = receiver;
        if (r != null) r.onMessage(gameObject, method, message);
    }
}
