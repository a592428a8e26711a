/*
 * Process-wide static settings. init copies the game's ids and keys into public fields, some under
 * two names: appKey and key, channelId and sdkChannelId. It also fills in the package name, the
 * app version name, the server address and the device id from the system. All fields stay null
 * until init runs, and uid, serverId and merchantId are not set here at all.
 */
package com.peltatia.base.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The SDK's current values: the game's ids and key, the signed-in uid, the device id and the
 * server's address (the string resource bsgamesdk_server_url, a setting, or the system property
 * bsgamesdk.server_url).
 */
public class DefaultUserValues {
    public static final String DEFAULT_AVATAR = "";
    public static final String DEFAULT_UNAME = "";

    public static String appId, appKey, gameId, serverId, merchantId, channel, channelId, key, uid;
    public static String version, versionName, packageName, domain, sdkVersion, userName;
    public static String sdkPlatformId, sdkChannelId, appsFlyerKey, udid, suid, zoneKey;
    public static String adjustAppToken, adjustRevenueToken;
    public static String serverKey, platformKey, sdkType;

    public static void init(Context context, String gameId, String appId, String appKey, String pid, String channelId,
                            String sdkVersion, String versionCode, String sdkType, String platform,
                            String serverKey, String platformKey, String appsFlyerKey) {
        DefaultUserValues.gameId = gameId;
        DefaultUserValues.appId = appId;
        DefaultUserValues.appKey = appKey;
        DefaultUserValues.key = appKey;
        // The pid argument becomes channel.
        DefaultUserValues.channel = pid;
        DefaultUserValues.channelId = channelId;
        DefaultUserValues.sdkChannelId = channelId;
        DefaultUserValues.sdkVersion = sdkVersion;
        DefaultUserValues.version = versionCode;
        DefaultUserValues.sdkType = sdkType;
        DefaultUserValues.sdkPlatformId = platform;
        DefaultUserValues.serverKey = serverKey;
        DefaultUserValues.platformKey = platformKey;
        DefaultUserValues.appsFlyerKey = appsFlyerKey;
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
        } catch (Exception e) {
            versionName = "";
        }
        int res = context.getResources().getIdentifier("bsgamesdk_server_url", "string", packageName);
        // A bsgamesdk.server_url system property takes precedence over the resource. With neither,
        // domain is the empty string.
        domain = System.getProperty("bsgamesdk.server_url", res == 0 ? "" : context.getString(res));
        udid = getUdid(context);
    }

    /** The device id, made once and kept. */
    public static String getUdid(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("bsgamesdk_device", Context.MODE_PRIVATE);
        String id = prefs.getString("udid", "");
        // A saved id that is empty is treated like no id and replaced.
        if (TextUtils.isEmpty(id)) {
            // A random UUID with the dashes removed: 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes before returning, so later calls find the id and return the same
            // value.
            prefs.edit().putString("udid", id).commit();
        }
        return id;
    }
}
