/*
 * Tests the device list screen against a device store that starts empty in every test. Before each
 * test, RxJava's io and main-thread schedulers are replaced with trampoline, so background work
 * runs inline, and a new in-memory database session is handed to DaoProvide. Devices are written
 * through DeviceMagDao before DeviceManagerActivity is built, so the screen loads them when it is
 * set up. clickRowChild lays out the RecyclerView so its rows exist, clicks a view inside one row
 * and drains the main looper, after which the tests check started intents, the store and the
 * adapter.
 */
package com.dalverix.mvms.ui.manager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.manager.edit.DeviceEditActivity;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The device list: stored devices are listed, a row's edit icon opens the editor, and deleting a
 * device removes it from the store and the list.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerActivityTest {

    @Before
    public void openStore() {
        // Trampoline makes work scheduled on io and on the main thread run at once on the calling
        // thread, so results are in place when the next assertion runs.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A null database name gives SQLiteOpenHelper an in-memory database, so no device carries
        // over from an earlier test.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
    }

    @After
    public void resetSchedulers() {
        // Restores the default scheduler handlers so the trampoline setting does not reach other
        // test classes.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * The null id lets the store assign one. The user and password come from ShadowMsNdkCtrl, so
     * the device's login details match what the tests expect.
     */
    private static Device storeDevice(String name) {
        Device device = new Device(null, name, 1, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD,
                "", "", false, Constants.DEFAULT_ALL_PERMISSION, "", "", "");
        DeviceMagDao.addDevice(device);
        return device;
    }

    private static void clickRowChild(RecyclerView list, int position, int viewId) {
        // RecyclerView only binds view holders after measure and layout; without them
        // findViewHolderForAdapterPosition returns null. The fixed 1080 by 1920 size gives the
        // rows room to be bound.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.findViewById(viewId).performClick();
        // Drains the main looper so work posted by the click runs before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storedDevicesAreListedAndEditOpensTheEditor() {
        storeDevice("Door");
        storeDevice("Yard");

        DeviceManagerActivity screen = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();

        assertEquals(2, screen.mRvDeviceList.getAdapter().getItemCount());
        // Position 1 is the second device stored, Yard, as the extra checked below confirms.
        clickRowChild(screen.mRvDeviceList, 1, R.id.iv_node_edit);
        android.content.Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(DeviceEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Yard", ((Device) edit.getParcelableExtra(Constants.RESULT_KEY_DEVICE)).getDevName());
    }

    @Test
    public void aDeletedDeviceLeavesTheStoreAndTheList() {
        storeDevice("Door");
        Device yard = storeDevice("Yard");
        DeviceManagerActivity screen = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();

        clickRowChild(screen.mRvDeviceList, 1, R.id.fl_delete);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, DeviceMagDao.getDeviceList().size());
        assertEquals("Door", DeviceMagDao.getDeviceList().get(0).getDevName());
        assertEquals(1, screen.mRvDeviceList.getAdapter().getItemCount());
        // Checks the row's device and not only the count, so the remaining row must be Door.
        assertEquals("Door", ((DeviceGroupItem) ((com.dl7.recycler.BaseQuickAdapter) screen.mRvDeviceList.getAdapter())
                .getData().get(0)).device.getDevName());
    }
}
