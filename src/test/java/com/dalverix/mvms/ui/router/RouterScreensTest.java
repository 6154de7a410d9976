/*
 * Drives the router screens through Robolectric while ShadowMsNdkCtrl answers the MsNdkCtrl calls
 * and supplies the USER, PASSWORD and MAC constants. Setup makes RxJava's io and main-thread
 * schedulers trampoline, so each request and its UI callback run inline. It also gives DaoProvide
 * an in-memory database and registers the test on the default EventBus so onReturn records the
 * latest RouterReturnEvent. Tests click real views and then idle the main looper so posted work
 * runs before they assert. Teardown idles once more, unregisters and restores the default
 * schedulers.
 */
package com.dalverix.mvms.ui.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.event.RouterReturnEvent;
import com.dalverix.mvms.local.table.RouterDeviceInfo;
import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.util.ToastUtils;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
 * Remote maintenance: logging in to the router and setting its links, granting devices behind it
 * access, editing a device's network settings and the help page, on the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterScreensTest {

    /**
     * Latest RouterReturnEvent seen on the default bus. It is null until one is posted, and it
     * starts null in every test because JUnit builds a new instance per test.
     */
    private RouterReturnEvent lastReturn;

    /**
     * With EventBus's default thread mode this runs on the posting thread, so lastReturn is set
     * before the post call returns.
     */
    @Subscribe
    public void onReturn(RouterReturnEvent event) {
        lastReturn = event;
    }

    @Before
    public void synchronousRequests() throws Exception {
        // ToastUtils keeps one Toast for the process; each test's application shows its own.
        Field toast = ToastUtils.class.getDeclaredField("toast");
        // getDeclaredField reaches the field whatever its access, and setAccessible lets set write
        // it.
        toast.setAccessible(true);
        // A null target is accepted only because the field is static, and it is cleared before
        // ToastUtils.init runs below.
        toast.set(null, null);
        // Trampoline runs scheduled work on the calling thread, so a click's request and the
        // result it hands back finish before performClick returns, with no threads to wait on.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        // DevOpenHelper with a null name opens an in-memory SQLite database, so nothing stored in
        // one test is seen by the next.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        // Registering lets onReturn collect events, and it must be paired with the unregister in
        // reset, or the bus keeps this instance and later tests' events reach it.
        EventBus.getDefault().register(this);
    }

    @After
    public void reset() {
        // ButterKnife takes clicks again only once its posted re-enable has run.
        idle();
        EventBus.getDefault().unregister(this);
        // Restores the default schedulers so other test classes don't inherit the trampoline.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * Runs every task due on the main looper, including tasks posted while it runs, so click
     * handlers and fragment transactions have completed.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Assumes the newest dialog is a MaterialDialog and throws ClassCastException if it is not. It
     * clicks the positive button, then idles so the confirmed request's result is shown.
     */
    private static void confirmLatestDialog() {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    /**
     * Returns the first attached fragment of the given type. If the ViewPager has not attached one
     * yet, it fails with an AssertionError naming the class.
     */
    private static <T extends Fragment> T tab(RouterActivity screen, Class<T> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getName());
    }

    /** Opens the router screen and logs in on its router tab. */
    private static RouterActivity loggedIn(String username) {
        // setup runs create, start and resume, and visible attaches the window so clicks and
        // layout behave as on a device; the idle lets the pager attach its fragments.
        RouterActivity screen = Robolectric.buildActivity(RouterActivity.class).setup().visible().get();
        idle();
        RouterSettingFragment router = tab(screen, RouterSettingFragment.class);
        router.mEtUsername.setText(username);
        router.mEtPassword.setText(ShadowMsNdkCtrl.PASSWORD);
        // Fields are filled directly before the click, so the login reads USER or the given name
        // together with the shadow's password.
        router.getView().findViewById(R.id.btn_login).performClick();
        idle();
        return screen;
    }

    /**
     * Each adapter row is a map with "network" and "status" keys, joined as for example "WAN=1". A
     * row index past the data size throws.
     */
    private static String statusOf(RouterSettingFragment router, int row) {
        @SuppressWarnings("unchecked")
        Map<String, String> item = (Map<String, String>) ((com.dl7.recycler.BaseQuickAdapter) router.mRvNetworkStatus
                .getAdapter()).getData().get(row);
        return item.get("network") + "=" + item.get("status");
    }

    @Test
    public void loggingInShowsWhichLinkCarriesTheTrafficAndBringsTheDeviceTabOnline() {
        RouterActivity screen = loggedIn(ShadowMsNdkCtrl.USER);

        RouterSettingFragment router = tab(screen, RouterSettingFragment.class);
        assertEquals(View.VISIBLE, router.mLlContent.getVisibility());
        // After login the WAN row reads status 1 and the SIM 1 row reads 0, and the router event
        // also marks the device tab online.
        assertEquals("WAN=1", statusOf(router, 0));
        assertEquals("SIM 1=0", statusOf(router, 1));
        assertEquals(RouterReturnEvent.EVENT_SEARCH_ROUTER, lastReturn.returnType);
        assertTrue(tab(screen, DeviceSettingFragment.class).routerOnline);
    }

    @Test
    public void aWrongLoginLeavesTheRouterOffline() {
        // Any name other than USER is refused by the shadow, so the content stays hidden and
        // EVENT_NO_ROUTER is posted.
        RouterActivity screen = loggedIn("guest");

        assertEquals(View.GONE, tab(screen, RouterSettingFragment.class).mLlContent.getVisibility());
        assertEquals(RouterReturnEvent.EVENT_NO_ROUTER, lastReturn.returnType);
        assertFalse(tab(screen, DeviceSettingFragment.class).routerOnline);
    }

    @Test
    public void failoverPortToWanAndTheWanAndCellularSettingsAreSet() {
        RouterActivity screen = loggedIn(ShadowMsNdkCtrl.USER);
        RouterSettingFragment router = tab(screen, RouterSettingFragment.class);
        View page = router.getView();

        // Index 1 chooses the second failover entry, and the statuses swap to WAN 0 and SIM 1.
        router.mSpFailover.setSelectedIndex(1);
        page.findViewById(R.id.btn_failover).performClick();
        idle();
        assertEquals("WAN=0", statusOf(router, 0));
        assertEquals("SIM 1=1", statusOf(router, 1));

        // Port-to-WAN disables its own button and sets the fragment's returnType rather than
        // posting to the bus.
        page.findViewById(R.id.btn_port_to_wan).performClick();
        idle();
        assertFalse(router.mBtPortToWan.isEnabled());
        assertEquals(RouterReturnEvent.EVENT_GO_DEVICE_SEETINGS, router.returnType);

        // WAN and SIM settings each wait for confirmation in a dialog, and only the positive click
        // sends them and toasts setting_success.
        page.findViewById(R.id.btn_wan_settings).performClick();
        idle();
        confirmLatestDialog();
        assertEquals(screen.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.btn_sim_settings).performClick();
        idle();
        confirmLatestDialog();
        assertEquals(screen.getString(R.string.setting_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void devicesFoundBehindTheRouterAreGrantedAccess() throws Exception {
        RouterActivity screen = loggedIn(ShadowMsNdkCtrl.USER);
        // Page 1 is the device tab, whose content is visible because the login already marked the
        // router online.
        screen.viewPager.setCurrentItem(1);
        idle();
        DeviceSettingFragment devices = tab(screen, DeviceSettingFragment.class);
        assertEquals(View.VISIBLE, devices.mLlContent.getVisibility());

        devices.getView().findViewById(R.id.btn_add_device).performClick();
        idle();
        // Robolectric records started intents instead of launching them, so the next screen is
        // built by hand from the popped intent.
        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RouterDeviceSelectActivity.class.getName(), started.getComponent().getClassName());

        RouterDeviceSelectActivity select = Robolectric.buildActivity(RouterDeviceSelectActivity.class, started)
                .setup().visible().get();
        idle();
        RecyclerView list = select.mRvDeviceList;
        // Measuring and laying out the list at 1080×1920 makes it bind view holders, so position
        // 1, the second discovered device, has a checkbox to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.cb_select).performClick();
        select.mBtNext.performClick();
        idle();

        // Reads the access list back through MsNdkCtrl to confirm the selected device's MAC
        // reached the shadow.
        RouterResponseInfo access = new RouterResponseInfo();
        MsNdkCtrl.routerGetAccessDevices(access);
        assertEquals(ShadowMsNdkCtrl.MAC, access.getAccessDevicesArr().get(0).getMacaddress());
        Intent success = shadowOf(select).getNextStartedActivity();
        assertEquals(RouterSuccessActivity.class.getName(), success.getComponent().getClassName());

        // The success screen is not made visible; only its finish button is clicked.
        RouterSuccessActivity done = Robolectric.buildActivity(RouterSuccessActivity.class, success).setup().get();
        done.findViewById(R.id.btn_finish).performClick();
        idle();
        // Finishing posts EVENT_GO_DEVICE_SEETINGS and starts RouterActivity again.
        assertEquals(RouterReturnEvent.EVENT_GO_DEVICE_SEETINGS, lastReturn.returnType);
        assertEquals(RouterActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Wraps the device, plus a one-item list holding it, in a bundle stored under
     * "Router_Device_Info_Bundle", the extras the editor is built from here.
     */
    private static RouterEditDeviceActivity openEditor(RouterDeviceInfo device) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("Router_Device_Info", device);
        bundle.putParcelableArrayList("Router_Device_Arr", new ArrayList<>(Collections.singletonList(device)));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RouterEditDeviceActivity.class);
        intent.putExtra("Router_Device_Info_Bundle", bundle);
        return Robolectric.buildActivity(RouterEditDeviceActivity.class, intent).setup().get();
    }

    /**
     * Takes the first of the shadow's discovered devices. Calling it again after a save shows what
     * the shadow stored.
     */
    private static RouterDeviceInfo discovered() {
        RouterResponseInfo found = new RouterResponseInfo();
        MsNdkCtrl.routerGetAllDiscoveryDevices(found);
        return found.getDevicesArr().get(0);
    }

    @Test
    public void aDeviceGetsNewNetworkSettings() {
        // Logs in straight through MsNdkCtrl so discovery and edits work without opening
        // RouterActivity.
        MsNdkCtrl.routerLogin("", "", ShadowMsNdkCtrl.USER, new RouterResponseInfo());
        RouterEditDeviceActivity editor = openEditor(discovered());
        assertEquals("127.0.0.1", editor.mEtIpAddress.getText().toString());

        editor.mEtUsername.setText(ShadowMsNdkCtrl.USER);
        editor.mEtPassword.setText(ShadowMsNdkCtrl.PASSWORD);
        editor.mEtIpAddress.setText("127.0.0.2");
        editor.mBtSave.performClick();
        idle();

        // Reading the device again proves the save reached the shadow and not just the field.
        assertEquals("127.0.0.2", discovered().getIpaddress());
        assertEquals(editor.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        assertEquals(RouterActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBadAddressIsRefusedBeforeAnythingIsSent() {
        MsNdkCtrl.routerLogin("", "", ShadowMsNdkCtrl.USER, new RouterResponseInfo());
        RouterEditDeviceActivity editor = openEditor(discovered());
        editor.mEtUsername.setText(ShadowMsNdkCtrl.USER);
        editor.mEtPassword.setText(ShadowMsNdkCtrl.PASSWORD);

        // "127.0.0" has three parts and is refused with invalid_ip_address. The valid address then
        // lets the non-numeric gateway be checked and refused with invalid_gateway.
        editor.mEtIpAddress.setText("127.0.0");
        editor.mBtSave.performClick();
        idle();
        assertEquals(editor.getString(R.string.invalid_ip_address), ShadowToast.getTextOfLatestToast());
        editor.mEtIpAddress.setText("127.0.0.1");
        editor.mEtGateway.setText("gateway");
        editor.mBtSave.performClick();
        idle();
        assertEquals(editor.getString(R.string.invalid_gateway), ShadowToast.getTextOfLatestToast());

        // The unchanged gateway and the absence of any started activity show that neither refused
        // save was sent.
        assertEquals("127.0.0.1", discovered().getGateway());
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void helpOpensTheRouterGuide() {
        RouterActivity screen = loggedIn(ShadowMsNdkCtrl.USER);
        screen.viewPager.setCurrentItem(1);
        idle();

        tab(screen, DeviceSettingFragment.class).getView().findViewById(R.id.iv_help).performClick();
        idle();
        Intent started = shadowOf(screen).getNextStartedActivity();
        RouterHelpActivity help = Robolectric.buildActivity(RouterHelpActivity.class, started).setup().get();

        assertNotNull(help);
        // The page URL is the router_help asset folder plus a file name taken from a string
        // resource, so each locale can load its own page.
        assertEquals("file:///android_asset/router_help/" + help.getString(R.string.router_help_html) + ".html",
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
