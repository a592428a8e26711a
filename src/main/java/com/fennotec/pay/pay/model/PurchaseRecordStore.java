/*
 * Stores each purchase's original JSON and signature under its token in private preferences.
 * PurchaseReporter removes the entry once the server verifies it.
 */
package com.fennotec.pay.pay.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Purchases paid but not yet verified by the server, by their token. */
public class PurchaseRecordStore {
    private final SharedPreferences prefs;

    public PurchaseRecordStore(Context context) {
        prefs = context.getSharedPreferences("bsgamesdk_purchases", Context.MODE_PRIVATE);
    }

    public void save(Purchase purchase) {
        try {
            // A second save for the same token overwrites the first; commit writes before
            // returning.
            prefs.edit().putString(purchase.getToken(), new JSONObject().put("json", purchase.getOriginalJson())
                    .put("signature", purchase.getSignature()).toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void remove(Purchase purchase) {
        prefs.edit().remove(purchase.getToken()).commit();
    }

    public boolean contains(Purchase purchase) {
        // Only the key is checked, not the stored JSON.
        return prefs.contains(purchase.getToken());
    }
}
