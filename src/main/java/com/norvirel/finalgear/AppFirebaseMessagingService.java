/*
 * Handles Firebase Cloud Messaging callbacks for the game. A new registration token, if non-empty,
 * goes to BSGameSdkCenter.setPushToken. An incoming message has its notification title and body
 * read, and createNotificationForHigh posts them only while BSGameSdkCenter.IsBackground reports
 * false for Unity's current activity. Tapping the posted notification opens
 * AppNotificationActivity, which receives the title and body as intent extras.
 */
package com.norvirel.finalgear;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sdk.zzzj.bili.BSGameSdkCenter;
import com.unity3d.player.UnityPlayer;

public class AppFirebaseMessagingService extends FirebaseMessagingService {
    private static String TAG = "AppFirebaseMessagingService";
    @Override
    public void onCreate() {
        super.onCreate();
    }

    public AppFirebaseMessagingService() {
        super();
    }

    /**
     * 实时token回调
     * */
    @Override
    public void onNewToken(String token)
    {
        super.onNewToken(token);
        // Null and empty tokens are dropped, so the SDK only ever receives a real token.
        if (token != null && token.length() > 0){
            Log.d(TAG, "onNewToken: "+token);
            BSGameSdkCenter.setPushToken(token);
        }
    }
     /**
     * 收到推送回调
     * */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // These stay empty when the message has no notification payload, as with data-only
        // messages; if the payload lacks a title or body, getTitle or getBody returns null
        // instead.
        String title = "";
        String body = "";
        if (notification != null){
            title = notification.getTitle();
            body = notification.getBody();
        }

        // The notification is built only in this branch; when IsBackground returns true the
        // message causes no local notification.
        if (!BSGameSdkCenter.IsBackground(UnityPlayer.currentActivity)) {
            createNotificationForHigh(title,body);
        }

    }
    /**
     * Posts under notification id 0, so each new post replaces the one before it.
     */
    private void sendNotification(String title, String body) {
        Log.d(TAG, "sendNotification: 发送消息 ");
        Intent intent = new Intent(this, AppNotificationActivity.class);
        intent.putExtra("111111111111111", "22222222222222222");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 without FLAG_UPDATE_CURRENT: if a matching PendingIntent already exists,
        // Android keeps its old extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE);

        // Notification channels are only supported on Android O+.
        final String channelId = getString(R.string.default_notification_channel_id);

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_ic_notification)
                        .setContentTitle(title)
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setContentIntent(pendingIntent)
                        .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                        .setVisibility(NotificationCompat.VISIBILITY_PRIVATE);

        final NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; creating a channel whose id already exists
        // keeps its original importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId, "Channel human readable title",
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setShowBadge(true);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notificationManager.notify(0, notificationBuilder.build());
    }

    public  void createNotificationForHigh(String title, String body) {
        Log.d("Main ", "createNotificationForHigh  创建");

        Intent intent = new Intent(this, AppNotificationActivity.class);
        // The extra keys come from string resources; AppNotificationActivity copies every extra
        // under its key into the JSON it forwards.
        intent.putExtra(getString(R.string.default_notification_key_title), title);
        intent.putExtra(getString(R.string.default_notification_key_body), body);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of the existing request-code-0 PendingIntent, so
        // a tap always delivers the latest title and body.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        final String channelId = getString(R.string.default_notification_channel_id);
        final String channelName = getString(R.string.default_notification_charSequence);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setShowBadge(true);
            mNM.createNotificationChannel(mChannel);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);

        // Below API 26 setPriority decides whether the notification pops up; from API 26 the
        // IMPORTANCE_HIGH channel decides it. setNumber sets the badge count to 999.
        builder .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.drawable.fb_stat_notification)
                .setAutoCancel(true)
                .setNumber(999)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)

        ;
        getResources().getInteger(R.integer.default_notification_id);

        // Fixed id 9002: a newer message replaces the notification still showing from an earlier
        // one.
        mNM.notify(9002, builder.build());
    }




}
