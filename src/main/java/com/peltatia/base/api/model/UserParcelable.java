/*
 * Carries one account user's tokens, profile, password fields and expiry times as public fields,
 * and flattens them to and from a JSONObject for UserInfoStore. toJson writes every field under
 * its own name, and fromJson reads each one back with a default, so a round trip keeps the values.
 * toString prints only uid, names, platform and expire_in, leaving the tokens and passwords out.
 */
package com.peltatia.base.api.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The saved account user. platform: 0 own account, 1 Google, 3 another third party.
 */
public class UserParcelable {
    /**
     * Defaults to "0", the same fallback fromJson uses, so a fresh user and one read from an empty
     * JSON object agree.
     */
    public String uid = "0";
    public String access_token;
    public String refresh_token;
    public String third_accessKey;
    public String nickname;
    public String username;
    public String avatar;
    public String s_avatar;
    public String password;
    public String original_password;
    public String activation;
    public int platform;
    public long expire_in;
    public long long_expire_in;
    public long last_login_time;

    public UserParcelable() {
    }

    /**
     * Package-private, used through UserInfoStore. JSONObject.put removes the key when the value
     * is null, so unset string fields are left out of the JSON rather than stored as null.
     */
    JSONObject toJson() throws JSONException {
        return new JSONObject().put("uid", uid).put("access_token", access_token).put("refresh_token", refresh_token)
                .put("third_accessKey", third_accessKey).put("nickname", nickname).put("username", username)
                .put("avatar", avatar).put("s_avatar", s_avatar).put("password", password)
                .put("original_password", original_password).put("activation", activation).put("platform", platform)
                .put("expire_in", expire_in).put("long_expire_in", long_expire_in).put("last_login_time", last_login_time);
    }

    static UserParcelable fromJson(JSONObject j) {
        UserParcelable u = new UserParcelable();
        u.uid = j.optString("uid", "0");
        // optString with a null fallback turns an absent key back into null, so a field that was
        // null before toJson is null again after fromJson instead of becoming "".
        u.access_token = j.optString("access_token", null);
        u.refresh_token = j.optString("refresh_token", null);
        u.third_accessKey = j.optString("third_accessKey", null);
        u.nickname = j.optString("nickname", null);
        u.username = j.optString("username", null);
        u.avatar = j.optString("avatar", null);
        u.s_avatar = j.optString("s_avatar", null);
        u.password = j.optString("password", null);
        u.original_password = j.optString("original_password", null);
        u.activation = j.optString("activation", null);
        // Absent numeric keys read as 0, which matches the field defaults of a new instance.
        u.platform = j.optInt("platform");
        u.expire_in = j.optLong("expire_in");
        u.long_expire_in = j.optLong("long_expire_in");
        u.last_login_time = j.optLong("last_login_time");
        return u;
    }

    @Override
    public String toString() {
        return "UserParcelable{uid=" + uid + ", username=" + username + ", nickname=" + nickname + ", platform=" + platform
                + ", expire_in=" + expire_in + "}";
    }
}
