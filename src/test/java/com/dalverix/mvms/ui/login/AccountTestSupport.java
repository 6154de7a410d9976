package com.dalverix.mvms.ui.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.util.ToastUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** The account tests' common steps: a fresh database, the cloud's accounts, screens and their fields. */
public final class AccountTestSupport {
    public static final String USER = "ann";
    public static final String EMAIL = "ann@example.com";
    public static final String PASSWORD = "Secret123";

    private AccountTestSupport() {
    }

    /** A fresh database, toasts, and the cloud requests run at once instead of on the io pool. */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // With a null database name, SQLite keeps the database in memory, so stored users do not
        // carry over from one test to the next.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(app, null).getWritableDb()).newSession());
        ToastUtils.init(app);
        // Trampoline runs io work on the calling thread once the current task ends, so results are
        // in place when the click or call returns.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    public static void tearDown() {
        // This resets every RxJava hook, not just the io handler.
        RxJavaPlugins.reset();
    }

    /** Makes an account in the cloud as sign-up does: request, then the mailed code. */
    public static void cloudAccount(String user, String email, String password) {
        CloudResponseInfo info = new CloudResponseInfo();
        MsNdkCtrl.cloudRegister("req-" + user, user, email, password, info);
        MsNdkCtrl.cloudRegisterConfirm("req-" + user, user, ShadowMsNdkCtrl.getVerificationCode("req-" + user), new CloudResponseInfo());
    }

    /** The account made and logged in, with the user stored as LoginActivity stores it. */
    public static UserInfo loggedIn() {
        cloudAccount(USER, EMAIL, PASSWORD);
        CloudResponseInfo info = new CloudResponseInfo();
        // The login response carries the token, refresh token and region, which are handed to the
        // SDK and then stored in the UserInfo row.
        MsNdkCtrl.cloudLogin(USER, PASSWORD, info);
        MsNdkCtrl.cloudSetUserInfo(info.getUsername(), info.getToken(), info.getRefreshToken(), info.getRegion(), "");
        UserInfo user = new UserInfo(null, info.getUsername(), info.getNickname(), info.getEmail(), info.getPassword(),
                info.getToken(), info.getRefreshToken(), info.getRegion(), "https://localhost", "2026/01/01 00:00:00");
        UserInfoMagDao.addUserInfo(user);
        return user;
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup() takes the activity through create, start and resume before it is returned.
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen the activity started last, checked to be of the given type. */
    public static Intent started(Activity activity, Class<?> type) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // If no screen was started, null is compared with the expected class name, so the
        // assertion fails and shows which screen was expected.
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
        return next;
    }

    public static void assertToast(int resId) {
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
    }
}
