/*
 * Receives Firebase Cloud Messaging messages and forwards each complete data-only message to
 * MSReceiver as a MESSAGE_RECEIVER broadcast. When ActivityTracker reports active, it also posts a
 * local notification. Tapping that notification fires FCMLocalMsgReceiver with the same title,
 * body and content, which sends MESSAGE_CLICKED to MSReceiver. A fresh registration token is
 * stored through DalverixApplication.setFcmToken.
 */
package com.dalverix.mvms.ui.alarm.push;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.util.ActivityTracker;

public class FCMPushMsgService extends FirebaseMessagingService {

    /**
     * The tap intent carries title, body and content as extras for FCMLocalMsgReceiver. The body
     * is shown both as collapsed text and as expanded big text.
     */
    private void showNotification(String alarmTitle, String alarmMessage, String dataContent) {

        Intent intent = new Intent(this, FCMLocalMsgReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", alarmTitle);
        bundle.putString("body", alarmMessage);
        bundle.putString("content", dataContent);
        intent.putExtras(bundle);

        // Epoch seconds, cast to int, serve as both the notification id and the PendingIntent
        // request code, so notifications posted in different seconds keep separate extras instead
        // of FLAG_UPDATE_CURRENT overwriting them. For example, 1234567 ms gives id 1234.
        int notifyId = (int) (System.currentTimeMillis() / 1000);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.setBigContentTitle(alarmTitle);
        bigTextStyle.bigText(alarmMessage);
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notBuilder = new NotificationCompat.Builder(this, "default_channel_id");
        notBuilder.setSmallIcon(R.drawable.ic_small_logo);
        notBuilder.setContentTitle(alarmTitle);
        notBuilder.setContentText(alarmMessage);
        notBuilder.setStyle(bigTextStyle);
        notBuilder.setAutoCancel(true);
        notBuilder.setSound(soundUri);
        notBuilder.setContentIntent(pendingIntent);
        NotificationManager nfa = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and this channel id must match the builder's, or the
        // notification is not shown on those versions.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            nfa.createNotificationChannel(notificationChannel);
        }
        nfa.notify(notifyId, notBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // An empty data map means nothing is done, not even the broadcast.
        if (remoteMessage.getData().size() > 0) {
            // Only data messages without a notification payload are handled here
            if (remoteMessage.getNotification() != null) {
                return;
            }
            String alarmMessage = remoteMessage.getData().get("body");
            String alarmTitle = remoteMessage.getData().get("title");
            String dataContent = remoteMessage.getData().get("content");
            if (TextUtils.isEmpty(alarmMessage) || TextUtils.isEmpty(alarmTitle)
                    || TextUtils.isEmpty(dataContent)) {
                return;
            }
            try {
                Intent intent = new Intent();
                intent.setAction("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER");
                intent.setClass(DalverixApplication.getAppContext(),
                        Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
                // alarmTitle is title and body joined by CRLF, and alarmMessage is the content
                // string that MSReceiver parses for device and channel fields.
                intent.putExtra("alarmTitle", alarmTitle + "\r\n" + alarmMessage);
                intent.putExtra("alarmMessage", dataContent);
                DalverixApplication.getAppContext().sendBroadcast(intent);
            } catch (ClassNotFoundException e) {
                Log.i("Push_Log", "[Service] FCM message receiver ==> " +
                        "com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
            }
            // The broadcast goes out first, so the alarm is still recorded when the notification
            // is skipped.
            if (!ActivityTracker.isActive()) {
                return;
            }
            showNotification(alarmTitle, alarmMessage, dataContent);
        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        // An empty token is not stored but is still logged.
        if (!TextUtils.isEmpty(token)) {
            DalverixApplication.setFcmToken(token);
        }
        Log.i("Push_Log", "[Service] FCM get token ==> " + token);
    }
}
