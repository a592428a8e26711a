/*
 * Singleton that reports session events for the player set by dCInit. Each report sends a "dc"
 * record with the player's ids and the milliseconds since the previous report, then restarts that
 * clock. Reports are dropped until dCInit has run and while the account API is unset.
 */
package com.misavio.android.dc;

import android.app.Activity;

import com.misavio.android.dc.domain.model.DataParamsModel;
import com.peltatia.base.api.SdkStrings;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reports the player's sessions to the SDK server's event log: online, offline and destroy, each
 * with the time spent since the last report. Nothing is sent before dCInit names the player.
 */
public class DataCollect {
    private static final DataCollect instance = new DataCollect();
    private DataParamsModel params;
    private long since;

    public static DataCollect getInstance() {
        return instance;
    }

    public synchronized void dCInit(Activity activity, DataParamsModel model) {
        params = model;
        // Starting the clock here gives the dc_init record a duration near 0.
        since = System.currentTimeMillis();
        report("dc_init");
    }

    public void appOnline(Activity activity) {
        report("online");
    }

    public void appOffline(Activity activity) {
        report("offline");
    }

    public void appDestroy(Activity activity) {
        report("destroy");
    }

    /**
     * Synchronized with dCInit, so reading params and moving since happen together. E.g. dCInit at
     * 1000, online at 61000 and offline at 91000 send durations of 0, 60000 and 30000.
     */
    private synchronized void report(String action) {
        // A dropped report leaves since unchanged, so the next report that is sent also covers
        // that gap.
        if (params == null || SdkStrings.accountApi == null) return;
        long now = System.currentTimeMillis();
        Map<String, String> record = new LinkedHashMap<>();
        record.put("type", "dc");
        record.put("action", action);
        record.put("merchant_id", params.getMerchant_id());
        record.put("app_id", params.getApp_id());
        record.put("server_id", params.getServer_id());
        record.put("uid", params.getUid());
        record.put("duration", String.valueOf(now - since));
        since = now;
        SdkStrings.accountApi.logEvent(record);
    }
}
