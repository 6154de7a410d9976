/*
 * Tests the alarm message list on a database named alarms, which holds one NVR, one camera on
 * channel 1 and one motion alarm at epoch second 1766000000; alarm video is on in Settings.
 * shownAlarms picks the alarm rows out of the adapter's mixed data. clickChild imitates a tap on a
 * child view by calling the adapter's child-click listener with a bare view of the given id. The
 * tests cover newest-first order and a refresh on an EventBus event, deletion by device, the
 * detail dialog that opens playback a minute before the alarm, no playback for video loss, a pull
 * gesture that reconnects devices, and the menu entry for push per device.
 */
package com.dalverix.mvms.ui.alarm.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.AlarmMessageAdapter;
import com.dalverix.mvms.adapter.item.AlarmItem;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.alarm.AlarmDeviceActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.dalverix.mvms.util.Settings;
import com.dl7.recycler.entity.MultiItemEntity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The alarm list: stored alarms per device, their deletion, their detail with playback, a pull to refresh, the push settings menu. */
@RunWith(RobolectricTestRunner.class)
public class AlarmMessageActivityTest {

    /**
     * Row id of the NVR, used for the alarms, the camera and the connect check.
     */
    private long devId;

    @Before
    public void setUp() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "alarms")
                .getWritableDb()).newSession());
        // Turns alarm video on; the playback tests run with it on.
        Settings.setAlarmVideo(true);
        devId = DeviceMagDao.addDevice(new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false, 63, "", "", ""));
        DaoProvide.getIpCameraDao().insert(new IpCamera((int) devId, 1, "Hall", "127.0.0.1", null, null, 1, null, null));
        addAlarm("motion", 1766000000L);
    }

    private void addAlarm(String type, long time) {
        // Each alarm belongs to the NVR under the name Lobby. The message embeds the type, and
        // both time fields get the same epoch seconds.
        DaoProvide.getAlarmInfoDao().insert(new AlarmInfo(null, (int) devId, "Lobby", "channel:2-type:" + type, "2", "2",
                time, time, type, "01", "", 0, 1, 0));
    }

    private List<AlarmItem> shownAlarms(AlarmMessageActivity activity) {
        List<AlarmItem> alarms = new ArrayList<>();
        // The adapter mixes device header rows with alarm rows; only AlarmItem entries are alarms.
        for (MultiItemEntity item : ((AlarmMessageAdapter) activity.mMessagerRv.getAdapter()).getData()) {
            if (item instanceof AlarmItem) {
                alarms.add((AlarmItem) item);
            }
        }
        return alarms;
    }

    private void clickChild(AlarmMessageActivity activity, int viewId, int position) {
        AlarmMessageAdapter adapter = (AlarmMessageAdapter) activity.mMessagerRv.getAdapter();
        // The listener goes by the view id, so a new bare View carrying that id is enough.
        View view = new View(activity);
        view.setId(viewId);
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, view, position);
    }

    @Test
    public void storedAlarmsAreListedNewestFirstAndANewOneIsAddedOnItsEvent() {
        // The io alarm is 100 seconds newer than the setup alarm, so it is listed first.
        addAlarm("io", 1766000100L);
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();

        List<AlarmItem> alarms = shownAlarms(activity);
        assertEquals(2, alarms.size());
        assertEquals("io", alarms.get(0).getAlarm().getType());
        // An alarm row's key is its device name.
        assertEquals("Lobby", alarms.get(0).getKey());

        addAlarm("motion", 1766000200L);
        // The count is checked straight after the post, so the activity reloads the stored alarms
        // during the post on this thread and picks up the third one.
        EventBus.getDefault().post(new AlarmEvent(AlarmEvent.EVENT_REFRESH_MESSAGE));
        assertEquals(3, shownAlarms(activity).size());
    }

    @Test
    public void deleteRemovesTheAlarmsOfTheCheckedDevices() {
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();

        // Taps the delete icon at position 0, the first row of the mixed data, and confirms; this
        // removes the alarms of that device.
        clickChild(activity, R.id.alarm_message_iv_node_delete, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        // Both the stored rows and the listed rows are gone.
        assertEquals(0, DaoProvide.getAlarmInfoDao().count());
        assertEquals(0, shownAlarms(activity).size());
    }

    @Test
    public void theDetailOffersPlaybackOfTheMinuteBeforeARecordedAlarm() {
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();
        AlarmMessageAdapter adapter = (AlarmMessageAdapter) activity.mMessagerRv.getAdapter();

        // Clicks the title of the newest alarm row, located by its position within the mixed
        // adapter data.
        clickChild(activity, R.id.alarm_message_fl_node_title, adapter.getData().indexOf(shownAlarms(activity).get(0)));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();

        android.content.Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackActivity.class.getName(), started.getComponent().getClassName());
        android.os.Bundle bundle = started.getBundleExtra("ResultAlarmBundle");
        // Playback starts 60 seconds before the alarm, in milliseconds: 1766000000 × 1000 − 60000
        // = 1765999940000.
        assertEquals(1766000000L * 1000L - 60000L, bundle.getLong("ResultAlarmStartTime"));
        // One live-view entry is passed to playback.
        assertEquals(1, bundle.getParcelableArrayList("ResultAlarmLiveinfosBundle").size());
    }

    @Test
    public void aVideoLossAlarmOffersNoPlayback() {
        addAlarm("video loss", 1766000100L);
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();
        AlarmMessageAdapter adapter = (AlarmMessageAdapter) activity.mMessagerRv.getAdapter();

        clickChild(activity, R.id.alarm_message_fl_node_title, adapter.getData().indexOf(shownAlarms(activity).get(0)));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // For video loss the detail text ends in the app's "no" string, and confirming starts no
        // activity.
        assertTrue(dialog.getContentView().getText().toString().endsWith(activity.getString(R.string.no)));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aPullReconnectsTheDevicesWhenNotLoggedIn() throws Exception {
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();

        // A synthetic 600-pixel downward drag triggers the refresh.
        pull(activity.mRefreshLayout);

        assertTrue(activity.mRefreshLayout.isRefreshing());
        // No user is stored here. The test waits up to five seconds for the connect that the
        // refresh started for this device, then reads its connected flag.
        DeviceConnectManager.getInstance().getConnectFuture(devId).get(5, TimeUnit.SECONDS);
        assertTrue(DeviceMagDao.getDevice((int) devId).getIsConnect());
    }

    private void pull(View layout) {
        // Sends DOWN, then a MOVE 600 px down 100 ms later, then UP; all three events share one
        // down time.
        long now = SystemClock.uptimeMillis();
        layout.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, 0, 600, 0));
        layout.onTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 0, 600, 0));
    }

    @Test
    public void theMenuOpensAlarmPushPerDevice() {
        AlarmMessageActivity activity = Robolectric.buildActivity(AlarmMessageActivity.class).setup().get();

        // Clicking the alarm_manager menu item opens the per-device push screen.
        shadowOf(activity).clickMenuItem(R.id.alarm_manager);

        assertEquals(AlarmDeviceActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
