/*
 * Applies the native audio status on the UI thread after the loading dialog is hidden. Status 1
 * shows a non-cancelable device-busy notice and refreshes the audio state instead of enabling
 * talk. Any other value calls setTalkEnabled with true as its second argument, the value
 * AlarmOutputClickListener uses for position 1.
 */
package com.dalverix.mvms.ui.live.main;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;

class AudioStatusUiTask implements Runnable {
    final AudioStatusObserver observer;
    final int audioStatus;

    AudioStatusUiTask(AudioStatusObserver observer, int audioStatus) {
        this.observer = observer;
        this.audioStatus = audioStatus;
    }

    @Override
    public void run() {
        observer.listener.activity.hideLoadingDialog();
        if (audioStatus == 1) {
            new MaterialDialog.Builder(observer.listener.activity).title(R.string.reminder).content(R.string.device_is_busy)
                    .cancelable(false).positiveText(R.string.ok).onPositive(new DeviceBusyDismissListener(AudioStatusUiTask.this)).show();
            observer.listener.activity.refreshAudioState();

        } else {
            observer.listener.activity.setTalkEnabled(observer.wasChecked, true, observer.switchView);
        }
    }
}
