/*
 * Marks the SDK as started and offers two helpers: the wall-clock time in milliseconds, and a
 * check that the device has a connected active network.
 */
package com.peltatia.base.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Set when the SDK has started; the screens close while it is null. */
public class SdkCore {
    public static SdkCore instance;

    public static long now() {
        return System.currentTimeMillis();
    }

    public static class Network {
        public static boolean isAvailable(Context context) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager and a missing active network both count as offline.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
