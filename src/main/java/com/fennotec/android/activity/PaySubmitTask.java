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
 * On BaseSdkExceptionCode it posts SuccessRunnable or FailureRunnable.
 */
class PaySubmitTask extends AsyncTask<String, String, String[]> {
  final ForeignPayActivity activity;
  boolean isTourist;

  PaySubmitTask(ForeignPayActivity service) {
    activity = service;
  }

  /**
   * Holds the exception code so FailureRunnable can add its message to the toast.
   */
  int errorCode = 0;

  @Override
  protected String[] doInBackground(String... arg0) {
    try {
      return SdkManager.payOrderService.requestPayOrder(activity, activity.uidText, activity.userId, activity.accessToken,
          activity.username, activity.role, activity.appId, activity.serverId, activity.channel, activity.merchantId,
          activity.outTradeNo, activity.payRequest.extension_info, "google", activity.notifyUrl,
          activity.productId, activity.skuDetails);
    } catch (BaseSdkExceptionCode e) {
      int code = e.mCode;

      ProgressDialogHelper.dismiss();
      LogUtils.printExceptionStackTrace(e);
      {
        // 预防上报失败，直接捕获
        try {
          errorCode = e.mCode;
          int errorCode = e.mCode;
          String errorMessage = e.getMessage();
          /**
           * 打点
           */
          activity.payReporter.logOrder(1, activity.outTradeNo, activity.bsTradeNo, activity.thirdOrderNo, 7100,
              "addpayorder_failed", e.mCode, e.getMessage(), activity.productId, "");
        } catch (Throwable e2) {
          // ignore
        }
      }
      // 错误码-15交给结果路由处理，其余错误按下单失败返回
      if (code == -15) {
        activity.mainHandler.post(new SuccessRunnable(this));

      } else {
        activity.mainHandler.post(new FailureRunnable(this));
      }
    }
    // Reached only after an exception. Null makes onPostExecute skip the payment, so the posted
    // runnable closes the flow.
    return null;
  }

  @Override
  protected void onPostExecute(String[] result) {
    ProgressDialogHelper.dismiss();
    // Needs at least five entries: 0 bs_trade_no, 1 channel order, 2 third_order_no, 3
    // pay_request_id, 4 extra.
    if (result != null && result.length >= 5) {
      String arg0 = result[0];
      String arg1 = result[1];
      String arg2 = result[2];
      String arg3 = result[3];
      String arg4 = result[4];
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg0-->" + arg0);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg1-->" + arg1);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg2-->" + arg2);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg3-->" + arg3);
      LogUtils.e("ForeignPayActivity", "onPostExecute: arg4-->" + arg4);
      activity.bsTradeNo = arg0;// bs_trade_no
      activity.thirdOrderNo = arg2;// third_order_no
      activity.payRequestId = arg3;
      activity.payExtra = arg4;
      // Order matters: the channel reads these entries by position.
      List<String> strList = new ArrayList<>();
      strList.add(activity.thirdOrderNo);// third_order_no
      strList.add(arg1);// channel_order
      strList.add(activity.userId);// userId
      strList.add(activity.payRequestId);// 把pay_request_id
      // 和extra传过去
      strList.add(activity.payExtra);

      activity.startPayment(strList);
    }
  }

}
