/*
 * Adjust tracking service: set up with a context, started for an activity, then it tracks events
 * with callback and partner parameters, reports revenue and registers a push token.
 */
package com.gs.android.base.service;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/** Adjust tracking. */
public interface IAdJustService {
    void init(Context context);

    void adjustInit(Activity activity);

    void trackEvent(String eventToken, Map<String, ?> callbackParameters, Map<String, String> partnerParameters);

    void reportRevenue(Context context, String money, String currency, String orderId);

    void setPushToken(String pushToken);
}
