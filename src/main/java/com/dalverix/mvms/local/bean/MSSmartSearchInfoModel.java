/*
 * Holds the parameters of one smart search request (device, channel IDs, time range, stream type
 * and event codes), the item results it collects, and a flag for whether the search has finished.
 */
package com.dalverix.mvms.local.bean;

import java.util.ArrayList;
import java.util.Date;

public final class MSSmartSearchInfoModel {
    public int devId;
    public ArrayList<String> chanIDArray;   // 通道ID 数组
    public Date startDate;// 开始时间
    public Date endDate;   // 结束时间
    public int streamType; // 码流类型
    public int event; // 事件类型
    public int subEvent;

    public ArrayList<MSSmartSearchItemInfoModel> evtVideoInfoList;
    public boolean isSearchDone;

    /**
     * Sets only the request parameters; evtVideoInfoList stays null and isSearchDone stays false
     * until they are assigned elsewhere.
     */
    public MSSmartSearchInfoModel(int devId,
                                  ArrayList<String> chanIDArray,
                                  Date startDate,
                                  Date endDate,
                                  int streamType,
                                  int event,
                                  int subEvent) {
        this.devId = devId;
        this.chanIDArray = chanIDArray;
        this.startDate = startDate;
        this.endDate = endDate;
        this.streamType = streamType;
        this.event = event;
        this.subEvent = subEvent;
    }
}
