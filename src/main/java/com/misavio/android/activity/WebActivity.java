/*
 * Shows a web page in a WebView for a caller that started it with goWebActivity and expects a
 * result. The URL comes from the intent, or else from SdkConfig, or else a fixed address. Cookies
 * are cleared when the screen opens and again after it is destroyed. MWebChromeClient drives a
 * loading overlay from page progress. MWebViewClient and the title check share the loadFailed flag
 * to decide whether the page or the error layout is shown. Every way out sets result code
 * WEBACFINISH + 1, which is 3002, and may add "type_js" when the last good page URL contained
 * "result".
 */
package com.misavio.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.SdkConfig;
import com.peltatia.base.api.utils.LogUtils;
import com.misavio.android.utils.ResourceUtil;

public class WebActivity extends BaseActivity {
    /**
     * Overlay that stays visible while page progress is below 100.
     */
    private RelativeLayout loadingLayout;
    /**
     * Taken from loadingImage's background on each progress event; it stays null if that
     * background is not an AnimationDrawable.
     */
    private AnimationDrawable loadingAnimation = null;
    /**
     * Request code used by goWebActivity; every result set here uses WEBACFINISH + 1, which is
     * 3002.
     */
    public static final int WEBACFINISH = 3001;
    public static final String WEB_TYPE = "web_type";
    public static final String WEB_TITLE = "title";
    public static final String WEB_URL = "url";
    private TextView titleView;
    private WebView webView;
    private LinearLayout errorLayout;
    private ImageView loadingImage;
    /**
     * Set in onPageFinished when a successfully loaded URL contains "result"; onBackPressed then
     * adds type_js "0" to the result.
     */
    boolean jsResultSet = false;
    /**
     * Defaults to -1 when the extra is missing; only 0 lets the back key close the screen.
     */
    int webType;
    String title;
    private ImageView refreshButton;
    Context activityContext;
    private ImageButton loadingBackButton;
    private ImageButton loadingFinishButton;
    private Button captchaBackTextButton;
    private ImageButton captchaBackButton;
    private ImageButton captchaFinishButton;

    /**
     * Created anew for each load error, using the current DefaultUserValues.
     */
    EventLogger errorReporter;

    /**
     * Set by load errors or an error-looking title, and cleared at each page start and after each
     * onPageFinished, so it covers one load at a time.
     */
    private boolean loadFailed;

    private void clearCookies(Context context) {
        try {
            // On Lollipop and later, cookies are removed asynchronously with no callback and then
            // flushed to storage. Older releases go through CookieSyncManager. Any failure is only
            // logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().flush();
            } else {
                @SuppressWarnings("deprecation")
                CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
                cookieSyncManager.startSync();
                CookieManager cm = CookieManager.getInstance();
                cm.removeAllCookie();
                cm.removeSessionCookie();
                cookieSyncManager.stopSync();
                cookieSyncManager.sync();
            }
        } catch (Throwable th) {
            LogUtils.printThrowableStackTrace(th);
        }
    }

    @SuppressWarnings("deprecation")
    private void applyZoomSettings(WebView webView, WebSettings webSettings) {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // Density buckets map to zoom levels: low gives CLOSE, medium gives MEDIUM, high, tv and
        // xhigh give FAR, and any other value, such as xxhigh, falls back to MEDIUM.
        switch (metrics.densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
            case DisplayMetrics.DENSITY_HIGH:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            case DisplayMetrics.DENSITY_TV:
            case DisplayMetrics.DENSITY_XHIGH:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
                break;
            default:
                webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
                break;
        }
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A text zoom of 100 keeps page text at its own size whatever the system font setting
            // is.
            webSettings.setTextZoom(100);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        }
        // The width is in pixels and checked from the top down. For example, 1080 gives 190%, 480
        // gives 140%, and exactly 300 gives 100%, because each test is strictly greater than.
        int width = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        if (width > 650) {
            webView.setInitialScale(190);
        } else if (width > 520) {
            webView.setInitialScale(160);
        } else if (width > 450) {
            webView.setInitialScale(140);
        } else if (width > 300) {
            webView.setInitialScale(120);
        } else {
            webView.setInitialScale(100);
        }
    }

    private void initViewsAndLoad(String url) {
        loadingImage = findViewById(ResourceUtil.getId(this, "bsgamesdk_iv_web_loading"));
        loadingLayout = findViewById(ResourceUtil.getId(this, "bsgamesdk_layoutLoading_web"));
        loadingBackButton = findViewById(ResourceUtil.getId(this, "bsgamesdk_ib_loading_back"));
        loadingFinishButton = findViewById(ResourceUtil.getId(this, "bsgamesdk_ib_loading_finish"));
        titleView = findViewById(ResourceUtil.getId(this, "bsgamesdk_web_title"));
        refreshButton = findViewById(ResourceUtil.getId(this, "bsgamesdk_iv_error_refresh_captch"));
        errorLayout = findViewById(ResourceUtil.getId(this, "bsgamesdk_error_captch"));
        webView = findViewById(ResourceUtil.getId(this, "bsgamesdk_web_webview"));
        captchaBackButton = findViewById(ResourceUtil.getId(this, "bsgamesdk_ib_error_back_captch"));
        captchaFinishButton = findViewById(ResourceUtil.getId(this, "bsgamesdk_ib_error_finish_captch"));
        captchaBackTextButton = findViewById(ResourceUtil.getId(this, "bagamesdk_b_error_back_captch"));
        captchaBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each close button returns 3002 with an empty Intent, so these exits never carry
                // type_js.
                setResult(WEBACFINISH + 1, new Intent());
                finish();
            }
        });
        captchaBackTextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(WEBACFINISH + 1, new Intent());
                finish();
            }
        });
        captchaFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(WEBACFINISH + 1, new Intent());
                finish();
            }
        });
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WebView is left as it is; onPageFinished makes it visible again if the
                // reload succeeds.
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });
        loadingBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(WEBACFINISH + 1, new Intent());
                finish();
            }
        });
        loadingFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(WEBACFINISH + 1, new Intent());
                finish();
            }
        });
        titleView.setText(title);
        // A colour of 0 is fully transparent, so the layout behind shows until the page paints.
        webView.setBackgroundColor(0);
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets some insecure content load on an HTTPS page rather than
            // blocking all of it.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new MWebViewClient());
        webView.setWebChromeClient(new MWebChromeClient());
        // Pages loaded here can call JSBridge under the name JapanJsObject; it acts only for the
        // origin of the page opened here.
        webView.addJavascriptInterface(new JSBridge(this, webView, url), "JapanJsObject");
        webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes interfaces that some older WebView builds add themselves, so pages can reach
            // only the bridge added above.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        applyZoomSettings(webView, webSettings);
        webView.loadUrl(url);
    }

    public static void goWebActivity(Activity activity, String url, String title, int webType) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(WEB_URL, url);
        intent.putExtra(WEB_TITLE, title);
        intent.putExtra(WEB_TYPE, webType);
        // The result reaches the caller's onActivityResult with request code 3001 and result code
        // 3002.
        activity.startActivityForResult(intent, WEBACFINISH);
    }
    class MWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Scales 0 to 100 onto the window's 0 to 10000 progress range; for example, 50 gives
            // 5000.
            WebActivity.this.setProgress(newProgress * 100);
            try {
                Drawable drawable = loadingImage.getBackground();
                if (drawable instanceof AnimationDrawable) {
                    loadingAnimation = (AnimationDrawable) drawable;
                }
            } catch (Throwable ignored) {
                ;
            }
            try {
                // At 100 the overlay hides and the animation stops; any lower value shows the
                // overlay and (re)starts the animation.
                if (newProgress == 100) {
                    if(loadingAnimation !=null){
                        loadingAnimation.stop();
                    }
                    loadingLayout.setVisibility(View.GONE);
                } else {
                    if(loadingAnimation !=null){
                        loadingAnimation.start();
                    }
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                LogUtils.printExceptionStackTrace(e);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            try {
                // This is a plain substring test. A title such as "HTTP 404" hides the page and
                // sets loadFailed, so the onPageFinished that follows keeps the error layout up.
                if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                    view.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    loadFailed = true;
                }
            } catch (Throwable ignored) {
                ;
            }
        }
    }


    class MWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            // Only a load with no error shows the page and updates jsResultSet; a failed load
            // leaves the previous jsResultSet unchanged.
            if (!loadFailed) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                if (url.contains("result")) {
                    jsResultSet = true;
                } else {
                    jsResultSet = false;
                }
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            // Reset so the flag does not carry over into the next navigation.
            loadFailed = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Clears any failure left from an earlier load before this one starts.
            loadFailed = false;
        }


        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Reporting is best effort: any failure to build or send the report is ignored, and
            // the error view is shown regardless.
            try {
                errorReporter = new EventLogger(activityContext, DefaultUserValues.serverId, DefaultUserValues.merchantId, DefaultUserValues.appId, "", DefaultUserValues.uid, DefaultUserValues.userName, DefaultUserValues.channel, DefaultUserValues.sdkVersion);
                errorReporter.reportWebError("0", failingUrl, errorCode, description);
            } catch (Throwable th) {
            }
            loadFailed = true;
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackPressed() {
        // With any other type the back key does nothing, because super is not called.
        if(webType==0){
            Intent intent;
            if (jsResultSet) {
                intent = new Intent();
                intent.putExtra("type_js", "0");
            } else {
                intent = new Intent();
            }
            setResult(WEBACFINISH + 1, intent);
            finish();
        }

    }


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SdkStrings.appContext == null){
            finish();
            return;
        }
        // Cleared before any page loads, so this page starts with no stored cookies.
        clearCookies(this);
        setContentView(ResourceUtil.getLayoutId(this, "bsgamesdk_activity_web"));
        // The caller's URL, else the "find_pwd_url" preference. A null or empty value falls back
        // to the fixed address.
        String url = getIntent().getStringExtra(WEB_URL);
        // A null or empty extra falls through to the preference, and an empty preference falls
        // through to the fixed address.
        if (TextUtils.isEmpty(url)) url = new SdkConfig(this).getString("find_pwd_url");
        if(TextUtils.isEmpty(url)){
            url = "https://game.example/sdk/retrieve/";
        }
        title = getIntent().getStringExtra(WEB_TITLE);
        webType = getIntent().getIntExtra(WEB_TYPE,-1);
        // Set before initViewsAndLoad so that an early load error already has a context for its
        // report.
        activityContext = this;
        initViewsAndLoad(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            try {
                // The WebView is detached from its parent before destroy(), so no view still holds
                // a destroyed WebView.
                if (webView.getParent() != null) {
                    ((ViewGroup) webView.getParent()).removeView(webView);
                }
                webView.destroy();
                webView = null;
            } catch (Throwable th) {
            }
        }
        // Runs last, after the WebView is gone, so cookies written during the session are removed
        // as well.
        clearCookies(this);
    }

}
