/*
 * Persists one tourist as a JSON string under "tourist" in the private bsgamesdk_tourist
 * preferences file. getTouristUser parses that string, and save overwrites it whole.
 */
package com.peltatia.base.api.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps this device's tourist in SharedPreferences; getTouristUser never returns null. */
public class TouristUserStore {
    private final SharedPreferences prefs;

    public TouristUserStore(Context context) {
        prefs = context.getSharedPreferences("bsgamesdk_tourist", Context.MODE_PRIVATE);
    }

    public TouristUserParceable getTouristUser() {
        try {
            return TouristUserParceable.fromJson(new JSONObject(prefs.getString("tourist", "{}")));
        } catch (JSONException e) {
            // Corrupt JSON gives a blank tourist with uid 0, the same as when nothing is saved.
            return new TouristUserParceable();
        }
    }

    public void save(TouristUserParceable user) {
        try {
            prefs.edit().putString("tourist", user.toJson().toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clear() {
        // Removes every key in this preferences file, not just "tourist".
        prefs.edit().clear().commit();
    }
}
