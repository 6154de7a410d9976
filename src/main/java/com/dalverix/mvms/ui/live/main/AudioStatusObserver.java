/*
 * Runs on the new thread that AlarmOutputClickListener subscribes it on. It asks the native layer
 * for the audio status of the current channel's device and posts the result to the UI thread as an
 * AudioStatusUiTask. The switch view and its checked state at tap time are carried along so the UI
 * task can apply them.
 */
package com.dalverix.mvms.ui.live.main;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.bean.LiveViewInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

class AudioStatusObserver implements Observer<String> {
    final AlarmOutputClickListener listener;
    final boolean wasChecked;
    final SwitchCompat switchView;

    AudioStatusObserver(AlarmOutputClickListener listener, boolean wasChecked, SwitchCompat switchView) {
        this.listener = listener;
        this.wasChecked = wasChecked;
        this.switchView = switchView;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onNext(@NonNull String s) {
        // currentChannel is read when this runs, not when the switch was tapped.
        LiveViewInfo liveInfo = listener.activity.pagerAdapter.getItemInfo(listener.activity.currentChannel);
        int status = MsNdkCtrl.getNvrAudioStatus(liveInfo.getDevId());
        listener.activity.runOnUiThread(new AudioStatusUiTask(this, status));
    }

    @Override
    public void onError(@NonNull Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
