/*
 * Calls each push entry point (FCM service, Huawei service, Xiaomi receiver, JPush receiver, local
 * notification receiver) with the same alarm: title "Lobby", body "Motion" and CONTENT.
 * assertDelivered checks that the last broadcast Robolectric recorded targets MSReceiver with the
 * expected action and extras. An arrival must map to the RECEIVER action and a tap to the CLICKED
 * action. The last test checks which push type and token DalverixApplication reports under
 * different token and device settings.
 */
package com.dalverix.mvms.ui.alarm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dalverix.mvms.DalverixApplication;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemProperties;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Each push provider hands its alarm to MSReceiver as "title CRLF body" and the alarm content. */
@RunWith(RobolectricTestRunner.class)
public class PushPathTest {

    private static final String RECEIVER = "com.dalverix.mvms.intent.action.MESSAGE_RECEIVER";
    private static final String CLICKED = "com.dalverix.mvms.intent.action.MESSAGE_CLICKED";
    /**
     * Content forwarded untouched as "alarmMessage".
     */
    private static final String CONTENT = "1CC3160000A1: alarm-channel:alarm1-type:motion";

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The FCM and Huawei RemoteMessage constructors and the local receiver all read the keys
     * title, body and content.
     */
    private Bundle alarm() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Lobby");
        bundle.putString("body", "Motion");
        bundle.putString("content", CONTENT);
        return bundle;
    }

    /**
     * Only the newest broadcast is inspected, so earlier broadcasts in the same test do not affect
     * later checks; with no broadcast at all, get(-1) throws.
     */
    private void assertDelivered(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = sent.get(sent.size() - 1);
        assertEquals(action, last.getAction());
        assertEquals(MSReceiver.class.getName(), last.getComponent().getClassName());
        // Title and body arrive joined by CRLF, which MSReceiver later splits to find the device
        // alias.
        assertEquals("Lobby\r\nMotion", last.getStringExtra("alarmTitle"));
        assertEquals(CONTENT, last.getStringExtra("alarmMessage"));
    }

    @Test
    public void fcmDataMessageIsDeliveredAndItsTokenKept() {
        // setupService runs onCreate before the callbacks are called directly.
        FCMPushMsgService service = Robolectric.setupService(FCMPushMsgService.class);
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage(alarm()));
        assertDelivered(RECEIVER);

        // A new token must become the one getPushToken returns.
        service.onNewToken("fcm-token");
        assertEquals("fcm-token", DalverixApplication.getPushToken());
    }

    @Test
    public void huaweiJsonMessageIsDeliveredAndNotified() {
        HWPushMsgService service = Robolectric.setupService(HWPushMsgService.class);
        service.onMessageReceived(new com.huawei.hms.push.RemoteMessage(alarm()));
        assertDelivered(RECEIVER);
        // Besides the broadcast, the Huawei path posts exactly one notification.
        assertEquals(1, shadowOf(app.getSystemService(android.app.NotificationManager.class)).size());
    }

    @Test
    public void xiaomiArrivalIsDeliveredAndATapIsForwarded() {
        MiPushMessage message = new MiPushMessage();
        message.setTitle("Lobby");
        message.setDescription("Motion");
        message.setContent(CONTENT);
        XMPushMsgReceiver receiver = new XMPushMsgReceiver();

        receiver.onNotificationMessageArrived(app, message);
        assertDelivered(RECEIVER);
        // A click on the same message is forwarded with the CLICKED action.
        receiver.onNotificationMessageClicked(app, message);
        assertDelivered(CLICKED);
    }

    @Test
    public void jpushNotificationsAreDeliveredAndOtherActionsIgnored() {
        Intent intent = new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED");
        intent.putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "Lobby");
        intent.putExtra("cn.jpush.android.ALERT", "Motion");
        // JPush carries the alarm content inside a JSON extra under "message".
        intent.putExtra("cn.jpush.android.EXTRA", "{\"message\":\"" + CONTENT + "\"}");
        JGCustomMsgReceiver receiver = new JGCustomMsgReceiver();

        receiver.onReceive(app, intent);
        assertDelivered(RECEIVER);
        // setAction changes the same intent, so the title and extras are reused for each action.
        receiver.onReceive(app, intent.setAction("cn.jpush.android.intent.NOTIFICATION_OPENED"));
        assertDelivered(CLICKED);
        // The broadcast count is taken before the connection action, so an unchanged count proves
        // that action sent nothing.
        int count = shadowOf(app).getBroadcastIntents().size();
        receiver.onReceive(app, intent.setAction("cn.jpush.android.intent.CONNECTION"));
        assertEquals(count, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void aLocalNotificationTapBecomesAClick() {
        Intent tap = new Intent(app, FCMLocalMsgReceiver.class).putExtras(alarm());
        new FCMLocalMsgReceiver().onReceive(app, tap);
        assertDelivered(CLICKED);

        int count = shadowOf(app).getBroadcastIntents().size();
        // Without "content", the local receiver must send nothing.
        Bundle partial = alarm();
        partial.remove("content");
        new FCMLocalMsgReceiver().onReceive(app, new Intent().putExtras(partial));
        assertTrue(shadowOf(app).getBroadcastIntents().size() == count);
    }

    @Test
    public void thePushChannelIsHuaweiThenXiaomiThenFcm() {
        DalverixApplication.setFcmToken("fcm-token");
        DalverixApplication.setPushToken("hms-token");
        // With no manufacturer or EMUI property set, the type is 5 and the FCM token is returned
        // even though a push token is also set.
        assertEquals(5, DalverixApplication.getPushType());
        assertEquals("fcm-token", DalverixApplication.getPushToken());

        // The Xiaomi manufacturer changes the type to 3.
        ShadowBuild.setManufacturer("Xiaomi");
        assertEquals(3, DalverixApplication.getPushType());

        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        assertEquals(4, DalverixApplication.getPushType());
        assertEquals("hms-token", DalverixApplication.getPushToken());
    }
}
