/*
 * Single callback reporting that the current account is no longer valid.
 */
package com.peltatia.base.api.callbacklistener;

public interface AccountCallBackListener {
    public void onAccountInvalid();
}
