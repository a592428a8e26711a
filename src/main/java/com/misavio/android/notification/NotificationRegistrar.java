/*
 * Subscribes a NotificationCallback to the shared NotificationHub and passes on only Bundle
 * arguments. A null callback registers nothing, and each call adds one more observer.
 */
package com.misavio.android.notification;

import android.os.Bundle;

import com.peltatia.base.api.callbacklistener.NotificationCallback;

/** Registers the game's NotificationCallback with the NotificationHub. */
public class NotificationRegistrar {
    public void register(final NotificationCallback callback) {
        if (callback == null) return;
        NotificationHub.getInstance().addObserver((o, arg) -> {
            if (arg instanceof Bundle) callback.onReceiveMessage((Bundle) arg);
        });
    }
}
