/*
 * Builds a payment request for the current user, starts ForeignPayActivity with it, and waits on a
 * worker thread for the screen's JSON answer in PayResultCache. report then turns that answer into
 * one listener call: result 1 goes to onSuccess, any other result to onFailed, and unreadable text
 * to onError. The constructor also sets the static PayResources.appContext, and each new manager
 * replaces it.
 */
package com.fennotec.pay.pay;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.fennotec.android.activity.ForeignPayActivity;
import com.fennotec.pay.helper.PayRequest;
import com.fennotec.pay.pay.utils.PayResources;
import com.misavio.android.helper.LoginResultHolder;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.BaseSdkError;
import com.peltatia.base.api.callbacklistener.OrderCallbackListener;
import com.peltatia.base.api.helper.PayResultCache;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;

import org.json.JSONObject;

/**
 * Google Play payment: starts ForeignPayActivity for an order of the logged-in user and waits on
 * PayResultCache until it answers, then reports the result to the order's listener.
 */
public class GooglePayManager {
    private final Activity activity;
    private final Handler handler;

    public GooglePayManager(boolean isDebug, Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
        PayResources.appContext = activity.getApplicationContext();
    }

    /** The payment request of the user that ForeignPayActivity checks (tourist if logged in, else the account's). */
    PayRequest request(String productId, String serverName, String serverId, String extendInfo, String notifyUrl,
                       String outTradeNo) {
        PayRequest request = new PayRequest();
        // The session decides whose uid, name and token go in; for an account user a null username
        // falls back to the nickname.
        if (!SdkStrings.sessionHelper.isTouristLogin(activity)) {
            UserParcelable user = new UserInfoStore(activity).getUser();
            request.uid = user.uid;
            request.username = user.username == null ? user.nickname : user.username;
            request.token = user.access_token;
        } else {
            TouristUserParceable tourist = new TouristUserStore(activity).getTouristUser();
            // String.valueOf turns the tourist's uid into the string form the request holds.
            request.uid = String.valueOf(tourist.uid);
            request.username = tourist.nickname;
            request.token = tourist.access_token;
        }
        request.role = serverName;
        request.zone_id = serverId;
        request.out_trade_no = outTradeNo;
        // Channel, merchant, version and game id come from the static DefaultUserValues, so they
        // reflect whatever was last stored there, such as the merchantId that GameSDK.init writes.
        request.channel_id = DefaultUserValues.channelId;
        request.merchant_id = DefaultUserValues.merchantId;
        request.version = DefaultUserValues.version;
        request.game_id = DefaultUserValues.gameId;
        // The timestamp is taken in milliseconds when the request is built.
        request.timestamp = System.currentTimeMillis();
        request.extension_info = extendInfo;
        request.notify_url = notifyUrl;
        request.product_id = productId;
        return request;
    }

    /**
     * goodsName and goodsDesc carry the game's server name and id, callbackUrl the notify url and
     * callbackUrlKey the game's own order number (out_trade_no).
     */
    public void pay(String totalFee, String productId, String goodsName, String goodsDesc, String goodsNumber,
                    String extendInfo, String callbackUrl, String callbackUrlKey, final OrderCallbackListener listener) {
        // goodsName becomes request.role and goodsDesc becomes request.zone_id, which is also sent
        // as the serverId extra.
        final PayRequest request = request(productId, goodsName, goodsDesc, extendInfo, callbackUrl, callbackUrlKey);
        final Bundle extras = new Bundle();
        extras.putParcelable("request", request);
        extras.putString("serverId", request.zone_id);
        // startAndWait blocks until the screen answers, so it runs on its own thread, and the
        // listener is called on that thread rather than the caller's.
        new Thread(() -> report(LoginResultHolder.startAndWait(activity, ForeignPayActivity.class, "pay", extras,
                PayResultCache.results, PayResultCache.locks), request.out_trade_no, listener)).start();
    }

    /**
     * Example: {"result":0,"error_code":-15,"error_msg":"x"} gives onFailed with code -15 and
     * message "x". A missing result or error_code makes getInt throw, which leads to onError 2001
     * with the raw text, or "null" for a null result. An exception from the listener's own
     * onSuccess or onFailed is caught too, so onError can follow it.
     */
    static void report(String result, String outTradeNo, OrderCallbackListener listener) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.getInt("result") == 1) {
                // The server's out_trade_no wins when present; otherwise the game's own order
                // number is reported.
                listener.onSuccess(json.optString("out_trade_no", outTradeNo), json.optString("bs_trade_no"));
            } else {
                listener.onFailed(outTradeNo, new BaseSdkError(json.getInt("error_code"), json.optString("error_msg")));
            }
        } catch (Exception e) {
            listener.onError(outTradeNo, new BaseSdkError(2001, String.valueOf(result)));
        }
    }
}
