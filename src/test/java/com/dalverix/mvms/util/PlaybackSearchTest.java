/*
 * Tests RequestTasks.searchPlaybackFiles for channels given as LiveViewInfo, with the test itself
 * as the PlaybackView. search starts the query and drains the main looper; io work runs inline.
 * The callbacks keep the found records and each progress report, and any onPlaybackError fails the
 * test. Only device 5 is connected, so a channel on device 6 shows how a failing channel is
 * reported: by a progress entry, with no record and no error.
 */
package com.dalverix.mvms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.view.PlaybackView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Playback search: the recordings of the asked time span, per channel, filtered by type. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackSearchTest implements PlaybackView {

    private static final int NVR = 3;
    private List<PlaybackFileInfo> found;
    /**
     * Each entry holds devId, chanId, splitId and code, as passed to showPlaybackProgress.
     */
    private final List<int[]> progress = new ArrayList<>();
    private long start;
    private long end;

    @Before
    public void connect() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        assertEquals(0, MsNdkCtrl.connectDevice(5, NVR, "nvr", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
        end = System.currentTimeMillis();
        // A three-hour span ending now: start is end − 10,800,000 ms.
        start = end - 3 * 3600 * 1000L;
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void eachChannelGetsItsRecordingsAndAFailedOneReportsAnError() {
        search(Constants.PLAYBACK_FILE_ALL, channel(5, 0), channel(5, 1), channel(6, 0));

        assertEquals(2, found.size());
        // Results keep the order of the channels asked for; device 6's channel is absent.
        assertEquals(1, found.get(1).chanId);
        for (PlaybackFileInfo info : found) {
            assertFalse(info.list.isEmpty());
            for (PlaybackFileData file : info.list) {
                // Each file overlaps the span: it starts no later than end, and its start plus
                // offset reaches start.
                assertTrue(file.millis <= end && file.millis + file.offset >= start);
            }
        }
        assertEquals(1, progress.size());
        assertEquals(6, progress.get(0)[0]);
        // The one progress report is for device 6, with code 1.
        assertEquals(1, progress.get(0)[3]);
    }

    @Test
    public void aTypeFilterKeepsOnlyThoseRecordings() {
        search(Constants.PLAYBACK_FILE_MOTION, channel(5, 2));

        assertEquals(1, found.size());
        for (PlaybackFileData file : found.get(0).list) {
            assertEquals(Constants.PLAYBACK_FILE_MOTION, file.type);
            // Each motion file found here lasts 300,000 ms, five minutes.
            assertEquals(5 * 60 * 1000L, file.offset);
        }
    }

    private void search(int filter, LiveViewInfo... channels) {
        RequestTasks.searchPlaybackFiles(this, Arrays.asList(channels), filter, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private LiveViewInfo channel(int devId, int chanId) {
        // The name counts channels from one, so channel 2 is named CAM3.
        LiveViewInfo info = new LiveViewInfo(devId, chanId, "CAM" + (chanId + 1), chanId, Constants.STREAM_TYPE_MAIN);
        info.setPlaybackStartTime(start);
        info.setPlaybackEndTime(end);
        return info;
    }

    @Override
    public void showPlaybackFiles(List<PlaybackFileInfo> records) {
        found = records;
    }

    @Override
    public void onPlaybackStart() {
    }

    @Override
    public void onPlaybackError(Throwable e) {
        throw new AssertionError(e);
    }

    @Override
    public void showPlaybackProgress(int devId, int chanId, int splitId, int code) {
        progress.add(new int[]{devId, chanId, splitId, code});
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Observable.never() never emits, so the lifecycle binding never ends a search early.
        return RxLifecycle.bind(Observable.never());
    }
}
