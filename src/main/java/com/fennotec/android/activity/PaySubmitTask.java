/*
 * Sends the order request on SdkManager.EXECUTOR using the activity's fields. A successful result
 * is stored back on the activity, and onPostExecute starts the channel payment. On a
 * BaseSdkExceptionCode, doInBackground records errorCode, reports the failure and returns null, so
 * the runnable it posts decides the outcome instead of onPostExecute.
 */
package com.fennotec.android.activity;

import android.os.AsyncTask;

import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.utils.LogUtils;
import com.peltatia.base.api.utils.ProgressDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Submits the order in the background. On success it hands five returned strings to startPayment.
 * On BaseSdkExceptionCode it posts TouristBindRunnable or FailureRunnable.
 */
class PaySubmitTask extends AsyncTask<String, String, String[]> {
  final ForeignPayActivity activity;
  /**
   * Read by FailureRunnable to decide whether to log the tourist event.
   */
  boolean isTourist;

  PaySubmitTask(ForeignPayActivity activity) {
    this.activity = activity;
  }

  /**
   * Holds the failed request's code for FailureRunnable's toast text. It stays 0 when the request
   * succeeds.
   */
  int errorCode = 0;

  @Override
  protected String[] doInBackground(String... params) {
    try {
      return SdkManager.payOrderService.requestPayOrder(activity, activity.uidText, activity.userId, activity.accessToken,
          activity.username, activity.role, activity.appId, activity.serverId, activity.channel, activity.merchantId,
          activity.outTradeNo, activity.payRequest.extension_info, "google", activity.notifyUrl,
          activity.productId, activity.skuDetails);
    } catch (BaseSdkExceptionCode e) {
      ProgressDialogHelper.dismiss();
      LogUtils.printExceptionStackTrace(e);
      {
        // 预防上报失败，直接捕获
        try {
          // Assigned first inside the try, so a throwing logOrder still leaves errorCode set
          // before the runnable is posted.
          errorCode = e.mCode;
          // 打点
          activity.payReporter.logOrder(1, activity.outTradeNo, activity.bsTradeNo, activity.thirdOrderNo, 7100,
              "addpayorder_failed", e.mCode, e.getMessage(), activity.productId, "");
        } catch (Throwable ignored) {
          // ignore
        }
      }
      // 错误码-15交给结果路由处理，其余错误按下单失败返回
      if (e.mCode == BaseSdkExceptionCode.E_TOURIST_RECHARGE_CLOSED) {
        activity.mainHandler.post(new TouristBindRunnable(this));

      } else {
        activity.mainHandler.post(new FailureRunnable(this));
      }
    }
    // Reached only after the catch. The null makes onPostExecute skip startPayment.
    return null;
  }

  @Override
  protected void onPostExecute(String[] result) {
    ProgressDialogHelper.dismiss();
    // A null or short array stops the flow here. This method writes no cached result and does not
    // finish the activity.
    if (result != null && result.length >= 5) {
      String channelOrder = result[1];
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg0-->" + result[0]);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg1-->" + channelOrder);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg2-->" + result[2]);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg3-->" + result[3]);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg4-->" + result[4]);
      // Indices map as 0 bs trade no, 1 channel order (only forwarded), 2 third order no, 3 pay
      // request id and 4 extra. They are stored on the activity so the later success or failure
      // report includes them.
      activity.bsTradeNo = result[0];// bs_trade_no
      activity.thirdOrderNo = result[2];// third_order_no
      activity.payRequestId = result[3];
      activity.payExtra = result[4];
      List<String> payParams = new ArrayList<>();
      payParams.add(activity.thirdOrderNo);// third_order_no
      payParams.add(channelOrder);// channel_order
      payParams.add(activity.userId);// userId
      payParams.add(activity.payRequestId);// 把pay_request_id
      // 和extra传过去
      payParams.add(activity.payExtra);

      activity.startPayment(payParams);
    }
  }

}
