package com.misavio.android.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;

/**
 * The find-password page's script calls, as "JapanJsObject": when the password has been reset,
 * the page closes and tells the login screen to clear the old password (type_js "1").
 */
public class JSBridge {
    private final WebActivity activity;

    public JSBridge(WebActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void passwordReset() {
        activity.runOnUiThread(() -> {
            activity.setResult(WebActivity.WEBACFINISH + 1, new Intent().putExtra("type_js", "1"));
            activity.finish();
        });
    }
}
