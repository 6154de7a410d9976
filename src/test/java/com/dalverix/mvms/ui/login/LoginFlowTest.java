/*
 * Drives the login, sign-up and forgotten-password screens under Robolectric through the
 * AccountTestSupport helpers, which type into fields, click buttons and check toasts, started
 * intents and the stored user. Tests that need an existing account seed it with cloudAccount
 * first. Each flow moves from one screen to the next by starting the activity named in the
 * previous screen's intent, so the intent extras carry the state between steps. Verification codes
 * are read back with ShadowMsNdkCtrl.getVerificationCode. Success on the cloud side is confirmed
 * by calling MsNdkCtrl.cloudLogin directly and expecting 0.
 */
package com.dalverix.mvms.ui.login;

import static com.dalverix.mvms.ui.login.AccountTestSupport.EMAIL;
import static com.dalverix.mvms.ui.login.AccountTestSupport.PASSWORD;
import static com.dalverix.mvms.ui.login.AccountTestSupport.USER;
import static com.dalverix.mvms.ui.login.AccountTestSupport.assertToast;
import static com.dalverix.mvms.ui.login.AccountTestSupport.click;
import static com.dalverix.mvms.ui.login.AccountTestSupport.cloudAccount;
import static com.dalverix.mvms.ui.login.AccountTestSupport.idle;
import static com.dalverix.mvms.ui.login.AccountTestSupport.start;
import static com.dalverix.mvms.ui.login.AccountTestSupport.started;
import static com.dalverix.mvms.ui.login.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.util.RequestTasks;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Log in, sign up with the mailed code, and a forgotten password reset with a code. */
@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {

    /**
     * Hands preparation to AccountTestSupport.setUp, the same call AccountPageTest makes, so both
     * classes start each test from the same state.
     */
    @Before
    public void setUp() {
        AccountTestSupport.setUp();
    }

    /**
     * Pairs with setUp by running AccountTestSupport.tearDown after each test.
     */
    @After
    public void tearDown() {
        AccountTestSupport.tearDown();
    }

    @Test
    public void loginStoresTheUserAndOpensLiveView() {
        // Seeds the account that the typed user name and password must match for the login to go
        // through.
        cloudAccount(USER, EMAIL, PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user_name, USER);
        type(login, R.id.et_password, PASSWORD);
        click(login, R.id.btn_login);

        Intent next = started(login, LiveViewActivity.class);
        // Masking with FLAG_ACTIVITY_CLEAR_TOP only requires that bit to be set, so the check
        // passes whatever other flags the intent carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The e-mail was never typed; it comes from the seeded account, so a match shows that the
        // login saved the cloud's reply through UserInfoMagDao.
        assertEquals(EMAIL, UserInfoMagDao.getUserInfo().getEmail());
    }

    @Test
    public void wrongPasswordIsRefused() {
        cloudAccount(USER, EMAIL, PASSWORD);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_user_name, USER);
        type(login, R.id.et_password, "Wrong1234");
        click(login, R.id.btn_login);

        assertToast(R.string.invalid_username_or_password);
        // A refused login must start no activity and leave no user stored.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(UserInfoMagDao.getUserInfo());
    }

    @Test
    public void signUpWithTheMailedCodeThenLogIn() {
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.et_user_name, USER);
        type(signUp, R.id.et_email, EMAIL);
        type(signUp, R.id.et_password, PASSWORD);
        type(signUp, R.id.et_confirm, PASSWORD);
        click(signUp, R.id.btn_next);
        // This intent is reused to launch the confirm screen, so its extras, including the
        // SignUpUuid read below, reach that screen.
        Intent toConfirm = started(signUp, SignUpConfirmActivity.class);

        SignUpConfirmActivity confirm = start(SignUpConfirmActivity.class, toConfirm);
        String uuid = toConfirm.getStringExtra("SignUpUuid");
        // Requests the code directly and lets idle() finish the work, so a code exists for this
        // uuid before getVerificationCode looks it up.
        RequestTasks.cloudRegisterCode(confirm, uuid);
        idle();
        assertToast(R.string.code_has_been_sent);

        // For sign-up the code is looked up by the uuid from the intent.
        type(confirm, R.id.et_verity_code, ShadowMsNdkCtrl.getVerificationCode(uuid));
        click(confirm, R.id.btn_register);
        assertToast(R.string.registered_successfully);
        started(confirm, LoginActivity.class);
        CloudResponseInfo info = new CloudResponseInfo();
        // A direct cloudLogin result of 0 shows the account now exists with the chosen password.
        assertEquals(0, MsNdkCtrl.cloudLogin(USER, PASSWORD, info));
    }

    @Test
    public void forgottenPasswordIsResetWithTheMailedCode() {
        cloudAccount(USER, EMAIL, PASSWORD);
        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        type(forgot, R.id.et_email, EMAIL);
        click(forgot, R.id.btn_next);
        // The forgot screen passes the e-mail on to the change screen through this intent.
        Intent toChange = started(forgot, ForgotChangePwdActivity.class);

        ForgotChangePwdActivity change = start(ForgotChangePwdActivity.class, toChange);
        // For a reset the code is keyed by the e-mail, unlike sign-up's uuid.
        type(change, R.id.et_verity_code, ShadowMsNdkCtrl.getVerificationCode(EMAIL));
        type(change, R.id.et_password, "NewSecret1");
        type(change, R.id.et_confirm, "NewSecret1");
        click(change, R.id.btn_next);

        assertToast(R.string.password_modified_successfully);
        started(change, LoginActivity.class);
        // Only the new password is tried; a result of 0 shows the cloud took the change.
        assertEquals(0, MsNdkCtrl.cloudLogin(USER, "NewSecret1", new CloudResponseInfo()));
    }

    @Test
    public void cloudErrorsTheAppHandles() {
        // With USER already registered, sign-up fails on the name even though the e-mail is
        // different.
        cloudAccount(USER, EMAIL, PASSWORD);
        SignUpActivity signUp = start(SignUpActivity.class);
        type(signUp, R.id.et_user_name, USER);
        type(signUp, R.id.et_email, "other@example.com");
        type(signUp, R.id.et_password, PASSWORD);
        type(signUp, R.id.et_confirm, PASSWORD);
        click(signUp, R.id.btn_next);
        assertToast(R.string.username_already_exists);
        assertNull(shadowOf(signUp).getNextStartedActivity());

        ForgotPasswordActivity forgot = start(ForgotPasswordActivity.class);
        type(forgot, R.id.et_email, "nobody@example.com");
        click(forgot, R.id.btn_next);
        assertToast(R.string.user_does_not_exist);

        // The intent is built by hand with the SignUpEmail extra, because the forgot screen above
        // was refused and started nothing.
        ForgotChangePwdActivity change = start(ForgotChangePwdActivity.class,
                new Intent().setClass(forgot, ForgotChangePwdActivity.class).putExtra("SignUpEmail", EMAIL));
        // Requesting a code first makes one exist for EMAIL; the "x" prefix then guarantees that
        // the typed code differs from it.
        RequestTasks.forgotCode(change, EMAIL);
        idle();
        type(change, R.id.et_verity_code, "x" + ShadowMsNdkCtrl.getVerificationCode(EMAIL));
        type(change, R.id.et_password, "NewSecret1");
        type(change, R.id.et_confirm, "NewSecret1");
        click(change, R.id.btn_next);
        assertToast(R.string.verification_code_incorrect);
        assertNull(shadowOf(change).getNextStartedActivity());
    }

    @Test
    public void formsCheckTheirInputBeforeAsking() {
        // Each step below fixes only the field named by the previous toast, so the assertions also
        // fix the order in which each form checks its fields.
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.btn_login);
        assertToast(R.string.username_can_not_empty);
        type(login, R.id.et_user_name, USER);
        click(login, R.id.btn_login);
        assertToast(R.string.password_can_not_empty);

        SignUpActivity signUp = start(SignUpActivity.class);
        // The "!" breaks the letters-and-digits rule for the user name.
        type(signUp, R.id.et_user_name, "ann!");
        type(signUp, R.id.et_email, EMAIL);
        type(signUp, R.id.et_password, PASSWORD);
        type(signUp, R.id.et_confirm, PASSWORD);
        click(signUp, R.id.btn_next);
        assertToast(R.string.only_numbers_and_letters_allowed);
        type(signUp, R.id.et_user_name, USER);
        type(signUp, R.id.et_email, "ann@");
        click(signUp, R.id.btn_next);
        assertToast(R.string.invalid_email_address);
        type(signUp, R.id.et_email, EMAIL);
        // "Ab1" has 3 characters, which is under the 8 to 32 range; "abcdefgh" has the right
        // length but only lower-case letters.
        type(signUp, R.id.et_password, "Ab1");
        click(signUp, R.id.btn_next);
        assertToast(R.string.password_must_between_8_32);
        type(signUp, R.id.et_password, "abcdefgh");
        click(signUp, R.id.btn_next);
        assertToast(R.string.password_must_contain);
        // The confirm field still holds PASSWORD, so the extra "x" makes the two fields differ.
        type(signUp, R.id.et_password, PASSWORD + "x");
        click(signUp, R.id.btn_next);
        assertToast(R.string.password_not_match);
        assertNull(shadowOf(signUp).getNextStartedActivity());

        // Started without an intent, both code screens must still refuse an empty code.
        ForgotChangePwdActivity change = start(ForgotChangePwdActivity.class);
        click(change, R.id.btn_next);
        assertToast(R.string.code_can_not_empty);

        SignUpConfirmActivity confirm = start(SignUpConfirmActivity.class);
        click(confirm, R.id.btn_register);
        assertToast(R.string.code_can_not_empty);
    }
}
