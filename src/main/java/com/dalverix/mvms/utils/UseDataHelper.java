/*
 * Keeps one in-memory record of app usage statistics, loaded from the local database the first
 * time the singleton is requested, and updates its counters as the app reports events.
 * refreshUseData inserts a new record on first run; on later runs it refreshes version, OS and
 * device counts, counts a live-view tap and saves. The record methods change only memory, so
 * saveUseDataInfo must be called to persist them. checkWeeklyUpload sends the record through the
 * native layer once seven days have passed since the stored upload time, which moves forward only
 * when an upload succeeds.
 */
package com.dalverix.mvms.utils;

import android.os.Build;
import android.text.TextUtils;

import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UseDataInfoMagDao;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UseDataInfo;
import com.dalverix.mvms.util.SharedPrefs;

import java.util.Calendar;
import java.util.List;
import java.util.UUID;

public final class UseDataHelper {

    /**
     * The empty default matches neither "wifi" nor "disconnect", so a preview recorded before the
     * first refresh counts as traffic.
     */
    private String networkType = "";
    /**
     * Set by the first preview after each setNetworkType call, so a preview is counted at most
     * once per network.
     */
    private boolean previewCounted;

    /**
     * Null when the database held no record, until refreshUseData runs; every record method
     * dereferences it, so refreshUseData must be called first in that case.
     */
    private UseDataInfo useDataInfo;

    private UseDataHelper() {
        useDataInfo = UseDataInfoMagDao.getUseDataInfo();
    }

    /**
     * The holder class is initialized on the first getInstance call, so the constructor's database
     * read happens then and only once.
     */
    private static class ClassHolder {
        private final static UseDataHelper instance = new UseDataHelper();
    }

    public static UseDataHelper getInstance() {
        return ClassHolder.instance;
    }

    public String getNetworkType() {
        return networkType;
    }

    public void refreshUseData() {
        // With no stored record, a new one gets a random device id and zeroed layout counts and is
        // inserted; later runs update the existing record instead.
        if (useDataInfo == null) {
            useDataInfo = new UseDataInfo();
            useDataInfo.setDeviceId(UUID.randomUUID().toString());
            useDataInfo.setDeviceModel(Build.MODEL);
            useDataInfo.setOperationSystemType("Android");
            useDataInfo.setCpuArchitecture(Build.CPU_ABI);
            useDataInfo.setRam(SystemInfoUtils.getTotalRam());
            useDataInfo.setStorage(SystemInfoUtils.getTotalStorage());
            useDataInfo.setLiveviewLayoutNum("0/0/0/0/0");
            useDataInfo.setSoftwareVersion(SystemInfoUtils.getVersionName());
            useDataInfo.setOperationSystem(Build.VERSION.RELEASE);
            updateDeviceCounts();
            UseDataInfoMagDao.addUseDataInfo(useDataInfo);
        } else {
            useDataInfo.setSoftwareVersion(SystemInfoUtils.getVersionName());
            useDataInfo.setOperationSystem(Build.VERSION.RELEASE);
            updateDeviceCounts();
            // Every refresh after the first also counts as a live-view tap, the same as tab code 1
            // in recordTap.
            recordTap(1);
            saveUseDataInfo();
        }
        // Both paths re-read the network type, which also re-arms preview counting.
        setNetworkType(NetworkUtils.getNetworkType(DalverixApplication.getAppContext()));
    }

    public boolean isWeeklyCheckpoint() {
        // Builds this week's Sunday at 14:00:00, with weeks starting on Monday, and compares whole
        // seconds, so the result is true only during that one second.
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long checkpoint = calendar.getTimeInMillis() / 1000;
        return System.currentTimeMillis() / 1000 == checkpoint;
    }

    /**
     * 记录 以账号登陆的次数
     */
    public void recordLoginWithAccount() {
        useDataInfo.setLoginWithAccount(useDataInfo.getLoginWithAccount() + 1);
    }

    /**
     * 记录 不用账号登陆的次数
     */
    public void recordLoginWithoutAccount() {
        useDataInfo.setLoginWithoutAccount(useDataInfo.getLoginWithoutAccount() + 1);
    }

    /**
     * 记录 预览 使用情况
     */
    public void recordPreviewUsage() {
        // "wifi" goes to the Wi-Fi counter, "disconnect" to neither counter, and any other value
        // to the traffic counter.
        if (!previewCounted) {
            previewCounted = true;
            if (networkType.equals("wifi")) {
                useDataInfo.setWifiUsageDuringPreview(useDataInfo.getWifiUsageDuringPreview() + 1);
            } else if (!networkType.equals("disconnect")) {
                useDataInfo.setTrafficUsageDuringPreview(useDataInfo.getTrafficUsageDuringPreview() + 1);
            }
        }
    }

    public void saveUseDataInfo() {
        UseDataInfoMagDao.updateUseDataInfo(useDataInfo);
    }

    /**
     * Recomputes every device counter from the database list, replacing earlier values instead of
     * adding to them.
     */
    public void updateDeviceCounts() {
        int ipcNum = 0,
                nvrNum = 0,
                ipCamNum = 0,
                ddnsCamNum = 0,
                p2pCamNum = 0,
                ipNvrNum = 0,
                ddnsNvrNum = 0,
                cloudNvrNum = 0,
                p2pNvrNum = 0;
        List<Device> list = DeviceMagDao.getDeviceList();
        for (Device d : list) {
            // Among IPC devices, types 1 and 5 have their own counters and any other type counts
            // as P2P; among the rest, types 3, 6 and 4 are counted and any other type falls to the
            // cloud counter.
            if (DeviceMagDao.isIpcDevice(d.getType())) {
                ipcNum++;
                if (d.getType() == 1) {
                    ipCamNum++;
                } else if (d.getType() == 5) {
                    ddnsCamNum++;
                } else {
                    p2pCamNum++;
                }
            } else {
                nvrNum++;
                if (d.getType() == 3) {
                    ipNvrNum++;
                } else if (d.getType() == 6) {
                    ddnsNvrNum++;
                } else if (d.getType() == 4) {
                    p2pNvrNum++;
                } else {
                    cloudNvrNum++;
                }
            }
        }
        useDataInfo.setIpcNum(ipcNum);
        useDataInfo.setIpCamNum(ipCamNum);
        useDataInfo.setDdnsCamNum(ddnsCamNum);
        useDataInfo.setP2pCamNum(p2pCamNum);

        useDataInfo.setNvrNum(nvrNum);
        useDataInfo.setIpNvrNum(ipNvrNum);
        useDataInfo.setDdnsNvrNum(ddnsNvrNum);
        useDataInfo.setP2pNvrNum(p2pNvrNum);
        useDataInfo.setCloudNvrNum(cloudNvrNum);
    }

    public void recordLiveviewLayout(int bitmask) {
        // The string holds five slash-separated counters for layouts 1, 4, 9, 16 and 25. Missing
        // or empty parts read as 0, so "3/0/1" parses as 3, 0, 1, 0, 0. A non-numeric part makes
        // parseInt throw.
        String[] layoutCount = useDataInfo.getLiveviewLayoutNum().split("/");
        int split1,
                split4,
                split9,
                split16,
                split25;
        if (layoutCount.length > 0 && !TextUtils.isEmpty(layoutCount[0])) {
            split1 = Integer.parseInt(layoutCount[0]);
        } else {
            split1 = 0;
        }
        if (layoutCount.length > 1 && !TextUtils.isEmpty(layoutCount[1])) {
            split4 = Integer.parseInt(layoutCount[1]);
        } else {
            split4 = 0;
        }
        if (layoutCount.length > 2 && !TextUtils.isEmpty(layoutCount[2])) {
            split9 = Integer.parseInt(layoutCount[2]);
        } else {
            split9 = 0;
        }
        if (layoutCount.length > 3 && !TextUtils.isEmpty(layoutCount[3])) {
            split16 = Integer.parseInt(layoutCount[3]);
        } else {
            split16 = 0;
        }
        if (layoutCount.length > 4 && !TextUtils.isEmpty(layoutCount[4])) {
            split25 = Integer.parseInt(layoutCount[4]);
        } else {
            split25 = 0;
        }

        // Only these five values change a counter. With 0x05 the example above becomes
        // "3/1/1/0/0"; any other value writes the counts back unchanged, padded to five parts.
        if (bitmask == 0x03) {
            split1++;
        } else if (bitmask == 0x05) {
            split4++;
        } else if (bitmask == 0x04) {
            split9++;
        } else if (bitmask == 0x09) {
            split16++;
        } else if (bitmask == 0x10) {
            split25++;
        }
        useDataInfo.setLiveviewLayoutNum(split1 + "/" + split4 + "/" + split9 + "/" + split16 + "/" + split25);
    }

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
        this.previewCounted = false;
    }

    /**
     * Recomputes both alarm counters from the full device list, splitting devices with the same
     * IPC test as updateDeviceCounts.
     */
    public void updateAlarmPushCounts() {
        int openIpc = 0, openNvr = 0;
        List<Device> list = DeviceMagDao.getDeviceList();
        for (Device d : list) {
            if (d.getAlarmOn()) {
                if (DeviceMagDao.isIpcDevice(d.getType())) {
                    openIpc++;
                } else {
                    openNvr++;
                }
            }
        }
        useDataInfo.setIpcNumForAlarmPush(openIpc);
        useDataInfo.setNvrNumForAlarmPush(openNvr);
    }

    public void recordPlayback(int playbackType, int bitmask) {
        // Each call raises two counters: one chosen by playbackType (0 or anything else) and one
        // chosen by bitmask, where 1 and 0xfffe have their own counters and any other value counts
        // under all.
        if (playbackType == 0) {
            useDataInfo.setPrimaryPlaybackNum(useDataInfo.getPrimaryPlaybackNum() + 1);
        } else {
            useDataInfo.setSecondaryPlaybackNum(useDataInfo.getSecondaryPlaybackNum() + 1);
        }
        // 是否事件
        if (bitmask == 1) {
            useDataInfo.setGeneralPlaybackNum(useDataInfo.getGeneralPlaybackNum() + 1);
        } else if (bitmask == 0xfffe) {
            useDataInfo.setEventPlaybackNum(useDataInfo.getEventPlaybackNum() + 1);
        } else {
            useDataInfo.setAllPlaybackNum(useDataInfo.getAllPlaybackNum() + 1);
        }
    }

    /**
     * Codes outside 1 to 9 are ignored.
     */
    public void recordTap(int tab) {
        if (tab == 1) { // 实时预览
            useDataInfo.setLiveviewTapNum(useDataInfo.getLiveviewTapNum() + 1);
        } else if (tab == 2) { // 回放
            useDataInfo.setPlaybackTapNum(useDataInfo.getPlaybackTapNum() + 1);
        } else if (tab == 3) { // 设备管理
            useDataInfo.setDeviceManagerTapNum(useDataInfo.getDeviceManagerTapNum() + 1);
        } else if (tab == 4) { // 分享管理
            useDataInfo.setSharingManagerTapNum(useDataInfo.getSharingManagerTapNum() + 1);
        } else if (tab == 5) { // 组管理
            useDataInfo.setGroupManagerTapNum(useDataInfo.getGroupManagerTapNum() + 1);
        } else if (tab == 6) { // 文件管理
            useDataInfo.setFileManagerTapNum(useDataInfo.getFileManagerTapNum() + 1);
        } else if (tab == 7) { // 事件消息
            useDataInfo.setAlarmMessageTapNum(useDataInfo.getAlarmMessageTapNum() + 1);
        } else if (tab == 8) { // 远程维护
            useDataInfo.setRemoteMaintenanceTapNum(useDataInfo.getRemoteMaintenanceTapNum() + 1);
        } else if (tab == 9) { // 通用设置
            useDataInfo.setGenaralTapNum(useDataInfo.getGenaralTapNum() + 1);
        }
    }

    public void checkWeeklyUpload() {
        final long current = System.currentTimeMillis() / 1000;
        final Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Steps back seven days before moving to Sunday 14:00:00, which gives the Sunday of the
        // previous Monday-first week; that time becomes the baseline on first run.
        calendar.add(Calendar.DAY_OF_MONTH, -7);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 14);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        final long checkpoint = calendar.getTimeInMillis() / 1000;
        final long lastUploadTime = SharedPrefs.getDefault().getLongWithDefault(
                "KeyLastUploadUseDataTime",
                0L);
        // On first run only the baseline is stored and nothing is sent; after that an upload
        // starts once 604800 seconds (seven days) have passed since the stored time.
        if (lastUploadTime == 0L) {
            SharedPrefs.getDefault().putLong(
                    "KeyLastUploadUseDataTime",
                    checkpoint);
        } else if (current - lastUploadTime >= 604800) {
            uploadUseData(current);
        }
    }

    public void uploadUseData(final long date) {
        // When uploading is not allowed, nothing is sent and the stored time stays the same, so
        // the next check tries again.
        if (!SystemInfoUtils.canUploadUseData()) {
            return;
        }
        LogUtils.log("[UseDataHelper] useDataUploadData, date = " + date);
        MsNdkCtrl.useDataUploadData(useDataInfo, new GetUploadDataResultListener() {
            @Override
            public void getUploadDataResult(int result) {
                // Only result 0 moves the stored time to the upload's date; any other result
                // leaves it, so the next checkWeeklyUpload retries.
                if (result == 0) {
                    SharedPrefs.getDefault().putLong("KeyLastUploadUseDataTime", date);
                }
            }
        });
    }

    /**
     * Callback for the native upload; uploadUseData treats result 0 as success.
     */
    public interface GetUploadDataResultListener {
        void getUploadDataResult(int result);
    }
}
