/*
 * Runs one payment for a caller waiting in another thread, keyed by the CallingPid extra. onCreate
 * copies the intent extras into fields and DefaultUserValues and compares the stored local uid
 * with the request uid. It then calls checkLoginState, which leads to initUserAndPay,
 * querySkuDetails, submitPayOrder (PaySubmitTask), startPayment and the PayResultListener. The
 * listener routes each result code to onPaySuccess or onPayFailure. Each outcome path writes a
 * JSON string into PayResultCache.results under callingPid before finishPayment notifies that
 * pid's lock, so this order must be kept. The fields are shared with PaySubmitTask, which reads
 * them on a background thread.
 */
package com.fennotec.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.peltatia.base.api.SdkCore;
import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.helper.PayResultCache;
import com.peltatia.base.api.model.DefaultUserValues;
import com.peltatia.base.api.model.TouristUserParceable;
import com.peltatia.base.api.model.TouristUserStore;
import com.peltatia.base.api.model.UserInfoStore;
import com.peltatia.base.api.model.UserParcelable;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ProgressDialogHelper;
import com.fennotec.pay.helper.PayRequest;
import com.fennotec.pay.pay.impl.GooglePay;
import com.fennotec.pay.pay.interfaces.PayChannel;
import com.fennotec.pay.pay.interfaces.PayResultListener;
import com.fennotec.pay.pay.interfaces.QueryCallback;
import com.fennotec.pay.pay.utils.PayResources;

import java.util.List;

/**
 * 支付流程业务
 * 
 * 1、检查本次用户的登录情况
 * 
 * 2、与后台交互，进行发起本次的支付
 * 
 * 3、将后台的订单号，与google查询出来的商品信息交给支付渠道，进行支付
 * 
 * 4、结果以json写入cache，并唤醒等待结果的调用者
 * 
 * <pre>
 * 回传报文
 *  成功: {"result":1,"out_trade_no":...,"bs_trade_no":...}
 *  失败: {"result":-1,"error_code":...,"error_msg":...}
 * </pre>
 */
public class ForeignPayActivity extends Activity {
  /**
   * Assigned only in initUserAndPay. The instanceof checks in finishPayment and onActivityResult
   * are false for null, so both are harmless on the early failure paths.
   */
  private PayChannel payChannel;

  Context context;
  /**
   * 本次调用的用户名
   */
  String username = "";
  String role = "";
  /**
   * 本次调用的商户id
   */
  String merchantId = "";
  /**
   * 本次调用的服务器id
   */
  String serverId = "";
  /**
   * 本次调用的应用id
   */
  String appId = "";

  /**
   * 本次调用的UidText
   */
  String uidText = "";
  private String version = "";
  String channel = "";
  private String sdkPlatformId = "";
  private String sdkChannelId = "";
  /**
   * 本次调用的用户的localUid
   */
  String userId = "";
  String accessToken = "";
  String skuDetails = "";

  private LinearLayout progressLayout;

  /**
   * 添加本次支付的回调地址
   */
  String notifyUrl;

  /**
   * Key into PayResultCache.results and PayResultCache.locks. It links this activity to the
   * waiting caller.
   */
  int callingPid;
  String outTradeNo;
  String bsTradeNo;
  String thirdOrderNo;
  String productId;
  String payRequestId = "";
  String payExtra = "";
  PayRequest payRequest;
  EventLogger payReporter;
  Bundle extras;
  /**
   * The no-arg Handler binds to the looper of the thread building the activity, which is the main
   * thread, so the runnables PaySubmitTask posts run on the UI thread.
   */
  Handler mainHandler = new Handler();

  /**
   * 2秒后自动关闭Activity，同时给cache赋值
   */
  private void showToastAndFinish(final int toastMessageId, final int messageId, final int sdkErrorCode,
                                  final String sdkErrorMessage, final int internalErrorCode, final String internalVerifyError,
                                  final String logMode) {
    Toast.makeText(context, toastMessageId, Toast.LENGTH_SHORT).show();
    Handler handler = new Handler(Looper.getMainLooper());
    // The 2000 ms delay leaves the toast visible before onPayFailure finishes the activity. The
    // result is cached only when this runs, so the caller stays blocked for those two seconds.
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        onPayFailure(getString(messageId), sdkErrorCode, sdkErrorMessage, internalErrorCode, internalVerifyError,
            logMode);
      }
    }, 2000);
  }

  private void querySkuDetails(String skuString) {

    // Both callbacks continue to submitPayOrder. On failure skuDetails keeps its previous value
    // ("" unless set earlier), and the order is still submitted with it.
    payChannel.queryProduct(skuString, new QueryCallback() {
      @Override
      public void onFail() {
        LogUtils.e("ForeignPayActivity", "query productInfo error");
        submitPayOrder();
      }

      @Override
      public void onSuccess(String skuDetails) {
        ForeignPayActivity.this.skuDetails = skuDetails;

        LogUtils.e("ForeignPayActivity", "sku_details: ---->" + ForeignPayActivity.this.skuDetails);
        submitPayOrder();
      }
    });
  }

  /**
   * payParams comes from PaySubmitTask.onPostExecute in a fixed order: third order no, channel
   * order, userId, pay request id, extra.
   */
  void startPayment(List<String> payParams) {

    payChannel.init(payParams, new PayResultListener() {
      @Override
      public void onResult(List<String> resultList, int resultCode, int sdkErrorCode, String sdkErrorMessage,
                              int internalErrorCode, String internalVerifyError, String logMode) {
        // Result code mapping: 0 succeeds. 1 fails with PAY_CANCELLED. 3, 4 and 7 show a specific
        // toast and fail with PAY_FAILED after two seconds. 2, 5, 6 and any other code fail at
        // once with PAY_FAILED.
        if (resultCode == 0) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付完成");
          onPaySuccess(sdkErrorCode, sdkErrorMessage, internalErrorCode, internalVerifyError, logMode);
        } else if (resultCode == 1) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付取消");
          onPayFailure(getString(PayResources.Strings.PAY_CANCELLED), sdkErrorCode, sdkErrorMessage, internalErrorCode,
              internalVerifyError, logMode);

        } else if (resultCode == 2) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗");
          onPayFailure(getString(PayResources.Strings.PAY_FAILED), sdkErrorCode, sdkErrorMessage, internalErrorCode,
              internalVerifyError, logMode);

        } else if (resultCode == 3) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，不支持google pay");

          showToastAndFinish(PayResources.Strings.GOOGLE_PAY_UNSUPPORTED, PayResources.Strings.PAY_FAILED,
              sdkErrorCode, sdkErrorMessage, internalErrorCode, internalVerifyError, logMode);

        } else if (resultCode == 4) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，此商品已擁有");
          showToastAndFinish(PayResources.Strings.ITEM_ALREADY_OWNED, PayResources.Strings.PAY_FAILED, sdkErrorCode,
              sdkErrorMessage, internalErrorCode, internalVerifyError, logMode);
        } else if (resultCode == 5) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，json解析發生錯誤");
          onPayFailure(getString(PayResources.Strings.PAY_FAILED), sdkErrorCode, sdkErrorMessage, internalErrorCode,
              internalVerifyError, logMode);
        } else if (resultCode == 6) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，发货失敗");
          onPayFailure(getString(PayResources.Strings.PAY_FAILED), sdkErrorCode, sdkErrorMessage, internalErrorCode,
              internalVerifyError, logMode);
        } else if (resultCode == 7) {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗，谷歌商店啟動失敗");
          showToastAndFinish(PayResources.Strings.STORE_LAUNCH_FAILED, PayResources.Strings.PAY_FAILED, sdkErrorCode,
              sdkErrorMessage, internalErrorCode, internalVerifyError, logMode);
        } else {
          LogUtils.e("ForeignPayActivity", "onCallBack: 支付失敗");
          onPayFailure(getString(PayResources.Strings.PAY_FAILED), sdkErrorCode, sdkErrorMessage, internalErrorCode,
              internalVerifyError, logMode);
        }
      }
    });
  }

  /**
   * The task reads userId, accessToken and skuDetails from another thread, so they must already be
   * set. initUserAndPay and the query callback do that before this is reached.
   */
  private void submitPayOrder() {
    PaySubmitTask task = new PaySubmitTask(this);
    task.executeOnExecutor(SdkManager.EXECUTOR);
  }

  private void checkLoginState() {
    // If neither a normal user nor a tourist is logged in, a non-cancelable dialog appears. Its OK
    // button is the only way out, and it caches error 3001 and finishes the payment.
    if (!SdkStrings.sessionHelper.isUserLogin(this) && !SdkStrings.sessionHelper.isTouristLogin(this)) {
      AlertDialog.Builder dialog = new AlertDialog.Builder(this);
      dialog.setTitle(PayResources.Strings.DIALOG_TITLE);
      dialog.setMessage(PayResources.Strings.DIALOG_MESSAGE);
      dialog.setCancelable(false);
      dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
          String error_code = "3001";
          String error_msg = getResources().getString(PayResources.Strings.LOGIN_REQUIRED_ERROR);
          String result = "{\"result\":" + -1 + ",\"error_code\":" + error_code + ",\"error_msg\":\"" + error_msg + "\"}";

          // 将result_data的内容放入cache
          PayResultCache.results.put(callingPid, result);
          finishPayment();
        }
      });
      dialog.show();
    } else {
      initUserAndPay();
    }
  }

  /**
   * userId defaults to the request uid and is replaced by the stored uid when that uid is
   * non-zero. Example: request uid 123 with a stored user uid "0" gives "123", and a stored "456"
   * gives "456". Normal login is checked first, so it wins if both logins are true.
   */
  private void initUserAndPay() {

    boolean isNormalLogin = SdkStrings.sessionHelper.isUserLogin(this);
    boolean isTouristLogin = SdkStrings.sessionHelper.isTouristLogin(this);

    if (isNormalLogin) {
      userId = String.valueOf(payRequest.uid);
      UserParcelable user = new UserInfoStore(this).getUser();
      if (user != null) {
        if (!TextUtils.equals("0", user.uid)) {
          userId = String.valueOf(user.uid);
        }
      }
      accessToken = user.access_token;
    } else if (isTouristLogin) {
      userId = String.valueOf(payRequest.uid);
      TouristUserParceable touristUser = new TouristUserStore(this).getTouristUser();
      if (touristUser != null) {
        if (touristUser.uid != 0) {
          userId = String.valueOf(touristUser.uid);
        }
      }
      accessToken = touristUser.access_token;
    }

    // The channel is created only after the login check, which is why payChannel is still null on
    // the uid-mismatch and login-dialog paths.
    payChannel = new GooglePay(this);

    querySkuDetails(payRequest.product_id);
  }

  /**
   * Callers put their result into the cache first. If no lock is registered for callingPid,
   * synchronized on null throws NullPointerException, which the catch logs, and the dialog
   * dismissal and finish still run.
   */
  protected void finishPayment() {
    if (payChannel instanceof GooglePay) {
      ((GooglePay) payChannel).disconnect();
    }

    Integer lock = PayResultCache.locks.get(callingPid);

    try {
      // 唤醒线程
      synchronized (lock) {
        lock.notifyAll();
      }
    } catch (Exception e) {
      LogUtils.printExceptionStackTrace(e);
    }
    payChannel = null;
    ProgressDialogHelper.dismiss();
    finish();
  }

  /**
   * 回调反馈
   */
  public boolean onPaySuccess(int sdkErrorCode, String sdkErrorMessage, int internalErrorCode,
                              String internalVerifyError, String logMode) {
    // Example: outTradeNo "A1" and bsTradeNo "B2" give
    // {"result":1,"out_trade_no":"A1","bs_trade_no":"B2"}.
    String result = "{\"result\":" + 1 + ",\"out_trade_no\":\"" + outTradeNo + "\"" + ",\"bs_trade_no\":\"" + bsTradeNo
        + "\"}";
    PayResultCache.results.put(callingPid, result);// 返回调用者
    // Status 0 marks success here, and onPayFailure reports the same fields with status 1. The
    // trade numbers are whatever PaySubmitTask stored, or null if the order never returned.
    payReporter.log(0, payRequestId, payExtra, outTradeNo, bsTradeNo, thirdOrderNo, sdkErrorCode, sdkErrorMessage,
        internalErrorCode, internalVerifyError, productId, logMode);
    finishPayment();
    return true;
  }

  public boolean onPayFailure(String resultErrorMessage, int sdkErrorCode, String sdkErrorMessage,
                              int internalErrorCode, String internalVerifyError, String logMode) {
    // Every failure routed here reports error_code 1000, whatever the cause. Only error_msg
    // differs. Example: "X" gives {"result":-1,"error_code":1000,"error_msg":"X"}.
    String error_code = "1000";
    String error_msg = resultErrorMessage;
    String result = "{\"result\":" + -1 + ",\"error_code\":" + error_code + ",\"error_msg\":\"" + error_msg + "\"}";
    PayResultCache.results.put(callingPid, result);// 返回调用者
    payReporter.log(1, payRequestId, payExtra, outTradeNo, bsTradeNo, thirdOrderNo, sdkErrorCode, sdkErrorMessage,
        internalErrorCode, internalVerifyError, productId, logMode);
    finishPayment();
    return true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    // Activity results go to the GooglePay channel when one exists. Otherwise they are ignored.
    if (payChannel instanceof GooglePay) {
      ((GooglePay) payChannel).handleActivityResult(requestCode, resultCode, intent);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // sdk 未初始化时直接结束
    if (SdkCore.instance == null) {
      finish();
      return;
    }

    setContentView(PayResources.Layouts.PAY_LAYOUT);
    progressLayout = findViewById(PayResources.Ids.PROGRESS_LAYOUT);
    progressLayout.setVisibility(View.GONE);
    extras = getIntent().getExtras();
    // Read before anything else, since every result path keys on it.
    callingPid = extras.getInt("CallingPid");
    LogUtils.d("callingpid:" + callingPid);
    boolean cancelable = true;
    boolean indeterminate = false;
    // Dismissed in PaySubmitTask, either in onPostExecute or when the order request throws, and
    // in finishPayment.
    ProgressDialogHelper.show(this, null, PayResources.Strings.PROGRESS_MESSAGE, cancelable, indeterminate);
    context = this;

    try {

      // These are static globals, so each call overwrites the values left by the previous one.
      DefaultUserValues.appId = extras.getString("appId");
      DefaultUserValues.channel = extras.getString("channel");
      DefaultUserValues.serverId = extras.getString("serverId");
      DefaultUserValues.merchantId = extras.getString("merchantId");
      DefaultUserValues.key = extras.getString("key");
      DefaultUserValues.appKey = extras.getString("appKey");

      // Clears any earlier result under the same pid, so it can't be read as this payment's
      // outcome.
      PayResultCache.results.remove(callingPid);

      payRequest = extras.getParcelable("request");
      outTradeNo = payRequest.out_trade_no;
      serverId = extras.getString("serverId");
      merchantId = extras.getString("merchantId");
      appId = extras.getString("appId");
      uidText = String.valueOf(payRequest.uid);
      version = payRequest.version;
      channel = extras.getString("channel");
      sdkPlatformId = DefaultUserValues.sdkPlatformId;
      sdkChannelId = DefaultUserValues.sdkChannelId;
      username = payRequest.username;
      role = payRequest.role;
      notifyUrl = payRequest.notify_url;
      productId = payRequest.product_id;

      // 上报log的结构体：server_id、merchant_id、app_id、user_id、sdk_channel_id、version、channel、sdk_platform_id
      payReporter = new EventLogger(this, serverId, merchantId, appId, uidText, sdkChannelId, version, channel,
          sdkPlatformId);

    } catch (Exception e) {
      // Only logged. onCreate goes on with the fields assigned before the failure and defaults for
      // the rest.
      LogUtils.printExceptionStackTrace(e);
    }

    // Stays "" when no stored user exists or its uid is zero. In that case the mismatch check
    // below is skipped.
    String localUid = "";

    if (SdkStrings.sessionHelper.isTouristLogin(context)) {
      TouristUserParceable touristUserParcel = new TouristUserStore(context).getTouristUser();

      if (touristUserParcel != null) {
        if (touristUserParcel.uid != 0) {
          localUid = String.valueOf(touristUserParcel.uid);
        }
      }
    } else {
      UserParcelable userParcel = new UserInfoStore(context).getUser();
      if (userParcel != null) {
        if (!"0".equals(userParcel.uid)) {
          localUid = userParcel.uid;
        }
      }

    }

    // Example: stored uid "456" against request uid 123 shows a toast and fails with sdk code 7005
    // before any login check or order request.
    if (!TextUtils.isEmpty(localUid) && !TextUtils.equals(localUid, String.valueOf(payRequest.uid))) {
      Toast.makeText(context, PayResources.appContext.getString(PayResources.Strings.UID_MISMATCH), Toast.LENGTH_SHORT).show();
      onPayFailure(PayResources.appContext.getString(PayResources.Strings.UID_MISMATCH), 7005,
          "pay uid is different to localUid", -9999, "", "google");
    } else {
      checkLoginState();
    }
  }

}
