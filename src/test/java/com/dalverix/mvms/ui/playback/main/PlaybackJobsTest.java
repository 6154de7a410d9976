package com.dalverix.mvms.ui.playback.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.playback.channel.PlaybackChannelActivity;
import com.dalverix.mvms.util.ToastUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

/** Playback: the jobs from the screen's start through the SDK stand-in to their result. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackJobsTest {

    private int devId;
    private ActivityController<PlaybackActivity> controller;

    @Before
    public void setUp() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        ToastUtils.init(RuntimeEnvironment.getApplication());
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        devId = (int) DeviceMagDao.addDevice(new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "ms1234", "", "", false, 63, "", "", ""));
        DaoProvide.getIpCameraDao().insert(new IpCamera(devId, 0, "Hall", "127.0.0.1", null, null, 63, null, null));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Idles the main looper until the condition holds, for at most 10 s of work on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    private PlaybackActivity start(Intent intent) {
        controller = Robolectric.buildActivity(PlaybackActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void chosenChannelsAreSearchedAndTheirRecordingsPlayOnTheTimeBar() throws Exception {
        PlaybackActivity activity = start(new Intent(RuntimeEnvironment.getApplication(), PlaybackActivity.class));

        shadowOf(activity).clickMenuItem(R.id.menu_channel);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaybackChannelActivity.class.getName(), pick.getComponent().getClassName());
        controller.pause();
        PlaybackChannelActivity channels = Robolectric.buildActivity(PlaybackChannelActivity.class, pick).setup().get();
        RecyclerView list = channels.findViewById(R.id.rv_playback_channel);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_node_check).performClick();
        channels.findViewById(R.id.tv_play).performClick();

        await(() -> shadowOf(channels).getResultCode() == Activity.RESULT_OK);
        assertTrue(channels.isFinishing());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(channels).getResultIntent());
        controller.resume();

        assertTrue(activity.mTimeBar.isTimeInRecord(0, System.currentTimeMillis() / 3600_000L * 3600_000L - 3600_000L));
        activity.findViewById(R.id.iv_file_play_operate).performClick();
        await(() -> MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0) > 0);
        System.out.println("DBG playing " + activity.mTimeBar.getCurTime() + " " + MsNdkCtrl.getPlayBackTime(devId, 0, 0, 0));
    }
}
