/*
 * Receives Firebase Cloud Messaging pushes and forwards those that carry data to the
 * NotificationHub singleton as a Bundle. onMessageReceived flattens the data map into string
 * extras and adds the message metadata. The other callbacks only log or defer to the base class,
 * and unbinding removes every observer registered on the hub.
 */
package com.misavio.android.service;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.peltatia.base.api.utils.LogUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.misavio.android.notification.NotificationHub;

import java.util.Map;
import java.util.Set;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMessagingServ";

    public MyFirebaseMessagingService(){
        LogUtils.d(TAG,"MyFirebaseMessagingService");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Observers on the shared hub are dropped whenever the service is unbound, so anything
        // that wants later messages has to be added again.
        NotificationHub.getInstance().deleteObservers();
        return super.onUnbind(intent);
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LogUtils.d(TAG,"onDeleteMessages");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {

            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            Bundle bundle=new Bundle();
            Set<Map.Entry<String, String>> entrySet=remoteMessage.getData().entrySet();
            for(Map.Entry<String, String> item:entrySet){
                bundle.putString(item.getKey(),item.getValue());
            }
            // Data entries go in first and the metadata after, so a data key named from or
            // google.ttl is overwritten by the message's own value.
            bundle.putLong("google.sent_time",remoteMessage.getSentTime());
            bundle.putInt("google.ttl",remoteMessage.getTtl());
            bundle.putString("from",remoteMessage.getFrom());
            bundle.putString("google.message_id",remoteMessage.getMessageId());
            NotificationHub.getInstance().handleMessage(bundle);
        }
    }

    @Override
    public void onNewToken(String token) {
        // A new registration token is only logged; nothing here sends it on.
        Log.d(TAG, "token:" + token);
        super.onNewToken(token);
    }

    @Override
    public void onSendError(String msgID, Exception exception) {
        super.onSendError(msgID, exception);
        LogUtils.d(TAG,"onSendError");
    }

}
