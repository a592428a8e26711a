/*
 * Shows short toasts by posting to a main-looper Handler, so callers on any thread may use it. A
 * null context or an empty message shows nothing, and showSuccess behaves exactly like show.
 */
package com.misavio.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/** Short toasts from any thread. */
public class ToastUtil {
    public static void show(final Context context, final String message) {
        if (context == null || TextUtils.isEmpty(message)) return;
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static void showSuccess(Context context, String message) {
        show(context, message);
    }
}
