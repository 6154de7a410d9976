/*
 * Fetches alarm push records for one device over a time window from the native layer and stores
 * the new ones as local alarm rows. It goes ahead only when the native layer reports the device as
 * a new-push device. It requests records with an app type chosen from the process name, then
 * builds a display message for each record: a short one for NVR-style types and one with a channel
 * list for the rest. Records the DAO reports as repeats are not inserted.
 */
package com.dalverix.mvms.engine;

import android.text.TextUtils;
import android.util.Log;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.AlarmInfoMagDao;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;

import org.greenrobot.eventbus.EventBus;

public class AlarmMessageTask implements Runnable {

    private final Device device;
    /**
     * Both bounds are epoch seconds: DeviceInfoTask passes the current time divided by 1000 as the
     * end, and record times are multiplied by 1000 before formatting.
     */
    private final long startTime;
    private final long endTime;

    public AlarmMessageTask(Device device, long startTime, long endTime) {
        this.device = device;
        this.startTime = startTime;
        this.endTime = endTime;
    }

    @Override
    public void run() {
        Log.i("AlarmMessageTask", "startTime = " + startTime + ", endTime = " + endTime);
        int devId = (int)device.getId().longValue();
        int ret = MsNdkCtrl.isNewPushDevice(devId);

        // A negative answer is asked once more after getSystemInfo; any answer but 1 then ends the
        // task.
        if(ret < 0){
            MsNdkCtrl.getSystemInfo(devId);
            ret = MsNdkCtrl.isNewPushDevice(devId);
        }
        if(ret != 1){
            return;
        }

        String appPack = DalverixApplication.getProcessName(DalverixApplication.getAppContext());
        // app type sent with the push message request, chosen by package
        int appType = 0;
        if("com.milesight.isight".equals(appPack)){
            appType = 1;
        }else if("com.Globusinfocom.GloViewPro".equals(appPack)){
            appType = 105;
        } else if ("com.tabysz.tAbysz".equals(appPack)) {
            appType = 124;
        }
        AlarmInfo[] alarmInfos = MsNdkCtrl.getPushMessage(devId, startTime, endTime, appType);
        // Null leaves everything unchanged; an empty array clears the alarm time marker but
        // inserts nothing and posts no event.
        if(alarmInfos == null){
            return ;
        }
        // This is the field DeviceInfoTask checks before scheduling this task; the device is not
        // saved here.
        device.setTimeGetAlarmInfo(0);
        if(alarmInfos.length > 0){
            boolean isNvr = false;
            // Types 1, 2, 5, 7 and 8, the same set DeviceInfoTask treats as NVR.
            if (device.getType() == 1 || device.getType() == 2 || device.getType() == 5 || device.getType() == 7 || device.getType() == 8) {
                isNvr = true;
            }
            if(isNvr) {
                for (AlarmInfo alarmInfo : alarmInfos) {
                    String msg = "";
                    msg = device.getDevName() + "\r\n";
                    msg += "Event: " + alarmInfo.getType() + "\r\n";
                    msg += "Time: " + DateUtils.formatDateTime(alarmInfo.getTime() * 1000L) + "\r\n";

                    alarmInfo.setShowMsg(msg);
                    boolean isRepeat = AlarmInfoMagDao.getAlarmInfoIsRepeat(alarmInfo);
                    if(!isRepeat) {
                        DaoProvide.getAlarmInfoDao().insert(alarmInfo);
                    }
                }
            } else {
                // If the channel list is null the task stops before storing any record and posts
                // no refresh event.
                IpCamera[] ipCameras = MsNdkCtrl.getDeviceChannelList(devId);
                if (ipCameras == null) {
                    return ;
                }
                for (AlarmInfo alarmInfo : alarmInfos) {
                    // Build the channel list from the NVR ports or the camera channels
                    String[] msgTitles;
                    String msg = "";
                    String chan = "";
                    // A non-empty NVR port string wins over the channel string; tokens are split
                    // on single spaces, empty ones are skipped and each is parsed as an integer,
                    // so "1  03" gives "Port1,Port3".
                    if (!TextUtils.isEmpty(alarmInfo.getNvrPort())) {
                        msgTitles = alarmInfo.getNvrPort().split(" ");
                        for (String msgTitle : msgTitles) {
                            if (!TextUtils.isEmpty(msgTitle)) {
                                String chanName = "Port" + Integer.parseInt(msgTitle);
                                if (TextUtils.isEmpty(chan)) {
                                    chan = chan.concat(chanName);
                                } else {
                                    chan = chan.concat("," + chanName);
                                }
                            }
                        }
                    } else {
                        msgTitles = alarmInfo.getChan().split(" ");
                        for (String msgTitle : msgTitles) {
                            if (!TextUtils.isEmpty(msgTitle)) {
                                String chanName = "";
                                for (IpCamera ipCamera : ipCameras) {
                                    // Record channel numbers start at 1 and camera ids at 0, so
                                    // token "2" takes the name of the camera with chanId 1, or
                                    // falls back to "CAM2" when none matches or its name is empty.
                                    if (ipCamera.getChanId() == (Integer.parseInt(msgTitle) - 1)) {
                                        chanName = ipCamera.getName();
                                        break;
                                    }
                                }
                                if (TextUtils.isEmpty(chanName)) {
                                    chanName = "CAM" + Integer.parseInt(msgTitle);
                                }
                                if (TextUtils.isEmpty(chan)) {
                                    chan = chan.concat(chanName);
                                } else {
                                    chan = chan.concat("," + chanName);
                                }

                            }
                        }
                    }
                    msg = device.getDevName() + "\r\n";
                    // Unlike the short path, the event and time lines end with a semicolon and a
                    // Channel line follows, which is empty when no token was found.
                    msg += "Event: " + alarmInfo.getType() + ";\r\n";
                    msg += "Time: " + DateUtils.formatDateTime(alarmInfo.getTime() * 1000L) + ";\r\n";
                    msg += "Channel: " + chan;

                    alarmInfo.setShowMsg(msg);
                    boolean isRepeat = AlarmInfoMagDao.getAlarmInfoIsRepeat(alarmInfo);
                    if(!isRepeat) {
                        DaoProvide.getAlarmInfoDao().insert(alarmInfo);
                    }
                }
            }
            // Posted once per non-empty batch, even if every record was a repeat.
            EventBus.getDefault().post(new AlarmEvent(AlarmEvent.EVENT_REFRESH_MESSAGE));
        }

    }
}
