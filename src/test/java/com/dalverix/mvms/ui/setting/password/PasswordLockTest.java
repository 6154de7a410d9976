/*
 * Checks the app password as stored in Settings: the redirect from PasswordControlActivity to the
 * lock input, and PasswordInputActivity in its set, change and turn-off modes. Typing a code into
 * et_pwd and idling is enough for the screen to act. Tests check the tip text, whether the screen
 * finishes, and the flags and password left in Settings.
 */
package com.dalverix.mvms.ui.setting.password;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.util.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app password: the lock on every screen, and turning it on, changing it and turning it off. */
@RunWith(RobolectricTestRunner.class)
public class PasswordLockTest {

    @Before
    public void setUp() {
        // Screens here show toasts, so ToastUtils needs the application first.
        com.dalverix.mvms.util.ToastUtils.init(RuntimeEnvironment.getApplication());
    }

    private static PasswordInputActivity input(int mode) {
        // The mode travels in the "PwdMode" int extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PasswordInputActivity.class).putExtra("PwdMode", mode);
        return Robolectric.buildActivity(PasswordInputActivity.class, intent).setup().get();
    }

    private static void enter(PasswordInputActivity screen, String code) {
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(code);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tip(PasswordInputActivity screen) {
        return ((TextView) screen.findViewById(R.id.tv_pwd_tip)).getText().toString();
    }

    @Test
    public void lockedAppAsksForThePasswordOnEveryScreen() {
        // With a password set, protection on and the app locked, opening a screen first starts the
        // input in mode 2.
        Settings.setPassword("1234");
        Settings.setPwdProtectionOn(true);
        Settings.setLocked(true);
        PasswordControlActivity screen = Robolectric.buildActivity(PasswordControlActivity.class).setup().get();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(PasswordInputActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("PwdMode", -1));

        PasswordInputActivity lock = Robolectric.buildActivity(PasswordInputActivity.class, next).setup().get();
        // A wrong code shows incorrect_password and keeps the app locked.
        enter(lock, "4321");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.incorrect_password), tip(lock));
        assertFalse(lock.isFinishing());
        assertTrue(Settings.isLocked());
        // Back is ignored while locked, so the screen stays open.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        // The right code finishes the screen and unlocks, so a reopened screen starts nothing.
        enter(lock, "1234");
        assertTrue(lock.isFinishing());
        assertFalse(Settings.isLocked());
        PasswordControlActivity again = Robolectric.buildActivity(PasswordControlActivity.class).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void passwordIsSetChangedAndTurnedOff() {
        // The app is locked first to show that completing MODE_SET also clears the lock.
        Settings.setLocked(true);
        PasswordInputActivity set = input(PasswordInputActivity.MODE_SET);
        // Set needs the same code twice. "1111" then "2222" shows password_not_match and turns
        // nothing on, and "1111" twice stores it.
        enter(set, "1111");
        enter(set, "2222");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.password_not_match), tip(set));
        assertFalse(Settings.isPwdProtectionOn());
        enter(set, "1111");
        enter(set, "1111");
        assertTrue(set.isFinishing());
        assertTrue(Settings.isPwdProtectionOn());
        assertFalse(Settings.isLocked());

        PasswordInputActivity change = input(PasswordInputActivity.MODE_CHANGE);
        // Change wants the current code first, so "9999" then "5555" leaves "1111". "1111"
        // followed by "5555" twice stores the new code.
        enter(change, "9999");
        enter(change, "5555");
        assertEquals("1111", Settings.getPassword());
        enter(change, "1111");
        enter(change, "5555");
        enter(change, "5555");
        assertEquals("5555", Settings.getPassword());

        PasswordInputActivity off = input(PasswordInputActivity.MODE_TURN_OFF);
        // Turn-off checks against the current password "5555", so the old "1111" leaves protection
        // on.
        enter(off, "1111");
        assertTrue(Settings.isPwdProtectionOn());
        enter(off, "5555");
        assertTrue(off.isFinishing());
        assertFalse(Settings.isPwdProtectionOn());
    }
}
