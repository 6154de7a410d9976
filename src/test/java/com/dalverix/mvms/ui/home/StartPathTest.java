package com.dalverix.mvms.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.ui.alarm.push.MSReceiver;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.login.AccountTestSupport;
import com.dalverix.mvms.ui.login.LoginActivity;
import com.dalverix.mvms.ui.setting.password.PasswordInputActivity;
import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.engine.DeviceConnectManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** The start as Android runs it: the launcher, the privacy page, the guide, live view, login and the lock on top. */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AccountTestSupport.tearDown();
    }

    private SplashActivity launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return splash;
    }

    private SplashActivity launch() {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    private static <T extends android.app.Activity> T follow(android.app.Activity from, Class<T> type) {
        Intent next = AccountTestSupport.started(from, type);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void firstRunShowsThePrivacyPageThenTheGuideThenLiveView() {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ll_privacy).getVisibility());
        WebView page = (WebView) ((ViewGroup) splash.findViewById(R.id.ll_privacy)).getChildAt(0);
        assertEquals("file:///android_asset/privacy/privacy_policy_en.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(splash.isFinishing());

        AccountTestSupport.click(splash, R.id.tv_agree);
        assertFalse(Settings.isShowPrivacy());
        assertFalse(SharedPrefs.getDefault().getBoolean("KeyFirstEnter", true));
        assertTrue(splash.isFinishing());
        GuideActivity guide = follow(splash, GuideActivity.class);

        AccountTestSupport.click(guide, R.id.btn_skip);
        assertTrue(guide.isFinishing());
        AccountTestSupport.started(guide, LiveViewActivity.class);
    }

    @Test
    public void disagreeClosesTheAppAndThePageShowsAgain() {
        SplashActivity splash = launch();
        AccountTestSupport.click(splash, R.id.tv_disagree);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(Settings.isShowPrivacy());
    }

    @Test
    public void laterRunGoesToLiveViewWithLoginOnTopUntilShownAndTheLockWhenOn() {
        Settings.setShowPrivacy(false);
        SharedPrefs.getDefault().putBoolean("KeyFirstEnter", false);
        SplashActivity splash = launch();
        assertTrue(splash.isFinishing());
        LiveViewActivity live = follow(splash, LiveViewActivity.class);
        LoginActivity login = follow(live, LoginActivity.class);
        assertFalse(Settings.isShowLogin());

        Settings.setPassword("1234");
        Settings.setPwdProtectionOn(true);
        live = follow(launch(), LiveViewActivity.class);
        Intent lock = AccountTestSupport.started(live, PasswordInputActivity.class);
        assertEquals(2, lock.getIntExtra("PwdMode", -1));
        assertNull(shadowOf(live).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void aNotificationTapRelaunchesLiveView() {
        Intent xiaomi = new Intent(app, SplashActivity.class).putExtra("launch_xm_message_clicked", "1");
        AccountTestSupport.started(launch(xiaomi), LiveViewActivity.class);

        Intent tray = new Intent(app, SplashActivity.class).putExtra("title", "Lobby").putExtra("body", "Motion")
                .putExtra("content", "1CC3160000A1: alarm-channel:alarm1-type:motion");
        SplashActivity splash = launch(tray);
        Intent first = shadowOf(splash).getNextStartedActivity();
        Intent second = shadowOf(splash).getNextStartedActivity();
        assertEquals(LiveViewActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(AlarmMessageActivity.class.getName(), first.getComponent().getClassName());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent clicked = sent.get(sent.size() - 1);
        assertEquals("com.dalverix.mvms.intent.action.MESSAGE_CLICKED", clicked.getAction());
        assertEquals(MSReceiver.class.getName(), clicked.getComponent().getClassName());
        assertEquals("Lobby\r\nMotion", clicked.getStringExtra("alarmTitle"));
    }

    @Test
    public void startupWorkReconnectsRefreshesTheLoginFetchesMissedAlarmsAndSetsUpPush() throws Exception {
        Device online = device("Lobby");
        assertEquals(0, MsNdkCtrl.connectDevice(online.getId().intValue(), 3, "Lobby", "127.0.0.1", 80,
                ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        online.setIsConnect(true);
        Device offline = device("Gate");
        UserInfo user = AccountTestSupport.loggedIn();
        user.setLogintime(DateUtils.formatDateTime(System.currentTimeMillis() - 29L * 24 * 3600 * 1000));
        UserInfoMagDao.updateUserInfo(user);
        long launched = DalverixApplication.getLaunchTime();
        setLastTerminateTime(launched - 100);
        ShadowMsNdkCtrl.addAlarm(online.getId().intValue(), "motion", "1", launched - 50);

        launch();
        assertNotNull(DeviceConnectManager.getInstance().getConnectFuture(offline.getId()));
        assertNull(DeviceConnectManager.getInstance().getConnectFuture(online.getId()));
        assertTrue(DateUtils.parseToSeconds(UserInfoMagDao.getUserInfo().getLogintime()) >= launched - 1);
        assertEquals(1, DaoProvide.getAlarmInfoDao().count());
        assertFalse(DalverixApplication.isPushEnabled());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(DalverixApplication.getPushToken().isEmpty());
        assertTrue(SharedPrefs.getDefault().getBoolean("KeyChangePushForOldVersion", false));
        DeviceConnectManager.getInstance().getConnectFuture(offline.getId()).get();
    }

    @Test
    public void aLoginOlderThanThirtyDaysIsLoggedOut() {
        UserInfo user = AccountTestSupport.loggedIn();
        user.setLogintime(DateUtils.formatDateTime(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
        UserInfoMagDao.updateUserInfo(user);
        launch();
        assertNull(UserInfoMagDao.getUserInfo());
    }

    private static Device device(String name) {
        Device device = new Device(null, name, 3, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD,
                "", "", false, 63, "", "", "");
        device.setAlarmOn(true);
        DeviceMagDao.addDevice(device);
        return device;
    }

    /** The end of the previous run, which the Application read at its start. */
    private static void setLastTerminateTime(long seconds) throws ReflectiveOperationException {
        Field f = DalverixApplication.class.getDeclaredField("lastTerminateTime");
        f.setAccessible(true);
        f.set(null, seconds);
    }
}
