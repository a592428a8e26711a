/*
 * Wraps an event name, a code and JSON text into one JSON message and passes it to
 * UnityPlayer.UnitySendMessage on the fixed object and method.
 */
package com.sdk.zzzj.bili;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends each SDK result to Unity: the GameObject "Main Camera", method "SdkCallBack", with
 * {"event": name, "code": 10010 success | 200 failure, "data": the result's JSON}.
 */
public class BSGameSdkCallBack {
    public static final String GAME_OBJECT = "Main Camera";
    public static final String METHOD = "SdkCallBack";

    public static void callback(String event, int code, String json) {
        JSONObject message = new JSONObject();
        try {
            // data is put as a string, so the receiver parses it a second time; null becomes "".
            message.put("event", event).put("code", code).put("data", json == null ? "" : json);
        } catch (JSONException e) {
            // If building the message fails, nothing is sent and the caller is not told.
            return;
        }
        UnityPlayer.UnitySendMessage(GAME_OBJECT, METHOD, message.toString());
    }
}
