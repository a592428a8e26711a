/*
 * Sends every request the SDK makes to its game server and turns the replies into Bundles or model
 * objects. Listener-based methods wrap a Call lambda in task, which runs it on
 * SdkManager.EXECUTOR. Requests go through post and params, which turn network errors and null
 * values into one uniform form, and the access key comes from whichever session is open. Logins
 * chain up to three requests: a fresh RSA key to encrypt the password, the login itself, then
 * myinfo to fill the profile. Methods without a listener run on the calling thread and return or
 * throw directly.
 */
package com.peltatia.base.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.peltatia.base.api.callbacklistener.TaskCallBackListener;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.Notice;
import com.peltatia.base.api.model.OrdersResponse;
import com.peltatia.base.api.model.SdkConfig;
import com.peltatia.base.api.model.SwitchConfig;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.net.SdkHttpClient;
import com.peltatia.base.net.model.HttpMethod;
import com.peltatia.base.net.model.OkHttpException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * The client of the SDK's game server: every account, game, notice and payment call. Calls that
 * take a TaskCallBackListener run on SdkManager.EXECUTOR and report on the main thread: onStart,
 * then onSuccess with the result or onFailed with "e_code" and "message", then onFinish.
 */
public class SdkApi {
    private final Context context;
    /**
     * Every listener callback goes through this main-looper Handler, so listeners never run on the
     * executor thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    public SdkApi(Context context) {
        // The application context is kept so that a long-lived SdkApi does not hold an activity.
        this.context = context.getApplicationContext();
    }

    interface Call {
        Bundle run() throws BaseSdkExceptionCode;
    }

    private void task(final TaskCallBackListener listener, final Call call) {
        // onStart is posted before the work is queued. The main handler runs posts in order, so
        // onStart always runs before the result post below, even if the call finishes at once.
        main.post(listener::onStart);
        SdkManager.EXECUTOR.execute(() -> {
            Bundle result;
            boolean ok;
            // Only BaseSdkExceptionCode becomes onFailed. Any other exception from the call ends
            // this executor task without posting onSuccess, onFailed or onFinish.
            try {
                result = call.run();
                ok = true;
            } catch (BaseSdkExceptionCode e) {
                result = failure(e);
                ok = false;
            }
            // Copied to final locals because the lambda posted below may capture only effectively
            // final variables.
            final Bundle bundle = result;
            final boolean success = ok;
            main.post(() -> {
                if (success) listener.onSuccess(bundle);
                else listener.onFailed(bundle);
                listener.onFinish();
            });
        });
    }

    /** A failure as the listeners get it: "e_code" and the message for the code. */
    public static Bundle failure(BaseSdkExceptionCode e) {
        Bundle b = new Bundle();
        // Every onFailed bundle has exactly these two keys, whether the failure came from the
        // network, the server or a local check such as the one in modifyPassword.
        b.putInt("e_code", e.mCode);
        b.putString("message", BaseSdkExceptionCode.getErrorMessage(e));
        return b;
    }

    private static Bundle bundle(String key, android.os.Parcelable value) {
        Bundle b = new Bundle();
        b.putParcelable(key, value);
        return b;
    }

    /** A request whose network failure becomes a BaseSdkExceptionCode. */
    static String post(String path, BaseSdkHttpQueryMap params) throws BaseSdkExceptionCode {
        try {
            // All requests go through here, so a caught IOException or OkHttpException reaches the
            // caller as E_FAIL carrying the exception's message.
            return SdkHttpClient.request(HttpMethod.POST, path, params);
        } catch (IOException | OkHttpException e) {
            throw new BaseSdkExceptionCode(BaseSdkExceptionCode.E_FAIL, e.getMessage());
        }
    }

    private static BaseSdkHttpQueryMap params(String... pairs) {
        BaseSdkHttpQueryMap map = new BaseSdkHttpQueryMap();
        // Arguments alternate key and value, and a null value is sent as an empty string:
        // params("a", "1", "b", null) gives a=1 and b="". An odd count makes pairs[i + 1] run past
        // the end and throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) map.put(pairs[i], pairs[i + 1] == null ? "" : pairs[i + 1]);
        return map;
    }

    /** The access key of whoever is logged in: the account user, else the tourist. */
    String accessKey() {
        // An account session takes precedence over a tourist one. With neither open the result is
        // null, which params and voidCall send as an empty access_key.
        if (SdkStrings.sessionHelper.isUserLogin(context)) return new UserInfoStore(context).getUser().access_token;
        TouristUserParceable tourist = new TouristUserStore(context).getTouristUser();
        return tourist.is_login ? tourist.access_token : null;
    }

    /** The password encrypted with the server's login key, as the server's login expects. */
    private String[] encrypt(String password) throws BaseSdkExceptionCode {
        BaseSdkAuth rsa = new BaseSdkAuth();
        // Each call fetches a new key and hash first, so one encryption costs one extra request.
        // If that request fails, post has already thrown E_FAIL before the try below.
        rsa.parseRSAResponse(post("api/client/rsa", params()));
        try {
            // The MIME decoder accepts line breaks inside the Base64 key, which the plain decoder
            // would reject.
            byte[] der = Base64.getMimeDecoder().decode(rsa.mRsa.publicKey);
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The hash is prepended to the password before encryption and is also returned,
            // because every caller sends it as hash beside the Base64 ciphertext.
            byte[] secret = cipher.doFinal((rsa.mRsa.hash + password).getBytes(StandardCharsets.UTF_8));
            return new String[]{Base64.getEncoder().encodeToString(secret), rsa.mRsa.hash};
        } catch (Exception e) {
            // Any key, cipher or padding failure, including a hash and password too long for one
            // RSA block, is reported as E_CODE_PWD_TIMEOUT with an "rsa: " prefix.
            throw new BaseSdkExceptionCode(BaseSdkExceptionCode.E_CODE_PWD_TIMEOUT, "rsa: " + e.getMessage());
        }
    }

    /** Fills name and avatars from the server's user info. */
    private BaseSdkAuth withMyInfo(BaseSdkAuth auth) throws BaseSdkExceptionCode {
        BaseSdkAuth info = new BaseSdkAuth();
        // Asks myinfo with the access key just obtained, merges the answer into the same auth
        // object and returns that object for chaining.
        info.parseMyInfoResponse(post("api/client/myinfo", params("access_key", auth.mAccessKey)));
        auth.mergeMyInfo(info);
        return auth;
    }

    private BaseSdkAuth passwordLogin(String account, String password) throws BaseSdkExceptionCode {
        String[] secret = encrypt(password);
        BaseSdkAuth auth = new BaseSdkAuth();
        // Makes three requests in order: the RSA key, the login, then myinfo with the new access
        // key.
        auth.parseLoginResponse(post("api/client/login", params("user", account, "pwd", secret[0], "hash", secret[1])), context);
        return withMyInfo(auth);
    }

    /** Logs a saved token in again, or refreshes it when it has expired. */
    private Bundle savedLogin(String accessKey, String refreshKey, String thirdKey, long expireIn) throws BaseSdkExceptionCode {
        BaseSdkAuth auth = new BaseSdkAuth();
        auth.third_accessKey = thirdKey;
        // The saved token counts as expired once its expiry is not after now. Against a now of
        // 1200, an expire_in of 1000 triggers a refresh, while 1300 reuses the token.
        boolean refresh = expireIn <= SdkCore.now();
        if (refresh) {
            // On this path, setting auth's key and expiry is left to parseRefreshTokenResponse;
            // only the other branch copies the saved values.
            auth.parseRefreshTokenResponse(post("api/client/token.refresh",
                    params("access_key", accessKey, "refresh_token", refreshKey)), context);
        } else {
            auth.mAccessKey = accessKey;
            auth.mExpires = String.valueOf(expireIn);
        }
        withMyInfo(auth);
        // Without a long expiry, the short one stands in, so callers have a value for
        // long_expire_in.
        if (TextUtils.isEmpty(auth.mLongExpires)) auth.mLongExpires = auth.mExpires;
        Bundle b = bundle("baseSdkAuth", auth);
        // needRefreshToken is true exactly when the refresh request was made.
        b.putBoolean("needRefreshToken", refresh);
        return b;
    }

    public void loginUser(final UserParcelable user, TaskCallBackListener listener) {
        // The user's fields are read when the call runs on the executor, not when loginUser is
        // called, so any changes made in between are what get sent.
        task(listener, () -> savedLogin(user.access_token, user.refresh_token, user.third_accessKey, user.expire_in));
    }

    public void loginTourist(final TouristUserParceable tourist, TaskCallBackListener listener) {
        // A tourist has no third-party key, so null is passed for it.
        task(listener, () -> savedLogin(tourist.access_token, tourist.refresh_token, null, tourist.expire_in));
    }

    /** A tourist login for this device: the server makes or finds the device's tourist. */
    public void loginWithSavedAuth(TaskCallBackListener listener) {
        task(listener, () -> {
            BaseSdkAuth auth = new BaseSdkAuth();
            auth.parseTouristLoginResponse(post("api/client/login.tourist", params()), context);
            return bundle("baseSdkAuth", withMyInfo(auth));
        });
    }

    public void loginAccount(final String account, final String password, String captcha, String captchaKey,
                             TaskCallBackListener listener) {
        task(listener, () -> bundle("auth", passwordLogin(account, password)));
    }

    /** Third-party login: the platform's token is exchanged for the SDK's. */
    public void loginSns(final int platform, final String token, TaskCallBackListener listener) {
        task(listener, () -> {
            BaseSdkAuth auth = new BaseSdkAuth();
            auth.parseSNSInfoResponse(post("api/client/login.sns",
                    params("platform", String.valueOf(platform), "token", token)), context);
            return bundle("auth", withMyInfo(auth));
        });
    }

    public void registerAccount(final String account, String nickname, final String captcha, final String password,
                                TaskCallBackListener listener) {
        task(listener, () -> {
            String[] secret = encrypt(password);
            Bundle b = new Bundle();
            // The register reply is parsed to a string and returned under "request"; no auth
            // object comes back from this call.
            b.putString("request", new BaseSdkAuth().parseRegisterResponse(context, post("api/client/register",
                    params("user", account, "captcha", captcha, "pwd", secret[0], "hash", secret[1]))));
            return b;
        });
    }

    private void voidCall(TaskCallBackListener listener, final String path, final String... pairs) {
        task(listener, () -> {
            // access_key is added after the caller's pairs, so every voidCall carries the current
            // session's key, or an empty one when nobody is logged in. The reply only signals
            // success or failure, so an empty Bundle is returned.
            BaseSdkHttpQueryMap p = params(pairs);
            String key = accessKey();
            p.put("access_key", key == null ? "" : key);
            BaseSdkAuth.parseVoidResponse(post(path, p));
            return new Bundle();
        });
    }

    public void sendEmailCaptcha(String account, String type, String flag, TaskCallBackListener listener) {
        // sendEmailCaptcha, sendCaptcha and getEmailCaptcha all use the captcha.email path and
        // differ only in the fields they send.
        voidCall(listener, "api/client/captcha.email", "email", account, "type", type, "flag", flag);
    }

    public void sendCaptcha(String email, String type, TaskCallBackListener listener) {
        voidCall(listener, "api/client/captcha.email", "email", email, "type", type);
    }

    public void getEmailCaptcha(String user, String email, String platform, TaskCallBackListener listener) {
        voidCall(listener, "api/client/captcha.email", "email", email, "user", user, "platform", platform);
    }

    /** Binds the account that checkBind found (its access key) to the logged-in user. */
    public void bindAccount(String token, String bindType, TaskCallBackListener listener) {
        voidCall(listener, "api/client/bind", "email_access_key", token, "bind_type", bindType);
    }

    /** Binds the tourist to an existing account; the account's login comes back. */
    public void bindAccount(final String account, final String touristToken, final String password, TaskCallBackListener listener) {
        task(listener, () -> {
            String[] secret = encrypt(password);
            BaseSdkAuth auth = new BaseSdkAuth();
            auth.parseLoginResponse(post("api/client/bind.tourist", params("user", account, "pwd", secret[0],
                    "hash", secret[1], "access_key", touristToken)), context);
            return bundle("auth", withMyInfo(auth));
        });
    }

    /** Upgrades the tourist to a new e-mail account; its login comes back. */
    public void upgradeGuest(final String email, final String captcha, final String guestToken, final String password,
                             TaskCallBackListener listener) {
        task(listener, () -> {
            String[] secret = encrypt(password);
            BaseSdkAuth auth = new BaseSdkAuth();
            auth.parseLoginResponse(post("api/client/upgrade.tourist", params("email", email, "captcha", captcha,
                    "pwd", secret[0], "hash", secret[1], "access_key", guestToken)), context);
            return bundle("auth", withMyInfo(auth));
        });
    }

    public void checkBind(final String user, final String password, TaskCallBackListener listener) {
        task(listener, () -> {
            String[] secret = encrypt(password);
            AccountBindDetail detail = new AccountBindDetail();
            detail.parseJson(post("api/client/bind.check", params("user", user, "pwd", secret[0], "hash", secret[1],
                    "access_key", accessKey())));
            return bundle("detail", detail);
        });
    }

    public void modifyPassword(final String oldPassword, final String newPassword, final String confirm,
                               TaskCallBackListener listener) {
        task(listener, () -> {
            // This check runs before any request, so a mismatch costs no traffic and still arrives
            // through onFailed as E_PWD_NOT_SAME. TextUtils.equals counts two nulls as equal.
            if (!TextUtils.equals(newPassword, confirm)) throw new BaseSdkExceptionCode(BaseSdkExceptionCode.E_PWD_NOT_SAME,
                    BaseSdkExceptionCode.getErrorMessage(BaseSdkExceptionCode.E_PWD_NOT_SAME));
            // Old and new passwords are encrypted separately, each with its own key request and
            // hash, which is why both old_hash and hash are sent.
            String[] old = encrypt(oldPassword);
            String[] secret = encrypt(newPassword);
            BaseSdkAuth.parseVoidResponse(post("api/client/password.modify", params("old_pwd", old[0], "old_hash", old[1],
                    "pwd", secret[0], "hash", secret[1], "access_key", accessKey())));
            return new Bundle();
        });
    }

    /** Registers an e-mail account and binds it to the logged-in user. */
    public void registerBind(final String email, final String password, final String captcha, TaskCallBackListener listener) {
        task(listener, () -> {
            String[] secret = encrypt(password);
            BaseSdkAuth.parseVoidResponse(post("api/client/bind.register", params("email", email, "captcha", captcha,
                    "pwd", secret[0], "hash", secret[1], "access_key", accessKey())));
            return new Bundle();
        });
    }

    public void unbindAccount(String email, String captcha, String bindType, TaskCallBackListener listener) {
        voidCall(listener, "api/client/unbind", "email", email, "captcha", captcha, "bind_type", bindType);
    }

    public void getAccountDetail(TaskCallBackListener listener) {
        task(listener, () -> {
            AccountDetail detail = new AccountDetail();
            detail.parseJson(post("api/client/account.detail", params("access_key", accessKey())));
            return bundle("accountDetail", detail);
        });
    }

    public void createRole(Activity activity, String roleId, String roleName) throws BaseSdkExceptionCode, OkHttpException, IOException {
        // Runs on the calling thread and, unlike post, lets IOException and OkHttpException
        // through to the caller unchanged.
        BaseSdkAuth.parseVoidResponse(SdkHttpClient.request(HttpMethod.POST, "api/client/role.create",
                params("access_key", accessKey(), "role_id", roleId, "role_name", roleName)));
    }

    public void notifyZone(Activity activity, String uid, String token, String suid, String zoneName, String serverName,
                           String zoneKey) throws BaseSdkExceptionCode {
        // Synchronous like createRole, but network errors arrive as E_FAIL through post, and the
        // token is sent as given rather than taken from accessKey.
        BaseSdkAuth.parseVoidResponse(post("api/client/zone.notify", params("uid", uid, "access_key", token, "suid", suid,
                "zone_name", zoneName, "server_name", serverName, "zone_key", zoneKey)));
    }

    public Notice getNotice(Context ctx) throws BaseSdkExceptionCode {
        return BaseSdkAuth.parseGetNoticeResponse(ctx, post("api/client/notice", params()));
    }

    /** Fetches the switch config and keeps its pages in SdkConfig. */
    public SwitchConfig getSwitchConfig() throws BaseSdkExceptionCode {
        // The four URLs are written to SdkConfig before the config is returned, so they persist
        // beyond this call.
        SwitchConfig config = new BaseSdkAuth().parseToSwitchResponse(post("api/client/switch", params()));
        SdkConfig store = new SdkConfig(context);
        store.putString("find_pwd_url", config.findPwdUrl);
        store.putString("agreement_url", config.agreementUrl);
        store.putString("privacy_url", config.privacyUrl);
        store.putString("customer_service_url", config.customerServiceUrl);
        return config;
    }

    public OrdersResponse getOrders(long startTime, long endTime, int pageSize, String nextPageToken) throws BaseSdkExceptionCode {
        // Times and page size are sent as decimal text, and a null nextPageToken goes out as an
        // empty string.
        return BaseSdkAuth.parseGetOrdersResponse(DefaultUserValues.appKey, post("api/client/orders.history",
                params("access_key", accessKey(), "start_time", String.valueOf(startTime), "end_time", String.valueOf(endTime),
                        "page_size", String.valueOf(pageSize), "next_page_token", nextPageToken)));
    }

    /** Asks the server for a Google Play order: [order_no, product id, recharge_order_no, price, currency]. */
    public String[] requestPayOrder(Activity activity, String uid, String userId, String accessToken, String username,
                                    String role, String appId, String serverId, String channel, String merchantId,
                                    String outTradeNo, String extensionInfo, String payChannel, String notifyUrl,
                                    String productId, String skuDetails) throws BaseSdkExceptionCode {
        // Blocking call; productId is sent in the request and is also handed to the parser
        // together with the reply.
        return new BaseSdkAuth().parseBuildForeignOrderResponse(post("api/client/order.create", params("uid", uid,
                "user_id", userId, "access_key", accessToken, "uname", username, "role", role, "app_id", appId,
                "server_id", serverId, "channel", channel, "merchant_id", merchantId, "out_trade_no", outTradeNo,
                "extension_info", extensionInfo, "pay_channel", payChannel, "notify_url", notifyUrl,
                "product_id", productId, "sku_details", skuDetails)), productId);
    }

    /** Has the server check a store purchase; true when it is genuine and credited. */
    public Boolean verify(Context ctx, String purchaseJson, String signature) throws IOException, OkHttpException, BaseSdkExceptionCode {
        // As with createRole, network errors reach the caller unchanged; the purchase JSON and
        // signature are forwarded as given for the server to check.
        return new BaseSdkAuth().parseVerifyForeignOrderResponse(SdkHttpClient.request(HttpMethod.POST,
                "api/client/purchase.verify", params("purchase", purchaseJson, "signature", signature,
                        "access_key", accessKey())));
    }

    /** Sends one event record; a failure is only logged. */
    public void logEvent(Map<String, String> record) {
        final BaseSdkHttpQueryMap p = new BaseSdkHttpQueryMap();
        // The record is copied on the calling thread before the task is queued, so later changes
        // to the caller's map are not sent; null values become empty strings.
        for (Map.Entry<String, String> e : record.entrySet()) p.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        SdkManager.EXECUTOR.execute(() -> {
            try {
                // Sent on the executor with no listener and no retry; a failure from post or from
                // the reply is logged and the event is lost.
                BaseSdkAuth.parseVoidResponse(post("api/client/event", p));
            } catch (BaseSdkExceptionCode e) {
                com.peltatia.base.api.utils.LogUtils.d("event not sent: " + e.getMessage());
            }
        });
    }
}
