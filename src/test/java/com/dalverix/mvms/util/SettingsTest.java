/*
 * Checks that Settings writes through to the "dalverix" SharedPreferences file under fixed keys.
 * On fresh preferences the privacy flag reads true and the last play reads "". Each setter is then
 * read back from the file directly, and storing a null last play reads back as "".
 */
package com.dalverix.mvms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Settings are kept in the default preferences file, where the next start reads them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void flagsAreKeptInTheDefaultPreferences() {
        assertTrue(Settings.isShowPrivacy());
        assertEquals("", Settings.getLastPlay());

        Settings.setShowPrivacy(false);
        Settings.setInterval(300);
        Settings.setRememberLastPlay(2);
        Settings.setImageRatio(true);
        Settings.setLastPlay("{\"viewMode\":4}");

        // Opened separately from Settings, so the values read here come from the file itself.
        SharedPreferences file = RuntimeEnvironment.getApplication()
                .getSharedPreferences("dalverix", Context.MODE_PRIVATE);
        assertFalse(file.getBoolean("KeyShowPrivacy", true));
        assertEquals(300, file.getInt("KeyInterval", 0));
        assertEquals(2, file.getInt("KeyRememberLastPlay", 0));
        assertTrue(file.getBoolean("KeyImageRatio", false));
        assertEquals("{\"viewMode\":4}", file.getString("KeyLastPlay", ""));

        Settings.setLastPlay(null);
        // null is stored or read so that getLastPlay gives "", not null.
        assertEquals("", Settings.getLastPlay());
    }
}
