/*
 * Drives the cloud-sharing screens under Robolectric, with MsNdkCtrl cloud calls and a fresh
 * in-memory greenDAO session for each test. The setup signs up "me" and "friend". As "friend" it
 * adds FRONT and shares it to "me". As "me" it stores the account locally, adds DOOR and YARD,
 * shares DOOR to "friend", then refreshes one throwaway ShareManagerActivity so the shares land in
 * the local tables. Each test opens new screens on that state and acts through helpers: pull makes
 * the refresh gesture, clickRowChild clicks inside a list row, choose picks a popup menu entry and
 * confirmLatestDialog presses a dialog's positive button.
 */
package com.dalverix.mvms.ui.sharing;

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

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.FunctionMenuAdapter;
import com.dalverix.mvms.adapter.item.SectionTitleItem;
import com.dalverix.mvms.adapter.item.ShareItem;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.util.ToastUtils;
import com.dl7.recycler.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Cloud sharing: the lists of devices shared to and by the user, refresh, playing a shared
 * device, sharing a device, editing and deleting a share, on the cloud stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareScreensTest {

    /**
     * Registration codes the tests compare with getRegistCode: DOOR is shared by "me" to "friend",
     * YARD starts unshared, and FRONT belongs to "friend" and is shared to "me".
     */
    private static final String DOOR = "CAB12A0B1C2D3E4F5AAA";
    private static final String YARD = "CAB12A0B1C2D3E4F5BBB";
    private static final String FRONT = "CAB12A0B1C2D3E4F5CCC";
    /**
     * One day in milliseconds, 86,400,000. Shares made in setup expire one DAY after now, and the
     * editor test checks for more than 29 DAYs.
     */
    private static final long DAY = 24 * 3600 * 1000L;

    /**
     * The order follows the accounts: "friend" logs in before FRONT is added and shared, and "me"
     * logs in afterwards, before DOOR and YARD are added and DOOR is shared.
     */
    @Before
    public void shareBothWays() throws Exception {
        // ToastUtils keeps one Toast for the process; each test's application shows its own.
        Field toast = ToastUtils.class.getDeclaredField("toast");
        toast.setAccessible(true);
        toast.set(null, null);
        // Trampoline makes work scheduled on io, and below on the Android main thread, run inline
        // on the calling thread, so a chain finishes before the next statement; resetSchedulers
        // undoes both.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        // A null database name gives an in-memory SQLite database, so each test starts with empty
        // tables; DaoProvide must be initialised before any MagDao call below.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        signUp("me");
        signUp("friend");
        logIn("friend");
        addCloudDevice(FRONT, "Front");
        share(FRONT, "me");
        // The login reply is kept for its token and refresh token, which are stored with the local
        // account on the next line.
        CloudResponseInfo reply = logIn("me");
        UserInfoMagDao.addUserInfo(new UserInfo(null, "me", "me", "me@localhost", "pwd12345", reply.getToken(),
                reply.getRefreshToken(), "local", "https://localhost", ""));
        addCloudDevice(DOOR, "Door");
        addCloudDevice(YARD, "Yard");
        share(DOOR, "friend");
        // The first refresh writes both shares to the local tables; tests such as
        // tooManyUsersOrOnlyUnknownOnesShareNothing read ShareDeviceInfoMagDao without pulling and
        // rely on it.
        pull(Robolectric.buildActivity(ShareManagerActivity.class).setup().get());
    }

    @After
    public void resetSchedulers() {
        // ButterKnife takes clicks again only once its posted re-enable has run.
        idle();
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Registers an account whose user name, display name and email prefix are all the given name,
     * then confirms it with the code recorded for that email; the password matches the one logIn
     * uses.
     */
    private static void signUp(String name) {
        CloudResponseInfo reply = new CloudResponseInfo();
        MsNdkCtrl.cloudRegister(name, name, name + "@localhost", "pwd12345", reply);
        MsNdkCtrl.cloudRegisterConfirm(name, name, ShadowMsNdkCtrl.getVerificationCode(name + "@localhost"), reply);
    }

    /**
     * The reply is returned unchecked; a failed login shows up later as a missing token or a
     * failed cloud call.
     */
    private static CloudResponseInfo logIn(String name) {
        CloudResponseInfo reply = new CloudResponseInfo();
        MsNdkCtrl.cloudLogin(name, "pwd12345", reply);
        return reply;
    }

    private static void addCloudDevice(String code, String name) {
        MsNdkCtrl.cloudAddDevice(new Device(name, code, "pwd", "", "", "", "", "", ""), 0);
    }

    /**
     * Looks up the recipient with cloudGetUsers, whose last message is a JSON object keyed by user
     * name, and passes the value under that name alongside the name. The share expires one DAY
     * from now, written as a millisecond string.
     */
    private static void share(String code, String to) {
        CloudResponseInfo users = new CloudResponseInfo();
        MsNdkCtrl.cloudGetUsers(to, users);
        ShareDeviceInfo info = new ShareDeviceInfo(String.valueOf(System.currentTimeMillis() + DAY), code, "", "",
                "admin", "pwd", "", "Default", "", "", "", "", "", "", 0);
        // Names and looked-up values are parallel arrays of one entry each; the reply of the share
        // call is not checked.
        MsNdkCtrl.cloudShareDevice(info, new String[]{to},
                new String[]{JSON.parseObject(users.getLastMessage()).getString(to)}, new CloudResponseInfo());
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, such as view posts and main-thread Rx results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list down past the header and lets go, as a finger would. */
    private static void pull(ShareManagerActivity screen) {
        SmartRefreshLayout layout = screen.mRefreshLayout;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 400, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 900, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 900, 0));
        idle();
    }

    private static BaseQuickAdapter listOf(ShareManagerActivity screen) {
        // Raw cast. The adapter data holds the two SectionTitleItem headers, and the child rows of
        // an expanded section follow its header.
        return (BaseQuickAdapter) screen.mRvDeviceList.getAdapter();
    }

    private static void clickRowChild(RecyclerView list, int position, int viewId) {
        // Measures and lays the list out at 1080×1920 so RecyclerView binds holders for the
        // visible positions; a position with no bound holder gives null, which assertNotNull
        // reports.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.findViewById(viewId).performClick();
        idle();
    }

    /** Opens the popup of the share row at position and chooses the entry with this label. */
    private static void choose(ShareManagerActivity screen, int position, int label) {
        clickRowChild(screen.mRvDeviceList, position, R.id.iv_node_edit);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView entries = popup.getContentView().findViewById(R.id.rv_func_list);
        FunctionMenuAdapter adapter = (FunctionMenuAdapter) entries.getAdapter();
        // The listener is handed this bare View, so it carries fl_item_view, the id of an entry's
        // clickable frame.
        View row = new View(screen);
        row.setId(R.id.fl_item_view);
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, row,
                adapter.getData().indexOf(screen.getString(label)));
        idle();
    }

    private static void confirmLatestDialog() {
        // The cast assumes the last dialog shown was a MaterialDialog; idle then runs whatever the
        // positive action posts.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void theListShowsTheDevicesSharedToMeAndThoseIShared() {
        ShareManagerActivity screen = Robolectric.buildActivity(ShareManagerActivity.class).setup().get();

        // The two section headers make up the whole data while both are collapsed. "To me" comes
        // first and holds FRONT from "friend"; "by me" follows with DOOR to "friend". YARD is
        // unshared and appears in neither.
        BaseQuickAdapter list = listOf(screen);
        assertEquals(2, list.getData().size());
        SectionTitleItem toMe = (SectionTitleItem) list.getData().get(0);
        SectionTitleItem byMe = (SectionTitleItem) list.getData().get(1);
        assertEquals(screen.getString(R.string.devices_shared_to_me), toMe.title);
        assertEquals(FRONT, toMe.getChildren().get(0).shareDevice.getRegistCode());
        assertEquals("friend", toMe.getChildren().get(0).shareDevice.getOwner());
        assertEquals(DOOR, byMe.getChildren().get(0).shareDevice.getRegistCode());
        assertEquals("friend", byMe.getChildren().get(0).shareDevice.getTouser());
    }

    @Test
    public void pullingDownBringsANewShare() {
        ShareManagerActivity screen = Robolectric.buildActivity(ShareManagerActivity.class).setup().get();
        // YARD is shared after the screen has loaded, so only the pull can bring it in. Both the
        // "by me" section and the local table then hold DOOR and YARD.
        share(YARD, "friend");

        pull(screen);

        SectionTitleItem byMe = (SectionTitleItem) listOf(screen).getData().get(1);
        assertEquals(2, byMe.getChildren().size());
        assertEquals(2, ShareDeviceInfoMagDao.getShareByMeDevices().size());
    }

    @Test
    public void playOpensLiveViewOnTheSharedDevice() {
        ShareManagerActivity screen = Robolectric.buildActivity(ShareManagerActivity.class).setup().visible().get();
        // Clicking header 0 expands "to me", which puts FRONT's row at position 1 for the popup.
        clickRowChild(screen.mRvDeviceList, 0, R.id.fl_item_view);

        choose(screen, 1, R.string.channel_play);

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(LiveViewActivity.class.getName(), started.getComponent().getClassName());
        // Playing hands FRONT to LiveViewActivity and closes the sharing screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Builds the intent extras the editor reads: the edit type as an int and the share draft
     * inside a Bundle under EditDeviceKeyBundle.
     */
    private static ShareDeviceEditActivity openEditor(int type, ShareDeviceInfo info) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareDeviceEditActivity.class);
        intent.putExtra("EditTypeKey", type);
        Bundle bundle = new Bundle();
        bundle.putParcelable("EditDeviceKey", info);
        intent.putExtra("EditDeviceKeyBundle", bundle);
        return Robolectric.buildActivity(ShareDeviceEditActivity.class, intent).setup().visible().get();
    }

    private static ShareDeviceInfo draftFor(String code) {
        // The draft takes name, user name and user id from the stored device; its expiry is the
        // current time and the password is empty, so the editor supplies both.
        Device device = DeviceMagDao.getDevice(code);
        return new ShareDeviceInfo(String.valueOf(System.currentTimeMillis()), code, device.getDevName(), "",
                device.getUserName(), "", "", "", device.getUserId(), "", "", "", "", "", 0);
    }

    @Test
    public void aDeviceIsSharedToTheUsersNamedWithPasswordAndExpiry() {
        ShareDeviceEditActivity editor = openEditor(ShareDeviceEditActivity.EDIT_TYPE_SHARE_FROM_ME, draftFor(YARD));
        // Names are separated by ';'. The trailing separator still shares to "friend" alone.
        editor.mEtShareTo.setText("friend;");
        editor.mEtPassword.setText("secret");

        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();

        // The YARD share is found by the recipient id of the DOOR share, which is "friend"'s id.
        // Its expiry is checked to lie more than 29 days ahead, not at the draft's current time.
        ShareDeviceInfo shared = ShareDeviceInfoMagDao.getShareDeviceInfo(YARD,
                ShareDeviceInfoMagDao.getShareDeviceInfo(DOOR).getTouserid());
        assertEquals("secret", shared.getSharePwd());
        assertTrue(Long.parseLong(shared.getExpires()) > System.currentTimeMillis() + 29 * DAY);
        confirmLatestDialog();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void tooManyUsersOrOnlyUnknownOnesShareNothing() {
        ShareDeviceEditActivity editor = openEditor(ShareDeviceEditActivity.EDIT_TYPE_SHARE_FROM_ME, draftFor(YARD));
        editor.mEtPassword.setText("secret");

        editor.mEtShareTo.setText("a;b;c;d;e;f");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        // Six names are refused before any cloud call, with the limit 5 appended to the message;
        // no idle is needed for the toast.
        assertEquals(editor.getString(R.string.maximum_sharing_number) + 5, ShadowToast.getTextOfLatestToast());

        editor.mEtShareTo.setText("nobody");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();
        assertEquals(editor.getString(R.string.user_does_not_exist), ShadowToast.getTextOfLatestToast());
        // Neither attempt adds a share: DOOR is still the only share "by me".
        assertEquals(1, ShareDeviceInfoMagDao.getShareByMeDevices().size());
    }

    @Test
    public void editingMyShareChangesItsPassword() {
        ShareManagerActivity screen = Robolectric.buildActivity(ShareManagerActivity.class).setup().visible().get();
        // Header 1 expands "by me", so DOOR's row is at position 2. Edit starts the editor, which
        // is built here from the captured intent because Robolectric does not launch it.
        clickRowChild(screen.mRvDeviceList, 1, R.id.fl_item_view);
        choose(screen, 2, R.string.edit);
        Intent started = shadowOf(screen).getNextStartedActivity();
        ShareDeviceEditActivity editor = Robolectric.buildActivity(ShareDeviceEditActivity.class, started)
                .setup().visible().get();
        assertEquals("pwd", editor.mEtPassword.getText().toString());

        editor.mEtPassword.setText("changed");
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idle();

        // Saving updates the local share row as well as the cloud one, without a pull.
        assertEquals("changed", ShareDeviceInfoMagDao.getShareByMeDevices().get(0).getSharePwd());
        confirmLatestDialog();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void deletingAShareToMeDropsItsDevice() {
        ShareManagerActivity screen = Robolectric.buildActivity(ShareManagerActivity.class).setup().visible().get();
        // FRONT is among the local devices because the share to "me" was fetched in setup.
        assertNotNull(DeviceMagDao.getDevice(FRONT));
        clickRowChild(screen.mRvDeviceList, 0, R.id.fl_item_view);

        choose(screen, 1, R.string.delete);
        confirmLatestDialog();

        // Confirming the delete removes FRONT from the devices and the share table. The "to me"
        // header is left with null children rather than an empty list.
        assertNull(DeviceMagDao.getDevice(FRONT));
        assertEquals(0, ShareDeviceInfoMagDao.getShareToMeDevices().size());
        assertNull(((SectionTitleItem) listOf(screen).getData().get(0)).getChildren());
    }
}
