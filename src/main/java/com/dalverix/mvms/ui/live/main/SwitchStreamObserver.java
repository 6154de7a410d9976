package com.dalverix.mvms.ui.live.main;

import androidx.annotation.NonNull;

import com.dalverix.mvms.engine.ChannelTaskExecutor;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Carries out a confirmed stream switch off the UI thread, then posts RefreshSelectionTask.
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
        // windowLock covers the stop, clear and reload steps and is released before the 500 ms
        // pause, so the pause does not hold it.
        listener.activity.windowLock.lock();
        listener.activity.stopDisplay();
        listener.activity.clearDisplay();
        listener.activity.isSwitching = true;
        ChannelTaskExecutor.getInstance().execute(listener.activity.displayTask);

        // useDevice reloads the whole device; otherwise only the selected window's player restarts
        // and that window becomes lastSelectedWindow.
        if (listener.useDevice) {
            listener.activity.reloadDevice(listener.liveInfo.getDevId());
        } else {
            listener.activity.liveViewManager.getWindowPlayer(listener.activity.selectedWindow).restart();
            listener.activity.lastSelectedWindow = listener.activity.selectedWindow;
        }

        listener.activity.windowLock.unlock();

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
