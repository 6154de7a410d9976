/*
 * Tests the device editor: fields are filled, the menu save is clicked, and the test then checks
 * what DeviceMagDao stored and what result the activity set. Before each test, schedulers become
 * trampoline so async work runs inline, ToastUtils gets the application, and a new in-memory store
 * is opened. Saving logs in to the device. The ShadowMsNdkCtrl user and password pass this check,
 * while "wrong" leaves nothing stored and the editor open. checkInput is called directly and
 * returns the string resource of the first failing field, or 0 when the form passes. A scanned QR
 * result is delivered with receiveResult to fill the MAC and camera type.
 */
package com.dalverix.mvms.ui.manager.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.util.ToastUtils;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Adding a device by its address on the device stand-in, and the checks of the device form.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceEditActivityTest {

    @Before
    public void openStore() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // ToastUtils needs a context before any check can show a toast.
        ToastUtils.init(RuntimeEnvironment.getApplication());
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
    }

    @After
    public void resetSchedulers() {
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static DeviceEditActivity openEditor() {
        // Besides setup, visible() shows the activity's window, which the menu clicks and the type
        // spinner popup below act on.
        return Robolectric.buildActivity(DeviceEditActivity.class).setup().visible().get();
    }

    /**
     * The user name is always ShadowMsNdkCtrl.USER, so only the password decides whether the
     * device login passes.
     */
    private static void fill(DeviceEditActivity editor, String name, String ip, String port, String password) {
        editor.mEtDeviceName.setText(name);
        editor.mEtIpAddr.setText(ip);
        editor.mEtPort.setText(port);
        editor.mEtUserName.setText(ShadowMsNdkCtrl.USER);
        editor.mEtPassword.setText(password);
    }

    @Test
    public void aDeviceAddedByItsAddressIsStoredAndReturned() {
        DeviceEditActivity editor = openEditor();
        fill(editor, "Door", "127.0.0.1", "80", ShadowMsNdkCtrl.PASSWORD);

        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, DeviceMagDao.getDeviceList().size());
        Device stored = DeviceMagDao.getDeviceList().get(0);
        assertEquals("Door", stored.getDevName());
        assertEquals("127.0.0.1", stored.getAddr());
        // The form never sets a type, so 1 is what the editor saves when the type spinner is left
        // untouched.
        assertEquals(1, stored.getType());
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // The saved device is returned inside a bundle under RESULT_KEY_ADD_OR_EDIT_BUNDLE, not as
        // a direct extra.
        Device returned = shadowOf(editor).getResultIntent().getBundleExtra(Constants.RESULT_KEY_ADD_OR_EDIT_BUNDLE)
                .getParcelable(Constants.RESULT_KEY_DEVICE);
        // Matching ids show that the caller gets the record as it was saved, including the id the
        // store assigned.
        assertEquals(stored.getId(), returned.getId());
    }

    @Test
    public void aDeviceThatRefusesTheLoginIsNotKept() {
        DeviceEditActivity editor = openEditor();
        fill(editor, "Door", "127.0.0.1", "80", "wrong");

        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();

        // A device that refuses the login is not stored, and the editor stays open so the user can
        // correct it.
        assertEquals(0, DeviceMagDao.getDeviceList().size());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void anEditedDeviceKeepsItsIdAndTakesTheNewName() {
        Device door = new Device(null, "Door", 1, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD,
                "", "", false, Constants.DEFAULT_ALL_PERMISSION, "", "", "");
        DeviceMagDao.addDevice(door);
        // Passing a stored device in the intent opens the editor in edit mode with its fields
        // filled, as the IP check shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceEditActivity.class)
                .putExtra(Constants.RESULT_KEY_DEVICE, door);
        DeviceEditActivity editor = Robolectric.buildActivity(DeviceEditActivity.class, intent).setup().visible().get();
        assertEquals("127.0.0.1", editor.mEtIpAddr.getText().toString());

        editor.mEtDeviceName.setText("Front door");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();

        // Still one device: the save updated the row instead of adding another.
        assertEquals(1, DeviceMagDao.getDeviceList().size());
        // getId returns a Long; (int) (long) first unboxes it and then narrows it to the int that
        // getDevice takes here.
        assertEquals("Front door", DeviceMagDao.getDevice((int) (long) door.getId()).getDevName());
        assertTrue(shadowOf(editor).getResultIntent().getBundleExtra(Constants.RESULT_KEY_ADD_OR_EDIT_BUNDLE)
                .getBoolean(Constants.RESULT_KEY_EDIT_MODE));
    }

    @Test
    public void aLoggedInUserAddsACloudDeviceByItsRegisterCode() {
        CloudResponseInfo reply = new CloudResponseInfo();
        // Registers, confirms with the issued code and logs in, so reply holds the token and
        // refresh token that the stored UserInfo then carries as a signed-in session.
        MsNdkCtrl.cloudRegister("r1", "me", "me@localhost", "pwd12345", reply);
        MsNdkCtrl.cloudRegisterConfirm("r1", "me", ShadowMsNdkCtrl.getVerificationCode("me@localhost"), reply);
        MsNdkCtrl.cloudLogin("me", "pwd12345", reply);
        UserInfoMagDao.addUserInfo(new UserInfo(null, "me", "me", "me@localhost", "pwd12345", reply.getToken(),
                reply.getRefreshToken(), "local", "https://localhost", ""));
        DeviceEditActivity editor = openEditor();

        editor.mSpCameraType.performClick();
        // Picks the popup entry at index 6, and the saved device is then expected to have type 7.
        editor.mSpCameraType.popupWindow.performItemClick(6);
        editor.mEtDeviceName.setText("Gate");
        editor.mEtRegisterCode.setText("CAB12A0B1C2D3E4F5AAA");
        editor.mEtPassword.setText("pwd");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        shadowOf(Looper.getMainLooper()).idle();

        // A cloud device is looked up by its register code, not by an id.
        Device gate = DeviceMagDao.getDevice("CAB12A0B1C2D3E4F5AAA");
        assertEquals("Gate", gate.getDevName());
        assertEquals(7, gate.getType());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theFormNamesTheFirstFieldThatIsMissingOrWrong() {
        DeviceEditActivity editor = openEditor();
        // Each fill sets every field, so only one field is bad at a time. The order of the checks
        // is name, IP, port, then password. 300 is over the 255 allowed in an IPv4 octet, and
        // 70000 is over the largest port, 65535.
        fill(editor, "", "127.0.0.1", "80", "pwd");
        assertEquals(R.string.device_name_cannot_empty, editor.checkInput());
        fill(editor, "Door", "", "80", "pwd");
        assertEquals(R.string.ip_address_cannot_be_empty, editor.checkInput());
        fill(editor, "Door", "300.1.1.1", "80", "pwd");
        assertEquals(R.string.invalid_ip_address, editor.checkInput());
        fill(editor, "Door", "127.0.0.1", "70000", "pwd");
        assertEquals(R.string.invalid_port, editor.checkInput());
        fill(editor, "Door", "127.0.0.1", "80", "");
        assertEquals(R.string.password_can_not_empty, editor.checkInput());
        fill(editor, "Door", "127.0.0.1", "80", "pwd");
        assertEquals(0, editor.checkInput());
    }

    @Test
    public void aScannedRecorderCodeFillsItsMacAndType() {
        DeviceEditActivity editor = openEditor();
        editor.findViewById(R.id.qr_mac_iv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(editor).getNextStartedActivityForResult().intent;
        // The QR icon starts the scanner through its SCAN intent action, for a result.
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());

        // receiveResult delivers the scanner's reply: "devData:", then the MAC, "&" and the
        // recorder suffix.
        shadowOf(editor).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "devData:" + ShadowMsNdkCtrl.MAC + "&" + Constants.QR_CODE_NVR_SUFFIX));

        // The editor shows the MAC with colons, so they are removed before comparing it with the
        // bare MAC.
        assertEquals(ShadowMsNdkCtrl.MAC, editor.mEtMacAddr.getText().toString().replace(":", ""));
        assertEquals(editor.getString(R.string.camera_type_nvr_p2p), editor.mSpCameraType.getText().toString());
        editor.mEtDeviceName.setText("Yard");
        editor.mEtPassword.setText("pwd");
        // fill was never called, so IP and port are empty. The scanned MAC and recorder type let
        // the form pass with only a name and a password.
        assertEquals(0, editor.checkInput());
    }
}
