/*
 * Waits on a background thread until the shared PlayerManager reports stopped or released, then
 * pauses a further 3 s. After that it runs a SplitStartTask on the UI thread of the given
 * PlaybackActivity. The final fields carry the item, channel, transcoding info and time window
 * that SplitStartTask reads.
 */
package com.dalverix.mvms.ui.playback;

import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.manager.PlayerManager;
import com.dalverix.mvms.widget.live.LiveViewItem;

class PlaybackStartTask implements Runnable {
    final PlaybackActivity activity;
    final LiveViewItem item;
    final LiveViewInfo info;
    final TranscodingInfo transcodingInfo;
    final long startTime;
    final long endTime;


    PlaybackStartTask(PlaybackActivity activity, LiveViewItem item, LiveViewInfo info, TranscodingInfo transcodingInfo,
                      long startTime, long endTime) {
        this.activity = activity;
        this.item = item;
        this.info = info;
        this.transcodingInfo = transcodingInfo;
        this.startTime = startTime;
        this.endTime = endTime;
    }


    @Override
    public void run() {
        // Polls every 100 ms until the player is stopped or released. An interrupt ends the task
        // without starting the split view.
        while (true) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            if (PlayerManager.getInstance().isStopped() || PlayerManager.getInstance().isReleased()) {
                break;
            }
        }
        // An interrupt during this 3 s pause only prints the stack trace, and the split start
        // still goes ahead.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        activity.runOnUiThread(new SplitStartTask(this));
    }
}
