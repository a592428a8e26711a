package com.peltatia.base.api.collection;

import android.content.Context;

/** Records the SDK's start in the server's event log. */
public class EventCollector {
    public static void init(Context context) {
        new EventLogger(context).logEvent("1", String.valueOf(System.currentTimeMillis()), "", "", "sdk_init");
    }
}
