/*
 * Builds flat string records for the event log. Each EventLogger fixes eight base fields when it
 * is constructed. Every logging method passes a type and alternating name/value arguments to send.
 * send merges the base fields, the current role and those pairs, and hands the record to
 * accountApi.logEvent. Role id and name are static, so a setRoleInfo call on any instance tags
 * every later record from every instance. Records are dropped without error until SdkStrings.init
 * has set accountApi.
 */
package com.peltatia.base.api.collection;

import android.content.Context;

import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.model.DefaultUserValues;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Records the SDK's events (login, register, bind, web errors, orders, purchases) and sends each
 * to the server's event log, with the game's ids and the user it concerns.
 */
public class EventLogger {
    /**
     * Fixed per instance. LinkedHashMap keeps insertion order, so every record lists these fields
     * in the same order.
     */
    private final Map<String, String> base = new LinkedHashMap<>();
    private static String roleId = "", roleName = "";

    public EventLogger(Context context) {
        // Reads the DefaultUserValues fields once, at construction, so later changes to them are
        // not seen by this instance.
        this(context, DefaultUserValues.uid);
    }

    public EventLogger(Context context, String uid) {
        // Each slot takes the matching DefaultUserValues field. userId is the only value the
        // caller chooses.
        this(context, DefaultUserValues.serverId, DefaultUserValues.merchantId, DefaultUserValues.appId, uid,
                DefaultUserValues.sdkChannelId, DefaultUserValues.version, DefaultUserValues.channel, DefaultUserValues.sdkPlatformId);
    }

    /** Slots: serverId, merchantId, appId, userId, sdkChannelId, version, channel, sdkPlatformId. */
    public EventLogger(Context context, String serverId, String merchantId, String appId, String userId,
                       String sdkChannelId, String version, String channel, String sdkPlatformId) {
        base.put("server_id", serverId);
        base.put("merchant_id", merchantId);
        base.put("app_id", appId);
        base.put("uid", userId);
        base.put("sdk_channel_id", sdkChannelId);
        base.put("version", version);
        base.put("channel", channel);
        base.put("sdk_platform_id", sdkPlatformId);
    }

    private void send(String type, Object... pairs) {
        Map<String, String> record = new LinkedHashMap<>();
        // Copies the base fields so that one call's pairs never leak into the instance or into
        // another call's record.
        for (Map.Entry<String, String> e : base.entrySet()) record.put(e.getKey(), e.getValue());
        record.put("type", type);
        record.put("role_id", roleId);
        record.put("role_name", roleName);
        // Pairs are read two at a time: send("bind", "code", 5) adds code="5". String.valueOf
        // turns numbers into text and a null value into "null". Later puts win, so a pair named
        // like a base or role field replaces that field.
        for (int i = 0; i < pairs.length; i += 2) record.put(String.valueOf(pairs[i]), String.valueOf(pairs[i + 1]));
        if (SdkStrings.accountApi != null) SdkStrings.accountApi.logEvent(record);
    }

    public void logEvent(String result, String time, String value, String extra, String event) {
        // time is stored exactly as given. EventCollector passes milliseconds as text.
        send("event", "result", result, "time", time, "value", value, "extra", extra, "event", event);
    }

    public void log(int result, String name, int loginType, int code) {
        send("login", "result", result, "name", name, "login_type", loginType, "code", code);
    }

    public void logRegister(int result, String name, int code) {
        send("register", "result", result, "name", name, "code", code);
    }

    public void logBind(String type, int code, String msg) {
        send("bind", "bind_type", type, "code", code, "message", msg);
    }

    public void logUnbind(String type, int code, String msg) {
        send("unbind", "bind_type", type, "code", code, "message", msg);
    }

    public void logModifyPassword(int code, String msg) {
        send("modify_password", "code", code, "message", msg);
    }

    public void reportWebError(String type, String url, int code, String desc) {
        send("web_error", "page", type, "url", url, "code", code, "message", desc);
    }

    public void setRoleInfo(String id, String name) {
        // The role is stored before sending, so this role record and all later ones carry it.
        roleId = id;
        roleName = name;
        send("role", "role_id", id, "role_name", name);
    }

    public void setPushToken(String token) {
        send("push_token", "token", token);
    }

    public void trackEvent(String token, Map<String, String> callbackParams, Map<String, String> partnerParams) {
        // A null map becomes an empty JSON object. Each map goes into the record as its JSON text,
        // for example {"a":"1"}.
        send("track", "token", token, "callback_params", new JSONObject(callbackParams == null ? new LinkedHashMap<>() : callbackParams),
                "partner_params", new JSONObject(partnerParams == null ? new LinkedHashMap<>() : partnerParams));
    }

    /**
     * The overloads differ only in their parameter lists. The type field tells the records apart:
     * pay, order, purchase, verify or sku.
     */
    public void log(int result, String payRequestId, String extra, String outTradeNo, String bsTradeNo, String thirdOrderNo,
                    int code, String event, int sdkCode, String message, String productId, String logMode) {
        send("pay", "result", result, "pay_request_id", payRequestId, "extra", extra, "out_trade_no", outTradeNo,
                "bs_trade_no", bsTradeNo, "third_order_no", thirdOrderNo, "code", code, "event", event,
                "sdk_code", sdkCode, "message", message, "product_id", productId, "log_mode", logMode);
    }

    public void logOrder(int result, String outTradeNo, String bsTradeNo, String thirdOrderNo, int code, String event,
                         int sdkCode, String message, String productId, String extra) {
        send("order", "result", result, "out_trade_no", outTradeNo, "bs_trade_no", bsTradeNo,
                "third_order_no", thirdOrderNo, "code", code, "event", event, "sdk_code", sdkCode, "message", message,
                "product_id", productId, "extra", extra);
    }

    public void log(String payload, String orderId, String token, int code, String event, int response, String msg,
                    String channel) {
        // Uses the same code and response arguments as the verify overload. It is recorded as
        // purchase and carries the token instead of state and purchase time.
        send("purchase", "payload", payload, "order_id", orderId, "token", token, "code", code, "event", event,
                "response", response, "message", msg, "pay_channel", channel);
    }

    public void log(String payload, String orderId, String purchaseTime, int state, int code, String event, int response,
                    String msg, String channel) {
        send("verify", "payload", payload, "order_id", orderId, "purchase_time", purchaseTime, "state", state,
                "code", code, "event", event, "response", response, "message", msg, "pay_channel", channel);
    }

    public void log(String payload, String orderId, String token, String event) {
        send("sku", "payload", payload, "order_id", orderId, "token", token, "event", event);
    }
}
