package com.dalverix.mvms.utils;

import com.dalverix.mvms.local.event.DeviceEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Helper and action type are fixed at construction, so every run repeats the same reset and posts
 * the same event.
 */
class DeviceActionPoster implements Runnable {
    final int actionType;
    final DeviceHelper deviceHelper;

    DeviceActionPoster(DeviceHelper deviceHelper, int actionType) {
        this.deviceHelper = deviceHelper;
        this.actionType = actionType;
    }


    // Resets the helper's flag and posts a type-9 device event carrying the action type.
    @Override
    public void run() {
        deviceHelper.connecting = false;
        DeviceEvent de = new DeviceEvent(DeviceEvent.EVENT_REFRESH_SOME_DEVICE);
        de.actionType = actionType;
        EventBus.getDefault().post(de);
    }
}
