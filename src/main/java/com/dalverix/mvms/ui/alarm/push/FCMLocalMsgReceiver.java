/*
 * Handles the tap on a local alarm notification posted by FCMPushMsgService or HWPushMsgService,
 * and relays it to MSReceiver as a MESSAGE_CLICKED broadcast. It reads the three extras those
 * services put in the notification's PendingIntent and rebuilds the payload that MSReceiver
 * expects.
 */
package com.dalverix.mvms.ui.alarm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalverix.mvms.DalverixApplication;

public class FCMLocalMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String alarmTitle = bundle.getString("title");
            String alarmMessage = bundle.getString("body");
            String dataContent = bundle.getString("content");
            // All three extras are required, so a notification missing any of them is dropped
            // without a broadcast.
            if (TextUtils.isEmpty(alarmMessage) || TextUtils.isEmpty(alarmTitle)
                    || TextUtils.isEmpty(dataContent)) {
                return;
            }
            try {
                Intent intent2 = new Intent();
                intent2.setAction("com.dalverix.mvms.intent.action.MESSAGE_CLICKED");
                intent2.setClass(DalverixApplication.getAppContext(),
                        Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
                // Title and body are joined by CRLF and the raw content goes in as the message,
                // matching the receive path, so both paths parse the same input.
                intent2.putExtra("alarmTitle", alarmTitle + "\r\n" + alarmMessage);
                intent2.putExtra("alarmMessage", dataContent);
                DalverixApplication.getAppContext().sendBroadcast(intent2);
            } catch (ClassNotFoundException e) {
                Log.i("Push_Log", "[Local] FCM message clicked ==> " +
                        "com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
            }
        }
    }
}
