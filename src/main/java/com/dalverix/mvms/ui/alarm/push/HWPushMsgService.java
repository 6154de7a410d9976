/*
 * Receives messages from the HmsMessageService push SDK, whose data arrives as a JSON string with
 * title, body and content keys. A complete message is forwarded to MSReceiver as a
 * MESSAGE_RECEIVER broadcast. It is then shown as a local notification with no activity check,
 * unlike FCMPushMsgService. Tapping it goes through FCMLocalMsgReceiver as MESSAGE_CLICKED. Token
 * callbacks store a fresh token through DalverixApplication.setPushToken or log the failure.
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

import androidx.core.app.NotificationCompat;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;

import org.json.JSONObject;

public class HWPushMsgService extends HmsMessageService {

    /**
     * Builds the same notification as FCMPushMsgService: the tap intent targets
     * FCMLocalMsgReceiver with title, body and content extras, and one seconds-based id is both
     * the notification id and the request code.
     */
    private void showNotification(String alarmTitle, String alarmMessage, String dataContent) {

        Intent intent = new Intent(this, FCMLocalMsgReceiver.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", alarmTitle);
        bundle.putString("body", alarmMessage);
        bundle.putString("content", dataContent);
        intent.putExtras(bundle);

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
        // On Android O and later, default_channel_id must exist before notify, or the notification
        // is not shown.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("default_channel_id", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            nfa.createNotificationChannel(notificationChannel);
        }
        nfa.notify(notifyId, notBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message == null) {
            Log.e("Push_Log", "[Service] Huawei ==> Received message entity is null!");
            return;
        }
        // getData() yields the payload as a JSON string, and a malformed string makes the
        // JSONObject constructor throw into the outer catch, which only logs.
        String data = message.getData();
        try {
            JSONObject json = new JSONObject(data);
            // getString throws when a key is absent, so a message missing title, body or content
            // ends in the outer catch, while present but empty values are dropped by the check
            // below.
            String alarmTitle = json.getString("title");
            String alarmMessage = json.getString("body");
            String dataContent = json.getString("content");
            if (TextUtils.isEmpty(alarmMessage) || TextUtils.isEmpty(alarmTitle)
                    || TextUtils.isEmpty(dataContent)) {
                return;
            }
            try {
                Intent intent = new Intent();
                intent.setAction("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER");
                intent.setClass(DalverixApplication.getAppContext(),
                        Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
                // The format matches the other push sources: title and body joined by CRLF as
                // alarmTitle, and the content string as alarmMessage.
                intent.putExtra("alarmTitle", alarmTitle + "\r\n" + alarmMessage);
                intent.putExtra("alarmMessage", dataContent);
                DalverixApplication.getAppContext().sendBroadcast(intent);
            } catch (ClassNotFoundException e) {
                Log.i("Push_Log", "[Service] Huawei message receiver ==> " +
                        "com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
            }
            // Runs even when MSReceiver could not be resolved, since that failure is only logged.
            showNotification(alarmTitle, alarmMessage, dataContent);
        } catch (Exception e) {
            Log.e("Push_Log", "[Service] Huawei JSONObject fail ==> " + e.toString());
        }
    }

    @Override
    public void onNewToken(String token) {
        // An empty token is not stored, but every callback is logged.
        if (!TextUtils.isEmpty(token)) {
            DalverixApplication.setPushToken(token);
        }
        Log.i("Push_Log", "[Service] Huawei get token ==> " + token);
    }

    @Override
    public void onTokenError(Exception e) {
        super.onTokenError(e);
        Log.i("Push_Log", "[Service] Huawei get token fail, " + e);
    }
}
