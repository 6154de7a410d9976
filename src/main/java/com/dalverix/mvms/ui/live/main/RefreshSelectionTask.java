package com.dalverix.mvms.ui.live.main;

/**
 * Final UI step of a stream switch: syncs the portrait and landscape action buttons to the
 * selected window, then hides loading.
 */
class RefreshSelectionTask implements Runnable {
    final SwitchStreamObserver observer;

    RefreshSelectionTask(SwitchStreamObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.listener.activity.refreshControlState();

        observer.listener.activity.actionButton.setSelected(
                observer.listener.activity.liveViewManager.isWindowActive(observer.listener.activity.selectedWindow));
        observer.listener.activity.actionButtonLand.setSelected(
                observer.listener.activity.liveViewManager.isWindowActive(observer.listener.activity.selectedWindow));

        observer.listener.activity.hideLoading();
    }
}
