/*
 * Runs on the UI thread after PlaybackTimeObserver has written the playback range into the channel
 * info. It hides loading, starts quick playback for that device and info, and then sets
 * isPlaybackStarted.
 */
package com.dalverix.mvms.ui.live.main;

import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;

class PlaybackLaunchTask implements Runnable {
    final PlaybackTimeObserver observer;
    final LiveViewInfo info;

    PlaybackLaunchTask(PlaybackTimeObserver observer, LiveViewInfo info) {
        this.observer = observer;
        this.info = info;
    }

    @Override
    public void run() {
        observer.activity.hideLoadingDialog();
        PlaybackActivity.startQuickPlay(observer.activity, observer.device, info);
        observer.activity.isPlaybackStarted = true;
    }
}
