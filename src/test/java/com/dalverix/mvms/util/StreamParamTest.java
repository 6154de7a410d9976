/*
 * Tests RequestTasks stream settings, with the test itself as the StreamView and ConfigView. The
 * setup connects device 9 through MsNdkCtrl, and io work runs inline. load clears the last result,
 * asks for the channel's StreamAdapterParam and drains the main looper, so callbacks have landed
 * when it returns. One test writes a bit rate back with setStreamParam and reads it again; the
 * other asks for a channel the device lacks.
 */
package com.dalverix.mvms.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalverix.mvms.exception.DeviceConnectException;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.bean.ConfigResponse;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.sdk.ShadowMsNdkCtrl;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.StreamView;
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

/** Stream settings of a channel: read from the device, changed, and kept by it. */
@RunWith(RobolectricTestRunner.class)
public class StreamParamTest implements StreamView<Object>, ConfigView {

    private StreamAdapterParam shown;
    private Throwable error;
    private ConfigResponse config;

    @Before
    public void connect() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        assertEquals(0, MsNdkCtrl.connectDevice(9, 1, "ipc", "127.0.0.1", 80, ShadowMsNdkCtrl.USER, ShadowMsNdkCtrl.PASSWORD, ""));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    @Test
    public void aChangedBitRateIsKeptByTheDevice() {
        load(new LiveViewInfo(9, 0, "ipc", 2));
        assertNotNull(shown);
        // The first offered main bit rate is picked, so the value is one the device accepts.
        int bitRate = shown.mainBitRate.get(0);
        shown.curMainBitRate = bitRate;

        RequestTasks.setStreamParam(this, shown);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(config.isOk);
        // The save is reported through showConfig, with isOk set and index 2.
        assertEquals(2, config.index);

        load(new LiveViewInfo(9, 0, "ipc", 2));
        // A second load reads the bit rate back from the device.
        assertEquals(bitRate, shown.curMainBitRate);
    }

    @Test
    public void aChannelTheDeviceLacksGivesAnError() {
        load(new LiveViewInfo(9, 1, "ipc", 0));

        assertTrue(error instanceof DeviceConnectException);
        // The error reaches onError and showStreamParam is never called.
        assertNull(shown);
    }

    private void load(LiveViewInfo info) {
        // Cleared first, so a load that fails cannot pass by leaving the previous result in place.
        shown = null;
        RequestTasks.loadStreamParam(this, info);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public void showStreamParam(StreamAdapterParam param) {
        shown = param;
    }

    @Override
    public void onError(Throwable throwable) {
        error = throwable;
    }

    @Override
    public void showConfig(ConfigResponse configResponse) {
        config = configResponse;
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return RxLifecycle.bind(Observable.never());
    }
}
