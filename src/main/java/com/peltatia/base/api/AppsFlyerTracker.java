/*
 * Reports purchases and other events to AppsFlyer, and does nothing while
 * DefaultUserValues.appsFlyerKey is empty. The first trackEvent on an instance initializes and
 * starts the AppsFlyer library. The started flag and the synchronized method make that happen once
 * per instance, even when events arrive from several threads.
 */
package com.peltatia.base.api;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.peltatia.base.api.model.DefaultUserValues;

import java.util.HashMap;
import java.util.Map;

/** AppsFlyer's purchase tracking, on when the game gives an AppsFlyer key. */
public class AppsFlyerTracker {
    private boolean started;

    public void trackPurchase(Context context, String totalFee, String currency, String orderNo) {
        if (TextUtils.isEmpty(DefaultUserValues.appsFlyerKey)) return;
        Map<String, Object> values = new HashMap<>();
        values.put(AFInAppEventParameterName.REVENUE, totalFee);
        values.put(AFInAppEventParameterName.CURRENCY, currency);
        values.put(AFInAppEventParameterName.ORDER_ID, orderNo);
        trackEvent(context, AFInAppEventType.PURCHASE, values);
    }

    /** Starts AppsFlyer with the game's key on first use, then logs the event. */
    public synchronized void trackEvent(Context context, String event, Map<String, Object> values) {
        if (TextUtils.isEmpty(DefaultUserValues.appsFlyerKey)) return;
        AppsFlyerLib lib = AppsFlyerLib.getInstance();
        if (!started) {
            // Initialization gets the application context rather than whatever activity sent the
            // first event, since the application context lasts as long as the app.
            lib.init(DefaultUserValues.appsFlyerKey, null, context.getApplicationContext());
            lib.start(context.getApplicationContext());
            started = true;
        }
        lib.logEvent(context, event, values);
    }
}
