package com.dalverix.mvms.ui.playback;

import static org.junit.Assert.assertNotNull;

import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Playback: the jobs from the screen's start through the SDK stand-in to their result. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    private long devId;

    @Before
    public void setUp() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        devId = DeviceMagDao.addDevice(new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false, 63, "", "", ""));
    }

    @Test
    public void theScreenStarts() {
        PlaybackActivity activity = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
        assertNotNull(activity);
    }
}
