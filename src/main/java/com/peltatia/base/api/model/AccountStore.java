/*
 * Saves name-to-password pairs as one JSON object string under "accounts" in a private preferences
 * file. load rebuilds a UNamePwdMap from that string, and save rewrites the whole object.
 */
package com.peltatia.base.api.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

/** Keeps the saved account names and passwords. */
public class AccountStore {
    private final SharedPreferences prefs;

    public AccountStore(Context context) {
        prefs = context.getSharedPreferences("bsgamesdk_accounts", Context.MODE_PRIVATE);
    }

    public UNamePwdMap load() {
        UNamePwdMap map = new UNamePwdMap();
        try {
            // With nothing saved, the string reads as "{}", which gives an empty map.
            JSONObject json = new JSONObject(prefs.getString("accounts", "{}"));
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String name = it.next();
                map.mUNamepwdMap.put(name, json.getString(name));
            }
        } catch (JSONException e) {
            // Unreadable JSON gives an empty map rather than a partly filled one.
            map.mUNamepwdMap.clear();
        }
        return map;
    }

    public void save(UNamePwdMap map) {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : map.mUNamepwdMap.entrySet()) json.put(e.getKey(), e.getValue());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // commit writes synchronously, so the data is on disk by the time save returns.
        prefs.edit().putString("accounts", json.toString()).commit();
    }
}
