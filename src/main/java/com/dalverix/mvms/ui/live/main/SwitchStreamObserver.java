package com.dalverix.mvms.ui.live.main;

import androidx.annotation.NonNull;

import com.dalverix.mvms.engine.ChannelTaskExecutor;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Carries out a confirmed audio switch off the UI thread, then posts RefreshSelectionTask.
 */
class SwitchStreamObserver implements Observer<String> {
    final ConfirmSwitchListener listener;

    SwitchStreamObserver(ConfirmSwitchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull String s) {
        // channelLock covers the stop, start and open steps and is released before the 500 ms
        // pause, so the pause does not hold it.
        listener.activity.channelLock.lock();
        listener.activity.stopUnusedStreams();
        listener.activity.startAudioTrack();
        listener.activity.audioPlaying = true;
        ChannelTaskExecutor.getInstance().execute(listener.activity.audioWriteRunnable);

        // useDevice starts talk to the whole device; otherwise only the current window opens talk
        // and that window becomes currentWindow.
        if (listener.useDevice) {
            listener.activity.startTalk(listener.liveInfo.getDevId());
        } else {
            listener.activity.pagerAdapter.getItem(listener.activity.currentChannel).openTalk();
            listener.activity.currentWindow = listener.activity.currentChannel;
        }

        listener.activity.channelLock.unlock();

        // short pause before the UI refresh
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        listener.activity.runOnUiThread(new RefreshSelectionTask(SwitchStreamObserver.this));
    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
