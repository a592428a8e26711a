/*
 * Receives a payment's single outcome: the params list, the result code from the table above, the
 * sdk and internal codes with their messages, and logMode.
 */
package com.fennotec.pay.pay.interfaces;

import java.util.List;

/**
 * resultCode: 0 ok, 1 cancel, 2 fail, 3 no billing, 4 owned, 5 JSON, 6 verify/exception, 7 store
 * launch.
 */
public interface PayResultListener {
    void onResult(List<String> list, int resultCode, int sdkCode, String sdkMsg, int internalCode, String internalMsg,
                  String logMode);
}
