/*
 * When the dialog button is pressed, this shows the wait dialog, marks both talk icons selected at
 * once, and hands the switch to SwitchStreamObserver on a new thread. The icons are selected
 * before the switch completes. RefreshSelectionTask later sets them again from the current
 * window's active state.
 */
package com.dalverix.mvms.ui.live.main;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.local.bean.LiveViewInfo;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Dialog callback that starts a two-way audio switch; useDevice chooses talk to the device over
 * talk on the current window.
 */
class ConfirmSwitchListener implements MaterialDialog.SingleButtonCallback {
    final LiveViewActivity activity;
    final boolean useDevice;
    final LiveViewInfo liveInfo;

    ConfirmSwitchListener(LiveViewActivity activity, boolean useDevice, LiveViewInfo liveInfo) {
        this.activity = activity;
        this.useDevice = useDevice;
        this.liveInfo = liveInfo;
    }

    @Override
    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
        activity.showWaitDialog();
        activity.talkIcon.setSelected(true);
        activity.fullTalkIcon.setSelected(true);
        // Observable.just emits a single item, so SwitchStreamObserver.onNext runs once, on the
        // new thread.
        Observable.just("").subscribeOn(Schedulers.newThread())
                .subscribe(new SwitchStreamObserver(ConfirmSwitchListener.this));
    }
}
