/*
 * Sends one pan-tilt-zoom command for a device channel to the native layer as a Runnable. The
 * action code picks the call: codes below 8 pass through as moves, and the others map to scan,
 * stop, zoom, focus, iris, preset and light calls. The result of one of these mapped calls is
 * posted as a LiveItemEvent together with the action.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.orhanobut.logger.Logger;

import org.greenrobot.eventbus.EventBus;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LivePtzCtrlTask implements Runnable {

    /**
     * Source-retention marker listing no values, so it marks the int parameters without
     * restricting them.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PtzAction {}

    private static final int PTZ_AUTO_SCAN = 8;
    private static final int PTZ_STOP = 9;
    private static final int PTZ_ZOOM_IN = 10;
    private static final int PTZ_ZOOM_OUT = 11;
    private static final int PTZ_FOCUS_IN = 12;
    private static final int PTZ_FOCUS_OUT = 13;
    private static final int PTZ_IRIS_IN = 15;
    private static final int PTZ_IRIS_OUT = 16;

    public static final int PTZ_PRESET_SET    =   22;
    public static final int PTZ_PRESET_GOTO   =   23;
    public static final int PTZ_PRESET_DEL    =   24;
    public static final int PTZ_LIGHT_ON      =   25;
    public static final int PTZ_LIGHT_OFF     =   26;

    private final int devId;
    private final int channel;
    @PtzAction private final int action;
    // for preset
    private final int presetId;

    /**
     * Preset actions built with this constructor send presetId -1.
     */
    public LivePtzCtrlTask(int devId, int channel, @PtzAction int action) {
        this.devId = devId;
        this.channel = channel;
        this.action = action;
        this.presetId = -1;
    }

    public LivePtzCtrlTask(int devId, int channel, @PtzAction int action, int presetId) {
        this.devId = devId;
        this.channel = channel;
        this.action = action;
        this.presetId = presetId;
    }

    @Override
    public void run() {
        Logger.d("action " + action);

        int result = -1;
        // A negative device id ends the task before any native call and without an event.
        if (devId < 0) {
            Logger.d("devId = %d" + devId);
            return;
        }

        // actions below auto scan are pan/tilt moves
        if (action < PTZ_AUTO_SCAN) {
            // Move results are not read and no event is posted for them.
            MsNdkCtrl.ptzMove(devId, channel, action);
            return;
        }

        // An action with no case, such as 14 or anything above 26, leaves result at -1, which is
        // still posted.
        switch (action) {
            case PTZ_AUTO_SCAN:
                result = MsNdkCtrl.ptzAutoScan(devId, channel);
                break;
            case PTZ_STOP:
                result = MsNdkCtrl.ptzStop(devId, channel);
                break;
            case PTZ_ZOOM_IN:
                // The last argument picks direction, 0 for the in action and 1 for the out action;
                // focus and iris follow the same pattern.
                result = MsNdkCtrl.ptzZoom(devId, channel, 0);
                break;
            case PTZ_ZOOM_OUT:
                result = MsNdkCtrl.ptzZoom(devId, channel, 1);
                break;
            case PTZ_FOCUS_IN:
                result = MsNdkCtrl.ptzFocus(devId, channel, 0);
                break;
            case PTZ_FOCUS_OUT:
                result = MsNdkCtrl.ptzFocus(devId, channel, 1);
                break;
            case PTZ_IRIS_IN:
                result = MsNdkCtrl.ptzAperture(devId, channel, 0);
                break;
            case PTZ_IRIS_OUT:
                result = MsNdkCtrl.ptzAperture(devId, channel, 1);
                break;
            case PTZ_PRESET_SET:
                result = MsNdkCtrl.ptzSetPreset(devId, channel, presetId);
                break;
            case PTZ_PRESET_GOTO:
                result = MsNdkCtrl.ptzGotoPreset(devId, channel, presetId);
                break;
            case PTZ_PRESET_DEL:
                result = MsNdkCtrl.ptzDeletePreset(devId, channel, presetId);
                break;
            case PTZ_LIGHT_ON:
                result = MsNdkCtrl.ptzSetLightOn(devId, channel);
                break;
            case PTZ_LIGHT_OFF:
                result = MsNdkCtrl.ptzSetLightOff(devId, channel);
                break;
        }

        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_CTRL, action, result));
    }

}
