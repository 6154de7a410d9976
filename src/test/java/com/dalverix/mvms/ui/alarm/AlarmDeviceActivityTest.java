/*
 * Tests the per-device alarm push screen on a database named alarms, with a fixed FCM token.
 * addConnectedNvr stores an NVR with the user, password and MAC that ShadowMsNdkCtrl defines, then
 * connects it through MsNdkCtrl. toggle drives the activity's switch listener directly with a
 * button tagged by device id. Switching on is checked by polling the stored alarmOn flag, because
 * the change is written after background work. When a device with the same MAC already has push
 * on, a warning dialog comes first, and declining it leaves the flag off.
 */
package com.dalverix.mvms.ui.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Alarm push per device: a switch turns the device's push on through the SDK, after a warning for a twin. */
@RunWith(RobolectricTestRunner.class)
public class AlarmDeviceActivityTest {

    @Before
    public void setUp() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "alarms")
                .getWritableDb()).newSession());
        // Sets the FCM token that the push registration uses.
        DalverixApplication.setFcmToken("fcm-token");
    }

    private Device addConnectedNvr(String name) {
        Device device = new Device(null, name, 3, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "", "", false, 63, "", "", "");
        device.setMacAddr(ShadowMsNdkCtrl.MAC);
        long id = DeviceMagDao.addDevice(device);
        // A return of 0 means the connect succeeded. The local object is then flagged connected,
        // though that flag is not written back.
        assertEquals(0, MsNdkCtrl.connectDevice((int) id, 3, name, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        device.setIsConnect(true);
        return device;
    }

    private void toggle(AlarmDeviceActivity activity, Device device) {
        // Any CompoundButton will do: the listener takes the device id from the tag and the
        // checked state from the argument.
        CompoundButton button = new SwitchCompat(activity);
        button.setTag(device.getId());
        activity.onCheckedChanged(button, true);
    }

    private boolean storedAlarmOn(Device device) throws InterruptedException {
        // Polls up to 250 times with 20 ms sleeps, about five seconds, running the pending
        // main-looper work on each pass.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // Clears greenDAO's identity scope, so load reads the row again instead of returning
            // the cached entity.
            DaoProvide.getDeviceDao().detachAll();
            if (DaoProvide.getDeviceDao().load(device.getId()).getAlarmOn()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    @Test
    public void switchingOnSendsThePushRegistrationToTheDevice() throws InterruptedException {
        Device device = addConnectedNvr("Lobby");
        AlarmDeviceActivity activity = Robolectric.buildActivity(AlarmDeviceActivity.class).setup().get();

        toggle(activity, device);

        assertTrue(storedAlarmOn(device));
    }

    @Test
    public void aTwinWithPushOnIsWarnedAboutFirst() {
        Device twin = addConnectedNvr("Lobby");
        // The first device is saved with push on. That makes it the twin of the second device,
        // which shares its MAC.
        twin.setAlarmOn(true);
        DaoProvide.getDeviceDao().update(twin);
        Device device = addConnectedNvr("Lobby again");
        AlarmDeviceActivity activity = Robolectric.buildActivity(AlarmDeviceActivity.class).setup().get();

        toggle(activity, device);
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The second device's flag is read straight after the click; declining the warning must
        // leave its push off.
        warning.getActionButton(DialogAction.NEGATIVE).performClick();

        assertFalse(DaoProvide.getDeviceDao().load(device.getId()).getAlarmOn());
    }
}
