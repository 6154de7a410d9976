package com.dalverix.mvms.ui.live.main;

/**
 * Final UI step of an audio switch: syncs the portrait and landscape audio buttons to the
 * current window, then hides loading.
 */
class RefreshSelectionTask implements Runnable {
    final SwitchStreamObserver observer;

    RefreshSelectionTask(SwitchStreamObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        observer.listener.activity.refreshAudioState();

        observer.listener.activity.talkIcon.setSelected(
                observer.listener.activity.pagerAdapter.isItemActive(observer.listener.activity.currentChannel));
        observer.listener.activity.fullTalkIcon.setSelected(
                observer.listener.activity.pagerAdapter.isItemActive(observer.listener.activity.currentChannel));

        observer.listener.activity.hideLoadingDialog();
    }
}
