/*
 * Lets the find-password page report a reset through passwordReset. The script call arrives off
 * the UI thread, so the origin check and the close run on the UI thread, where the WebView may be
 * read.
 */
package com.misavio.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * The find-password page's script calls, as "JapanJsObject": when the password has been reset,
 * the page closes and tells the login screen to clear the old password (type_js "1").
 */
public class JSBridge {
    private final WebActivity activity;
    private final WebView view;
    private final String pageUrl;

    /** Only a page of pageUrl's origin (scheme, host and port) shown in view may call it. */
    public JSBridge(WebActivity activity, WebView view, String pageUrl) {
        this.activity = activity;
        this.view = view;
        this.pageUrl = pageUrl;
    }

    private static String origin(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        return uri.getScheme() + "://" + uri.getAuthority();
    }

    @JavascriptInterface
    public void passwordReset() {
        activity.runOnUiThread(() -> {
            // If the view has navigated away from pageUrl's origin, the call is ignored and the
            // activity stays open.
            if (!origin(pageUrl).equals(origin(view.getUrl()))) return;
            // The starter's onActivityResult receives result code WEBACFINISH + 1 together with
            // type_js "1".
            activity.setResult(WebActivity.WEBACFINISH + 1, new Intent().putExtra("type_js", "1"));
            activity.finish();
        });
    }
}
