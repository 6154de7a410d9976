/*
 * Tests the account pages reached after logging in: showing the user, logging out, changing the
 * nickname, e-mail or password, and the forced logout once the cloud session is gone. Each test
 * starts with loggedIn(), which leaves a signed-in user in UserInfoMagDao for the screens to read.
 * Changes that end the session clear the stored user and show a dialog. confirmDialog presses the
 * dialog's positive button and drains the looper, and then LoginActivity and LiveViewActivity are
 * expected to start, in that order. Changes are checked against the cloud by calling MsNdkCtrl
 * directly.
 */
package com.dalverix.mvms.ui.personinfo;

import static com.dalverix.mvms.ui.login.AccountTestSupport.EMAIL;
import static com.dalverix.mvms.ui.login.AccountTestSupport.PASSWORD;
import static com.dalverix.mvms.ui.login.AccountTestSupport.USER;
import static com.dalverix.mvms.ui.login.AccountTestSupport.assertToast;
import static com.dalverix.mvms.ui.login.AccountTestSupport.click;
import static com.dalverix.mvms.ui.login.AccountTestSupport.idle;
import static com.dalverix.mvms.ui.login.AccountTestSupport.loggedIn;
import static com.dalverix.mvms.ui.login.AccountTestSupport.start;
import static com.dalverix.mvms.ui.login.AccountTestSupport.started;
import static com.dalverix.mvms.ui.login.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.login.AccountTestSupport;
import com.dalverix.mvms.ui.login.LoginActivity;
import com.dalverix.mvms.util.RequestTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account page and its changes (nickname, e-mail, password), log out, and the forced logout
 * of an expired session.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    @After
    public void tearDown() {
        AccountTestSupport.tearDown();
    }

    /**
     * Acts on the most recently shown dialog, so it must come right after the action that opens
     * one.
     */
    private static void confirmDialog() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();
    }

    @Test
    public void accountPageShowsTheUserAndLogsOut() {
        loggedIn();
        PersonInfoActivity page = start(PersonInfoActivity.class);
        assertEquals(USER, ((TextView) page.findViewById(R.id.tv_username_detail)).getText().toString());
        assertEquals(EMAIL, ((TextView) page.findViewById(R.id.tv_email_detail)).getText().toString());

        // The change-password row only opens ChangePwdActivity, and the account page stays usable
        // for the logout below.
        click(page, R.id.fl_change_password);
        started(page, ChangePwdActivity.class);

        click(page, R.id.fl_logout);
        // The logout only takes effect once its dialog is confirmed.
        confirmDialog();
        assertNull(UserInfoMagDao.getUserInfo());
        started(page, LiveViewActivity.class);
        // cloudGetUserInfo must return -10 after logout, showing that the logout reached the cloud
        // and not only the local store.
        assertEquals(-10, MsNdkCtrl.cloudGetUserInfo(new CloudResponseInfo()));
    }

    @Test
    public void nicknameChangeAsksToLogInAgain() {
        loggedIn();
        NicknameActivity nickname = start(NicknameActivity.class);
        type(nickname, R.id.et_user_name, "annie");
        shadowOf(nickname).clickMenuItem(R.id.menu_save);
        idle();

        // The stored user is already cleared before the dialog is confirmed.
        assertNull(UserInfoMagDao.getUserInfo());
        confirmDialog();
        started(nickname, LoginActivity.class);
        started(nickname, LiveViewActivity.class);
        CloudResponseInfo info = new CloudResponseInfo();
        MsNdkCtrl.cloudLogin(USER, PASSWORD, info);
        // The new nickname comes back from a fresh cloud login, so the change was saved on the
        // cloud.
        assertEquals("annie", info.getNickname());
    }

    @Test
    public void emailChangeTakesTheOldAndTheNewAddressesCodes() {
        loggedIn();
        ChangeEmailActivity old = start(ChangeEmailActivity.class);
        // Started without extras, the screen goes on with the current address, so the first code
        // is keyed by EMAIL.
        click(old, R.id.btn_next);
        Intent toOldCode = started(old, ChangeEmailConfirmActivity.class);

        ChangeEmailConfirmActivity oldCode = start(ChangeEmailConfirmActivity.class, toOldCode);
        type(oldCode, R.id.et_verity_code, ShadowMsNdkCtrl.getVerificationCode(EMAIL));
        click(oldCode, R.id.btn_next);
        // The old address's code leads back to ChangeEmailActivity, this time through an intent
        // that makes it ask for the new address.
        Intent toNew = started(oldCode, ChangeEmailActivity.class);

        ChangeEmailActivity newEmail = start(ChangeEmailActivity.class, toNew);
        type(newEmail, R.id.et_email, "ann2@example.com");
        click(newEmail, R.id.btn_next);
        Intent toNewCode = started(newEmail, ChangeEmailConfirmActivity.class);

        ChangeEmailConfirmActivity newCode = start(ChangeEmailConfirmActivity.class, toNewCode);
        type(newCode, R.id.et_verity_code, ShadowMsNdkCtrl.getVerificationCode("ann2@example.com"));
        click(newCode, R.id.btn_next);
        confirmDialog();
        started(newCode, LoginActivity.class);
        started(newCode, LiveViewActivity.class);
        CloudResponseInfo info = new CloudResponseInfo();
        // Logging in with the new address and the unchanged password returns 0, and the local user
        // has been cleared.
        assertEquals(0, MsNdkCtrl.cloudLogin("ann2@example.com", PASSWORD, info));
        assertNull(UserInfoMagDao.getUserInfo());
    }

    @Test
    public void passwordChangeChecksTheOldOneFirst() {
        loggedIn();
        ChangePwdActivity current = start(ChangePwdActivity.class);
        type(current, R.id.et_password, "Wrong1234");
        click(current, R.id.btn_next);
        // A wrong current password gets a toast and no next screen.
        assertToast(R.string.invalid_password);
        assertNull(shadowOf(current).getNextStartedActivity());
        type(current, R.id.et_password, PASSWORD);
        click(current, R.id.btn_next);
        started(current, ChangePwdConfirmActivity.class);

        // The confirm screen is started on its own, without the intent from the previous step.
        ChangePwdConfirmActivity change = start(ChangePwdConfirmActivity.class);
        type(change, R.id.et_password, "NewSecret1");
        type(change, R.id.et_confirm, "NewSecret1");
        click(change, R.id.btn_save);
        confirmDialog();
        started(change, LoginActivity.class);
        started(change, LiveViewActivity.class);
        assertEquals(0, MsNdkCtrl.cloudLogin(USER, "NewSecret1", new CloudResponseInfo()));
    }

    @Test
    public void expiredSessionLogsOut() {
        loggedIn();
        // Logging out directly on the cloud leaves the local record in place, so the next request
        // finds the session gone and the app logs out.
        MsNdkCtrl.cloudLogout(USER, new CloudResponseInfo());
        ChangeEmailActivity screen = start(ChangeEmailActivity.class);
        click(screen, R.id.btn_next);

        assertNull(UserInfoMagDao.getUserInfo());
        confirmDialog();
        started(screen, LoginActivity.class);
        started(screen, LiveViewActivity.class);
    }

    @Test
    public void formsAndCloudErrors() {
        loggedIn();
        NicknameActivity nickname = start(NicknameActivity.class);
        type(nickname, R.id.et_user_name, "");
        shadowOf(nickname).clickMenuItem(R.id.menu_save);
        assertToast(R.string.username_can_not_empty);
        type(nickname, R.id.et_user_name, "an n");
        shadowOf(nickname).clickMenuItem(R.id.menu_save);
        assertToast(R.string.only_numbers_and_letters_allowed);

        // IsNew set to true opens the screen for a new address, where EMAIL is refused because it
        // already belongs to an account.
        ChangeEmailActivity newEmail = start(ChangeEmailActivity.class,
                new Intent().setClass(nickname, ChangeEmailActivity.class).putExtra("IsNew", true));
        type(newEmail, R.id.et_email, "ann2");
        click(newEmail, R.id.btn_next);
        assertToast(R.string.invalid_email_address);
        type(newEmail, R.id.et_email, EMAIL);
        click(newEmail, R.id.btn_next);
        assertToast(R.string.email_already_exists);
        assertNull(shadowOf(newEmail).getNextStartedActivity());

        ChangePwdConfirmActivity change = start(ChangePwdConfirmActivity.class);
        // Both fields match, so the leading space alone triggers the error.
        type(change, R.id.et_password, " Secret12");
        type(change, R.id.et_confirm, " Secret12");
        click(change, R.id.btn_save);
        assertToast(R.string.password_cannot_begin_or_end_space);

        ChangeEmailConfirmActivity code = start(ChangeEmailConfirmActivity.class);
        // Requests a code directly so that one exists for EMAIL, then types "000000", or "111111"
        // if "000000" happens to be the real code, so the typed code never matches.
        RequestTasks.getUserCode(code, "");
        idle();
        type(code, R.id.et_verity_code, "000000".equals(ShadowMsNdkCtrl.getVerificationCode(EMAIL)) ? "111111" : "000000");
        click(code, R.id.btn_next);
        assertToast(R.string.verification_code_incorrect);
        // A wrong code keeps the session and the stored user.
        assertTrue(UserInfoMagDao.getUserInfo() != null);
    }
}
