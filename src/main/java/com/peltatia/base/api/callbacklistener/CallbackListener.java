/*
 * Reports an outcome: a Bundle on success, and a BaseSdkError on error or failure.
 */
package com.peltatia.base.api.callbacklistener;

import android.os.Bundle;

public interface CallbackListener {
    public void onSuccess(Bundle bundle);
    
    public void onError(BaseSdkError error);
    
    public void onFailed(BaseSdkError error);
}
