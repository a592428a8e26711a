/*
 * Runs on the main thread after the order request fails with any code other than the tourist one.
 * It logs a tourist event when the task is marked as tourist, caches a failure JSON with
 * error_code 2001 under the calling pid, finishes the payment and shows a toast built from the
 * task's errorCode.
 */
package com.fennotec.android.activity;

import android.widget.Toast;

import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.helper.PayResultCache;
import com.fennotec.pay.pay.utils.PayResources;

class FailureRunnable implements Runnable {
    final PaySubmitTask task;

    FailureRunnable(PaySubmitTask task) {
      this.task = task;
    }

    public void run() {
      if (task.isTourist) {
        new EventLogger(task.activity).logEvent("1", "0", "1", "doPaySubmit", "resTourist");
      }
      String error_code = "2001";
      String error_msg = task.activity.getResources().getString(PayResources.Strings.ORDER_ERROR_MESSAGE);
      String result = "{\"result\":" + -1 + ",\"error_code\":" + error_code + ",\"error_msg\":\"" + error_msg + "\"}";
      // 将result_data的内容放入cache
      PayResultCache.results.put(task.activity.callingPid, result);
      // This must come after the cache put, because finishPayment wakes the caller waiting on the
      // pid's lock, and that caller then reads the result.
      task.activity.finishPayment();
      Toast.makeText(task.activity.context,
          task.activity.getString(PayResources.Strings.PAY_FAILED_TOAST) + "," + BaseSdkExceptionCode.getErrorMessage(task.errorCode),
          Toast.LENGTH_SHORT).show();
    }
  }
