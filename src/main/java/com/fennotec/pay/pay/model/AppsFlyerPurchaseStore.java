/*
 * Keeps one JSON entry per recharge order number in private preferences, holding the fee and
 * currency, so a purchase's tracking data can be rebuilt by order number until it is removed.
 */
package com.fennotec.pay.pay.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** AppsFlyer's record of an order (fee and currency) until its purchase is verified. */
public class AppsFlyerPurchaseStore {
    private final SharedPreferences prefs;

    public AppsFlyerPurchaseStore(Context context) {
        prefs = context.getSharedPreferences("bsgamesdk_appsflyer_purchases", Context.MODE_PRIVATE);
    }

    public void save(AppsFlyerPurchase purchase) {
        try {
            // The order number is the key, so saving the same order again overwrites it; commit
            // writes synchronously before returning.
            prefs.edit().putString(purchase.getRechargeOrderNo(), new JSONObject().put("totalFee", purchase.getTotalFee())
                    .put("currency", purchase.getCurrency()).toString()).commit();
        } catch (JSONException e) {
            // The checked JSONException is turned into an unchecked one, so callers need no try.
            throw new IllegalStateException(e);
        }
    }

    public AppsFlyerPurchase load(String orderNo) {
        String json = prefs.getString(orderNo, null);
        // An order that was never saved, or was already removed, gives null.
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            AppsFlyerPurchase purchase = new AppsFlyerPurchase();
            purchase.setRechargeOrderNo(orderNo);
            // optString gives "" for a missing field rather than null.
            purchase.setTotalFee(o.optString("totalFee"));
            purchase.setCurrency(o.optString("currency"));
            return purchase;
        } catch (JSONException e) {
            // A stored value that is not a JSON object also gives null.
            return null;
        }
    }

    public void remove(AppsFlyerPurchase purchase) {
        prefs.edit().remove(purchase.getRechargeOrderNo()).commit();
    }
}
