/*
 * A single callback that receives an incoming message as a Bundle.
 */
package com.peltatia.base.api.callbacklistener;

import android.os.Bundle;

public interface NotificationCallback {
    public void onReceiveMessage(Bundle bundle);
}
