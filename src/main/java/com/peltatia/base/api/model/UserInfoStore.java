/*
 * Stores one user as a JSON string under the key "user" in a private preferences file. getUser
 * reads it back through UserParcelable.fromJson, and saveUser writes it through toJson. A missing
 * or unparsable entry gives a default user.
 */
package com.peltatia.base.api.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the account user in SharedPreferences; getUser never returns null. */
public class UserInfoStore {
    private final SharedPreferences prefs;

    public UserInfoStore(Context context) {
        prefs = context.getSharedPreferences("bsgamesdk_user", Context.MODE_PRIVATE);
    }

    public UserParcelable getUser() {
        try {
            // With nothing stored, the "{}" fallback parses to a user whose uid is "0" and whose
            // other fields are null or zero.
            return UserParcelable.fromJson(new JSONObject(prefs.getString("user", "{}")));
        } catch (JSONException e) {
            return new UserParcelable();
        }
    }

    public void saveUser(UserParcelable user) {
        try {
            prefs.edit().putString("user", user.toJson().toString()).commit();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void clear() {
        // Removes every key in this preferences file, not only "user".
        prefs.edit().clear().commit();
    }
}
