/*
 * Declares a payment channel's two steps: look up a product by SKU, then run a payment whose
 * outcome reaches the listener.
 */
package com.fennotec.pay.pay.interfaces;

import java.util.List;

/** A payment channel: the product's details, then the payment for an order. */
public interface PayChannel {
    void queryProduct(String sku, QueryCallback callback);

    /** params: third order no, product id, userId, pay request id, extra. */
    void init(List<String> params, PayResultListener listener);
}
