/*
 * Before each test, logs in a recorder (id 2) and a camera (id 3), starts playback of id 2 channel
 * 1 an hour back in window 5, then clears that start event. Times passed to tasks are in
 * milliseconds, while MsNdkCtrl.getPlayBackTime returns seconds.
 */
package com.dalverix.mvms.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Playback: start, seek, pause and resume at a speed, and transcoding, on a recorder's recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTasksTest {

    private static final int NVR = 3;
    private static final int IPC = 1;
    private final List<Object> events = new ArrayList<>();
    private long hourAgo;

    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void startPlayback() {
        EventBus.getDefault().register(this);
        MsNdkCtrl.connectDevice(2, NVR, "nvr", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "");
        MsNdkCtrl.connectDevice(3, IPC, "ipc", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, "");
        // In epoch seconds, so it is multiplied by 1000 wherever a task takes a time.
        hourAgo = System.currentTimeMillis() / 1000L - 3600;
        new StartPlaybackTask(2, 1, 5, hourAgo * 1000L, false, new TranscodingInfo(2, 1), 0, 0).run();
        // Starting posts exactly one PlaybackBlockEvent, for window 5.
        assertEquals(1, events.size());
        assertEquals(5, ((PlaybackBlockEvent) events.get(0)).index);
        events.clear();
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void seekMovesThePlaybackAndReportsTheResult() {
        // Seeks channel 1 thirty minutes forward into window 6. Channel 2 was never started, so
        // its seek fails and its event carries index -1.
        new JumpPlaybackTask(2, 1, (hourAgo + 1800) * 1000L, 6, 0, 0).run();
        new JumpPlaybackTask(2, 2, hourAgo * 1000L, 7, 0, 0).run();

        assertEquals(630, ((PlaybackEvent) events.get(0)).eventType);
        assertEquals(0, ((PlaybackEvent) events.get(0)).index);
        assertEquals(6, ((PlaybackBlockEvent) events.get(1)).index);
        // Reading the position back confirms the seek landed on hourAgo + 1800.
        assertEquals(hourAgo + 1800, MsNdkCtrl.getPlayBackTime(2, 1, 0, 0));
        assertEquals(-1, ((PlaybackEvent) events.get(2)).index);
    }

    @Test
    public void pausedPlaybackStandsStillAndResumesAtItsSpeed() {
        new PlayEngineListener(2, 1, 0, 0, 0).run();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // After 10 seconds of clock the position has not moved from the start time.
        assertEquals(hourAgo, MsNdkCtrl.getPlayBackTime(2, 1, 0, 0));

        new PlaybackSpeedTask(2, 1, 0, 1, 0, 0).run();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        // After the speed task, 10 seconds of clock move the position 20 seconds.
        assertEquals(hourAgo + 20, MsNdkCtrl.getPlayBackTime(2, 1, 0, 0));
    }

    @Test
    public void transcodingIsSetOnRecordersOnly() {
        TranscodingInfo onNvr = new TranscodingInfo(2, 1);
        onNvr.index = 4;
        onNvr.mode = 1;
        new SetTranscodingTask(onNvr).run();
        // The first info is on the recorder (id 2), the second on the camera (id 3).
        new SetTranscodingTask(new TranscodingInfo(3, 0)).run();

        PlaybackEvent nvrResult = (PlaybackEvent) events.get(0);
        assertEquals(632, nvrResult.eventType);
        // The recorder's result repeats the requested index 4 with newIndex 0. The camera's
        // newIndex is negative.
        assertEquals(4, nvrResult.index);
        assertEquals(0, nvrResult.newIndex);
        assertTrue(((PlaybackEvent) events.get(1)).newIndex < 0);
    }
}
