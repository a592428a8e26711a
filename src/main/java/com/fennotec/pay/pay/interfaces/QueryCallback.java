/*
 * Answers a product lookup with the details string, or with a bare failure.
 */
package com.fennotec.pay.pay.interfaces;

public interface QueryCallback {
    void onSuccess(String skuDetails);

    void onFail();
}
