/*
 * Central handler for alarm broadcasts from every push source in this package. Each carries
 * alarmTitle, which is the push title and body joined by CRLF or bare text, and alarmMessage, a
 * hyphen-separated key:value string led by a MAC address. On MESSAGE_RECEIVER it parses the
 * message into an AlarmInfo and stores it unless AlarmInfoMagDao reports a repeat. On
 * MESSAGE_CLICKED it parses again and either opens alarm playback or falls back to
 * AlarmMessageActivity. The device comes from findDeviceId, and playback needs buildLiveViewList
 * to map channels to stored IpCamera rows.
 */
package com.dalverix.mvms.ui.alarm.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.local.DAO.AlarmInfoMagDao;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.QueryBuilder;

public class MSReceiver extends BroadcastReceiver {

    /**
     * The alarm is special when the title differs from the message, and only then is the title's
     * first CRLF-separated line used as the device alias.
     */
    private AlarmInfo buildAlarmInfo(String alarmTitle, String alarmMessage) {
        boolean isSpecialAlarm = !alarmTitle.equals(alarmMessage);

        String device_alias = "";
        if (isSpecialAlarm) {
            String[] sourceArray = alarmTitle.split("\r\n");
            if (sourceArray.length > 0) {
                device_alias = sourceArray[0];
            }
        }

        // Everything after the first hyphen is split into items on '-', so values may hold ':' but
        // never '-'. With no hyphen, indexOf gives -1 and the whole message is kept.
        String messageAbs = alarmMessage.substring(alarmMessage.indexOf("-") + 1);
        int dev_id = findDeviceId(alarmMessage, device_alias);
        String[] absArr = messageAbs.split("-");
        String chan = "";
        String record = "";
        String type = "";
        String recodeChan = null;
        String streamTy = "";
        String date = "";
        String time = "";
        long time_end = 0;
        int appType = 0;
        int recordOn = 0;

        // Each item's key is the text before its first colon and its value is everything after it,
        // so a value such as 12:30:00 survives intact, and unknown keys are ignored. For example,
        // channel:alarm2 has alarm stripped and gives chan 2.
        for (String elem : absArr) {
            String[] elemArr = elem.split(":");
            if (elemArr.length < 1) {
                continue;
            }
            try {
            switch (elemArr[0]) {
                case "channel":
                    elem = elem.replace("alarm", "");
                    chan = elem.substring(elem.indexOf(":") + 1);
                    break;
                case "record":
                    record = elem.substring(elem.indexOf(":") + 1);
                    break;
                case "date":
                    date = elem.substring(elem.indexOf(":") + 1);
                    break;
                case "time":
                    time = elem.substring(elem.indexOf(":") + 1);
                    break;
                case "type":
                    type = elem.substring(elem.indexOf(":") + 1);
                    break;
                case "pbtime":
                    // A non-numeric pbtime, apptype or recordon leaves the field at its default.
                    time_end = Long.parseLong(elem.substring(elem.indexOf(":") + 1));
                    break;
                case "rectype":
                    recodeChan = elem.substring(elem.indexOf(":") + 1);
                    break;
                case "port":
                    streamTy = elem.substring(elem.indexOf(":") + 1);
                    break;
                case "apptype":
                    appType = Integer.parseInt(elem.substring(elem.indexOf(":") + 1));
                    break;
                case "recordon":
                    recordOn = Integer.parseInt(elem.substring(elem.indexOf(":") + 1));
                    break;
            }
            } catch (NumberFormatException e) {
                // the field keeps its default
            }
        }

        // Date and time are joined with a space and handed to DateUtils to get the start time
        // passed to AlarmInfo.
        long time_begin = DateUtils.parseToSeconds(date + " " + time);

        return new AlarmInfo(null, dev_id, alarmTitle, messageAbs, chan, record, time_begin, time_end,
                type, recodeChan, streamTy, appType, recordOn, isSpecialAlarm ? 1 : 0);
    }

    /**
     * For appType other than 1, rectype holds space-separated 1-based channel numbers, and each is
     * looked up as an IpCamera of the alarm's device. Its stream type is the digit at that 0-based
     * position in the port value: rectype 3 with port 012 gives chanId 2 and stream 2. Missing
     * cameras are skipped, and index counts only added entries. For appType 1, one whole-device
     * entry with channel -1 is returned.
     */
    private ArrayList<LiveViewInfo> buildLiveViewList(AlarmInfo alarmInfo) {
        ArrayList<LiveViewInfo> liveViewInfos = new ArrayList<>();
        if (alarmInfo.getAppType() != 1) {
            try {
                String[] selectChanArr = alarmInfo.getRecodeChan().split(" ");
                int index = 0;
                for (String chanStr : selectChanArr) {
                    int chanId = Integer.parseInt(chanStr) - 1;
                    QueryBuilder<IpCamera> queryBuilder = DaoProvide
                            .getIpCameraDao().queryBuilder();
                    queryBuilder.where(
                            IpCameraDao.Properties.DevId.eq(alarmInfo.getDevId()),
                            IpCameraDao.Properties.ChanId.eq(chanId));
                    IpCamera ipCameras = queryBuilder.build().unique();
                    if (null != ipCameras) {
                        liveViewInfos.add(new LiveViewInfo(alarmInfo.getDevId(), ipCameras
                                .getChanId(), ipCameras.getName(), index++, alarmInfo.getStreamType() == null ? 0 :
                                (int) alarmInfo.getStreamType().charAt(chanId) - '0'));
                    }
                }
            } catch (Exception e) {
                // Any failure, such as no rectype item, a non-numeric channel or a port string too
                // short, yields null, which onReceive treats like an empty list.
                return null;
            }
        } else {
            Device device = DaoProvide.getDeviceDao().load((long) alarmInfo.getDevId());
            liveViewInfos.add(new LiveViewInfo(alarmInfo.getDevId(), -1,
                    device.getDevName(), 0));
        }
        return liveViewInfos;
    }

    /**
     * Matches the text before the first hyphen, minus ': alarm', against each device's MAC (AB12:
     * alarm-... gives AB12), counting only devices with alarms on. No hyphen or no match gives -1.
     */
    private int findDeviceId(String alarmMessage, String alias) {
        int dev_id = -1;

        List<Device> realDevs = new ArrayList<>();

        if (!alarmMessage.contains("-")) {
            return -1;
        }

        String mac_add = alarmMessage.substring(0, alarmMessage.indexOf("-"));
        mac_add = mac_add.replace(": alarm", "");
        try {
            List<Device> list = DaoProvide.getDeviceDao().queryBuilder().build().list();
            for (Device device : list) {
                if (device.getMacAddr().equals(mac_add) && device.getAlarmOn()) {
                    realDevs.add(device);
                }
            }
            if (realDevs.size() == 1) {
                dev_id = (int) realDevs.get(0).getId().longValue();
            } else if (realDevs.size() > 1) {
                // Several devices share the MAC address: prefer the one whose name matches the alias
                int alm_dev_id = -1;
                for (Device dev : realDevs) {
                    if (!TextUtils.isEmpty(alias) && dev.getDevName().equals(alias)) {
                        alm_dev_id = (int) dev.getId().longValue();
                        break;
                    }
                }
                if (alm_dev_id != -1) {
                    dev_id = alm_dev_id;
                } else {
                    dev_id = (int) realDevs.get(0).getId().longValue();
                }
            }
        } catch (Exception e) {
            // dev_id is assigned only as the last step of each branch, so an exception returns -1.
            return dev_id;
        }

        return dev_id;
    }

    private void openAlarmMessageActivity(Context context) {
        Intent intent2 = new Intent(context, AlarmMessageActivity.class);
        // NEW_TASK is required because a receiver's context is not an Activity.
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent2);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String alarmTitle = intent.getStringExtra("alarmTitle");
        String alarmMessage = intent.getStringExtra("alarmMessage");
        if (action == null || TextUtils.isEmpty(action)
                || alarmTitle == null || TextUtils.isEmpty(alarmTitle)
                || alarmMessage == null || TextUtils.isEmpty(alarmMessage)) {
            return;
        }
        if (action.equals("com.dalverix.mvms.intent.action.MESSAGE_RECEIVER")) {
            // receive the alarm message
            AlarmInfo alarmInfo = buildAlarmInfo(alarmTitle, alarmMessage);
            // The refresh event below is posted even for a repeat, so listeners reload in both
            // cases.
            if (!AlarmInfoMagDao.getAlarmInfoIsRepeat(alarmInfo)) {
                DaoProvide.getAlarmInfoDao().insert(alarmInfo);
            }
            EventBus.getDefault().post(new AlarmEvent(AlarmEvent.EVENT_REFRESH_MESSAGE));
        } else if (action.equals("com.dalverix.mvms.intent.action.MESSAGE_CLICKED")) {
            // click the alarm message
            EventBus.getDefault().post(new AlarmEvent(AlarmEvent.EVENT_CLOSE_NAV_BAR));
            AlarmInfo alarmInfo = buildAlarmInfo(alarmTitle, alarmMessage);
            // Falls back to the message list when alarm video is off in Settings, the device is
            // unknown, an appType 1 alarm has recordon 0, or an appType 0 alarm is a video loss.
            if (!Settings.isAlarmVideo() || alarmInfo.getDevId() == -1 || alarmInfo.getAppType() == 1 && alarmInfo.getRecordon() == 0
                    || alarmInfo.getAppType() == 0 && alarmInfo.getType().contains("video loss")) {
                openAlarmMessageActivity(context);
                return;
            }
            // The alarm time is treated as seconds, and playback covers the minute ending at it: a
            // time of 1000 gives 940000 to 1000000 ms.
            long time_end = alarmInfo.getTime() * 1000L;
            long time_begin = time_end - 60 * 1000L;

            ArrayList<LiveViewInfo> pbVideoInfos = buildLiveViewList(alarmInfo);
            Device playDevice = DaoProvide.getDeviceDao().load((long) alarmInfo.getDevId());
            if (pbVideoInfos == null || pbVideoInfos.size() <= 0) {
                openAlarmMessageActivity(context);
            } else {
                // The full alarmTitle is passed only for special alarms, and a bare-text alarm,
                // whose title equals its message, passes an empty string.
                PlaybackActivity.startAlarmPlayback(context, playDevice, pbVideoInfos, time_begin, time_end,
                        true, alarmInfo.getType(), alarmInfo.getChan(), alarmTitle.equals(alarmMessage) ? "" : alarmTitle);
            }
        }
    }
}
