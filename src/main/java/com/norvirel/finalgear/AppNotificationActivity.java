package com.norvirel.finalgear;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.sdk.zzzj.bili.BSGameSdkCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Opened by tapping a push notification, it shows no screen. It copies every intent extra into a
 * JSON object, hands the result to BSGameSdkCallBack with name "firebasePush" and code 10010, and
 * finishes at once.
 */
public class AppNotificationActivity extends Activity {
    private final String TAG = "AppNotificationActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: AppNotificationActivity");
        JSONObject params = new JSONObject(); // 使用JSON传参
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                Log.d(TAG + " 输入 ", "Key: " + key + " Value: " + value);
                try {
                    // JSONObject.put can throw on a value it rejects; that key is then left out
                    // and the loop goes on.
                    params.put(key,value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        BSGameSdkCallBack.callback("firebasePush", 10010, params.toString());
        finish();
    }

}
