/*
 * Subscribes on EventBus and logs device id 4 in through MsNdkCtrl before each test, then runs
 * LivePtzCtrlTask on the test thread. In each LiveItemEvent, index is the action and newIndex is
 * the result: 0 for success, -1 for failure.
 */
package com.dalverix.mvms.engine;

import static org.junit.Assert.assertEquals;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Live view PTZ: presets are kept by the device; each action but a move reports its result. */
@RunWith(RobolectricTestRunner.class)
public class LivePtzCtrlTaskTest {

    private static final int IPC = 1;
    private final List<LiveItemEvent> events = new ArrayList<>();

    @Subscribe
    public void onEvent(LiveItemEvent event) {
        events.add(event);
    }

    @Before
    public void connect() {
        EventBus.getDefault().register(this);
        assertEquals(0, MsNdkCtrl.connectDevice(4, IPC, "ipc", "localhost", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void presetSetThenGoneToThenDeleted() {
        // Set preset 5, go to it, delete it, then go to it again. The last go-to fails because the
        // preset is gone.
        new LivePtzCtrlTask(4, 0, LivePtzCtrlTask.PTZ_PRESET_SET, 5).run();
        new LivePtzCtrlTask(4, 0, LivePtzCtrlTask.PTZ_PRESET_GOTO, 5).run();
        new LivePtzCtrlTask(4, 0, LivePtzCtrlTask.PTZ_PRESET_DEL, 5).run();
        new LivePtzCtrlTask(4, 0, LivePtzCtrlTask.PTZ_PRESET_GOTO, 5).run();

        assertEquals(4, events.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(LiveItemEvent.EVENT_PTZ_CTRL, events.get(i).eventType);
            assertEquals(0, events.get(i).newIndex);
        }
        assertEquals(LivePtzCtrlTask.PTZ_PRESET_GOTO, events.get(3).index);
        assertEquals(-1, events.get(3).newIndex);
    }

    @Test
    public void movesReportNothingAndUnknownActionsFail() {
        // The three-argument move (action 1) posts nothing. Action 14 posts one failure. Device -1
        // with PTZ_LIGHT_ON posts nothing, so only one event is expected.
        new LivePtzCtrlTask(4, 0, 1).run();
        new LivePtzCtrlTask(4, 0, 14).run();
        new LivePtzCtrlTask(-1, 0, LivePtzCtrlTask.PTZ_LIGHT_ON).run();

        assertEquals(1, events.size());
        assertEquals(14, events.get(0).index);
        assertEquals(-1, events.get(0).newIndex);
    }
}
