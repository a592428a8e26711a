/*
 * Runs one orders query off the UI thread and reports on it. execute calls onStart at once, then
 * fetches the page on SdkManager.EXECUTOR using the query Bundle's startTime, endTime, pageSize
 * and nextPageToken. It then posts onSuccess or onFailed, followed by onFinish, to the activity's
 * UI thread, so the listener only ever runs there.
 */
package com.peltatia.base.api.task;

import android.app.Activity;
import android.os.Bundle;

import com.peltatia.base.api.BaseSdkExceptionCode;
import com.peltatia.base.api.SdkApi;
import com.peltatia.base.api.SdkManager;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.callbacklistener.HistoryOrderCallbackListener;
import com.peltatia.base.api.model.OrdersResponse;

/**
 * Asks the server for a page of the user's orders; the listener gets "data" (the orders' JSON,
 * its data_sign checked), "next_page_token", or the error.
 */
public class HistoryOrderTask {
    private final Activity activity;
    private final HistoryOrderCallbackListener listener;
    private final Bundle query;

    public HistoryOrderTask(Activity activity, HistoryOrderCallbackListener listener, Bundle query) {
        this.activity = activity;
        this.listener = listener;
        this.query = query;
    }

    public void execute() {
        listener.onStart();
        SdkManager.EXECUTOR.execute(() -> {
            Bundle found = new Bundle();
            boolean ok;
            try {
                // Absent long or int keys read as 0, and a Bundle without nextPageToken passes ""
                // to getOrders.
                OrdersResponse orders = SdkStrings.apiClient.getOrders(query.getLong("startTime"), query.getLong("endTime"),
                        query.getInt("pageSize"), query.getString("nextPageToken", ""));
                found.putString("data", orders.getData());
                found.putString("next_page_token", orders.getNextPageToken());
                ok = true;
            } catch (BaseSdkExceptionCode e) {
                // The failure Bundle built by SdkApi.failure replaces the partly filled one, so
                // onFailed never sees data or next_page_token.
                found = SdkApi.failure(e);
                ok = false;
            }
            // Copies into final locals because the UI-thread lambda can capture only effectively
            // final variables, and found and ok are assigned inside the try.
            final Bundle result = found;
            final boolean success = ok;
            activity.runOnUiThread(() -> {
                if (success) listener.onSuccess(result);
                else listener.onFailed(result);
                // onFinish always comes after the outcome callback, within the same posted
                // runnable.
                listener.onFinish();
            });
        });
    }
}
