/*
 * Parses one purchase record from its JSON text into typed fields. It keeps the raw JSON, the
 * signature, the item type and a caller-supplied total fee alongside the parsed values. The
 * millisecond purchaseTime from the JSON is stored as formatted text by formatTime. Malformed JSON
 * makes the constructor throw JSONException, while missing keys just fall back to the opt*
 * defaults.
 */
package com.fennotec.pay.pay.model;

import android.text.TextUtils;

import com.peltatia.base.api.utils.LogUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase implements Serializable {
    String itemType;
    String originalJson;
    String signature;
    String orderId;
    String packageName;
    String sku;
    String token;
    int purchaseState;
    String purchaseTime;//购买时间
    String developerPayload;//开发者透传信息
    boolean autoRenewing;//是否是订阅自动续费
    String totalFee;//充值金额

    public Purchase(String totalFee, String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.totalFee = totalFee;
        this.itemType = itemType;
        originalJson = jsonPurchaseInfo;
        // Null or empty JSON returns early. The parsed fields stay null, 0 or false, and signature
        // also stays null even when one was passed in.
        if(TextUtils.isEmpty(originalJson)){
            return;
        }
        // Text that is not a JSON object makes this throw JSONException, and the constructor
        // passes it on to the caller.
        JSONObject o = new JSONObject(originalJson);
        orderId = o.optString("orderId");
        packageName = o.optString("packageName");
        // The sku field is read from the "productId" key.
        sku = o.optString("productId");
        // optLong yields 0 when the key is missing, so purchaseTime then becomes the epoch start
        // as formatted in the device time zone.
        long purchaseTimeL = o.optLong("purchaseTime");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        // falls back to "purchaseToken" when "token" is absent
        token = o.optString("token", o.optString("purchaseToken"));
        autoRenewing = o.optBoolean("autoRenewing");
        this.signature = signature;
        purchaseTime = formatTime(purchaseTimeL);
    }

    /**
     * Formats epoch milliseconds as "yyyy-MM-dd HH:mm:ss" in the default time zone and locale. For
     * example, 0 in UTC gives "1970-01-01 00:00:00". Any Throwable is logged and the method
     * returns "" instead of failing.
     */
    private String formatTime(long time) {
        String purchaseTime = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date(time);
            purchaseTime = sdf.format(date);
        } catch (Throwable e) {
            LogUtils.e(e.getMessage());
        }
        return purchaseTime;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseTime() {
        return purchaseTime;
    }

    public String getSignature() {
        return signature;
    }

    public String getSku() {
        return sku;
    }

    public String getToken() {
        return token;
    }

    public String getTotalFee() {
        return totalFee;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + itemType + "):" + originalJson;
    }
}
