/*
 * Callbacks for an authorization step and a share step, each reporting success or failure.
 */
package com.peltatia.base.api.callbacklistener;

public interface TwitterShareCallbackListener {
    public void onAuthorizeSuccess();
    public void onAuthorizeFailed();

    public void onShareSuccess();
    public void onShareFailed();
}
