/*
 * Translates notification broadcasts from the push SDK whose actions start with cn.jpush.android
 * into the app's own MSReceiver broadcasts. A received notification becomes MESSAGE_RECEIVER and
 * an opened one becomes MESSAGE_CLICKED. It first builds the alarmTitle and alarmMessage pair that
 * MSReceiver expects from the notification title, alert text and JSON extra.
 */
package com.dalverix.mvms.ui.alarm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dalverix.mvms.DalverixApplication;

import org.json.JSONObject;

/**
 * Custom message receiver
 */
public class JGCustomMsgReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (null == bundle) {
            return;
        }
        String notifyTitle = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
        String notifyMessage = bundle.getString("cn.jpush.android.ALERT");
        String notifyDataExtra = bundle.getString("cn.jpush.android.EXTRA");

        // Without a usable extra, both values stay the bare alert text, so MSReceiver sees
        // alarmTitle equal to alarmMessage and treats the alarm as not special.
        String dataContent = notifyMessage;
        if (!TextUtils.isEmpty(notifyDataExtra) && !notifyDataExtra.equals("{}")) {
            // With an extra, the title becomes title and alert joined by CRLF with every semicolon
            // removed, and the content is the extra's message field. For example,
            // {"message":"abc"} gives abc.
            notifyMessage = (notifyTitle + "\r\n" + notifyMessage).replace(";", "");
            try {
                JSONObject extraObject = new JSONObject(notifyDataExtra);
                dataContent = extraObject.getString("message");
            } catch (Exception e) {
                // A malformed extra, or one without message, leaves an empty content that the
                // check below rejects, so nothing is forwarded.
                dataContent="";
                Log.e("TTT", e.toString());
            }
        }

        if (!TextUtils.isEmpty(notifyMessage) && (dataContent != null) && !TextUtils.isEmpty(dataContent)) {
            // Any other action passes through without effect.
            if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
                try {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER");
                    intent2.setClass(DalverixApplication.getAppContext(), Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
                    intent2.putExtra("alarmTitle",notifyMessage);
                    intent2.putExtra("alarmMessage",dataContent);
                    DalverixApplication.getAppContext().sendBroadcast(intent2);
                } catch (ClassNotFoundException e) {
                    Log.i("Push_Log","JG message receiver ==> com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
                }
            } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
                try {
                    Intent intent2 = new Intent();
                    intent2.setAction("com.dalverix.mvms.intent.action.MESSAGE_CLICKED");
                    intent2.setClass(DalverixApplication.getAppContext(), Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
                    intent2.putExtra("alarmTitle",notifyMessage);
                    intent2.putExtra("alarmMessage",dataContent);
                    DalverixApplication.getAppContext().sendBroadcast(intent2);
                } catch (ClassNotFoundException e) {
                    Log.i("Push_Log","JG message clicked ==> com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
                }
            }
        }
    }
}
