/*
 * Builds flat string records for tracked events, revenue and action results, and hands them to the
 * account API's event log. Each public method fills an insertion-ordered map. send then stamps the
 * record's kind under "type" and passes the record on only when SdkStrings.accountApi is set;
 * otherwise the record is dropped.
 */
package com.gs.android.base.collection;

import com.peltatia.base.api.SdkStrings;

import java.util.LinkedHashMap;
import java.util.Map;

/** GameSDK's copies of tracked events, sent to the SDK server's event log. */
public class CollectionApi {
    /**
     * Runs after the caller's keys are in, so its "type" replaces any "type" that came in through
     * params.
     */
    private static void send(String type, Map<String, String> record) {
        record.put("type", type);
        if (SdkStrings.accountApi != null) SdkStrings.accountApi.logEvent(record);
    }

    public static void trackEvent(String tracker, String event, Map<String, String> params) {
        // Copies params, so the caller's map is never changed, and a null params gives an empty
        // record. Keys from params keep their order ahead of tracker and event, and a params key
        // named tracker or event is overwritten.
        Map<String, String> record = new LinkedHashMap<>(params == null ? new LinkedHashMap<>() : params);
        record.put("tracker", tracker);
        record.put("event", event);
        send("track", record);
    }

    public static void trackRevenue(String tracker, String token, String money, String currency, String orderId) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("tracker", tracker);
        record.put("token", token);
        record.put("money", money);
        record.put("currency", currency);
        record.put("order_id", orderId);
        send("revenue", record);
    }

    public static void simpleLogWithAction(String action, boolean success, int code, String message) {
        Map<String, String> record = new LinkedHashMap<>();
        record.put("action", action);
        // Values are sent as text, e.g. success true and code 0 become "true" and "0".
        record.put("success", String.valueOf(success));
        record.put("code", String.valueOf(code));
        record.put("message", message);
        send("action", record);
    }
}
