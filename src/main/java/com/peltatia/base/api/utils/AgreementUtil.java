/*
 * Records, for each agreement code, a boolean stored as "agreed_" + code in a private preferences
 * file. isAgreed reads false until setAgreed has written true for that same code, for example code
 * 3 uses the key "agreed_3".
 */
package com.peltatia.base.api.utils;

import android.content.Context;

/** Whether the user agreed to the terms, per agreement code, and the login states checked against them. */
public class AgreementUtil {
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_ACCEPTED = 1;
    public static final int STATE_REJECTED = 2;

    public static boolean isAgreed(Context context, int code) {
        return context.getSharedPreferences("bsgamesdk_agreement", Context.MODE_PRIVATE).getBoolean("agreed_" + code, false);
    }

    public static void setAgreed(Context context, int code) {
        // commit writes synchronously, so a following isAgreed on any thread sees true.
        context.getSharedPreferences("bsgamesdk_agreement", Context.MODE_PRIVATE).edit()
                .putBoolean("agreed_" + code, true).commit();
    }
}
