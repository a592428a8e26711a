/*
 * Re-checks a purchase's signature on one background thread, up to five times, with a doubling
 * wait before each try. Each completed check is logged, and the saved PurchaseRecordStore entry is
 * dropped when the check passes. Only an exception leads to another try; a check that returns,
 * true or false, ends the thread.
 */
package com.fennotec.pay.api;

import android.content.Context;

import com.fennotec.pay.pay.model.Purchase;
import com.fennotec.pay.pay.model.PurchaseRecordStore;
import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.collection.EventLogger;
import com.peltatia.base.api.utils.LogUtils;

/**
 * Reports a paid purchase whose verification failed on the network: it asks the server again,
 * waiting longer each time, and clears the saved record once the server has verified it.
 */
public class PurchaseReporter {
    static final int ATTEMPTS = 5;
    /**
     * Static and shared by every reporter. With 2000 the waits run 2, 4, 8, 16 and 32 seconds, at
     * most 62 seconds in all.
     */
    static long firstDelayMillis = 2000;
    private final Context context;
    private final Purchase purchase;

    public PurchaseReporter(Context context, Purchase purchase) {
        // The application context keeps the thread from holding on to an activity.
        this.context = context.getApplicationContext();
        this.purchase = purchase;
    }

    public void start() {
        new Thread(() -> {
            long delay = firstDelayMillis;
            for (int i = 0; i < ATTEMPTS; i++) {
                try {
                    Thread.sleep(delay);
                    // A null Boolean fails when it is unboxed below, counts as an exception and is
                    // retried.
                    Boolean ok = SdkStrings.signatureVerifier.verify(context, purchase.getOriginalJson(), purchase.getSignature());
                    new EventLogger(context).log(purchase.getDeveloperPayload(), purchase.getOrderId(), purchase.getPurchaseTime(),
                            purchase.getPurchaseState(), ok ? 4100 : 4101, "google_verify_report", i, "verifyResult:" + ok, "google");
                    if (ok) new PurchaseRecordStore(context).remove(purchase);
                    return;
                } catch (InterruptedException e) {
                    // An interrupt stops the reports at once, with no further attempt.
                    return;
                } catch (Exception e) {
                    LogUtils.d("PurchaseReporter", "verify again later: " + e.getMessage());
                }
                delay *= 2;
            }
        }, "PurchaseReporter").start();
    }
}
