/*
 * Receives notification callbacks from the push SDK's PushMessageReceiver and forwards them to
 * MSReceiver. An arrived notification becomes MESSAGE_RECEIVER and a clicked one becomes
 * MESSAGE_CLICKED, with title and description joined by CRLF as alarmTitle and the content as
 * alarmMessage. On click it first brings up the UI, choosing the splash screen or the alarm
 * message list from DalverixApplication's flags.
 */
package com.dalverix.mvms.ui.alarm.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.ui.home.SplashActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XMPushMsgReceiver extends PushMessageReceiver {
    /**
     * These are the actions MSReceiver tests for, and they must match its string literals exactly.
     */
    private static final String CUSTOM_ACTION_MESSAGE_RECEIVER = "com.dalverix.mvms.intent.action.MESSAGE_RECEIVER";
    private static final String CUSTOM_ACTION_MESSAGE_CLICKED = "com.dalverix.mvms.intent.action.MESSAGE_CLICKED";
    private static final String TAG = "Push_Log";

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage mipushMessage) {
        // Description serves as the body and content as the parsed alarm string, mirroring the
        // title, body and content of the other push sources.
        String alarmMessage = mipushMessage.getDescription();
        String alarmTitle = mipushMessage.getTitle();
        String dataContent = mipushMessage.getContent();
        if (TextUtils.isEmpty(alarmMessage) || TextUtils.isEmpty(alarmTitle)
                || TextUtils.isEmpty(dataContent)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(CUSTOM_ACTION_MESSAGE_RECEIVER);
            intent.setClass(DalverixApplication.getAppContext(),
                    Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
            intent.putExtra("alarmTitle", alarmTitle + "\r\n" + alarmMessage);
            intent.putExtra("alarmMessage", dataContent);
            DalverixApplication.getAppContext().sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "[Service] XM message receiver ==> " +
                    "com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage mipushMessage) {
        // When push is enabled, the splash screen is launched with launch_xm_message_clicked set
        // to yes. Otherwise the message list opens only if the app is in the background, and in
        // any other case nothing is launched here.
        if (DalverixApplication.isPushEnabled()) {
            Intent intent2 = new Intent("android.intent.action.MAIN");
            intent2.setComponent(new ComponentName(DalverixApplication.getAppContext().getPackageName(),
                    SplashActivity.class.getName()));
            // NEW_TASK is needed because the start comes from the application context, not an
            // Activity.
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent2.putExtra("launch_xm_message_clicked","yes");
            DalverixApplication.getAppContext().startActivity(intent2);
        } else if (DalverixApplication.isInBackground()) {
            Intent intent2 = new Intent("android.intent.action.MAIN");
            intent2.setComponent(new ComponentName(DalverixApplication.getAppContext().getPackageName(),
                    AlarmMessageActivity.class.getName()));
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            DalverixApplication.getAppContext().startActivity(intent2);
        }

        // The launch above happens before this check, so an incomplete message still opens the UI
        // but produces no broadcast.
        String alarmTitle = mipushMessage.getTitle();
        String alarmMessage = mipushMessage.getDescription();
        String dataContent = mipushMessage.getContent();
        if (TextUtils.isEmpty(alarmMessage) || TextUtils.isEmpty(alarmTitle)
                || TextUtils.isEmpty(dataContent)) {
            return;
        }
        try {
            Intent intent = new Intent();
            intent.setAction(CUSTOM_ACTION_MESSAGE_CLICKED);
            intent.setClass(DalverixApplication.getAppContext(),
                    Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
            // MSReceiver may then open playback or the message list as well, on top of what was
            // launched above.
            intent.putExtra("alarmTitle", alarmTitle + "\r\n" + alarmMessage);
            intent.putExtra("alarmMessage", dataContent);
            DalverixApplication.getAppContext().sendBroadcast(intent);
        } catch (ClassNotFoundException e) {
            Log.i(TAG, "[Main] XM message clicked ==> " +
                    "com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
        }
    }
}
