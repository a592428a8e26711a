/*
 * Startup hook that logs an sdk_init event with the current time, then fetches the switch config
 * on the shared executor so the fetch does not block the caller.
 */
package com.peltatia.base.api.collection;

import android.content.Context;

import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.utils.LogUtils;

/** Records the SDK's start in the server's event log and loads the server's switch config. */
public class EventCollector {
    public static void init(Context context) {
        new EventLogger(context).logEvent("1", String.valueOf(System.currentTimeMillis()), "", "", "sdk_init");
        SdkManager.EXECUTOR.execute(() -> {
            try {
                // A failed fetch is only written to the debug log, and startup carries on without
                // the config.
                SdkStrings.apiClient.getSwitchConfig();
            } catch (BaseSdkExceptionCode e) {
                LogUtils.d("switch config not loaded: " + e.getMessage());
            }
        });
    }
}
