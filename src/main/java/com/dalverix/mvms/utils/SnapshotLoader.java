/*
 * requestSnapshot runs load on an io thread and reports on the main thread. load first connects
 * the device if needed, blocking on its connect future, then for each channel opens a playback at
 * the alarm time, saves one JPEG frame, closes the playback and decodes the file into the cache.
 * Any exception thrown in load reaches onSnapshotFailed; success is reported only when every
 * channel gave a bitmap.
 */
package com.dalverix.mvms.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.callback.SnapshotCallback;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.utils.cache.BitmapCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Future;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Loads the pictures of an alarm into BitmapCache: the recording of each alarm channel is played at
 * the alarm time and one frame saved, kept as id_timeZone for a device alarm (appType 1) and
 * id_timeZone_channel (0-based) for channel alarms.
 */
public class SnapshotLoader {

    /** Answers on the main thread; fails with failed_to_send_request_try_again when the device can't be reached and snapshot_has_been_lost when no picture could be had. */
    public static void requestSnapshot(final SnapshotCallback callback, final AlarmInfo alarmInfo) {
        // fromCallable needs a value, so true is returned; subscribers ignore it.
        Observable.fromCallable(() -> {
            load(alarmInfo);
            return true;
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> callback.onSnapshotReady(), callback::onSnapshotFailed);
    }

    private static void load(AlarmInfo alarmInfo) throws Exception {
        Device device = DeviceMagDao.getDevice(alarmInfo.getDevId());
        if (device == null) {
            throw new Exception(getString(R.string.failed_to_send_request_try_again));
        }
        if (!device.getIsConnect()) {
            DeviceConnectManager.getInstance().connectDevices(Collections.singletonList(device), true, false);
            Future<?> future = DeviceConnectManager.getInstance().getConnectFuture(device.getId());
            // With no future there is nothing to wait for, and the connection state is checked at
            // once.
            if (future != null) {
                future.get();
            }
            // A finished future does not mean the connect worked, so the state is checked again.
            if (!device.getIsConnect()) {
                throw new Exception(getString(R.string.failed_to_send_request_try_again));
            }
        }
        String name = alarmInfo.getId() + "_" + alarmInfo.getTimeZone();
        List<Integer> channels = new ArrayList<>();
        if (alarmInfo.getAppType() == 1) {
            channels.add(0);
        } else {
            // chan holds 1-based channel numbers separated by spaces: "1 3" gives channels 0 and
            // 2, cached as name_0 and name_2. Empty tokens from repeated spaces are skipped; a
            // non-numeric token throws and fails the whole request.
            for (String chan : alarmInfo.getChan().split(" ")) {
                if (!TextUtils.isEmpty(chan)) {
                    channels.add(Integer.parseInt(chan) - 1);
                }
            }
        }
        boolean lost = false;
        for (int chanId : channels) {
            Bitmap bitmap = null;
            // The alarm time is multiplied by 1000, so it is taken as seconds; a negative result
            // means playback could not start and the channel counts as lost.
            if (MsNdkCtrl.startPlayback(alarmInfo.getDevId(), chanId, alarmInfo.getTime() * 1000L, 0, 0) >= 0) {
                String path = MsNdkCtrl.saveJpg(alarmInfo.getDevId(), chanId, 1, 0, 0);
                // Playback is closed as soon as the frame is saved, before decoding, so the
                // channel is not left open.
                MsNdkCtrl.closePlayback(alarmInfo.getDevId(), chanId, 0, 0);
                bitmap = TextUtils.isEmpty(path) ? null : BitmapFactory.decodeFile(path);
            }
            // One failed channel does not stop the rest; pictures already cached stay, but the
            // request still fails as lost.
            if (bitmap == null) {
                lost = true;
            } else {
                BitmapCache.getInstance().putBitmap(alarmInfo.getAppType() == 1 ? name : name + "_" + chanId, bitmap);
            }
        }
        if (lost) {
            throw new Exception(getString(R.string.snapshot_has_been_lost));
        }
    }

    private static String getString(int resId) {
        // The application context lets messages be resolved on the background thread without a
        // screen.
        return DalverixApplication.getAppContext().getString(resId);
    }
}
