/*
 * Shows the service-terms or privacy-policy page in a WebView, with loading and error overlays.
 * The "type" intent extra picks the page, whose URL comes from an SdkConfig key with a built-in
 * fallback when that key is empty. The chrome client drives the loading animation and title, and
 * treats titles containing 404, 500 or Error as failures. MWebViewClient tracks a per-load
 * hasError flag, reports load errors through EventLogger and toggles the overlays. onDestroy
 * detaches and destroys the WebView.
 */
package com.misavio.android.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.SdkCore;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.SdkConfig;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ProgressDialogHelper;
import com.misavio.android.utils.ResourceUtil;

public class BSGameSdkAgreementActivity extends BaseActivity {

	/**
	 * Stays "" unless type equals one of the two constants below, in which case "" is what gets
	 * loaded.
	 */
	private String url="";
	public static final String TYPE_SERVICE = "type_service";
    public static final String TYPE_PRIVACY = "type_privacy";

	private Context context;
	private WebView webView;
    private TextView titleView;
    private ImageButton backButton;

    private LinearLayout errorLayout;
    private LinearLayout loadingLayout;
    private ImageView loadingView;
    private ImageView errorRefreshView;

	private String type;
    /**
     * Cleared at each page start. It is set by onReceivedError, by an error title or by the
     * offline check, and it is read and cleared in onPageFinished.
     */
    private boolean hasError;// webView加载过程中是否出错
    /**
     * Taken from loadingView's background on the first progress callback. It stays null when that
     * background is not an AnimationDrawable, and start and stop are then skipped.
     */
    AnimationDrawable loadingAnimation = null;
    EventLogger errorReporter;// error log

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (SdkCore.instance == null) {
            finish();
            return;
        }
        setContentView(ResourceUtil.getLayoutId(this, "bsgamesdk_activity_agreement"));

		context = this;
        webView = this.findViewById(ResourceUtil.getId(this, "bsgamesdk_agreement_webView"));
        titleView = this.findViewById(ResourceUtil.getId(context, "bsgamesdk_agreement_titler_title"));
        backButton = this.findViewById(ResourceUtil.getId(context, "bsgamesdk_id_buttonBack"));

        errorLayout = this.findViewById(ResourceUtil.getId(context, "bsgamesdk_linearLayoutError_ag"));
        loadingLayout = this.findViewById(ResourceUtil.getId(context, "bsgamesdk_linearLayoutLoad_ag"));
        errorRefreshView = this.findViewById(ResourceUtil.getId(context, "bsgamesdk_iv_error_refresh_captch_ag"));

        loadingView = this.findViewById(ResourceUtil.getId(context, "bsgamesdk_iv_web_loading_ag"));

        // Null when the extra is absent, so neither URL branch below matches.
        type = getIntent().getStringExtra("type");
        backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

        errorRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the loading overlay in place of the error one before reloading. The
                // WebView itself stays hidden until a load finishes without error.
                loadingLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                webView.reload();
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Activity progress runs from 0 to 10000, so page progress is scaled by 100; for
                // example, 50 becomes 5000.
                BSGameSdkAgreementActivity.this.setProgress(newProgress * 100);
                try {
                    if (loadingView.getBackground() instanceof AnimationDrawable) {
                        loadingAnimation = (AnimationDrawable) loadingView.getBackground();
                    }
                } catch (Throwable e) {
                }
                try {
                    if (newProgress == 100) {
                        // loading结束后，停止播放
                        if (loadingAnimation != null) {
                            loadingAnimation.stop();
                        }
                        loadingLayout.setVisibility(View.GONE);
                        // A null title throws here, and the exception is logged by the catch below
                        // rather than crashing.
                        titleView.setText(webView.getTitle());
                        if (webView.getTitle().contains("404") || webView.getTitle().contains("500") || webView.getTitle().contains("Error")) {
                            titleView.setText("");
                        }
                    } else {
                        // loading中开始播放
                        if (loadingAnimation != null) {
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
                    // A failure title hides the page and shows the error overlay. A null title
                    // throws and is silently ignored.
                    if (title.contains("404") || title.contains("500") || title.contains("Error")) {
                        view.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                        hasError = true;
                        titleView.setText("");
                    }
                } catch (Throwable e) {
                }
            }
        });
        webView.setWebViewClient(new MWebViewClient());

		if (TextUtils.equals(type,TYPE_SERVICE)) {
            String agreement_url;
            agreement_url = new SdkConfig(this).getString("agreement_url");
            url = TextUtils.isEmpty(agreement_url)?"https://game.example/sdk/terms":agreement_url;
		}
        if (TextUtils.equals(type,TYPE_PRIVACY)) {
            String privacy_url;
            privacy_url= new SdkConfig(this).getString("privacy_url");
            url = TextUtils.isEmpty(privacy_url)?"https://game.example/sdk/privacypolicy":privacy_url;
        }
        // configureWebSettings reads url to decide on JavaScript, so it must run after url is
        // chosen and before loadUrl.
        configureWebSettings();
		webView.loadUrl(url);

        try {
            // Runs after the load has started and shows the error state straight away when
            // offline. Any failure in the check is ignored.
            if (!SdkCore.Network.isAvailable(context)) {// 没网
                titleView.setText("");
                hasError = true;
                webView.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        } catch (Throwable e) {
        }
	}

    /**
     * 配置webSetting
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        WebSettings webSettings = webView.getSettings();
        // if url is local file then turn off java script
        if (url.startsWith("file://")) {
            webSettings.setJavaScriptEnabled(false);
        } else {
            webSettings.setJavaScriptEnabled(true);
        }
        webSettings.setLoadsImagesAutomatically(true);
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int densityDpi = metrics.densityDpi;
        // 120 dpi gives CLOSE, 160 gives MEDIUM, 240 gives FAR and anything else gives MEDIUM.
        // applyZoomAndScale sets the default zoom again afterwards, so its choice is the one that
        // stays.
        if (densityDpi == 120) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (densityDpi == 160) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else if (densityDpi == 240) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }
        webSettings.setDefaultZoom(zoomDensity);// 页面缩放同样适用
        int fontDpi = 16;
        // The default font is 20 at 120 or 160 dpi and 16 otherwise.
        if (densityDpi == 120 || densityDpi == 160) {
            fontDpi = 20;
        }
        webSettings.setDefaultFontSize(fontDpi);
        webSettings.setDomStorageEnabled(true);

        webSettings.setPluginState(WebSettings.PluginState.OFF);
        webSettings.setDefaultTextEncodingName("utf-8");

        webView.setLongClickable(true);

        webView.setScrollbarFadingEnabled(true);
        webView.setDrawingCacheEnabled(true);
        webView.requestFocus();
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Removes these named JavaScript interfaces on API 11 and above, so pages cannot call
            // them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        applyZoomAndScale(webView, webSettings);
    }

    /**
     * 根据apk屏幕的大小，设置对应webview中字体大小
     *
     */
    @SuppressWarnings("deprecation")
    private void applyZoomAndScale(WebView webView, WebSettings webSettings) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;

        int densityDpi = metrics.densityDpi;
        // High (240) gives FAR, medium (160) gives MEDIUM and low (120) gives CLOSE. Xhigh (320)
        // or TV (213) also give FAR, and every other density keeps MEDIUM.
        if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
            zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        } else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
            zoomDensity = WebSettings.ZoomDensity.CLOSE;
        } else if (densityDpi == DisplayMetrics.DENSITY_XHIGH || densityDpi == DisplayMetrics.DENSITY_TV) {
            zoomDensity = WebSettings.ZoomDensity.FAR;
        }

        webSettings.setDefaultZoom(zoomDensity);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A text zoom of 100 keeps page text at its normal size.
            webSettings.setTextZoom(100);
        } else {
            webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        }

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display, which picks the initial scale percentage below.
        int width = wm.getDefaultDisplay().getWidth();

        // 根据apk屏幕的大小，设置对应webview中字体大小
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

    class MWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // The flag set by an error during this load decides whether the page or the error
            // overlay shows. It is then cleared for the next load.
            if (!hasError) {
                view.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            hasError = false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap facicon) {
            super.onPageStarted(view, url, facicon);
            // Each new load starts with a clean flag, so an error from a previous page does not
            // carry over.
            hasError = false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            try {
                // A new reporter is built from the current DefaultUserValues on each error. Any
                // failure while reporting is swallowed so the error UI below still appears.
                errorReporter = new EventLogger(context, DefaultUserValues.gameId, DefaultUserValues.appId, DefaultUserValues.merchantId, "", DefaultUserValues.serverId, DefaultUserValues.uid, DefaultUserValues.channelId, DefaultUserValues.sdkVersion);
                // Concatenating with "" turns a null type into the text "null".
                errorReporter.reportWebError("" + type, failingUrl, errorCode, description);
            } catch (Throwable e) {
            }

            titleView.setText("");
            hasError = true;
            view.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link is loaded inside this same WebView, and returning true tells the WebView
            // the navigation was handled here.
            view.loadUrl(url);
            return true;
        }
    }

    @Override
    protected void onDestroy() {
        ProgressDialogHelper.dismiss();
        super.onDestroy();
        // The WebView is detached from its parent before destroy and then nulled, so this cleanup
        // runs at most once per instance.
        if (webView != null) {
            try {
                if (webView.getParent() != null)
                    ((ViewGroup) webView.getParent()).removeView(webView);
                webView.destroy();
                webView = null;
            } catch (Throwable e) {
            }
        }
    }
}
