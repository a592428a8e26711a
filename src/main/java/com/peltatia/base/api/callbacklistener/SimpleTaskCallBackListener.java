/*
 * Default TaskCallBackListener for tasks with a UI. onStart shows a loading dialog through
 * ProgressDialogHelper, and onFinish dismisses it. onFailed shows the Bundle's "message" as a
 * short toast, using the context passed to the constructor, and subclasses supply onSuccess.
 */
package com.peltatia.base.api.callbacklistener;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.peltatia.base.api.SdkStrings;
import com.peltatia.base.api.utils.ProgressDialogHelper;

public abstract class SimpleTaskCallBackListener implements TaskCallBackListener{
    private Context context;
    
    public SimpleTaskCallBackListener(Context context) {
        this.context = context;
    }
    
    @Override
    public void onFailed(Bundle bundle) {
        String message = bundle.getString("message");
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onStart() {
        // Pairs with onFinish: if onFinish is never called, this dialog stays on screen.
        ProgressDialogHelper.show(context, null,
                SdkStrings.ErrorMessages.getLoadingMessage(), true, false);
    }

    @Override
    public void onFinish() {
        ProgressDialogHelper.dismiss();
    }

}
