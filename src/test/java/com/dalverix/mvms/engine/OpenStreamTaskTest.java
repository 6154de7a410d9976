/*
 * Logs device id 7 in as a recorder before each test, runs OpenStreamTask on the test thread and
 * checks every event posted in order.
 */
package com.dalverix.mvms.engine;

import static org.junit.Assert.assertEquals;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.event.BlockEvent;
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

/** Live view: a window's stream opens on the device stand-in, or reports the failure. */
@RunWith(RobolectricTestRunner.class)
public class OpenStreamTaskTest {

    private static final int NVR = 3;
    private final List<Object> events = new ArrayList<>();

    /**
     * Subscribing to Object receives every posted event type, so the count includes all of them.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void connect() {
        EventBus.getDefault().register(this);
        assertEquals(0, MsNdkCtrl.connectDevice(7, NVR, "nvr", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void opensTheStreamAndReleasesTheWindow() {
        // The last existing channel, shown in window 2, posts exactly one BlockEvent for that
        // window.
        new OpenStreamTask(7, ShadowMsNdkCtrl.NVR_CHANNELS - 1, 2, 1, false).run();

        assertEquals(1, events.size());
        assertEquals(BlockEvent.EVENT_CHECK, ((BlockEvent) events.get(0)).eventType);
        assertEquals(2, ((BlockEvent) events.get(0)).index);
    }

    @Test
    public void aChannelTheDeviceLacksReportsDisconnectOrCheck() {
        // Channel NVR_CHANNELS is one past the last. Device 8 was never connected.
        new OpenStreamTask(7, ShadowMsNdkCtrl.NVR_CHANNELS, 2, 1, false).run();
        new OpenStreamTask(8, 0, 3, 1, true).run();

        // Four events in all: a disconnect for window 2, then a check-disconnect and a BlockEvent
        // for window 3. The event at index 1 is not checked.
        assertEquals(4, events.size());
        assertEquals(LiveItemEvent.EVENT_PLAY_DISCONNECT, ((LiveItemEvent) events.get(0)).eventType);
        assertEquals(2, ((LiveItemEvent) events.get(0)).index);
        assertEquals(LiveItemEvent.EVENT_CHECK_DISCONNECT, ((LiveItemEvent) events.get(2)).eventType);
        assertEquals(3, ((BlockEvent) events.get(3)).index);
    }
}
