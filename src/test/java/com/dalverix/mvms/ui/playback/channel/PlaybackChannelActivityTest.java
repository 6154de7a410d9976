/*
 * Drives the playback channel picker end to end under Robolectric. Each test stores one recorder
 * with two camera channels in an in-memory greenDAO session and opens the picker as a playing tile
 * would. It then expands the recorder, ticks a channel and presses play. The result intent, the
 * application's current playback and the static PlaybackTimeInfo show what the picker hands back
 * and keeps. Rx io and main-thread work runs on the calling thread, so each click's search
 * finishes before the next assertion.
 */
package com.dalverix.mvms.ui.playback.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackTimeInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The playback channel picker: a channel picked for one tile is searched over the kept time range
 * and returned with its recordings; the choices are kept for the next visit.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackChannelActivityTest {

    /**
     * The recorder every test picks from; its id ties the stored cameras, the SDK connection and
     * the expected result together.
     */
    private Device nvr;

    @Before
    public void connectRecorder() {
        // Trampoline makes Rx io and main-thread work run inline on the test thread, so a click's
        // search is done once the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> Schedulers.trampoline());
        // A null database name gives SQLiteOpenHelper an in-memory database, so each test starts
        // with an empty store.
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), null)
                .getWritableDb()).newSession());
        nvr = new Device(null, "Lobby", 3, "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "", "",
                false, Constants.DEFAULT_ALL_PERMISSION, "", "", "");
        DeviceMagDao.addDevice(nvr);
        // getId returns a boxed Long; it is unboxed to long and then narrowed to the int id the
        // SDK and IpCamera use.
        int id = (int) (long) nvr.getId();
        // Zero is the success code expected from the connect call with the credentials
        // ShadowMsNdkCtrl defines.
        assertEquals(0, MsNdkCtrl.connectDevice(id, 3, "Lobby", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        nvr.setIsConnect(true);
        // Stores channels 0 and 1, named Cam 1 and Cam 2, so the expanded recorder shows two
        // channel rows.
        for (int chan = 0; chan < 2; chan++) {
            DaoProvide.getIpCameraDao().insert(new IpCamera(id, chan, "Cam " + (chan + 1), "127.0.0.1", null, null,
                    Constants.DEFAULT_ALL_PERMISSION, null, null));
        }
    }

    @After
    public void resetSchedulers() {
        // Puts the default schedulers back so later tests in the same process do not inherit the
        // inline ones.
        RxJavaPlugins.reset();
        RxAndroidPlugins.reset();
    }

    /**
     * RecyclerView creates no view holders until it is measured and laid out, so the list is given
     * a fixed 1080 by 1920 size first. Without it, findViewHolderForAdapterPosition returns null
     * and the assertNotNull fails.
     */
    private static void click(RecyclerView list, int position, int viewId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        holder.itemView.findViewById(viewId).performClick();
        // Runs whatever the click posted to the main looper, such as the list refresh after a row
        // expands.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picker as a playing tile opens it, to choose the one channel it plays back. */
    private static Intent pickForOneTile() {
        Bundle bundle = new Bundle();
        // An empty camera list: no channel is preselected when the picker opens.
        bundle.putParcelableArrayList("playbackCameraList", new ArrayList<LiveViewInfo>());
        bundle.putBoolean("PlaybackFromAdd", true);
        bundle.putBoolean("PlaybackPlayingNow", true);
        return new Intent(RuntimeEnvironment.getApplication(), PlaybackChannelActivity.class)
                .putExtra("PlaybackFromAddBundle", bundle);
    }

    /** Opens the recorder (row 1) and picks its second channel (row 3), then searches. */
    private static void pickAndSearch(PlaybackChannelActivity picker) {
        RecyclerView list = picker.findViewById(R.id.rv_playback_channel);
        // row 0 holds the search options; the recorder follows, and its channels once it is opened
        click(list, 1, R.id.rl_item_view);
        // Once row 1 has expanded the recorder, rows 2 and 3 are its channels 0 and 1. Row 3
        // therefore picks channel 1, which the test then asserts as the returned chanId.
        click(list, 3, R.id.rl_item_view);
        // Play starts the search for the picked channel; the idle lets its result and finish run.
        picker.findViewById(R.id.tv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChannelPickedForOneTileIsSearchedAndReturned() {
        Intent intent = pickForOneTile();
        PlaybackChannelActivity picker = Robolectric.buildActivity(PlaybackChannelActivity.class, intent).setup().get();
        pickAndSearch(picker);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picked channel comes back as a LiveViewInfo inside a bundle under the Constants
        // result keys.
        LiveViewInfo picked = shadowOf(picker).getResultIntent().getBundleExtra(Constants.RESULT_PLAYBACK_ADD_BUNDLE)
                .getParcelable(Constants.RESULT_PLAYBACK_KEY_CHANNEL);
        assertEquals((int) (long) nvr.getId(), picked.getDevId());
        assertEquals(1, picked.getChanId());
        // A successful search also stores the current playback on the application object.
        assertNotNull(((DalverixApplication) picker.getApplication()).getCurrentPlayback());
        assertTrue(picker.isFinishing());

        // A second picker is started from the same intent and paused. The static PlaybackTimeInfo
        // is then checked for the all-files type and for an end time after its start time.
        Robolectric.buildActivity(PlaybackChannelActivity.class, intent).setup().pause();
        assertEquals(Constants.PLAYBACK_FILE_ALL, PlaybackTimeInfo.getType());
        assertTrue(PlaybackTimeInfo.getEndTime() - PlaybackTimeInfo.getStartTime() > 0);
    }

    @Test
    public void aSearchAfterAFailedReconnectReconnectsAgainAndSearches() {
        // With the connection flag cleared and a password the shadow rejects, the picker's search
        // has to reconnect first, and that reconnect fails.
        nvr.setIsConnect(false);
        nvr.setPassword("wrong");
        PlaybackChannelActivity picker = Robolectric.buildActivity(PlaybackChannelActivity.class, pickForOneTile()).setup().get();
        pickAndSearch(picker);
        // The failed reconnect is reported by a toast, and the picker stays open instead of
        // returning a result.
        assertEquals(picker.getString(R.string.channel_some_device_disconnect), ShadowToast.getTextOfLatestToast());
        assertFalse(picker.isFinishing());

        // the failed recorder stays open; its channel is picked again
        nvr.setPassword(ShadowMsNdkCtrl.PASSWORD);
        // Row 1 is not clicked again: the recorder is still expanded from the first attempt, so
        // its channel 1 is still at row 3.
        click(picker.findViewById(R.id.rv_playback_channel), 3, R.id.rl_item_view);
        picker.findViewById(R.id.tv_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reaching RESULT_OK shows that the second search reconnected with the restored password
        // instead of giving up after the first failure.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }
}
