/*
 * Sets up the app process when it starts and then holds process-wide state for other screens.
 * onCreate first stores the context. It then brings up crash reporting, toasts, the downloader,
 * the greenDAO session and the RxJava error handler, and registers a headset receiver and
 * lifecycle observers. Settings and any saved login are handed to the native layer. A process
 * observer flips a shared background flag and, on some phones, drops device links or fetches
 * alarms that arrived while away. Static helpers detect the phone's vendor to pick one push
 * channel, whose token and type code are read through getPushToken and getPushType.
 */
package com.dalverix.mvms;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;


import cn.jpush.android.api.JPushInterface;

import com.dl7.downloaderlib.FileDownloader;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.dalverix.mvms.util.ActivityTracker;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.CrashHandler;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.DaoMaster.DevOpenHelper;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.event.HeadsetEvent;
import com.dalverix.mvms.local.old.DbUpdateHelper;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.orhanobut.logger.Logger;
import com.tencent.bugly.crashreport.CrashReport;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.database.Database;

import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DalverixApplication extends Application {
    /**
     * Set first in onCreate. The static getters, the process observer and initPush all read it, so
     * they rely on onCreate having run.
     */
    private static Context appContext;
    private HeadsetReceiver headsetReceiver;
    private IntentFilter receiverFilter;

    /**
     * True between the process's ON_STOP and its next ON_START, and false before the first
     * ON_STOP.
     */
    private static boolean inBackground;
    /**
     * Huawei push token, filled by the thread initPush starts. It stays empty until then, and also
     * when the fetched token comes back empty.
     */
    private static String pushToken = "";
    /**
     * FCM token, set when the token task in initPush succeeds or through setFcmToken; empty before
     * that.
     */
    private static String fcmToken = "";
    /**
     * Launch and background times are whole seconds from currentTimeMillis divided by 1000, e.g.
     * 12345 ms becomes 12.
     */
    private static long launchTime;
    private static long lastTerminateTime;
    /**
     * Zero until the first ON_STOP and never reset, so each ON_START measures from the latest
     * ON_STOP.
     */
    private static long backgroundTime;
    private static boolean pushEnabled = true;
    private static AlarmMessageActivity alarmMessageActivity;
    private ArrayList<MSSmartSearchItemInfoModel> smartSearchResults = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initSdks, since ToastUtils.init is handed appContext, which is null
        // until this line.
        appContext = this;
        initSdks();
        registerHeadsetReceiver();
        Settings.setLocked(true);
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // Runs after initSdks, so initDatabase has already read KeyFirstEnter with its value from
        // before this launch when this may clear it.
        if (AppUtils.shouldSkipFirstEnter()) {
            SharedPrefs.getDefault().putBoolean("KeyFirstEnter", false);
        }

        // Observes the whole process, so ON_STOP and ON_START fire when the app as a whole leaves
        // or returns to the foreground, not for single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ProcessObserver());
        AppUtils.logInfo(this, null);

        // Performance and the data directory are set before cloudInit, and user credentials are
        // passed only after it.
        MsNdkCtrl.setLivePerformance(Settings.getPerformance());
        MsNdkCtrl.setSdCardDir(AppUtils.getAppDataDir(this));
        MsNdkCtrl.cloudInit();
        // Credentials reach the native cloud layer only when a login is stored and its record can
        // be read; otherwise it starts without a user.
        if (UserInfoMagDao.isLogin()) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            if (userInfo != null) {
                MsNdkCtrl.cloudSetUserInfo(userInfo.getUsername(), userInfo.getToken(), userInfo.getRefreshToken(), userInfo.getRegion(), userInfo.getUrl());
            }
        }

        launchTime = System.currentTimeMillis() / 1000;
        // Read once per launch; getLastTerminateTime returns this loaded value and nothing in this
        // class changes it later.
        lastTerminateTime = SharedPrefs.getDefault().getLong("KeyLastTerminateTime");
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppUtils.logInfo(this, null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        try {
            // Wrapped because unregisterReceiver throws IllegalArgumentException when the receiver
            // is not registered.
            unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initSdks() {
        // Bugly starts only when crash reporting is enabled, while the app's own CrashHandler is
        // set up in every case.
        if (AppUtils.isCrashReportEnabled()) {
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
        CrashHandler.getInstance().init(this);
        ToastUtils.init(appContext);

        // Downloads go under the same app data directory that onCreate later hands to the native
        // layer.
        FileDownloader.init(this, AppUtils.getAppDataDir(this));
        initDatabase();
        setRxErrorHandler();
    }

    private void initDatabase() {
        // Opens the writable database and gives DaoProvide one session for the whole process. This
        // must run before any DAO call, such as the login check later in onCreate.
        DevOpenHelper helper = new DevOpenHelper(this, "acme", null);
        Database db = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoProvide.init(daoMaster.newSession());

        // The old-database update runs only while KeyFirstEnter is still true (its default here)
        // and only in one of the four listed process names. Any other process skips it, including
        // the empty name getProcessName returns when no entry matches.
        boolean firstEnter = SharedPrefs.getDefault().getBoolean("KeyFirstEnter", true);
        if (firstEnter) {
            String process = getProcessName(this);
            if ("com.acme.vms".equals(process) ||
                    "com.acme.viewer".equals(process) ||
                    "com.partner.viewerpro".equals(process) ||
                    "com.client.viewer".equals(process)) {
                DbUpdateHelper.updateDb(this);
            }
        }
    }

    /**
     * Posts a HeadsetEvent on EventBus when a wired headset is unplugged, that is, a headset-plug
     * broadcast whose state extra is 0.
     */
    class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //断开连接时响应的逻辑
            if (BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
            } else if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
                // A broadcast without the state extra is ignored rather than read as the default
                // 0, which would look like an unplug.
                if (intent.hasExtra("state")) {
                    if (intent.getIntExtra("state", 0) == 0) {
                        //有线耳机断开
                        EventBus.getDefault().post(new HeadsetEvent());
                    }
                }
            }
        }
    }

    /**
     * Registered once from onCreate on the application, so it lives as long as the process;
     * onTerminate unregisters it.
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetReceiver();
        receiverFilter = new IntentFilter();
        //屏幕关闭
        receiverFilter.addAction(Intent.ACTION_SCREEN_OFF);
        receiverFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //监听蓝牙耳机连接状态
        receiverFilter.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        //有线耳机
        receiverFilter.addAction(Intent.ACTION_HEADSET_PLUG);
        registerReceiver(headsetReceiver, receiverFilter);
    }

    public static class ProcessObserver implements LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onAppBackground() {
            AppUtils.logInfo(appContext, null);
            inBackground = true;
            // Marks the start of the window that onAppForeground later asks for alarms from.
            backgroundTime = System.currentTimeMillis() / 1000;
            // On HarmonyOS every device connection is dropped as soon as the app leaves the
            // foreground.
            if (isHarmonyOs()) {
                DeviceMagDao.disconnectAllDevice();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onAppForeground() {
            AppUtils.logInfo(appContext, null);
            inBackground = false;
            // Huawei only: fetch alarms for the time spent in background. backgroundTime > 0 skips
            // the first ON_START after launch, and now > backgroundTime skips a return within the
            // same second. For example, going to background at 100 s and returning at 160 s asks
            // for alarms from 100 to 160, covering each device whose alarm switch is on. If no
            // device has its switch on, no request is made.
            if (isHuawei()) {
                long now = System.currentTimeMillis() / 1000;
                if (backgroundTime > 0 && now > backgroundTime) {
                    List<Device> alarmDevices = new ArrayList<>();
                    List<Device> devices = DeviceMagDao.getDeviceList();
                    for (Device device : devices) {
                        if (device.getAlarmOn()) {
                            alarmDevices.add(device);
                        }
                    }
                    if (alarmDevices.size() > 0) {
                        RequestTasks.fetchAlarmMessages(appContext, alarmDevices, backgroundTime, now);
                    }
                }
            }
        }
    }

    public static Context getAppContext() {
        return appContext;
    }

    /** The alarm list screen from its onCreate to its onDestroy, else null. */
    public static AlarmMessageActivity getAlarmMessageActivity() {
        return alarmMessageActivity;
    }

    public static void setAlarmMessageActivity(AlarmMessageActivity activity) {
        alarmMessageActivity = activity;
    }

    /** The last smart search's results, handed from the search screen to its result screens. */
    public ArrayList<MSSmartSearchItemInfoModel> getSmartSearchResults() {
        return smartSearchResults;
    }

    public void setSmartSearchResults(ArrayList<MSSmartSearchItemInfoModel> results) {
        smartSearchResults = results;
    }

    /**
     * Finds this process's name by matching its pid among the running app processes, and returns
     * an empty string when no entry matches.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : am.getRunningAppProcesses()) {
            if (appProcessInfo.pid == pid) {
                return appProcessInfo.processName;
            }
        }
        return "";
    }

    public static boolean isInBackground() {
        return inBackground;
    }

    public static boolean isPushEnabled() {
        return pushEnabled;
    }

    /**
     * Always the JPush id, whichever channel getPushToken picks.
     */
    public static String getRegistrationId() {
        return JPushInterface.getRegistrationID(getAppContext());
    }

    public static long getLastTerminateTime() {
        return lastTerminateTime;
    }

    public static long getLaunchTime() {
        return launchTime;
    }

    /**
     * Checks vendors in the same order as getPushType, so the token matches the type code
     * reported. Huawei is tested first, so a Huawei phone with Play services still uses the Huawei
     * token. The Huawei and FCM tokens stay empty until the async fetches in initPush finish.
     */
    public static String getPushToken() {
        if (isHuawei()) {
            return pushToken;
        } else if (isXiaomi()) {
            return MiPushClient.getRegId(getAppContext());
        } else if (isGoogleServicesAvailable()) {
            return fcmToken;
        } else {
            return JPushInterface.getRegistrationID(getAppContext());
        }
    }

    // push channel: 4 Huawei, 3 Xiaomi, 5 FCM, 2 JPush
    public static int getPushType() {
        if (isHuawei()) {
            return 4;
        } else if (isXiaomi()) {
            return 3;
        } else if (isGoogleServicesAvailable()) {
            return 5;
        } else {
            return 2;
        }
    }

    public static void setFcmToken(String fcm) {
        fcmToken = fcm;
    }

    public static void setPushToken(String push) {
        pushToken = push;
    }

    public static void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    private void setRxErrorHandler() {
        // Global sink for errors RxJava cannot deliver to a subscriber. Without one, RxJava 2
        // hands them to the thread's uncaught-exception handler, which ends the process; here they
        // are only logged at debug level.
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (throwable == null) {
                    return;
                }

                Logger.d(throwable.getMessage());
            }
        });
    }

    /**
     * Reads the EMUI API level property through the hidden SystemProperties class by reflection,
     * and treats any level above 0 as Huawei. An empty property, a non-numeric value (parseInt
     * throws) or a reflection failure leaves the level at 0 and gives false.
     */
    public static boolean isHuawei() {
        int huawei = 0;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            if (!TextUtils.isEmpty((String) m.invoke(c, "ro.build.hw_emui_api_level"))) {
                huawei = Integer.parseInt((String) m.invoke(c, "ro.build.hw_emui_api_level"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (huawei > 0);
    }

    public static boolean isGoogleServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int code = googleApiAvailability.isGooglePlayServicesAvailable(getAppContext());
        // 0: available, 2: an update of the services is required
        return (code == 0) || (code == 2);
    }

    /**
     * Asks Huawei's BuildEx class for the OS brand by reflection. The answer counts only when
     * BuildEx came from a class loader with no parent, as the boot loader has, so a copy bundled
     * inside an app is not used. A missing class or a failed call is logged and gives false.
     */
    public static boolean isHarmonyOs() {
        try {
            Class<?> buildExClass = Class.forName("com.huawei.system.BuildEx");
            Method getOsBrand = buildExClass.getMethod("getOsBrand");
            ClassLoader classLoader = buildExClass.getClassLoader();
            if (classLoader != null && classLoader.getParent() == null) {
                return "harmony".equals(getOsBrand.invoke(buildExClass));
            }
        } catch (Exception e) {
            Logger.d("MsLog", "get is Harmony OS fail, " + e);
        }
        return false;
    }

    /**
     * Decided from Build.MANUFACTURER alone, ignoring case.
     */
    public static boolean isXiaomi() {
        String manufacturer = Build.MANUFACTURER;
        return "xiaomi".equalsIgnoreCase(manufacturer);
    }

    /**
     * Starts at most one vendor channel, tried in the order Huawei, Xiaomi, then Google services.
     * JPush is always initialised as well, because getRegistrationId and the last fallback of
     * getPushToken read from it.
     */
    public static void initPush() {
        if (isHuawei()) {
            // The token is fetched on a new thread, so getPushToken can return an empty string
            // until the thread finishes.
            new Thread() {
                @Override
                public void run() {
                    try {
                        // The app id is read from the AGConnect config key client/app_id and
                        // passed with the HCM scope.
                        String appId = AGConnectServicesConfig.fromContext(getAppContext()).getString("client/app_id");
                        String token = HmsInstanceId.getInstance(getAppContext()).getToken(appId, "HCM");
                        if (!TextUtils.isEmpty(token)) {
                            pushToken = token;
                        }
                        Log.d("Push_Log", "Huawei get token ==> " + pushToken);
                    } catch (ApiException e) {
                        Log.e("Push_Log", "Huawei get token failed, " + e);
                    }
                }
            }.start();
        } else if (isXiaomi()) {
            // Each of the four listed process names registers with its own id and key, and any
            // other process name registers nothing.
            String process = getProcessName(getAppContext());
            if ("com.acme.vms".equals(process)) {
                MiPushClient.registerPush(getAppContext(), "YOUR_XIAOMI_APP_ID_1", "YOUR_XIAOMI_APP_KEY_1");
            } else if ("com.acme.viewer".equals(process)) {
                MiPushClient.registerPush(getAppContext(), "YOUR_XIAOMI_APP_ID_2", "YOUR_XIAOMI_APP_KEY_2");
            } else if ("com.partner.viewerpro".equals(process)) {
                MiPushClient.registerPush(getAppContext(), "YOUR_XIAOMI_APP_ID_3", "YOUR_XIAOMI_APP_KEY_3");
            } else if ("com.client.viewer".equals(process)) {
                MiPushClient.registerPush(getAppContext(), "YOUR_XIAOMI_APP_ID_4", "YOUR_XIAOMI_APP_KEY_4");
            }
            Log.d("Push_Log", "Xiaomi get token ==> " + MiPushClient.getRegId(getAppContext()));
        } else if (isGoogleServicesAvailable()) {
            // Firebase is initialised here before the token is requested; if the task fails,
            // fcmToken keeps its previous value.
            FirebaseApp.initializeApp(getAppContext());
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(@NonNull Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.e("Push_Log", "FCM get token failed, ", task.getException());
                        return;
                    }
                    fcmToken = task.getResult();
                    Log.d("Push_Log", "FCM get token ==> " + fcmToken);
                }
            });
        }

        JPushInterface.setDebugMode(true);
        JPushInterface.init(getAppContext());
    }

    /**
     * Static, so the playback selection is shared across the process even though instance methods
     * set it. The list is stored by reference, so later changes to the caller's list show here.
     */
    private static PlaybackFileInfo currentPlayback;
    private static ArrayList<PlaybackFileInfo> playbackList;

    public void setCurrentPlayback(PlaybackFileInfo info) {
        currentPlayback = info;
    }

    public PlaybackFileInfo getCurrentPlayback() {
        return currentPlayback;
    }

    public void setPlaybackList(ArrayList<PlaybackFileInfo> list) {
        playbackList = list;
    }

    public ArrayList<PlaybackFileInfo> getPlaybackList() {
        return playbackList;
    }
}
