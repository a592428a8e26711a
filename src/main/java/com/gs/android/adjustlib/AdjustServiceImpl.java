/*
 * Starts the Adjust SDK from the app's manifest meta-data and then forwards custom events,
 * purchase revenue and the push token to it. It also copies events and revenue to CollectionApi
 * under the source name "adjust". adjustInit fills the two static tokens that trackEvent and
 * reportRevenue check, so nothing is tracked until it has read a non-empty app token. Every public
 * method except init first returns when is8877PlatForm() is true. On that platform nothing reaches
 * Adjust, and the tokens stay unset.
 */
package com.gs.android.adjustlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.misavio.android.model.ActivityLifecycleTracker;
import com.gs.android.base.collection.CollectionApi;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.service.IAdJustService;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class AdjustServiceImpl implements IAdJustService {

    /**
     * Written only by adjustInit; while it is null or empty, trackEvent and reportRevenue return
     * without sending anything.
     */
    public static String adjustAdvertisingAppToken;
    /**
     * Used as the event token for every revenue event; it is null if the manifest has no
     * "adjust_revenue_token" entry.
     */
    public static String adjustRevenueToken;

    @Override
    public void init(Context context) {

    }

    @Override
    public void adjustInit(Activity activity) {
        if (is8877PlatForm())
            return;
        try {
            // If the application has no meta-data bundle, metaData is null and the calls below
            // throw; the Throwable catch then swallows the error and Adjust is never started.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            adjustAdvertisingAppToken = appInfo.metaData.getString("adjust_app_token");
            adjustRevenueToken = appInfo.metaData.getString("adjust_revenue_token");
            LogUtils.d("Adjust", "app token:" + adjustAdvertisingAppToken);
            // This return comes before the secret parsing, so a build without an app token needs
            // none of the secret entries.
            if (TextUtils.isEmpty(adjustAdvertisingAppToken))
                return;
            // Long.parseLong throws NumberFormatException for a missing or non-numeric entry. Any
            // tokens already assigned above stay set when that happens.
            long adjust_secret_id = Long.parseLong(appInfo.metaData.getString("adjust_secret_id"));
            long adjust_secret_info1 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info1"));
            long adjust_secret_info2 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info2"));
            long adjust_secret_info3 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info3"));
            long adjust_secret_info4 = Long.parseLong(appInfo.metaData.getString("adjust_secret_info4"));
            // Joins the two ids with a colon, so udid "u1" and adid "a9" give "u1:a9".
            String udid = GameModel.getUdid() + ":" + GameModel.getAdid();
            // Added before Adjust.onCreate so the parameter is already in place when the first
            // session is reported.
            Adjust.addSessionCallbackParameter("udid", udid);
            AdjustConfig adjustConfig = new AdjustConfig(activity, adjustAdvertisingAppToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            adjustConfig.setAppSecret(adjust_secret_id, adjust_secret_info1, adjust_secret_info2, adjust_secret_info3, adjust_secret_info4);
            //打开详细日志
            adjustConfig.setLogLevel(LogLevel.VERBOSE);
            adjustConfig.setSendInBackground(true);
            // Adjust.onCreate runs only after the config is complete; the lifecycle tracker is
            // registered after it.
            Adjust.onCreate(adjustConfig);
            activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleTracker());
            LogUtils.d("Adjust", "adjust_init_succeed");
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void trackEvent(String eventToken, Map<String, ?> callbackParameters, Map<String, String> partnerParameters) {
        if (is8877PlatForm())
            return;
        if (TextUtils.isEmpty(adjustAdvertisingAppToken))
            return;
        try {
            // The caller's eventToken goes through unchanged; it is not checked for empty here.
            AdjustEvent event = new AdjustEvent(eventToken);
            if (callbackParameters != null) {
                for (Map.Entry<String, ?> entry : callbackParameters.entrySet()) {
                    // String.valueOf turns an Integer 5 into "5" and a null value into "null".
                    event.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            if (partnerParameters != null) {
                for (Map.Entry<String, String> entry : partnerParameters.entrySet()) {
                    event.addPartnerParameter(entry.getKey(), entry.getValue());
                }
            }
            Adjust.trackEvent(event);
            // Only the callback parameters are copied for CollectionApi; the partner parameters go
            // to Adjust alone.
            Map<String, String> params = new HashMap<>();
            if (callbackParameters != null) {
                for (Map.Entry<String, ?> entry : callbackParameters.entrySet()) {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            CollectionApi.trackEvent("adjust", eventToken, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reportRevenue(Context context, String money, String currency, String orderId) {
        if (is8877PlatForm())
            return;
        LogUtils.d("AdjustServiceImpl", "money:" + money + ",currency:" + currency);
        // Revenue is sent only when an SDK config exists and its pay-report flag is on; a null
        // config turns it off.
        if (GameModel.sdkConfig == null || !GameModel.sdkConfig.getConfigPayReport()) {
            return;
        }
        if (TextUtils.isEmpty(adjustAdvertisingAppToken))
            return;
        try {
            AdjustEvent event = new AdjustEvent(adjustRevenueToken);
            // The money string is parsed, so "4.99" becomes 4.99. A non-numeric string throws
            // here, and then neither Adjust nor CollectionApi gets the purchase.
            event.setRevenue(Double.parseDouble(money), currency);
            event.setOrderId(orderId);
            Adjust.trackEvent(event);

            // CollectionApi receives the original money string, not the parsed double.
            CollectionApi.trackRevenue("adjust", adjustRevenueToken, money, currency, orderId);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void setPushToken(String pushToken) {
        if (is8877PlatForm())
            return;
        // Unlike the tracking methods, this call does not check the app token first, so it runs
        // even when adjustInit found no token.
        Adjust.setPushToken(pushToken, GameModel.getApplicationContext());
        CollectionApi.simpleLogWithAction("push_token", true, 0, "");
    }

    private boolean is8877PlatForm() {
        return GameModel.getCurrentPlatform().is8877PlatForm();
    }
}
