/*
 * Forwards every received broadcast Intent unchanged to the observers of the TwitterObserver
 * singleton.
 */
package com.misavio.android.share;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class TwitterReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        TwitterObserver.getInstance().updateValue(intent);
    }
}
