/*
 * Process-wide SDK entry point that extends BaseBSJGameSdk and sends payments to a
 * GooglePayManager it creates. initialize builds the single instance on the first call and runs
 * one-time setup. getInstance only returns whatever initialize stored.
 */
package com.misavio.android;

import android.app.Activity;
import android.os.Handler;

import com.peltatia.base.api.callbacklistener.OrderCallbackListener;
import com.fennotec.pay.pay.GooglePayManager;
import com.misavio.android.utils.BsGameSDKR;

public class BJGameSdk extends BaseBSJGameSdk {


    private static BJGameSdk instance;
    /**
     * Created once in the constructor and shared by every pay call on this instance.
     */
    private GooglePayManager payManager;

    private BJGameSdk(boolean isDebug, Activity context, String gameId, String appId, String appKey, String channelId, Handler callbackHandler) {
        super(isDebug, context, gameId, appId, appKey, channelId, "1", "3", callbackHandler);

        payManager = new GooglePayManager(isDebug, context, callbackHandler);

    }

    /**
     * Returns null until initialize has run.
     */
    public static BJGameSdk getInstance() {
        return instance;
    }

    public static BJGameSdk initialize(boolean isDebug, Activity context, String gameId, String appId, String appKey, String channelId, Handler callbackHandler) {
        // Only the first call does any setup. Later calls skip it and return the existing
        // instance, ignoring their arguments.
        if (instance == null) {
            BsGameSDKR.init(context.getApplicationContext());

            instance = new BJGameSdk(isDebug, context, gameId, appId, appKey, channelId, callbackHandler);

            adjustInit(context);
            initTwitter(context);
        }
        return instance;
    }

    @Override
    public void pay(String totalFee, String googleProductId, String goodsName, String goodsDesc, String goodsNumber,
                    String extendInfo, String callbackUrl, String callbackUrlKey, OrderCallbackListener orderCallbackListener) {
        // All arguments are passed through unchanged; this class adds no checks of its own.
        payManager.pay(totalFee, googleProductId, goodsName, goodsDesc, goodsNumber, extendInfo, callbackUrl, callbackUrlKey, orderCallbackListener);
    }

}
