/*
 * A plain mutable record of the device's guest account, stored as JSON. toJson writes every field
 * under its own name and fromJson reads them back, so TouristUserStore can round-trip the record
 * through a string. Both methods are package-private, so only code in the model package does the
 * conversion.
 */
package com.peltatia.base.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved tourist (guest) user of this device. is_show_top_welcome: 0 not yet, 1 first
 * welcome shown, 2 second.
 */
public class TouristUserParceable {
    public long uid;
    public String access_token;
    public String refresh_token;
    public String nickname;
    public String avatar;
    public String s_avatar;
    public String activation;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;
    public boolean is_login;
    public boolean is_tourist_second;
    public int is_show_top_welcome;

    public TouristUserParceable() {
    }

    /**
     * JSONObject.put with a null value removes the key, so null strings are simply absent from the
     * output.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("uid", uid).put("access_token", access_token).put("refresh_token", refresh_token)
                .put("nickname", nickname).put("avatar", avatar).put("s_avatar", s_avatar).put("activation", activation)
                .put("expire_in", expire_in).put("long_expire_in", long_expire_in).put("last_login_time", last_login_time)
                .put("is_login", is_login).put("is_tourist_second", is_tourist_second)
                .put("is_show_top_welcome", is_show_top_welcome);
    }

    static TouristUserParceable fromJson(JSONObject j) {
        TouristUserParceable u = new TouristUserParceable();
        // optLong, optBoolean and optInt return 0 or false for missing keys. An empty object
        // therefore gives uid 0, which the session checks treat as no tourist.
        u.uid = j.optLong("uid");
        // The null fallback keeps an absent string null instead of empty, matching what toJson
        // left out.
        u.access_token = j.optString("access_token", null);
        u.refresh_token = j.optString("refresh_token", null);
        u.nickname = j.optString("nickname", null);
        u.avatar = j.optString("avatar", null);
        u.s_avatar = j.optString("s_avatar", null);
        u.activation = j.optString("activation", null);
        u.expire_in = j.optLong("expire_in");
        u.long_expire_in = j.optLong("long_expire_in");
        u.last_login_time = j.optLong("last_login_time");
        u.is_login = j.optBoolean("is_login");
        u.is_tourist_second = j.optBoolean("is_tourist_second");
        u.is_show_top_welcome = j.optInt("is_show_top_welcome");
        return u;
    }

    @Override
    public String toString() {
        // Prints only uid, nickname, is_login and expire_in. The tokens are not included.
        return "TouristUserParceable{uid=" + uid + ", nickname=" + nickname + ", is_login=" + is_login
                + ", expire_in=" + expire_in + "}";
    }
}
