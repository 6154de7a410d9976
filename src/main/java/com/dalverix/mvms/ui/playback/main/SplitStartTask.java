/*
 * On the UI thread, works out how many split windows memory allows from the item's video size and
 * codec, and closes the loading dialog. It then starts split playback with that limit, or shows a
 * memory-full toast when the limit is 0 or less.
 */
package com.dalverix.mvms.ui.playback.main;

import android.app.ActivityManager;
import android.content.Context;

import com.dalverix.mvms.R;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.utils.LogUtils;

class SplitStartTask implements Runnable {
    final SplitPlayTask task;

    SplitStartTask(SplitPlayTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        //判断该设备分辨率和码流类型（h265占用内存更多）
        boolean isH265 = task.item.getIsVideoIsH265();
        int width = task.item.getVideoWidth();
        int height = task.item.getVideoHeight();
        int limitMaxNum;
        // A width or height of 0 means the size is unknown, and the limit is then 9 with no memory
        // check.
        if (width > 0 && height > 0) {
            ActivityManager am = (ActivityManager) task.activity.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(memoryInfo);
            // 计算最低内存保留量为50M
            long maxMemory = (long) (memoryInfo.availMem * 0.7 - 50 * 1024 * 1024);

            int numIndex;
            if (isH265) {
                // Each window is budgeted width*height*10 bytes, or 2.7 times that for H.265. With
                // 500 MiB available, maxMemory is 314572800, and 1920x1080 H.265 gives 314572800 /
                // 55987200 = 5 windows; H.264 gives 15, capped to 9.
                numIndex = (int) (maxMemory / (width * height * 10 * 2.7));
            } else {
                numIndex = (int) (maxMemory / (width * height * 10));
            }

            if (numIndex > 9) {
                numIndex = 9;
            }

            limitMaxNum = numIndex;
        } else {
            limitMaxNum = 9;
        }

        task.activity.dismissDialog(task.activity.loadingDialog);

        LogUtils.log("[PlaybackActivity] split, limitNum = " + limitMaxNum);

        // maxMemory is negative when 70% of available memory is under 50 MiB, so the limit can be
        // 0 or below.
        if (limitMaxNum > 0) {
            PlaybackActivity.startSplitPlayback(task.activity, true,
                    task.info, task.transcodingInfo, task.activity.seekProgress,
                    task.startTime, task.endTime, limitMaxNum);
        } else {
            ToastUtils.showToastRes(R.string.memory_is_full_to_operated);
        }
    }
}
