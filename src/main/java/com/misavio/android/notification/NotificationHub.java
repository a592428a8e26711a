/*
 * Singleton Observable that forwards each received Bundle to every registered observer. setChanged
 * must come first, otherwise Observable skips the delivery entirely.
 */
package com.misavio.android.notification;

import android.os.Bundle;

import java.util.Observable;

/** Hands each push data message (a Bundle) to the registered observers. */
public class NotificationHub extends Observable {
    private static final NotificationHub instance = new NotificationHub();

    private NotificationHub() {
    }

    public static NotificationHub getInstance() {
        return instance;
    }

    public void handleMessage(Bundle bundle) {
        setChanged();
        notifyObservers(bundle);
    }
}
