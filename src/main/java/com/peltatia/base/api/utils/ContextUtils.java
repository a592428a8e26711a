/*
 * Keeps the application context passed to init for later getContext calls, which return null until
 * init has run.
 */
package com.peltatia.base.api.utils;

import android.content.Context;

/** The application context, kept from the SDK's start. */
public class ContextUtils {
    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
