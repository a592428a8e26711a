/*
 * Reads and writes string settings in the private bsgamesdk_config preferences file, where a
 * missing key reads as the empty string. It also returns fixed values for the channel id, SDK
 * version, version code, SDK type and platform.
 */
package com.peltatia.base.api.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.peltatia.base.api.utils.ContextUtils;

/**
 * The SDK's configuration: the game's fixed values, and the page addresses of the server's
 * switch config (agreement_url, privacy_url, find_pwd_url, customer_service_url).
 */
public class SdkConfig {
    private final SharedPreferences prefs;

    public SdkConfig(Context context) {
        prefs = context.getSharedPreferences("bsgamesdk_config", Context.MODE_PRIVATE);
    }

    protected SdkConfig() {
        this(ContextUtils.getContext());
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes synchronously, so a following getString sees the new value.
        prefs.edit().putString(key, value).commit();
    }

    public String getChannelId() {
        return "1";
    }

    public String getSdkVersion() {
        return "1.0.0";
    }

    public String getVersionCode() {
        return "1";
    }

    public String getSdkType() {
        return "1";
    }

    public String getPlatform() {
        return "android";
    }
}
