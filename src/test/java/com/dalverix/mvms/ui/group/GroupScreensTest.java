/*
 * Tests of the group manager and group editor screens, with cloud calls going through MsNdkCtrl as
 * provided by ShadowMsNdkCtrl. logIn makes the Rx schedulers run inline, opens an empty database,
 * then registers, confirms and logs in a cloud user, stores that user locally, and adds two cloud
 * devices. Most tests add groups in the cloud, copy them into the local store with syncLocalStore
 * (a pull-to-refresh), open a screen, and drive it with clickRowChild, chooseEntry and
 * confirmLatestDialog. The asserts read the local DAOs, the tree adapter and the cloud device
 * list.
 */
package com.dalverix.mvms.ui.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.DeviceSlotItem;
import com.dalverix.mvms.adapter.item.GroupNameItem;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.sharing.ShareDeviceEditActivity;
import com.dl7.recycler.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud device groups: the tree, refresh, adding and editing a group with its devices, deleting
 * groups and the device popup, on the cloud stand-in with the user logged in.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {

    /**
     * Cloud register codes; tapDevice and the asserts look devices up by these values.
     */
    private static final String DOOR = "CAB12A0B1C2D3E4F5AAA";
    private static final String YARD = "CAB12A0B1C2D3E4F5BBB";

    @Before
    public void logIn() {
        // Trampoline runs each subscription on the calling thread, so cloud results are applied
        // before the next test line; resetSchedulers restores the defaults.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A null database name gives an in-memory SQLite database, so every test starts with empty
        // tables.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        CloudResponseInfo reply = new CloudResponseInfo();
        MsNdkCtrl.cloudRegister("r1", "me", "me@localhost", "pwd12345", reply);
        // Confirmation needs the code that ShadowMsNdkCtrl recorded for this email, so it must
        // come after cloudRegister.
        MsNdkCtrl.cloudRegisterConfirm("r1", "me", ShadowMsNdkCtrl.getVerificationCode("me@localhost"), reply);
        // Login fills reply with the token and refresh token that the local user row needs.
        MsNdkCtrl.cloudLogin("me", "pwd12345", reply);
        UserInfoMagDao.addUserInfo(new UserInfo(null, "me", "me", "me@localhost", "pwd12345", reply.getToken(),
                reply.getRefreshToken(), "local", "https://localhost", ""));
        addCloudDevice(DOOR, "Door");
        addCloudDevice(YARD, "Yard");
    }

    @After
    public void resetSchedulers() {
        // ButterKnife takes clicks again only once its posted re-enable has run.
        idle();
        // Only reset after idle() has run, so posted work still uses the inline schedulers.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    private static void addCloudDevice(String code, String name) {
        // The device exists only in the cloud until a refresh copies it into the local store.
        Device device = new Device(name, code, "pwd", "", "", "", "", "", "");
        MsNdkCtrl.cloudAddDevice(device, 0);
    }

    private static GroupInfo addCloudGroup(String name, String... codes) {
        GroupInfo group = new GroupInfo(null, null, name, null, null);
        MsNdkCtrl.cloudAddGroup(group);
        // Puts the given codes in the group and removes none.
        MsNdkCtrl.cloudEditGroupDevices(group.getUserId(), codes, new String[0], group.getGroupId(), new CloudResponseInfo());
        return group;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down past the header and lets go, as a finger would. */
    private static void pull(SmartRefreshLayout layout) {
        // One downward drag from y 10 to y 900 over 30 ms, then release; idle() runs the refresh
        // that the release starts.
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 900, 0));
        idle();
    }

    /**
     * Fails with a cast error if the newest dialog is not a MaterialDialog.
     */
    private static void confirmLatestDialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /** Clicks the child view of the row at position, the way the list reports a tap on it. */
    private static void clickRowChild(RecyclerView list, int position, int viewId) {
        // A RecyclerView creates view holders only after measure and layout, so without this
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.findViewById(viewId).performClick();
        idle();
    }

    /**
     * A throwaway manager screen whose refresh copies the cloud devices and groups into the local
     * DAOs.
     */
    private static void syncLocalStore() {
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        pull(screen.mRefreshLayout);
    }

    @Test
    public void treeShowsTheDefaultNodeThenEachGroupWithItsDevices() {
        addCloudGroup("Office", DOOR);
        syncLocalStore();

        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();

        // The tree lists the default node first and then one node per group.
        assertEquals(2, screen.treeAdapter.getData().size());
        GroupNameItem defaultNode = (GroupNameItem) screen.treeAdapter.getData().get(0);
        GroupNameItem office = (GroupNameItem) screen.treeAdapter.getData().get(1);
        assertEquals(screen.getString(R.string.ms_default), defaultNode.groupName);
        // The default node lists both devices, even though Door also belongs to Office.
        assertEquals(2, defaultNode.getChildren().size());
        assertEquals("Office", office.groupName);
        assertEquals(1, office.getChildren().size());
        assertEquals(DOOR, office.getChildren().get(0).device.getRegisterCode());
    }

    @Test
    public void pullingDownBringsTheCloudDevicesAndGroups() {
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().get();
        // Before any refresh the local store is empty, so the default node has no child list at
        // all.
        assertNull(((GroupNameItem) screen.treeAdapter.getData().get(0)).getChildren());
        addCloudGroup("Office", YARD);

        pull(screen.mRefreshLayout);

        // The refresh stores both cloud devices locally as well as rebuilding the tree.
        assertEquals(2, DeviceMagDao.getCloudDevices().size());
        assertEquals(2, screen.treeAdapter.getData().size());
        assertEquals("Office", ((GroupNameItem) screen.treeAdapter.getData().get(1)).groupName);
    }

    /**
     * The editor reads its mode from "IsEditKey" and the group from "EditGroupKey" inside
     * "EditGroupKeyBundle".
     */
    private static GroupEditActivity openGroupEditor(boolean isEdit, GroupInfo group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupEditActivity.class);
        intent.putExtra("IsEditKey", isEdit);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EditGroupKey", group);
        intent.putExtra("EditGroupKeyBundle", bundle);
        GroupEditActivity editor = Robolectric.buildActivity(GroupEditActivity.class, intent).setup().visible().get();
        idle();
        return editor;
    }

    /** Taps the device's row in the editor's list (the header is row 0). */
    private static void tapDevice(GroupEditActivity editor, String code) {
        RecyclerView list = editor.findViewById(R.id.rv_device_list);
        BaseQuickAdapter adapter = (BaseQuickAdapter) list.getAdapter();
        // Adapter data excludes the header, so the matching index is shifted by the header count
        // before clicking; an unknown code fails with the code as the message.
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (((DeviceSlotItem) adapter.getData().get(i)).device.getRegisterCode().equals(code)) {
                clickRowChild(list, i + adapter.getHeaderLayoutCount(), R.id.fl_item_view);
                return;
            }
        }
        throw new AssertionError(code);
    }

    @Test
    public void aNewGroupIsSavedWithTheDevicesPicked() {
        syncLocalStore();
        GroupEditActivity editor = openGroupEditor(false, new GroupInfo());
        // A new group starts with the suggested name "Group 1".
        assertEquals("Group 1", editor.groupNameEdit.getText().toString());
        editor.groupNameEdit.setText("Garage");
        tapDevice(editor, YARD);

        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Saving a new group asks for confirmation before it is stored and the editor finishes.
        confirmLatestDialog();

        GroupInfo garage = GroupInfoMagDao.getGroupList().get(0);
        assertEquals("Garage", garage.getGroupName());
        assertEquals(garage.getGroupId(), DeviceMagDao.getDevice(YARD).getGroupId());
        // Devices that were not picked keep the group id "Default".
        assertEquals("Default", DeviceMagDao.getDevice(DOOR).getGroupId());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void editingAGroupRenamesItAndSwapsItsDevices() {
        addCloudGroup("Office", DOOR);
        syncLocalStore();
        GroupEditActivity editor = openGroupEditor(true, GroupInfoMagDao.getGroupList().get(0));
        assertEquals("Office", editor.groupNameText.getText().toString());

        // The name field is used only after the edit menu switches the editor into edit mode.
        shadowOf(editor).clickMenuItem(R.id.menu_edit);
        editor.groupNameEdit.setText("Office 2");
        // Tapping a device toggles it: Door leaves the group and Yard joins it. Saving here needs
        // no dialog.
        tapDevice(editor, DOOR);
        tapDevice(editor, YARD);
        shadowOf(editor).clickMenuItem(R.id.menu_save);

        GroupInfo office = GroupInfoMagDao.getGroupList().get(0);
        assertEquals("Office 2", office.getGroupName());
        assertEquals(office.getGroupId(), DeviceMagDao.getDevice(YARD).getGroupId());
        assertEquals("Default", DeviceMagDao.getDevice(DOOR).getGroupId());
    }

    @Test
    public void groupsCheckedInEditModeAreDeletedAndTheirDevicesGoBackToDefault() {
        addCloudGroup("Office", DOOR);
        addCloudGroup("Home", YARD);
        syncLocalStore();
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().visible().get();

        screen.enterEditMode();
        screen.selectAll(true);
        // Two taps on the same group row exercise the row toggle, and the asserts still expect
        // every group to be deleted.
        clickRowChild(screen.mRvDeviceList, 1, R.id.fl_item_view);
        clickRowChild(screen.mRvDeviceList, 1, R.id.fl_item_view);
        screen.findViewById(R.id.iv_select_del).performClick();
        confirmLatestDialog();

        assertEquals(0, GroupInfoMagDao.getGroupList().size());
        // Only the default node remains in the tree.
        assertEquals(1, screen.treeAdapter.getData().size());
        assertEquals("Default", DeviceMagDao.getDevice(DOOR).getGroupId());
    }

    @Test
    public void theDevicePopupRemovesADeviceFromItsGroupAndPlaysIt() {
        addCloudGroup("Office", DOOR);
        syncLocalStore();
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().visible().get();
        // Tapping the Office row expands it, so Door appears at position 2.
        clickRowChild(screen.mRvDeviceList, 1, R.id.fl_item_view);
        DeviceGroupItem door = (DeviceGroupItem) screen.treeAdapter.getData().get(2);
        assertEquals(DOOR, door.device.getRegisterCode());

        clickRowChild(screen.mRvDeviceList, 2, R.id.iv_node_edit);
        List<String> entries = screen.funcListAdapter.getData();
        // The last entry of the device popup is "remove from group".
        assertEquals(screen.getString(R.string.remove_from_group), entries.get(entries.size() - 1));
        chooseEntry(screen, entries.size() - 1);
        confirmLatestDialog();

        assertEquals("Default", DeviceMagDao.getDevice(DOOR).getGroupId());
        // With Door removed, Office has no child list left.
        assertNull(((GroupNameItem) screen.treeAdapter.getData().get(1)).getChildren());

        // Expands the default node, then opens the popup of its first device; entry 0 starts live
        // view and finishes this screen.
        clickRowChild(screen.mRvDeviceList, 0, R.id.fl_item_view);
        clickRowChild(screen.mRvDeviceList, 1, R.id.iv_node_edit);
        chooseEntry(screen, 0);
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theDevicePopupOpensTheShareEditorAndDeletesADevice() {
        syncLocalStore();
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().visible().get();
        clickRowChild(screen.mRvDeviceList, 0, R.id.fl_item_view);

        clickRowChild(screen.mRvDeviceList, 1, R.id.iv_node_edit);
        // Entries are found by their label, so a change in entry order does not break the test.
        chooseEntry(screen, screen.funcListAdapter.getData().indexOf(screen.getString(R.string.share)));
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareDeviceEditActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(ShareDeviceEditActivity.EDIT_TYPE_SHARE_FROM_ME, started.getIntExtra("EditTypeKey", 0));

        clickRowChild(screen.mRvDeviceList, 1, R.id.iv_node_edit);
        chooseEntry(screen, screen.funcListAdapter.getData().indexOf(screen.getString(R.string.delete)));
        confirmLatestDialog();

        // Deleting removes the device from the local store, from the default node and from the
        // cloud list.
        assertNull(DeviceMagDao.getDevice(DOOR));
        assertEquals(1, ((GroupNameItem) screen.treeAdapter.getData().get(0)).getChildren().size());
        CloudResponseInfo cloud = new CloudResponseInfo();
        MsNdkCtrl.cloudGetDevices("me", cloud);
        assertEquals(YARD, cloud.getDevicesArr().get(0).getRegisterCode());
        assertEquals(1, cloud.getDevicesArr().size());
    }

    @Test
    public void theSpeedTestShowsDelayAndSpeedOrSaysTheDeviceIsOffline() throws InterruptedException {
        // Recorders (codes not starting with C): one on this machine, its MAC in the code, and one away.
        MsNdkCtrl.cloudAddDevice(new Device("Gate", "NAB12" + ShadowMsNdkCtrl.MAC + "CCC", ShadowMsNdkCtrl.PASSWORD,
                "", "", "", "", "", ""), 0);
        MsNdkCtrl.cloudAddDevice(new Device("Shed", "NAFD5066B6DF6C8A3CBB", ShadowMsNdkCtrl.PASSWORD,
                "", "", "", "", "", ""), 0);
        syncLocalStore();
        GroupManagerActivity screen = Robolectric.buildActivity(GroupManagerActivity.class).setup().visible().get();
        clickRowChild(screen.mRvDeviceList, 0, R.id.fl_item_view);

        // Shed is tested first and Gate last, so Shed's failure toast and Gate's result popup are
        // each the latest of their kind when checked.
        for (String name : new String[]{"Shed", "Gate"}) {
            int row = 1;
            // Rows start at 1 after the default node; the scan stops at the row whose device has
            // the wanted name.
            while (!name.equals(((DeviceGroupItem) screen.treeAdapter.getData().get(row)).device.getDevName())) {
                row++;
            }
            clickRowChild(screen.mRvDeviceList, row, R.id.iv_node_edit);
            Thread.sleep(600); // a second speed test within half a second counts as a double tap
            chooseEntry(screen, screen.funcListAdapter.getData().indexOf(screen.getString(R.string.speed_test)));
            confirmLatestDialog();
        }

        idle();
        PopupWindow result = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Gate's result shows a delay under 1 ms and an upload speed of 8.00 Mbps, formatted with
        // the default locale as the screen does.
        assertEquals("<1 ms", ((TextView) result.getContentView().findViewById(R.id.tv_delay)).getText().toString());
        assertEquals(String.format(Locale.getDefault(), "%.2f Mbps", 8.0),
                ((TextView) result.getContentView().findViewById(R.id.tv_upload)).getText().toString());
        // Shed, the device away from this machine, yields the offline toast.
        assertEquals(screen.getString(R.string.test_fail_is_online), ShadowToast.getTextOfLatestToast());
    }

    /** Chooses an entry of the open function popup, as a tap on its row does. */
    private static void chooseEntry(GroupManagerActivity screen, int position) {
        // The listener only needs a view whose id is fl_item_view, so a new view stands in for the
        // row.
        View row = new View(screen);
        row.setId(R.id.fl_item_view);
        screen.funcListAdapter.getOnItemChildClickListener().onItemChildClick(screen.funcListAdapter, row, position);
        idle();
    }
}
