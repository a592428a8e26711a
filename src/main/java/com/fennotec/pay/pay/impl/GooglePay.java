/*
 * Runs one in-app purchase through the Play billing service's AIDL interface, always calling it
 * with API version 3. init stores the caller's parameters, records AppsFlyer order data and binds
 * the service. Once connected, the code replays owned purchases, checks billing support and
 * launches the buy intent from the host Activity. The host must then pass the activity result to
 * handleActivityResult, which stores, consumes and verifies the purchase and reports through
 * PayResultListener. The connection callbacks, the worker threads and the AsyncTasks all share
 * billingService, connected, payParams and resultList.
 */
package com.fennotec.pay.pay.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ProgressDialogHelper;
import com.peltatia.base.net.model.OkHttpException;
import com.fennotec.pay.api.PurchaseReporter;
import com.fennotec.pay.pay.interfaces.PayChannel;
import com.fennotec.pay.pay.interfaces.PayResultListener;
import com.fennotec.pay.pay.interfaces.QueryCallback;
import com.fennotec.pay.pay.model.AppsFlyerPurchase;
import com.fennotec.pay.pay.model.AppsFlyerPurchaseStore;
import com.fennotec.pay.pay.model.GooglePayInfo;
import com.fennotec.pay.pay.model.IabException;
import com.fennotec.pay.pay.model.Purchase;
import com.fennotec.pay.pay.model.PurchaseRecordStore;
import com.fennotec.pay.pay.utils.ThreadManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePay implements PayChannel {

    /**
     * Must be an Activity when a purchase is launched, because launchBuyIntent casts it to start
     * the buy intent for a result.
     */
    private Context context;
    private PayResultListener payResultListener;
    private ServiceConnection serviceConnection;
    /**
     * A fresh empty list is given to the listener with each connection or verification result;
     * nothing in this class adds entries to it.
     */
    private List<String> resultList;
    /**
     * Copied from init: index 0 is the recharge order number, also sent as developer payload,
     * index 1 the sku, 2 the uid, 3 the total fee and 4 the currency, so init needs at least five
     * entries.
     */
    private List<String> payParams;
    private IInAppBillingService billingService;

    /**
     * Set true only by the bindBillingService connection; queryDetailsInBackground and disconnect
     * check it before using the service.
     */
    boolean connected = false;
    /**
     * Passed as the first argument of each Purchase built here, and never reassigned in this
     * class.
     */
    private String purchaseNamespace = "";

    public GooglePay(Context context) {
        this.context = context;
    }

    /**
     * A missing RESPONSE_CODE counts as 0 (OK), and both Integer and Long values are accepted. For
     * example, a Long 7L returns 7, while a String value throws GooglePayException with code 6, as
     * does a null bundle.
     */
    private int getBundleResponseCode(Bundle bundle) throws GooglePayException {
        if (bundle == null) {
            throw new GooglePayException(6, "BUNDLE ISN'T ASSIGNED");
        }
        Object responseCode = bundle.get("RESPONSE_CODE");
        if (responseCode == null) {
            return 0;
        }
        if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        }
        if (responseCode instanceof Long) {
            return ((Long) responseCode).intValue();
        }
        throw new GooglePayException(6,
                "RESPONSE CODE TYPE FROM BUNDLE IS INVALID , TYPE:" + responseCode.getClass().getName());
    }



    /**
     * Asks for details of a single sku and returns the last DETAILS_LIST entry, because the loop
     * overwrites itemDetails. It returns "" when the response is non-zero or there is no list, and
     * null when the remote call throws RemoteException.
     */
    private String getItemDetails(String sku) {

        String itemDetails = "";
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add(sku);
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
        try {
            Bundle detailsBundle = this.billingService.getSkuDetails(3, this.context
                    .getPackageName(), "inapp", querySkus);
            if (detailsBundle != null) {
                int response = detailsBundle.getInt("RESPONSE_CODE");
                if (response == 0 && detailsBundle.containsKey("DETAILS_LIST")) {
                    List<String> detailsList = detailsBundle.getStringArrayList("DETAILS_LIST");
                    if (detailsList != null) {
                        for (String details : detailsList) {
                            itemDetails = details;
                        }
                    }
                }
            }
        } catch (RemoteException e) {
            LogUtils.printExceptionStackTrace(e);
            return null;
        }
        return itemDetails;
    }

    /**
     * 消耗
     */
    private void consumePurchase(final Purchase purchase) {
        // Consumption runs on its own thread so the blocking AIDL call stays off the caller's
        // thread; nothing waits for it to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Exception exception =  null;
                String sku = "";
                int response = 0;
                EventLogger eventLogger = new EventLogger(context);
                try {
                    String token = purchase.getToken();
                    sku = purchase.getSku();
                    // An empty token is turned into an IabException with code 0 before any remote
                    // call, so it takes the same failure path as a failed consume.
                    if ( token == null || token.equals(""))
                    {
                        throw new IabException(0, "Error consuming sku " + sku);
                    }
                    response = billingService.consumePurchase(3, context.getPackageName(), token);
                    // Only a zero response returns early, after event 3000; a non-zero code logs
                    // 3001 and throws, so the catch below records it.
                    if (response == 0){
                        LogUtils.e("GooglePay","run: 消耗成功");
                        eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getToken(),3000,"consuming_sku_succeed",response,"","google");
                        LogUtils.e("GooglePay","run: 消耗完成");
                        return;
                    }
                    eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getToken(),3001,"consuming_sku_failed" + ":" + sku,response,"","google");
                    throw new IabException(response, "Error consuming sku " + sku);
                }
                catch (Exception e)
                {
                    exception = e;
                }
                // Reached only on failure. Each failure logs event 3002 with the caught
                // exception's message, then builds an IabException carrying the last response
                // code, logs it as event 3003 and prints it.
                IabException iabException;
                try {
                    eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getToken(),3002,"consuming_sku_failed" + ":" + sku,-9999,exception.getMessage(),"google");
                    throw new IabException(response, "Error consuming sku " + sku);
                }
                catch (IabException e )
                {
                    iabException = e;
                }
                eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getToken(),3003,"consuming_sku_failed",-9999,iabException.getMessage(),"google");
                iabException.printStackTrace();
                LogUtils.e("GooglePay","run: 消耗異常");
            }
        }).start();
    }



    /**
     * Does nothing unless AppsFlyer is enabled and a key is set. The stored record is keyed by
     * order number and later read back by getAppsFlyerPurchase to send revenue once verification
     * succeeds.
     */
    private void saveAppsFlyerPurchase(String rechargeOrderNo, String totalFee, String currency) {
        if (SdkManager.getInstance().isAppsFlyerEnabled() && !TextUtils.isEmpty(DefaultUserValues.appsFlyerKey)) {
            AppsFlyerPurchase appsFlyerPurchase = new AppsFlyerPurchase();
            appsFlyerPurchase.setRechargeOrderNo(rechargeOrderNo);
            appsFlyerPurchase.setTotalFee(totalFee);
            appsFlyerPurchase.setCurrency(currency);
            LogUtils.e("GooglePay", "saveAppsFlyerPurchaseInfo: " + appsFlyerPurchase.getRechargeOrderNo());
            new AppsFlyerPurchaseStore(context).save(appsFlyerPurchase);
        }
    }

    /**
     * Returns null when AppsFlyer is off or has no key, so callers must check for null before
     * tracking.
     */
    private AppsFlyerPurchase getAppsFlyerPurchase(String rechargeOrderNo) {
        AppsFlyerPurchase appsFlyerPurchase = null;
        if (SdkManager.getInstance().isAppsFlyerEnabled() && !TextUtils.isEmpty(DefaultUserValues.appsFlyerKey)) {
            appsFlyerPurchase = new AppsFlyerPurchaseStore(context).load(rechargeOrderNo);
        }
        return appsFlyerPurchase;
    }


    /**
     * Reads the purchase JSON and signature extras from the buy result; a JSONException raised
     * while building the Purchase passes to handleActivityResult, which replays owned purchases in
     * that case.
     */
    private Purchase parsePurchase(Intent intent) throws JSONException {
        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
        LogUtils.e("GooglePay", "handleActivityResult: googeldata-->" + purchaseData);
        LogUtils.e("GooglePay", "handleActivityResult: dataSignature-->" + dataSignature);

        return new Purchase(purchaseNamespace , "inapp", purchaseData, dataSignature);
    }


    /**
     * 將未完成的訂單補發
     */
    private void restorePurchases() {
        // getPurchases with a null continuation token lists the owned "inapp" purchases. Each one
        // is stored, consumed and verified again, so an order left unfinished by an earlier run is
        // still delivered.
        try {
            //获得用户所有的内购信息
            Bundle restoreBundle = billingService.getPurchases(3, context.getPackageName(), "inapp", null);
            ArrayList<String> purchaseDataList = restoreBundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signDataList = restoreBundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

            if (purchaseDataList != null) LogUtils.e("GooglePay", "getPurchase: purchaseDataList size--》" + purchaseDataList.size());
            // The data and signature lists are read by the same index, so entry i of one must
            // match entry i of the other; entries with empty data are skipped.
            for (int i = 0; i < purchaseDataList.size(); i++) {
                String purchaseData = purchaseDataList.get(i);
                String signData = signDataList.get(i);
                if (TextUtils.isEmpty(purchaseData)) continue;
                final Purchase purchase = new Purchase(purchaseNamespace, "inapp", purchaseData, signData);
                LogUtils.e("GooglePay", "getPurchase: orderId-->" + purchase.getOrderId());
                LogUtils.e("GooglePay", "getPurchase: mDeveloperPayload-->" + purchase.getDeveloperPayload());
                LogUtils.e("GooglePay", "getPurchase: mPurchaseState-->" + purchase.getPurchaseState());
                // The record is saved before consuming so the order stays on disk until
                // verification succeeds and clearPurchaseRecord removes it.
                savePreStorePurchase(purchase);
                consumePurchase(purchase);

                new AsyncTask<String, String, Boolean>() {

                    @Override
                    protected Boolean doInBackground(String... params) {
                        Boolean verifyResult = null;
                        EventLogger eventLogger = new EventLogger(context);
                        try {
                            verifyResult = SdkStrings.signatureVerifier.verify(context, purchase.getOriginalJson(), purchase.getSignature());
                            if (verifyResult) {
                                eventLogger.log(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPurchaseState(), 4000, "google_verify_succeed", -9999, "verifyResult:" + verifyResult, "google");
                            } else {
                                eventLogger.log(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPurchaseState(), 4001, "google_verify_failed", -9999, "verifyResult:" + verifyResult, "google");
                            }
                            return verifyResult;
                        } catch (IOException | OkHttpException e) {
                            eventLogger.log(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPurchaseState(), 4002, "google_verify_has_exception", -9999, e.getMessage(), "google");
                            reportPurchase(purchase);
                        } catch (BaseSdkExceptionCode e) {
                            LogUtils.printExceptionStackTrace(e);
                            eventLogger.log(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseTime(), purchase.getPurchaseState(), 4003, "google_verify_has_exception", -9999, e.getMessage(), "google");
                            // Only SDK error -100099 is handed to reportPurchase; other SDK errors
                            // are just logged, and the record stays stored.
                            if (e.mCode == -100099) {
                                reportPurchase(purchase);
                            }
                        }


                        return null;
                    }

                    @Override
                    protected void onPostExecute(Boolean verifyResult) {
                        LogUtils.e("GooglePay", "verify onPostExecute: finish");
                        if (verifyResult != null && verifyResult) {
                            clearPurchaseRecord(purchase);
                            AppsFlyerPurchase appsFlyerPurchase = getAppsFlyerPurchase(purchase.getDeveloperPayload());
                            if (appsFlyerPurchase != null)
                                SdkStrings.appsFlyerTracker.trackPurchase(context, appsFlyerPurchase.getTotalFee(), appsFlyerPurchase.getCurrency(), purchase.getDeveloperPayload());
                        }
                    }
                }.execute("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除Purchase資料
     */
    private void clearPurchaseRecord(Purchase purchase) {
        // Removes the record saved by savePreStorePurchase or reportPurchase once the purchase has
        // been verified.
        new PurchaseRecordStore(context).remove(purchase);
    }



    /**
     * Binds a separate connection just to read one product's details. The result goes to the
     * callback from onServiceConnected, and it may be "" or null, as getItemDetails returns. This
     * overwrites the serviceConnection field but leaves connected unchanged.
     */
    private void queryProductInfo(final String sku, final QueryCallback callback) {
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(intent, 0);
        // No service resolving the bind intent means Play billing is missing on the device, so the
        // callback fails at once and nothing is bound.
        if (infos == null || infos.isEmpty()) {
            if (callback != null)
                callback.onFail();
            LogUtils.e("GooglePay",
                    "Query failed: 查询商品信息失败，不支持google pay");
            return;
        }
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                billingService = IInAppBillingService.Stub.asInterface(iBinder);
                String itemDetails = getItemDetails(sku);
                if (callback != null) {
                    callback.onSuccess(itemDetails);
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                billingService = null;
            }
        };
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Requests a buy intent for sku payParams[1] with payParams[0] as developer payload. Request
     * code 1001 must match the check in handleActivityResult, or a completed payment is not
     * treated as success.
     */
    private void launchBuyIntent() {
        try {
            Bundle buyBundle = billingService.getBuyIntent(3,
                    context.getPackageName(), payParams.get(1), "inapp", payParams.get(0));
            int response = getBundleResponseCode(buyBundle);
            LogUtils.e("GooglePay", "pay: response-->" + response);
            if (response == 0) {
                new EventLogger(context).log(payParams.get(0), "", "", 1000, "google_pay_dialog_launch_succeed", response, "", "google");
                PendingIntent pendingIntent = buyBundle.getParcelable("BUY_INTENT");
                ((Activity)context).startIntentSenderForResult(pendingIntent.getIntentSender(),
                        1001, new Intent(), 0, 0, 0);
            } else if (response == 7) {
                restorePurchases();
                payResultListener.onResult(new ArrayList<String>(), 4, 1004, "billing_response_result_item_already_owned", response, "billing response result item already owned", "google");
            } else {
                payResultListener.onResult(new ArrayList<String>(), 2, 1001, "getBuyIntent_response_code_is_error", response, "" ,"google");
            }
        } catch (RemoteException e) {
            LogUtils.printExceptionStackTrace(e);
            payResultListener.onResult(new ArrayList<String>(), 2, 1001, "getBuyIntent_has_exception", -9999, e.getMessage(), "google");
        } catch (IntentSender.SendIntentException e) {
            LogUtils.printExceptionStackTrace(e);
            payResultListener.onResult(new ArrayList<String>(), 2, 1001, "startIntentSenderForResult_has_exception", -9999, e.getMessage(), "google");

        }catch (GooglePayException e){
            LogUtils.printExceptionStackTrace(e);
            payResultListener.onResult(new ArrayList<String>(), 6, 1008, "google_pay_has_exception", -9999, e.getMessage(), "google");
        }
    }


    /**
     * Stores the purchase and starts PurchaseReporter with it; used when signature verification
     * could not finish.
     */
    private void reportPurchase(Purchase purchase) {
        new PurchaseRecordStore(context).save(purchase);
        new PurchaseReporter(context, purchase).start();
    }

    /**
     * Fetches price micros and currency for a sku and copies them into a GooglePayInfo, logging
     * event codes: 1001 for details received, 2001 for a remote error, 2002 for bad JSON, 2003 for
     * no list and 2004 for a bad response. It returns quietly if the service is not connected yet.
     */
    private void queryDetailsInBackground(final String sku) {
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // The service can be gone, because onServiceDisconnected clears billingService,
                // and this check runs on a pool thread before any remote call.
                if (!connected || billingService == null) {
                    return;
                }
                ArrayList<String> itemIdList = new ArrayList<String>();
                itemIdList.add(sku);
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", itemIdList);
                EventLogger eventLogger = new EventLogger(context);
                try {
                    Bundle skuDetails = billingService.getSkuDetails(3,
                            context.getPackageName(), "inapp", querySkus);
                    if (skuDetails != null) {
                        int response = skuDetails.getInt("RESPONSE_CODE");
                        if (response == 0 && skuDetails.containsKey("DETAILS_LIST")) {
                            eventLogger.log(payParams.get(0), "", "", "1001");
                            List<String> skuList = skuDetails.getStringArrayList("DETAILS_LIST");
                            if (skuList != null) {
                                for (String details : skuList) {
                                    // Each DETAILS_LIST entry is a JSON object; a missing
                                    // price_amount_micros or price_currency_code key throws
                                    // JSONException, which is logged as 2002.
                                    JSONObject productDetails = new JSONObject(
                                            details);
                                    String priceAmountMicros = productDetails.getString("price_amount_micros");
                                    String priceCurrencyCode = productDetails.getString("price_currency_code");
                                    GooglePayInfo googlePayInfo = new GooglePayInfo();
                                    googlePayInfo.setUid(payParams.get(2));
                                    googlePayInfo.setRechargeOrderNo(payParams.get(0));
                                    googlePayInfo.setPrice(priceAmountMicros);
                                    googlePayInfo.setPriceCurrencyCode(priceCurrencyCode);
                                }
                            }else{
                                eventLogger.log(payParams.get(0),"","","2003");
                            }
                        }else {
                            eventLogger.log(payParams.get(0),"","","2004");
                        }
                    }
                } catch (RemoteException e) {
                    LogUtils.printExceptionStackTrace(e);
                    eventLogger.log(payParams.get(0),"","","2001");
                } catch (JSONException e) {
                    LogUtils.printExceptionStackTrace(e);
                    eventLogger.log(payParams.get(0),"","","2002");
                }
            }

        });
        ThreadManager.getInstance().execute(thread);
    }

    /**
     * 绑定google play billing service
     */
    private void bindBillingService() {

        // resultList is reset here so every result of this bind attempt goes out with a fresh
        // empty list.
        resultList = new ArrayList<String>();
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        List<ResolveInfo> infos = context.getPackageManager().queryIntentServices(serviceIntent, 0);

        // Play billing is not installed or not resolvable, so the caller gets status 3 and nothing
        // is bound.
        if (infos == null || infos.isEmpty()) {
            payResultListener.onResult(resultList, 3, 1003, "google_play_service_error", -9999, "", "google");
            return;
        }
        serviceConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                // connected and billingService are set first, because the restore, query and
                // launch steps below all use the service.
                connected = true;
                billingService = IInAppBillingService.Stub.asInterface(iBinder);
                // Owned but unconsumed purchases are replayed before the new buy intent, so an
                // unfinished purchase of the same sku does not block it.
                restorePurchases();
                queryDetailsInBackground(payParams.get(1));

                String packageName = context.getPackageName();
                try {
                    int response = billingService.isBillingSupported(3, packageName, "inapp");
                    LogUtils.e("GooglePay", "onServiceConnected response:" + response);
                    // A zero from isBillingSupported is the only case that opens the purchase
                    // dialog; any other code ends the flow with status 3.
                    if (response == 0) {
                        LogUtils.e("GooglePay","onServiceConnected: 初始化成功");
                        launchBuyIntent();
                    } else {
                        payResultListener.onResult(resultList, 3, 1003, "Billing_not_support", response, "","google");
                    }
                } catch (RemoteException e) {
                    LogUtils.printExceptionStackTrace(e);
                    payResultListener.onResult(resultList, 2, 1001, "pay_failed",-9999, e.getMessage(),"google");
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
                // The connection dropped, so the service handle is cleared and the caller is told
                // the payment failed with status 2.
                connected = false;
                billingService = null;
                payResultListener.onResult(resultList, 2, 1001, "onServiceDisconnected",-9999, "","google");
            }

        };
        boolean isGoogleStarted = context.bindService(serviceIntent,
                serviceConnection, Context.BIND_AUTO_CREATE);
        LogUtils.e("billing service start , " + (isGoogleStarted ? "successfully" :
                "failed"));
        // A false return from bindService means neither callback will run, so the failure is
        // reported here with status 7.
        if (!isGoogleStarted) {
            payResultListener.onResult(resultList, 7, 1007, "google_pay_launch_failed",-9999, "","google");
        }
    }

    /**
     * 保存未验证的订单信息
     *
     * @param purchase 订单的purchase信息
     */
    private void savePreStorePurchase(Purchase purchase) {
        // Persists the purchase before it is consumed and verified; the record is removed only
        // when verification returns true.
        LogUtils.e("GooglePay", "savePreStorePurchase: "+purchase.getDeveloperPayload());
        new PurchaseRecordStore(context).save(purchase);
    }


    /**
     * 移除AppsFlyer的订单信息
     *
     * @param rechargeOrderNo DeveloperPayload
     */
    private void saveAppsFlyerOrder(String rechargeOrderNo) {
        // Despite its name, this removes the stored AppsFlyer record for the order so that a
        // cancelled payment is never tracked as revenue.
        if (SdkManager.getInstance().isAppsFlyerEnabled() && !TextUtils.isEmpty(DefaultUserValues.appsFlyerKey)) {
            AppsFlyerPurchase appsFlyerPurchase = new AppsFlyerPurchase();
            appsFlyerPurchase.setRechargeOrderNo(rechargeOrderNo);
            new AppsFlyerPurchaseStore(context).remove(appsFlyerPurchase);
        }
    }

    /**
     * 验证购买结果
     */
    private void verifyPurchase(final Purchase purchase) {
        // The progress dialog shown here is dismissed in onPostExecute, so it always ends when the
        // task completes, whatever the outcome.
        ProgressDialogHelper.show(context,null, SdkStrings.ErrorMessages.getVerifyingMessage(),true,false);
        resultList = new ArrayList<String>();
        LogUtils.e("GooglePay", "verify: data-->" + purchase.getOriginalJson());
        LogUtils.e("GooglePay", "verify: sign-->" + purchase.getSignature());
        new AsyncTask<String, String, Boolean>() {

            @Override
            protected Boolean doInBackground(String... arg0) {
                Boolean verifyResult = null;
                EventLogger eventLogger= new EventLogger(context);
                try {
                    // The check runs off the main thread. A true result sends AppsFlyer revenue
                    // right away; the stored purchase record is cleared later, in onPostExecute.
                    verifyResult = SdkStrings.signatureVerifier.verify(context, purchase.getOriginalJson(), purchase.getSignature());
                    if (verifyResult) {
                        AppsFlyerPurchase appsFlyerPurchase = getAppsFlyerPurchase(purchase.getDeveloperPayload());
                        if (appsFlyerPurchase != null)
                            SdkStrings.appsFlyerTracker.trackPurchase(context, appsFlyerPurchase.getTotalFee(), appsFlyerPurchase.getCurrency(), purchase.getDeveloperPayload());
                        eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getPurchaseTime(),purchase.getPurchaseState(),4000,"google_verify_succeed",-9999,"verifyResult:"+verifyResult,"google");
                    } else {
                        eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getPurchaseTime(),purchase.getPurchaseState(),4001,"google_verify_failed",-9999,"verifyResult:"+verifyResult,"google");
                    }
                    return verifyResult;
                }catch (IOException | OkHttpException e) {
                    eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getPurchaseTime(),purchase.getPurchaseState(),4002,"google_verify_has_exception",-9999,e.getMessage(),"google");
                    LogUtils.e("GooglePay","doInBackground: error");
                    reportPurchase(purchase);
                }catch (BaseSdkExceptionCode e){
                    LogUtils.printExceptionStackTrace(e);
                    eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getPurchaseTime(),purchase.getPurchaseState(),4003,"google_pay_verify_has_exception",e.mCode, BaseSdkExceptionCode.getErrorMessage(e.mCode),"google");
                    if (e.mCode == -100099){
                        reportPurchase(purchase);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Boolean verifyResult) {
                LogUtils.e("GooglePay", "verify onPostExecute: finish");
                ProgressDialogHelper.dismiss();
                if (verifyResult != null && verifyResult) {
                    clearPurchaseRecord(purchase);
                    payResultListener.onResult(resultList, 0, 9001, "google_pay_succeed",-9999, "","google");
                }else{
                    payResultListener.onResult(resultList, 6, 1006, "google_pay_verify_failed",-9999, "","google");
                }
            }

        }.execute("");

    }



    /**
     * Reads RESPONSE_CODE from the result extras like getBundleResponseCode does: missing means 0,
     * Integer or Long is accepted, and any other type or a null intent throws code 6.
     */
    public int getIntentResponseCode(Intent intent) throws GooglePayException {
        if (intent == null) {
            throw new GooglePayException(6, "INTENT ISN'T ASSIGNED");
        }
        Object responseCode = intent.getExtras().get("RESPONSE_CODE");
        if (responseCode == null) {
            return 0;
        }
        if (responseCode instanceof Integer) {
            return (Integer) responseCode;
        }
        if (responseCode instanceof Long) {
            return ((Long) responseCode).intValue();
        }
        throw new GooglePayException(6,
                "RESPONSE CODE TYPE FROM INTENT IS INVALID , TYPE:" + responseCode.getClass().getName());
    }



    /**
     * Unbinds only while connected is true and a context exists, then clears the flag so a second
     * call does nothing; any exception from unbinding is only logged.
     */
    public void disconnect() {
        try {
            if (serviceConnection != null) {
                LogUtils.e("GooglePay","disconnect: 斷開service連接");
                if (connected & (context != null)) {
                    context.unbindService(serviceConnection);
                    connected = false;
                }
            }
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace(e);
        }
    }

    @Override
    public void queryProduct(String sku, QueryCallback callback) {
        queryProductInfo(sku, callback);
    }


    @Override
    public void init(List<String> params, PayResultListener listener) {
        payResultListener = listener;
        // The list is copied, so later changes to the caller's list do not change the parameters
        // used by this purchase.
        payParams = new ArrayList<>(params);
        // payParams[0], [3] and [4] are stored as order number, total fee and currency for
        // AppsFlyer before the service is bound.
        saveAppsFlyerPurchase(payParams.get(0), payParams.get(3), payParams.get(4));
        bindBillingService();

    }

    /**
     * Parses the purchase before looking at any code, so even a cancelled result needs parsable
     * data or falls to the JSON branch. The method always returns true.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent intent) {
        try {
            int responseCode = getIntentResponseCode(intent);
            LogUtils.e("GooglePay", "handleActivityResult: responseCode-->" + responseCode);
            final Purchase purchase = parsePurchase(intent);
            EventLogger eventLogger = new EventLogger(context);
            eventLogger.log(payParams.get(0),purchase.getOrderId(),"",1010,"handleActivityResult:google_pay_has_result",responseCode,"google_purchase_time:"+purchase.getPurchaseTime()+";google_purchase_state:"+purchase.getPurchaseState(),"google");
            // Success needs all three checks at once: request code 1001 from launchBuyIntent,
            // RESULT_OK, and response 0.
            if (requestCode == 1001 && resultCode == Activity.RESULT_OK && responseCode == 0) {
                // The order matters: the record is saved first, then details are queried, the
                // purchase consumed and its signature verified, and the final result reaches the
                // listener from verifyPurchase.
                savePreStorePurchase(purchase);
                eventLogger.log(purchase.getDeveloperPayload(),purchase.getOrderId(),purchase.getToken() ,1001,"handleActivityResult:user_has_paid_money",responseCode,"billing_response_result_ok","google");
                queryDetailsInBackground(purchase.getSku());
                consumePurchase(purchase);
                verifyPurchase(purchase);
            } else if (responseCode == 1) {
                saveAppsFlyerOrder(payParams.get(0));
                payResultListener.onResult(new ArrayList<String>(), 1, 1002, "handleActivityResult:user_cancel_pay",responseCode, "","google");
            } else if (responseCode == 7) {
                restorePurchases();
                payResultListener.onResult(new ArrayList<String>(), 4, 1004, "handleActivityResult:billing_response_result_item_already_owned", responseCode,"billing_response_result_item_already_owned", "google");
            } else {
                payResultListener.onResult(new ArrayList<String>(), 2, 1001, "handleActivityResult:response_error",responseCode, "", "google");
            }

        }catch (JSONException e){
            LogUtils.printExceptionStackTrace(e);
            // Unparsable purchase data may still be a real purchase, so owned purchases are
            // replayed before status 5 is reported.
            restorePurchases();
            payResultListener.onResult(new ArrayList<String>(), 5, 1005, "handleActivityResult:json_parse_error", -9999, e.getMessage(),"google");
        }catch (GooglePayException e){
            LogUtils.printExceptionStackTrace(e);
            payResultListener.onResult(new ArrayList<String>(), 6, 1008, "handleActivityResult:google_pay_has_exception", -9999, e.getMessage(),"google");
        }
        catch (Throwable throwable){
            String purchaseData = intent!=null?intent.getStringExtra("INAPP_PURCHASE_DATA"):"";

            payResultListener.onResult(new ArrayList<String>(),6,1009,"handleActivityResult:google_pay_has_exception",-9999,throwable.getMessage()+";purchase_data:"+purchaseData,"google");
        }
        return true;
    }

    /**
     * 自定義GooglePay異常
     */
    public class GooglePayException extends Exception {
        private int errorCode;

        /**
         * 自定義GooglePay異常
         *
         * @param errorCode 自定義的信誤碼
         */
        public GooglePayException(int errorCode) {
            this.errorCode = errorCode;
        }

        public GooglePayException(int errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }

        public int getErrorCode() {
            return errorCode;
        }
    }
}
