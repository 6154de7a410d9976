/*
 * Works out a quick-playback range for the current channel off the UI thread, then posts
 * PlaybackLaunchTask. The range runs from local midnight of the device's date to the device's
 * current time. Both ends are written into the LiveViewInfo that playback receives.
 */
package com.dalverix.mvms.ui.live.main;

import androidx.annotation.NonNull;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.Device;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.Calendar;
import java.util.GregorianCalendar;

class PlaybackTimeObserver implements Observer<String> {
    final LiveViewActivity activity;
    final Device device;

    PlaybackTimeObserver(LiveViewActivity activity, Device device) {
        this.activity = activity;
        this.device = device;
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {

    }

    @Override
    public void onNext(@NonNull String s) {
        LiveViewInfo liveInfo = activity.pagerAdapter.getItemInfo(activity.currentChannel);
        // device time is in seconds; fall back to local time when unavailable
        long sysDate = MsNdkCtrl.getSystemDate(liveInfo.getDevId());
        // For example, a device reading of 86400 becomes 86,400,000 ms. A reading of 0 or less
        // uses System.currentTimeMillis() as it is.
        if (sysDate <= 0)
            sysDate = System.currentTimeMillis();
        else
            sysDate *= 1000;
        // playback range runs from the start of that day up to now
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(sysDate);
        // Midnight is taken in the phone's default time zone, which new GregorianCalendar() uses.
        // A sysDate at 15:30 local time gives a start 15.5 hours earlier.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        liveInfo.setPlaybackStartTime(calendar.getTimeInMillis());
        liveInfo.setPlaybackEndTime(sysDate);

        activity.runOnUiThread(new PlaybackLaunchTask(this, liveInfo));
    }

    @Override
    public void onError(@NonNull Throwable e) {

    }

    @Override
    public void onComplete() {

    }
}
