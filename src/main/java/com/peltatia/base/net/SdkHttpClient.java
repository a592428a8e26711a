/*
 * Sends one call to the configured server. request fills in the common DefaultUserValues
 * parameters the caller has not set and stamps the time in seconds. It then has
 * BaseSdkHttpQueryMap append the parameters to the URL using the app key, and sends either a GET
 * with that query or a POST with the same string as a form body. HTTP 403 and other non-2xx codes
 * become separate exceptions; otherwise the body text is returned. One shared OkHttpClient, with a
 * 15 s connect timeout and a 30 s read timeout, serves every call.
 */
package com.peltatia.base.net;

import android.net.Uri;
import android.text.TextUtils;

import com.peltatia.base.api.BaseSdkHttpQueryMap;
import com.peltatia.base.api.SdkCore;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.net.model.HttpMethod;
import com.peltatia.base.net.model.OkHTTPForbiddenException;
import com.peltatia.base.net.model.OkHttpException;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a request to the SDK's game server (DefaultUserValues.domain, a setting) with the game's
 * common parameters, signed with BaseSdkHttpQueryMap and the app key, and returns the body.
 */
public class SdkHttpClient {
    private static final MediaType FORM = MediaType.parse("application/x-www-form-urlencoded");
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();

    public static String request(HttpMethod method, String path, BaseSdkHttpQueryMap params) throws IOException, OkHttpException {
        // Checked before params is changed, so a missing domain leaves the caller's map as it was.
        if (TextUtils.isEmpty(DefaultUserValues.domain)) throw new IOException("no server address set");
        // Caller-supplied values win, so a request can override, for example, server_id for one
        // call.
        putIfAbsent(params, "app_id", DefaultUserValues.appId);
        putIfAbsent(params, "game_id", DefaultUserValues.gameId);
        putIfAbsent(params, "merchant_id", DefaultUserValues.merchantId);
        putIfAbsent(params, "server_id", DefaultUserValues.serverId);
        putIfAbsent(params, "channel_id", DefaultUserValues.channelId);
        putIfAbsent(params, "sdk_version", DefaultUserValues.sdkVersion);
        putIfAbsent(params, "udid", DefaultUserValues.udid);
        // Always overwritten, unlike the keys above. SdkCore.now() is divided by 1000 to get
        // seconds, for example 5432 gives "5".
        params.put("timestamp", String.valueOf(SdkCore.now() / 1000));
        Uri.Builder builder = Uri.parse(DefaultUserValues.domain).buildUpon().appendEncodedPath(path);
        try {
            // The parameters, including the timestamp, must all be in the map before this call,
            // since this step appends them to the URL with the app key. A null key is passed as
            // "", and signing errors are rethrown as IOException to fit the method's throws
            // clause.
            params.appendToUri(builder, DefaultUserValues.appKey == null ? "" : DefaultUserValues.appKey);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        Uri uri = builder.build();
        Request.Builder request = new Request.Builder();
        if (method == HttpMethod.GET) {
            request.url(uri.toString());
        } else {
            // For POST the query is moved into the body: the URL is rebuilt without it, and the
            // already encoded query string becomes the form payload unchanged.
            request.url(uri.buildUpon().clearQuery().build().toString())
                    .post(RequestBody.create(FORM, uri.getEncodedQuery()));
        }
        LogUtils.d("SdkHttpClient", method + " " + path);
        // try-with-resources closes the response after the body has been read, on every path
        // including the thrown ones.
        try (Response response = client.newCall(request.build()).execute()) {
            // 403 is tested first because it would also fail isSuccessful and otherwise surface as
            // the general OkHttpException.
            if (response.code() == 403) throw new OkHTTPForbiddenException("forbidden: " + path);
            if (!response.isSuccessful()) throw new OkHttpException("HTTP " + response.code() + ": " + path);
            return response.body().string();
        }
    }

    private static void putIfAbsent(BaseSdkHttpQueryMap params, String name, String value) {
        // A null default is sent as "", so every common key is present in the signed parameters.
        if (!params.containsKey(name)) params.put(name, value == null ? "" : value);
    }
}
