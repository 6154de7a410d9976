package com.dalverix.mvms.local.table;

/**
 * The app's usage statistics: the phone, the devices added and counters of screens and playbacks
 * used; uploaded by the native side each week.
 */
public final class UseDataInfo {

    private String deviceId;
    private String deviceModel;
    private String operationSystemType;
    private String operationSystem;
    private String cpuArchitecture;
    private String ram;
    private String storage;
    private String softwareVersion;
    private String liveviewLayoutNum;
    private int ipcNum;
    private int nvrNum;
    private int ipCamNum;
    private int ddnsCamNum;
    private int p2pCamNum;
    private int ipNvrNum;
    private int ddnsNvrNum;
    private int cloudNvrNum;
    private int p2pNvrNum;
    private int ipcNumForAlarmPush;
    private int nvrNumForAlarmPush;
    private int loginWithAccount;
    private int loginWithoutAccount;
    private int liveviewTapNum;
    private int playbackTapNum;
    private int alarmMessageTapNum;
    private int deviceManagerTapNum;
    private int fileManagerTapNum;
    private int genaralTapNum;
    private int groupManagerTapNum;
    private int sharingManagerTapNum;
    private int remoteMaintenanceTapNum;
    private int allPlaybackNum;
    private int eventPlaybackNum;
    private int generalPlaybackNum;
    private int primaryPlaybackNum;
    private int secondaryPlaybackNum;
    private int wifiUsageDuringPreview;
    private int trafficUsageDuringPreview;

    public UseDataInfo() {
    }

    public int getAlarmMessageTapNum() {
        return alarmMessageTapNum;
    }

    public int getAllPlaybackNum() {
        return allPlaybackNum;
    }

    public int getCloudNvrNum() {
        return cloudNvrNum;
    }

    public String getCpuArchitecture() {
        return cpuArchitecture;
    }

    public int getDdnsCamNum() {
        return ddnsCamNum;
    }

    public int getDdnsNvrNum() {
        return ddnsNvrNum;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDeviceManagerTapNum() {
        return deviceManagerTapNum;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public int getEventPlaybackNum() {
        return eventPlaybackNum;
    }

    public int getFileManagerTapNum() {
        return fileManagerTapNum;
    }

    public int getGenaralTapNum() {
        return genaralTapNum;
    }

    public int getGeneralPlaybackNum() {
        return generalPlaybackNum;
    }

    public int getGroupManagerTapNum() {
        return groupManagerTapNum;
    }

    public int getIpCamNum() {
        return ipCamNum;
    }

    public int getIpNvrNum() {
        return ipNvrNum;
    }

    public int getIpcNum() {
        return ipcNum;
    }

    public int getIpcNumForAlarmPush() {
        return ipcNumForAlarmPush;
    }

    public String getLiveviewLayoutNum() {
        return liveviewLayoutNum;
    }

    public int getLiveviewTapNum() {
        return liveviewTapNum;
    }

    public int getLoginWithAccount() {
        return loginWithAccount;
    }

    public int getLoginWithoutAccount() {
        return loginWithoutAccount;
    }

    public int getNvrNum() {
        return nvrNum;
    }

    public int getNvrNumForAlarmPush() {
        return nvrNumForAlarmPush;
    }

    public String getOperationSystem() {
        return operationSystem;
    }

    public String getOperationSystemType() {
        return operationSystemType;
    }

    public int getP2pCamNum() {
        return p2pCamNum;
    }

    public int getP2pNvrNum() {
        return p2pNvrNum;
    }

    public int getPlaybackTapNum() {
        return playbackTapNum;
    }

    public int getPrimaryPlaybackNum() {
        return primaryPlaybackNum;
    }

    public String getRam() {
        return ram;
    }

    public int getRemoteMaintenanceTapNum() {
        return remoteMaintenanceTapNum;
    }

    public int getSecondaryPlaybackNum() {
        return secondaryPlaybackNum;
    }

    public int getSharingManagerTapNum() {
        return sharingManagerTapNum;
    }

    public String getSoftwareVersion() {
        return softwareVersion;
    }

    public String getStorage() {
        return storage;
    }

    public int getTrafficUsageDuringPreview() {
        return trafficUsageDuringPreview;
    }

    public int getWifiUsageDuringPreview() {
        return wifiUsageDuringPreview;
    }

    public void setAlarmMessageTapNum(int alarmMessageTapNum) {
        this.alarmMessageTapNum = alarmMessageTapNum;
    }

    public void setAllPlaybackNum(int allPlaybackNum) {
        this.allPlaybackNum = allPlaybackNum;
    }

    public void setCloudNvrNum(int cloudNvrNum) {
        this.cloudNvrNum = cloudNvrNum;
    }

    public void setCpuArchitecture(String cpuArchitecture) {
        this.cpuArchitecture = cpuArchitecture;
    }

    public void setDdnsCamNum(int ddnsCamNum) {
        this.ddnsCamNum = ddnsCamNum;
    }

    public void setDdnsNvrNum(int ddnsNvrNum) {
        this.ddnsNvrNum = ddnsNvrNum;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDeviceManagerTapNum(int deviceManagerTapNum) {
        this.deviceManagerTapNum = deviceManagerTapNum;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setEventPlaybackNum(int eventPlaybackNum) {
        this.eventPlaybackNum = eventPlaybackNum;
    }

    public void setFileManagerTapNum(int fileManagerTapNum) {
        this.fileManagerTapNum = fileManagerTapNum;
    }

    public void setGenaralTapNum(int genaralTapNum) {
        this.genaralTapNum = genaralTapNum;
    }

    public void setGeneralPlaybackNum(int generalPlaybackNum) {
        this.generalPlaybackNum = generalPlaybackNum;
    }

    public void setGroupManagerTapNum(int groupManagerTapNum) {
        this.groupManagerTapNum = groupManagerTapNum;
    }

    public void setIpCamNum(int ipCamNum) {
        this.ipCamNum = ipCamNum;
    }

    public void setIpNvrNum(int ipNvrNum) {
        this.ipNvrNum = ipNvrNum;
    }

    public void setIpcNum(int ipcNum) {
        this.ipcNum = ipcNum;
    }

    public void setIpcNumForAlarmPush(int ipcNumForAlarmPush) {
        this.ipcNumForAlarmPush = ipcNumForAlarmPush;
    }

    public void setLiveviewLayoutNum(String liveviewLayoutNum) {
        this.liveviewLayoutNum = liveviewLayoutNum;
    }

    public void setLiveviewTapNum(int liveviewTapNum) {
        this.liveviewTapNum = liveviewTapNum;
    }

    public void setLoginWithAccount(int loginWithAccount) {
        this.loginWithAccount = loginWithAccount;
    }

    public void setLoginWithoutAccount(int loginWithoutAccount) {
        this.loginWithoutAccount = loginWithoutAccount;
    }

    public void setNvrNum(int nvrNum) {
        this.nvrNum = nvrNum;
    }

    public void setNvrNumForAlarmPush(int nvrNumForAlarmPush) {
        this.nvrNumForAlarmPush = nvrNumForAlarmPush;
    }

    public void setOperationSystem(String operationSystem) {
        this.operationSystem = operationSystem;
    }

    public void setOperationSystemType(String operationSystemType) {
        this.operationSystemType = operationSystemType;
    }

    public void setP2pCamNum(int p2pCamNum) {
        this.p2pCamNum = p2pCamNum;
    }

    public void setP2pNvrNum(int p2pNvrNum) {
        this.p2pNvrNum = p2pNvrNum;
    }

    public void setPlaybackTapNum(int playbackTapNum) {
        this.playbackTapNum = playbackTapNum;
    }

    public void setPrimaryPlaybackNum(int primaryPlaybackNum) {
        this.primaryPlaybackNum = primaryPlaybackNum;
    }

    public void setRam(String ram) {
        this.ram = ram;
    }

    public void setRemoteMaintenanceTapNum(int remoteMaintenanceTapNum) {
        this.remoteMaintenanceTapNum = remoteMaintenanceTapNum;
    }

    public void setSecondaryPlaybackNum(int secondaryPlaybackNum) {
        this.secondaryPlaybackNum = secondaryPlaybackNum;
    }

    public void setSharingManagerTapNum(int sharingManagerTapNum) {
        this.sharingManagerTapNum = sharingManagerTapNum;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public void setStorage(String storage) {
        this.storage = storage;
    }

    public void setTrafficUsageDuringPreview(int trafficUsageDuringPreview) {
        this.trafficUsageDuringPreview = trafficUsageDuringPreview;
    }

    public void setWifiUsageDuringPreview(int wifiUsageDuringPreview) {
        this.wifiUsageDuringPreview = wifiUsageDuringPreview;
    }
}
