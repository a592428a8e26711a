/*
 * Adapts SDK results to BSGameSdkCallBack. Successes send their data as JSON with code 10010, and
 * failures send an object of error_code and error_msg with code 200. Bundle results are converted
 * through toJson first.
 */
package com.sdk.zzzj.bili;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/** Turns each GameSDK result into one event for Unity. */
public class GameCallBack {
    public void onSuccess(String event, JSONObject data) {
        BSGameSdkCallBack.callback(event, 10010, data.toString());
    }

    public void onSuccess(String event, Bundle data) {
        onSuccess(event, toJson(data));
    }

    public void onFailure(String event, int errorCode, String errorMessage) {
        JSONObject data = new JSONObject();
        try {
            data.put("error_code", errorCode).put("error_msg", errorMessage);
        } catch (JSONException ignored) {
            // keys are plain strings
        }
        BSGameSdkCallBack.callback(event, 200, data.toString());
    }

    /**
     * Copies each Bundle key. JSONObject.wrap turns arrays, collections and maps into JSON types,
     * and a null bundle gives an empty object.
     */
    static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) return json;
        for (String key : bundle.keySet()) {
            try {
                // wrap returns null for a value it cannot convert, and put with null removes the
                // key, so such entries are dropped instead of failing the whole object.
                json.put(key, JSONObject.wrap(bundle.get(key)));
            } catch (JSONException ignored) {
                // a value that JSON cannot hold is left out
            }
        }
        return json;
    }
}
