package com.dalverix.mvms.ui.setting.radio;

import static org.junit.Assert.assertEquals;

import com.dalverix.mvms.util.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alarm push interval: the stored choice is shown, and a new one is kept in seconds. */
@RunWith(RobolectricTestRunner.class)
public class PushIntervalActivityTest {

    @Test
    public void theStoredIntervalIsCheckedAndANewChoiceIsKept() {
        Settings.setInterval(3600);
        PushIntervalActivity activity = Robolectric.buildActivity(PushIntervalActivity.class).setup().get();
        assertEquals(activity.mRBInterval1h.getId(), activity.mRadioGroup.getCheckedRadioButtonId());

        activity.mRBInterval5m.performClick();

        assertEquals(300, Settings.getInterval());
    }
}
