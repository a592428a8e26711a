/*
 * Wraps android.util.Log so that callers can log without naming a tag. Every message passes
 * through String.valueOf, so a null message is logged as "null" instead of making Log throw.
 */
package com.peltatia.base.api.utils;

import android.util.Log;

/** The SDK's log, under the tag "BSGameSdk" unless one is given. */
public class LogUtils {
    private static final String TAG = "BSGameSdk";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * Both stack-trace methods use the default tag and a fixed message, with the exception's trace
     * attached.
     */
    public static void printExceptionStackTrace(Exception e) {
        Log.e(TAG, "exception", e);
    }

    public static void printThrowableStackTrace(Throwable t) {
        Log.e(TAG, "throwable", t);
    }

    /**
     * error true logs at error level; false logs the same throwable at warning level.
     */
    public static void printThrowableStackTraceWithTAG(String tag, Throwable t, boolean error) {
        if (error) Log.e(tag, "throwable", t);
        else Log.w(tag, "throwable", t);
    }
}
