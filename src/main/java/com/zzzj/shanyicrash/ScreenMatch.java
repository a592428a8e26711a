/*
 * Reports the display as JSON, with the longer side as width and the shorter side as height,
 * whatever the current orientation.
 */
package com.zzzj.shanyicrash;

import android.app.Activity;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/** The screen that the game lays out for: its size in pixels, density and aspect. */
public class ScreenMatch {
    public static String Match(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.max(metrics.widthPixels, metrics.heightPixels);
        int height = Math.min(metrics.widthPixels, metrics.heightPixels);
        try {
            // aspect is width / height rounded to two decimals. For example, 2400x1080 gives
            // 222.22 after multiplying by 100, which rounds to 222 and becomes 2.22; a zero height
            // gives 0 instead of dividing by zero.
            return new JSONObject().put("width", width).put("height", height).put("density", metrics.density)
                    .put("aspect", height == 0 ? 0 : Math.round(width * 100.0 / height) / 100.0).toString();
        } catch (JSONException e) {
            return "{}";
        }
    }
}
