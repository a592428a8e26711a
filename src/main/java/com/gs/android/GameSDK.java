/*
 * Wraps the account SDK, payments, the store's billing service, trackers and web pages behind one
 * singleton. Each call ends in GameCallBack.onSuccess or onFailure under an event name such as
 * "pay" or "queryExchangeProducts". init must run first, because it stores the activity and
 * callback that every other method reads. Billing work goes through withBilling, which binds the
 * store's service, runs the call on SdkManager.EXECUTOR and unbinds through a done callback posted
 * to the main thread. Several results are delivered on worker threads, not the main thread.
 */
package com.gs.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.vending.billing.IInAppBillingService;
import com.fennotec.pay.pay.model.Purchase;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.gs.android.adjustlib.AdjustServiceImpl;
import com.gs.android.base.config.GameModel;
import com.gs.android.base.recaptcha.RecaptchaResultCallBack;
import com.gs.android.base.recaptcha.RecaptchaWindType;
import com.gs.android.pay.GpPayType;
import com.misavio.android.BJGameSdk;
import com.misavio.android.activity.BSGameSdkAgreementActivity;
import com.misavio.android.activity.CustomerServiceWebActivity;
import com.misavio.android.helper.LoginResultHolder;
import com.peltatia.base.api.BaseSdkAuth;
import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.BaseSdkHttpQueryMap;
import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.BaseSdkError;
import com.peltatia.base.api.callbacklistener.CallbackListener;
import com.peltatia.base.api.callbacklistener.HistoryOrderCallbackListener;
import com.peltatia.base.api.callbacklistener.OrderCallbackListener;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.net.SdkHttpClient;
import com.peltatia.base.net.model.HttpMethod;
import com.sdk.zzzj.bili.GameCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The SDK facade that Unity's bridge calls: each call runs the account SDK (BJGameSdk), the
 * payment, the billing service, the trackers or a web page, and its result comes back through the
 * GameCallBack given to init as one event.
 */
public class GameSDK {
    /** The unread customer-service messages, as polled. */
    public interface UnreadMessageCountListener {
        /**
         * Called on the poller's thread with the server's count, or 0 when the field is absent.
         */
        void onUnreadMessageCount(int count);
    }

    private static final GameSDK instance = new GameSDK();
    /**
     * Seconds between the end of one poll and the start of the next, as scheduleWithFixedDelay
     * counts them.
     */
    static final long POLL_SECONDS = 60;
    private final AdjustServiceImpl adjust = new AdjustServiceImpl();
    /**
     * Posts to the main thread; unbinding and the captcha dialog run there.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Set by init; before init both this and callBack are null, and every call that uses them
     * fails.
     */
    private Activity activity;
    private GameCallBack callBack;
    /**
     * The current polling executor; each start shuts down the previous one and replaces it.
     */
    private ScheduledExecutorService poller;

    public static GameSDK getInstance() {
        return instance;
    }

    /**
     * The merchant and server ids stored in DefaultUserValues are read later by
     * GooglePayManager.request and by receiveExchangeProduct's order request.
     */
    public void init(Activity activity, String merchantId, String appId, String serverId, String appKey, GameCallBack callBack) {
        this.activity = activity;
        this.callBack = callBack;
        GameModel.init(activity, new GameModel.Config(true));
        BJGameSdk.initialize(false, activity, appId, appId, appKey, "1", main);
        DefaultUserValues.merchantId = merchantId;
        DefaultUserValues.serverId = serverId;
        adjust.init(activity);
        adjust.adjustInit(activity);
    }

    /**
     * Returns whatever DefaultUserValues.udid holds; nothing in this class sets it.
     */
    public String getUDID() {
        return DefaultUserValues.udid;
    }

    private BJGameSdk sdk() {
        return BJGameSdk.getInstance();
    }

    /** One event for a listener's result. */
    private CallbackListener listener(final String event) {
        // onError and onFailed end the same way, so the game cannot tell them apart; the success
        // bundle is passed on unchanged.
        return new CallbackListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                callBack.onSuccess(event, bundle);
            }

            @Override
            public void onError(BaseSdkError error) {
                callBack.onFailure(event, error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onFailed(BaseSdkError error) {
                callBack.onFailure(event, error.getErrorCode(), error.getErrorMessage());
            }
        };
    }

    public void login() {
        sdk().login(listener("login"));
    }

    public void logout() {
        sdk().logout(listener("logout"));
    }

    public void userInfo() {
        sdk().getUserInfo(listener("userInfo"));
    }

    /** Logs out and shows the login screen for another account. */
    public void switchAccount() {
        // switchAccount hands back the screen's result string, so it runs on its own thread, and
        // the event is sent from that thread.
        new Thread(() -> report("switchAccount", new LoginResultHolder(activity).switchAccount())).start();
    }

    /** A screen's JSON result (result 1 = ok) as one event. */
    private void report(String event, String result) {
        // Examples: {"result":1,"uid":"7"} is a success carrying the whole object. {"result":0}
        // with no error_code fails with 2001 and an empty message, and so does an object with no
        // result at all. Text that is not JSON, such as cancel, fails with 2001 and that text as
        // the message.
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("result") == 1) callBack.onSuccess(event, json);
            else callBack.onFailure(event, json.optInt("error_code", 2001), json.optString("error_msg"));
        } catch (JSONException e) {
            callBack.onFailure(event, 2001, String.valueOf(result));
        }
    }

    public void userCenter(String userId, String userName, String userBirth, String userContact) {
        // The event is reported as accountManagement, not userCenter.
        sdk().accountManagement(listener("accountManagement"));
    }

    public void pay(String serverId, String serverName, final String outTradeNo, final String productId, String notifyUrl,
                    String extensionInfo) {
        // The empty first argument and "1" are fixed values here; serverName is passed before
        // serverId, the reverse of this method's parameter order.
        sdk().pay("", productId, serverName, serverId, "1", extensionInfo, notifyUrl, outTradeNo, new OrderCallbackListener() {
            @Override
            public void onSuccess(String order, String bsTradeNo) {
                JSONObject data = new JSONObject();
                try {
                    data.put("out_trade_no", order).put("bs_trade_no", bsTradeNo).put("product_id", productId);
                } catch (JSONException ignored) {
                    // plain values
                }
                // The game gets its event first; the revenue report then runs separately through
                // the billing service.
                callBack.onSuccess("pay", data);
                reportRevenue(productId, bsTradeNo);
            }

            @Override
            public void onError(String order, BaseSdkError error) {
                callBack.onFailure("pay", error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onFailed(String order, BaseSdkError error) {
                callBack.onFailure("pay", error.getErrorCode(), error.getErrorMessage());
            }
        });
    }

    /** A paid order's revenue goes to Adjust at the store's price. */
    private void reportRevenue(String productId, final String orderId) {
        // A null failEvent is passed, so a revenue report that cannot be made is dropped without
        // any event.
        ArrayList<String> skus = new ArrayList<>();
        skus.add(productId);
        withBilling((service, done) -> {
            List<String> details = skuDetails(service, GpPayType.INAPP, skus);
            // done runs as soon as the details are read, so the service is unbound before parsing;
            // a later parse error makes withBilling call done again.
            done.run();
            if (details.isEmpty()) return;
            JSONObject sku = new JSONObject(details.get(0));
            // Micros to units: 4990000 / 1e6 gives the double 4.99, sent as "4.99", while 1000000
            // becomes "1.0".
            String money = String.valueOf(Long.parseLong(sku.getString("price_amount_micros")) / 1e6);
            adjust.reportRevenue(activity, money, sku.getString("price_currency_code"), orderId);
        }, null);
    }

    // ---- the store's billing service ----

    interface BillingCall {
        /**
         * The call must run done once it no longer needs the service; if it throws, withBilling
         * runs done itself and reports the failure.
         */
        void run(IInAppBillingService service, Runnable done) throws Exception;
    }

    /** Binds the store's billing service and runs the call on a worker thread; failure: event 200. */
    private void withBilling(final BillingCall call, final String failEvent) {
        // setPackage makes the intent explicit, which bindService requires.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // A one-slot array lets done, built before the connection, reach the connection from its
        // lambda.
        final ServiceConnection[] connection = new ServiceConnection[1];
        final Runnable done = () -> main.post(() -> {
            try {
                // done can run twice when a call fails after calling it, and unbinding a
                // connection that is no longer bound throws, which is why the catch is needed.
                activity.unbindService(connection[0]);
            } catch (RuntimeException ignored) {
                // already unbound
            }
        });
        connection[0] = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, final IBinder binder) {
                // onServiceConnected runs on the main thread, so the blocking binder calls are
                // moved to the executor.
                SdkManager.EXECUTOR.execute(() -> {
                    try {
                        call.run(IInAppBillingService.Stub.asInterface(binder), done);
                    } catch (Exception e) {
                        done.run();
                        // A failure of the call gets code 1001 with the exception's message, or
                        // "null" when it has none.
                        if (failEvent != null) callBack.onFailure(failEvent, 1001, String.valueOf(e.getMessage()));
                    }
                });
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // When no service answers the intent, bindService is not tried. In either failure the 1003
        // event is sent at once on the caller's thread, or nothing is sent when failEvent is null.
        if (activity.getPackageManager().queryIntentServices(intent, 0).isEmpty()
                || !activity.bindService(intent, connection[0], Context.BIND_AUTO_CREATE)) {
            if (failEvent != null) callBack.onFailure(failEvent, 1003, "google_play_service_error");
        }
    }

    private List<String> skuDetails(IInAppBillingService service, GpPayType type, ArrayList<String> skus) throws Exception {
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        // 3 is the billing API version; type.type selects the product kind.
        Bundle answer = service.getSkuDetails(3, activity.getPackageName(), type.type, query);
        // A non-zero code, for example 7, fails the whole call with message "RESPONSE_CODE 7",
        // which withBilling reports as 1001 when it has an event.
        if (answer.getInt("RESPONSE_CODE") != 0) throw new IllegalStateException("RESPONSE_CODE " + answer.getInt("RESPONSE_CODE"));
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        // A missing list counts as no products, not as an error.
        return details == null ? new ArrayList<>() : details;
    }

    public void queryProductSkuDetails(Activity activity, final ArrayList<String> skus, final GpPayType type) {
        withBilling((service, done) -> {
            JSONArray list = new JSONArray();
            // Each detail string becomes a JSON object; with no matches the result is
            // {"SkuDetails":[]}, still reported as a success.
            for (String detail : skuDetails(service, type, skus)) list.put(new JSONObject(detail));
            done.run();
            callBack.onSuccess("queryProductSkuDetails", new JSONObject().put("SkuDetails", list));
        }, "queryProductSkuDetails");
    }

    /** The store's owned, unconsumed purchases: product id -> purchase. */
    private List<Purchase> owned(IInAppBillingService service) throws Exception {
        // A null continuation token asks for the first page only, and only for inapp items.
        Bundle answer = service.getPurchases(3, activity.getPackageName(), "inapp", null);
        ArrayList<String> data = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        List<Purchase> purchases = new ArrayList<>();
        // The data and signature lists are paired by index; the loop stops at once when the data
        // list is null.
        for (int i = 0; data != null && i < data.size(); i++) purchases.add(new Purchase("", "inapp", data.get(i), signatures.get(i)));
        return purchases;
    }

    public void queryExchangeProducts() {
        withBilling((service, done) -> {
            JSONArray products = new JSONArray();
            // Only each purchase's SKU is reported, in the order the store returned them.
            for (Purchase p : owned(service)) products.put(p.getSku());
            done.run();
            callBack.onSuccess("queryExchangeProducts", new JSONObject().put("Products", products));
        }, "queryExchangeProducts");
    }

    /** Credits an owned product to a new order of the game's: the order, its verification, then consumption. */
    public void receiveExchangeProduct(String extension, String otherParams, final String outTradeNo, final String productId,
                                       final String notifyUrl, final String extensionInfo) {
        withBilling((service, done) -> {
            Purchase purchase = null;
            // When several owned purchases match, the last one in the list is used.
            for (Purchase p : owned(service)) if (p.getSku().equals(productId)) purchase = p;
            if (purchase == null) {
                done.run();
                // When the product is not owned, the service is released and 1004 is sent without
                // any order request.
                callBack.onFailure("receiveExchangeProduct", 1004, "product not owned: " + productId);
                return;
            }
            // The user comes from LoginResultHolder's JSON, and its uid fills both of the first
            // two id arguments.
            JSONObject user = new JSONObject(new LoginResultHolder(activity).getUserInfo());
            // The order is requested before the signature check, so a failed check still leaves an
            // order requested. The first element of the returned array is sent as bs_trade_no.
            String[] order = SdkStrings.accountApi.requestPayOrder(activity, user.optString("uid"), user.optString("uid"),
                    user.optString("access_token"), user.optString("username"), "", DefaultUserValues.appId, DefaultUserValues.serverId, DefaultUserValues.channel,
                    DefaultUserValues.merchantId, outTradeNo, extensionInfo, "google", notifyUrl, productId, "");
            boolean verified = SdkStrings.signatureVerifier.verify(activity, purchase.getOriginalJson(), purchase.getSignature());
            // Only a verified purchase is consumed; an unverified one stays owned and shows up
            // again in queryExchangeProducts.
            if (verified) service.consumePurchase(3, activity.getPackageName(), purchase.getToken());
            done.run();
            if (verified) {
                callBack.onSuccess("receiveExchangeProduct", new JSONObject().put("out_trade_no", outTradeNo)
                        .put("bs_trade_no", order[0]).put("product_id", productId));
            } else {
                callBack.onFailure("receiveExchangeProduct", 1006, "google_pay_verify_failed");
            }
        }, "receiveExchangeProduct");
    }

    /** The store's subscription page for the product. */
    public void manageSub(Activity activity, String productId) {
        // The store page gets the product as sku and this app as package, both query-encoded.
        open(activity, Uri.parse("https://play.google.com/store/account/subscriptions").buildUpon()
                .appendQueryParameter("sku", productId).appendQueryParameter("package", activity.getPackageName()).build());
    }

    private static void open(Activity activity, Uri uri) {
        // startActivity throws ActivityNotFoundException when nothing on the device can view the
        // uri, and that exception is not caught here.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void queryHistoryOrders(long startTime, long endTime, int pageSize, String nextPageToken) {
        sdk().queryHistoryOrders(startTime, endTime, pageSize, nextPageToken, new HistoryOrderCallbackListener() {
            @Override
            public void onFailed(BaseSdkError error) {
                callBack.onFailure("queryHistoryOrders", error.getErrorCode(), error.getErrorMessage());
            }

            @Override
            public void onSuccess(Bundle bundle) {
                try {
                    // orders holds the bundle's data parsed as an array. A null next_page_token
                    // leaves the key out, because JSONObject.put with null removes it.
                    callBack.onSuccess("queryHistoryOrders", new JSONObject().put("orders", new JSONArray(bundle.getString("data")))
                            .put("next_page_token", bundle.getString("next_page_token")));
                } catch (JSONException e) {
                    callBack.onFailure("queryHistoryOrders", BaseSdkExceptionCode.E_JSON_RESOLVE_ERROR, e.getMessage());
                }
            }
        });
    }

    public void createRole(String appId, String serverId, String roleName, String roleLevel) {
        // roleLevel is passed before roleName, the reverse of this method's parameters.
        sdk().createRole(roleLevel, roleName);
    }

    public void notifyZone(String zoneName, String serverName, String roleId, String roleName, String roleGrade) {
        // The role id goes first, then the zone and server names, then the role name.
        sdk().notifyZone(roleId, zoneName, serverName, roleName);
    }

    public void showGameTerms() {
        agreement(BSGameSdkAgreementActivity.TYPE_SERVICE);
    }

    public void showUserAgreement(int type) {
        agreement(BSGameSdkAgreementActivity.TYPE_SERVICE);
    }

    public void showPrivacyPolicy(int type) {
        agreement(BSGameSdkAgreementActivity.TYPE_PRIVACY);
    }

    private void agreement(String type) {
        // The type constant goes along as the "type" extra.
        activity.startActivity(new Intent(activity, BSGameSdkAgreementActivity.class).putExtra("type", type));
    }

    /** The notice's page, in the device's browser. */
    public void showNotice(String url) {
        open(activity, Uri.parse(url));
    }

    /** The server's survey page for the topic and user, in the device's browser. */
    public void questionnaire(String topicId, String userId) {
        // appendEncodedPath adds page/survey under the domain's path as written, while both query
        // values are percent-encoded, so an id with spaces or ampersands arrives intact.
        open(activity, Uri.parse(DefaultUserValues.domain).buildUpon().appendEncodedPath("page/survey")
                .appendQueryParameter("topic_id", topicId).appendQueryParameter("user_id", userId).build());
    }

    public void customerService(Activity activity, String serverInfo, String roleName, String playerId, String serverName) {
        // The user info is stored before the page load is requested.
        CustomerServiceWebActivity.setUserInfo(activity, serverInfo, roleName, playerId, serverName);
        sdk().loadCustomerServicePage();
    }

    public void updateCSUserInfo(String serverCode, String serverName, String roleName, String roleLevel) {
        // Uses the activity given to init, not a parameter.
        CustomerServiceWebActivity.updateUserInfo(activity, serverCode, serverName, roleName, roleLevel);
    }

    /** Asks the server for the unread customer-service messages now and every minute. */
    public synchronized void startUnreadMessageCountPolling(final UnreadMessageCountListener listener) {
        // Because the method is synchronized and shuts down the old poller first, a second start
        // never leaves two pollers running; shutdownNow also interrupts a poll in progress.
        if (poller != null) poller.shutdownNow();
        poller = Executors.newSingleThreadScheduledExecutor();
        // An initial delay of 0 polls at once; every later poll starts POLL_SECONDS after the
        // previous one ends.
        poller.scheduleWithFixedDelay(() -> {
            try {
                BaseSdkHttpQueryMap params = new BaseSdkHttpQueryMap();
                // The uid is read again on each poll, so an account switch is picked up on the
                // next round.
                params.put("uid", new JSONObject(new LoginResultHolder(activity).getUserInfo()).optString("uid"));
                JSONObject json = BaseSdkAuth.checkIsJSONObject(SdkHttpClient.request(HttpMethod.POST, "api/client/cs.unread", params));
                BaseSdkAuth.checkJSONResponse(json);
                listener.onUnreadMessageCount(json.optInt("count"));
            } catch (Exception e) {
                // Every exception is caught and logged because a scheduled task that throws is
                // never run again; the next poll simply retries.
                com.gs.android.base.utils.LogUtils.d("GameSDK", "unread count: " + e.getMessage());
            }
        }, 0, POLL_SECONDS, TimeUnit.SECONDS);
    }

    /** The server's captcha page in a dialog; the page hands its token to "RecaptchaBridge". */
    public void recaptcha(final String key, final RecaptchaWindType type, final RecaptchaResultCallBack result) {
        // The Dialog and WebView are created on the main thread, which WebView requires.
        main.post(() -> {
            final Dialog dialog = new Dialog(activity);
            // A one-slot array lets the bridge and the dismiss listener share the answered flag.
            final boolean[] answered = new boolean[1];
            WebView web = new WebView(activity);
            web.setWebViewClient(new WebViewClient());
            web.getSettings().setJavaScriptEnabled(true);
            web.addJavascriptInterface(new Object() {
                @JavascriptInterface
                public void onToken(String token) {
                    answered[0] = true;
                    result.onSuccess(token);
                    // onToken runs on the WebView's bridge thread, so the dismissal is posted back
                    // to the main thread. answered is set first so that the dismissal does not
                    // also report onFail.
                    main.post(dialog::dismiss);
                }
            }, "RecaptchaBridge");
            // Square sizes in pixels: MAX gives 900, MIDDLE 600, and any other type 400.
            int size = type == RecaptchaWindType.MAX ? 900 : type == RecaptchaWindType.MIDDLE ? 600 : 400;
            dialog.setContentView(web, new android.view.ViewGroup.LayoutParams(size, size));
            dialog.setOnDismissListener(d -> {
                // Any close without a token, such as the back key, reports onFail once.
                if (!answered[0]) result.onFail();
            });
            web.loadUrl(Uri.parse(DefaultUserValues.domain).buildUpon().appendEncodedPath("page/recaptcha")
                    .appendQueryParameter("key", key).build().toString());
            dialog.show();
        });
    }

    /** Shares the image with the Facebook app. */
    public void facebookShare(Activity activity, Uri image) {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/*").putExtra(Intent.EXTRA_STREAM, image)
                .setPackage("com.facebook.katana");
        // The Facebook app is the only target; if it cannot take the share, 92004 is sent and
        // nothing starts.
        if (activity.getPackageManager().queryIntentActivities(share, 0).isEmpty()) {
            callBack.onFailure("share", 92004, "Facebook is not installed");
            return;
        }
        activity.startActivity(share);
        try {
            // Success means the share screen was started, not that a post was made.
            callBack.onSuccess("share", new JSONObject().put("platform", "facebook"));
        } catch (JSONException ignored) {
            // plain value
        }
    }

    public void twitterShare(Activity activity, String text, Uri image) {
        byte[] bytes = null;
        try {
            // The Uri's path is read as a file; when it is not a readable file, bytes stays null
            // and twitterShare gets null image data.
            if (image != null && image.getPath() != null) bytes = Files.readAllBytes(new File(image.getPath()).toPath());
        } catch (java.io.IOException e) {
            bytes = null;
        }
        sdk().twitterShare(text, "", bytes, listener("share"));
    }

    public boolean getNightPushEnabled() {
        // Night push counts as on until a value has been saved.
        return activity.getSharedPreferences("gamesdk_settings", Context.MODE_PRIVATE).getBoolean("night_push", true);
    }

    public void setNightPushEnabled(boolean enabled) {
        // commit writes before returning, so a following get sees the new value.
        activity.getSharedPreferences("gamesdk_settings", Context.MODE_PRIVATE).edit().putBoolean("night_push", enabled).commit();
    }

    public void adjustTrackEvent(String token, Map<String, ?> callbackParams, Map<String, String> partnerParams) {
        adjust.trackEvent(token, callbackParams, partnerParams);
    }

    public void appsflyerTrackEvent(Activity activity, String event, Map<String, Object> values) {
        // A null map becomes an empty one, so the tracker always gets a map.
        SdkStrings.appsFlyerTracker.trackEvent(activity, event, values == null ? new java.util.HashMap<>() : values);
    }

    public void firebaseTrackEvent(Activity activity, String event, Map<String, Object> values) {
        Bundle params = new Bundle();
        // Every value is stored as a string: 3 becomes "3" and a null value becomes "null".
        if (values != null) for (Map.Entry<String, Object> e : values.entrySet()) params.putString(e.getKey(), String.valueOf(e.getValue()));
        try {
            FirebaseAnalytics.getInstance(activity).logEvent(event, params);
        } catch (RuntimeException e) {
            // Firebase is not set up in this build (no google-services config)
            com.gs.android.base.utils.LogUtils.d("GameSDK", "firebase event not sent: " + e.getMessage());
        }
    }

    public void setPushToken(String token) {
        sdk().setPushToken(token);
    }
}
