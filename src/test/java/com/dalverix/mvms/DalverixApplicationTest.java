/*
 * Robolectric tests of process-wide behaviour of the application. The test instance subscribes on
 * the default EventBus before each test, so onHeadset counts HeadsetEvent posts, and unsubscribes
 * afterwards. Broadcasts and lifecycle changes take effect only once the main looper is idled, so
 * each check comes after an idle.
 */
package com.dalverix.mvms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.model.ModelLoader;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;
import com.dalverix.mvms.local.event.HeadsetEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.home.PrivacyActivity;
import com.dalverix.mvms.ui.login.AccountTestSupport;
import com.dalverix.mvms.util.Settings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.InputStream;
import java.time.Duration;

/** The process-wide work of DalverixApplication: its start, the headset, foreground and background, the Glide module. */
@RunWith(RobolectricTestRunner.class)
public class DalverixApplicationTest {

    /**
     * The Application Robolectric created for this test; its onCreate has already run.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so the count starts at 0 each time.
     */
    private int headsetEvents;

    @Subscribe
    public void onHeadset(HeadsetEvent event) {
        headsetEvents++;
    }

    @Before
    public void setUp() {
        // Without this registration onHeadset is never called.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // This runs after every test, including those that never called AccountTestSupport.setUp.
        AccountTestSupport.tearDown();
    }

    @Test
    public void startLocksTheAppAndAWiredHeadsetUnplugIsPosted() {
        // Checked without any action, because application start already set the lock and the
        // launch time.
        assertTrue(Settings.isLocked());
        assertTrue(DalverixApplication.getLaunchTime() > 0);

        // A plug-in (state 1), a broadcast with no state extra and an unrelated screen-off
        // broadcast must all post nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, headsetEvents);
        // Only state 0, the unplug, posts a HeadsetEvent.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, headsetEvents);
    }

    @Test
    public void onHuaweiTheAlarmsRaisedInTheBackgroundAreFetchedOnReturn() throws InterruptedException {
        AccountTestSupport.setUp();
        // Overrides this system property so the app takes the branch this test is about.
        ShadowSystemProperties.override("ro.build.hw_emui_api_level", "21");
        Device device = new Device(null, "Lobby", 3, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD,
                "", "", false, 63, "", "", "");
        device.setAlarmOn(true);
        DeviceMagDao.addDevice(device);
        // A return of 0 means MsNdkCtrl accepted the login with the ShadowMsNdkCtrl credentials.
        assertEquals(0, MsNdkCtrl.connectDevice(device.getId().intValue(), 3, "Lobby", "127.0.0.1", 80,
                ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        device.setIsConnect(true);

        // setup() runs create, start and resume, so the app is in the foreground.
        ActivityController<PrivacyActivity> screen = Robolectric.buildActivity(PrivacyActivity.class).setup();
        assertFalse(DalverixApplication.isInBackground());
        // Stopping the only activity sends the app to the background. The flag is read only after
        // the main looper has run a second's worth of posted work.
        screen.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(DalverixApplication.isInBackground());
        long away = System.currentTimeMillis() / 1000;   // the app's clock is the real one: its window needs a second to pass
        ShadowMsNdkCtrl.addAlarm(device.getId().intValue(), "motion", "1", away);
        Thread.sleep(1100);

        // Returning to the foreground makes the app fetch alarms raised while away, and exactly
        // one is stored.
        screen.start().resume();
        assertFalse(DalverixApplication.isInBackground());
        assertEquals(1, DaoProvide.getAlarmInfoDao().count());
    }

    @Test
    public void theGlideModuleLoadsSmartSearchSnapshots() throws Exception {
        MSSmartSearchItemInfoModel result = new MSSmartSearchItemInfoModel();
        // Three bytes are base64-encoded into source.
        result.source = Base64.encodeToString(new byte[] {1, 2, 3}, Base64.DEFAULT);
        ModelLoader<MSSmartSearchItemInfoModel, InputStream> loader =
                Glide.buildStreamModelLoader(MSSmartSearchItemInfoModel.class, app);
        try (InputStream in = loader.getResourceFetcher(result, 0, 0).loadData(Priority.NORMAL)) {
            // The stream holds the three decoded bytes.
            assertEquals(3, in.available());
        }
    }
}
