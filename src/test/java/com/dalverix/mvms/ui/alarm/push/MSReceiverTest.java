/*
 * Tests that call MSReceiver.onReceive directly with intents carrying "alarmTitle" and
 * "alarmMessage". setUp opens a DAO session on a database named "alarms" and registers this
 * instance on the default EventBus, so onEvent collects every AlarmEvent posted. tearDown
 * unregisters the instance so that one test's subscriber does not receive the next test's events.
 * The MESSAGE_RECEIVER action is checked against the stored AlarmInfo rows. The MESSAGE_CLICKED
 * action is checked against the activity the receiver starts.
 */
package com.dalverix.mvms.ui.alarm.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.util.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The common alarm handler: a pushed alarm is stored once; a tap opens its playback or the alarm list. */
@RunWith(RobolectricTestRunner.class)
public class MSReceiverTest {

    /**
     * Devices stored by addDevice carry this address, and the alarm message begins with it, which
     * is how an alarm finds its device.
     */
    private static final String MAC = "1CC3160000A1";
    /**
     * Dash-separated "key:value" fields. The asserts show how they are read: "channel:alarm2"
     * gives channel "2", "rectype:01" gives stream type "01", "pbtime" gives the time zone and
     * "recordon:1" gives recordon 1.
     */
    private static final String MESSAGE = MAC + ": alarm-channel:alarm2-type:motion-date:2026/12/16-time:10:20:30"
            + "-pbtime:1766000000-record:2-rectype:01-port:-apptype:0-recordon:1";

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<AlarmEvent> events = new ArrayList<>();

    /**
     * Subscribers registered with the default thread mode run on the posting thread, so events are
     * already in the list when onReceive returns.
     */
    @Subscribe
    public void onEvent(AlarmEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "alarms")
                .getWritableDb()).newSession());
        // Registration requires at least one @Subscribe method, and onEvent is that method.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Inserts through the raw device DAO, with the shared MAC and alarms switched on, and returns
     * the new row id.
     */
    private long addDevice(String name) {
        Device device = new Device(null, name, 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false, 63, "", "", "");
        device.setMacAddr(MAC);
        device.setAlarmOn(true);
        return DaoProvide.getDeviceDao().insert(device);
    }

    private void deliver(String action, String title, String message) {
        Intent intent = new Intent(action);
        intent.putExtra("alarmTitle", title);
        intent.putExtra("alarmMessage", message);
        // onReceive is called synchronously, so no broadcast is sent and its effects are visible
        // on the next line.
        new MSReceiver().onReceive(app, intent);
    }

    @Test
    public void aReceivedAlarmIsStoredOnceWithItsFields() {
        long id = addDevice("Lobby");

        deliver("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER", "Lobby\r\nMotion", MESSAGE);
        // The same title and message delivered twice must still leave a single row.
        deliver("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER", "Lobby\r\nMotion", MESSAGE);

        List<AlarmInfo> stored = DaoProvide.getAlarmInfoDao().loadAll();
        assertEquals(1, stored.size());
        AlarmInfo alarm = stored.get(0);
        assertEquals((int) id, alarm.getDevId());
        assertEquals("2", alarm.getChan());
        assertEquals("2", alarm.getRecodeChan());
        assertEquals("motion", alarm.getType());
        assertEquals("01", alarm.getStreamType());
        // The date and time fields are joined and converted to seconds through DateUtils, the same
        // parser the assert uses.
        assertEquals(DateUtils.parseToSeconds("2026/12/16 10:20:30"), alarm.getTime());
        assertEquals(1766000000L, alarm.getTimeZone());
        assertEquals(1, alarm.getIsNewMsg());
        // The two deliveries post two events between them, and the last one asks for the message
        // list to refresh.
        assertEquals(2, events.size());
        assertEquals(AlarmEvent.EVENT_REFRESH_MESSAGE, events.get(1).eventType);
    }

    @Test
    public void anAlarmWithAnEmptyNumberIsStoredWithItsOtherFields() {
        addDevice("Lobby");

        // With an empty pbtime value, the parse does not fail: the time zone becomes 0 and the
        // other fields are still stored.
        deliver("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER", "Lobby\r\nMotion", MESSAGE.replace("pbtime:1766000000", "pbtime:"));

        AlarmInfo alarm = DaoProvide.getAlarmInfoDao().loadAll().get(0);
        assertEquals(0L, alarm.getTimeZone());
        assertEquals("motion", alarm.getType());
        assertEquals(1, alarm.getRecordon());
    }

    @Test
    public void theAliasPicksAmongDevicesSharingTheMacAndAnUnknownMacMatchesNone() {
        addDevice("First");
        long second = addDevice("Second");

        // Both devices share the MAC, so the alias before CRLF ("Second") decides which device the
        // alarm belongs to.
        deliver("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER", "Second\r\nMotion", MESSAGE);
        // A MAC that matches no device still stores the alarm, with device id -1.
        deliver("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER", "Other\r\nMotion", MESSAGE.replace(MAC, "000000000000").replace("motion", "io"));

        List<AlarmInfo> stored = DaoProvide.getAlarmInfoDao().loadAll();
        assertEquals((int) second, stored.get(0).getDevId());
        assertEquals(-1, stored.get(1).getDevId());
    }

    @Test
    public void aTapOpensPlaybackOfTheMinuteBeforeTheAlarm() {
        // The alarm-video setting must be on for a tap to open playback.
        Settings.setAlarmVideo(true);
        long id = addDevice("Lobby");
        // A single camera on channel 1 becomes the one entry in the playback list.
        DaoProvide.getIpCameraDao().insert(new IpCamera((int) id, 1, "Hall", "127.0.0.1", null, null, 1, null, null));

        deliver("com.dalverix.mvms.intent.action.MESSAGE_CLICKED", "Lobby\r\nMotion", MESSAGE);

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        Bundle bundle = started.getBundleExtra("ResultAlarmBundle");
        // The playback window ends at the alarm time in milliseconds and starts 60000 ms earlier;
        // for alarm time S seconds, the window is S*1000-60000 to S*1000.
        long end = DateUtils.parseToSeconds("2026/12/16 10:20:30") * 1000L;
        assertEquals(end - 60000L, bundle.getLong("ResultAlarmStartTime"));
        assertEquals(end, bundle.getLong("ResultAlarmEndTime"));
        assertEquals(1, bundle.getParcelableArrayList("ResultAlarmLiveinfosBundle").size());
        // Before opening playback, the receiver posts an event to close the navigation bar.
        assertEquals(AlarmEvent.EVENT_CLOSE_NAV_BAR, events.get(0).eventType);
    }

    @Test
    public void aTapOpensTheAlarmListWhenThereIsNothingToPlay() {
        Settings.setAlarmVideo(true);
        addDevice("Lobby");

        // Three taps that all fall back to the alarm list: a video-loss alarm, an unknown MAC, and
        // finally the alarm-video setting switched off.
        deliver("com.dalverix.mvms.intent.action.MESSAGE_CLICKED", "Lobby\r\nVideo loss", MESSAGE.replace("motion", "video loss"));
        deliver("com.dalverix.mvms.intent.action.MESSAGE_CLICKED", "Lobby\r\nMotion", MESSAGE.replace(MAC, "000000000000"));
        Settings.setAlarmVideo(false);
        deliver("com.dalverix.mvms.intent.action.MESSAGE_CLICKED", "Lobby\r\nMotion", MESSAGE);

        // getNextStartedActivity removes intents in the order they were started, so each of the
        // three is checked once.
        for (int i = 0; i < 3; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(AlarmMessageActivity.class.getName(), started.getComponent().getClassName());
            // The receiver starts activities from a non-activity context, so NEW_TASK must be set.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        }
    }
}
