/*
 * Callback contract that receives alarm output records as a list, or a Throwable when they fail.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.table.AlarmOutputInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

import java.util.List;

public interface AlarmOutputView extends LifecycleBinder {

    void showAlarmOutputs(List<AlarmOutputInfo> outputInfos);

    void onError(Throwable e);

}
