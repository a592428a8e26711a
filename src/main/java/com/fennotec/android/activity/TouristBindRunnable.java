/*
 * Ends a pay submission that failed for a tourist. It logs one event unless the task's tourist
 * flag is set, hands off to SdkManager's result router, then closes the activity.
 */
package com.fennotec.android.activity;

import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.collection.EventLogger;

/**
 * Runs for error code -15. It passes the extras to resultRouter and finishes without writing a
 * result here.
 */
class TouristBindRunnable implements Runnable {
    final PaySubmitTask task;

    TouristBindRunnable(PaySubmitTask task) {
      this.task = task;
    }

    public void run() {
      if (!task.isTourist) {
        new EventLogger(task.activity).logEvent("1", "1", "0", "doPaySubmit", "resTourist");
      }
      // The router gets the original launch extras, including CallingPid.
      SdkManager.resultRouter.route(task.activity, task.activity.extras);
      // finish comes after route, so the router starts its screen while this activity still
      // exists.
      task.activity.finish();
    }
  }
