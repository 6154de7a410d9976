// Stand-in for Xiaomi push's PushMessageReceiver (com.xiaomi.mipush.sdk), written from the app's calls.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hands the MiPushMessage in the "key_message" extra to onNotificationMessageArrived for
 * com.xiaomi.mipush.MESSAGE_ARRIVED, and to onNotificationMessageClicked for com.xiaomi.mipush.RECEIVE_MESSAGE.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String KEY_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object extra = intent.getSerializableExtra(KEY_MESSAGE);
        if (!(extra instanceof MiPushMessage)) {
            return;
        }
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, (MiPushMessage) extra);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            onNotificationMessageClicked(context, (MiPushMessage) extra);
        }
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }
}
