/*
 * Speed test callbacks: a start signal, a failure with a Throwable, a finish signal, and a
 * DeviceSpeedTestInfo result.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.DeviceSpeedTestInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface SpeedTestView extends LifecycleBinder {

    void onTestStart();

    void onFail(Throwable throwable);

    void onFinish();

    void showResult(DeviceSpeedTestInfo testInfo);
}
