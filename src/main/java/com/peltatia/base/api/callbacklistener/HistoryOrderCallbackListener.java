/*
 * Adapts TaskCallBackListener so that subclasses receive failures as a BaseSdkError. Subclasses
 * implement only onSuccess and the BaseSdkError form of onFailed.
 */
package com.peltatia.base.api.callbacklistener;

import android.os.Bundle;

public abstract class HistoryOrderCallbackListener implements TaskCallBackListener{
    
    @Override
    public final void onFailed(Bundle bundle) {
        // Builds the error from "e_code" and "message". A missing "e_code" reads as 0, and a
        // missing "message" reads as null.
        BaseSdkError error = new BaseSdkError(bundle.getInt("e_code"), bundle.getString("message"));
        this.onFailed(error);
    }
    
    public abstract void onFailed(BaseSdkError error);

    @Override
    public void onStart() {
        
    }

    @Override
    public abstract void onSuccess(Bundle bundle);

    @Override
    public void onFinish() {
        
    }

}
