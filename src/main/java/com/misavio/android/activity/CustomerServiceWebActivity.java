/*
 * Shows the customer-service page in a WebView. setUserInfo and updateUserInfo save player info
 * into a private preferences file. pageUrl reads the page address from SdkConfig and appends every
 * stored preference as a query parameter, so onCreate opens the page with whatever was saved last.
 */
package com.misavio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.model.SdkConfig;

/**
 * The customer-service page of the server's switch config, opened with the player's stored info
 * (setUserInfo) as its query.
 */
public class CustomerServiceWebActivity extends BaseActivity {
    /**
     * Preferences file shared by the static methods; every key in it becomes a query parameter of
     * the page.
     */
    static final String PREFS = "bsgamesdk_customer_service";
    private WebView webView;

    public static void goCustomerServiceWebActivity(Activity activity) {
        activity.startActivity(new Intent(activity, CustomerServiceWebActivity.class));
    }

    /** Keeps the player's info that the page is opened with. */
    public static void setUserInfo(Context context, String serverInfo, String roleName, String playerId, String serverName) {
        // commit writes synchronously, so a pageUrl call right after this sees the new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("server_info", serverInfo)
                .putString("role_name", roleName).putString("player_id", playerId).putString("server_name", serverName).commit();
    }

    /** Updates the player's info with the role level, keeping the stored player id. */
    public static void updateUserInfo(Context context, String serverInfo, String serverName, String roleName, String roleLevel) {
        // Leaves player_id as setUserInfo stored it, adds role_level, and keeps any key not passed
        // here.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("server_info", serverInfo)
                .putString("server_name", serverName).putString("role_name", roleName).putString("role_level", roleLevel).commit();
    }

    /** The page's address with the stored player info. */
    public static String pageUrl(Context context) {
        String url = new SdkConfig(context).getString("customer_service_url");
        if (TextUtils.isEmpty(url)) return "";
        Uri.Builder builder = Uri.parse(url).buildUpon();
        // Appends in getAll's order, which is not fixed, and keeps any query already in the
        // address. E.g. with role_name "A" and server_info "s1" stored, the address gains
        // role_name=A and server_info=s1, each encoded by appendQueryParameter.
        for (java.util.Map.Entry<String, ?> e : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            builder.appendQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder.build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without the SDK's app context the screen closes before a WebView is built.
        if (SdkStrings.appContext == null) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        webView.loadUrl(pageUrl(this));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page's own history first and closes the screen only when none is left.
        if (webView != null && webView.canGoBack()) webView.goBack();
        else super.onBackPressed();
    }
}
