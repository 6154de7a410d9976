package com.dalverix.mvms.local.bean;

import java.util.List;

/**
 * The live view left open at exit: its view mode and channels, kept as JSON (fastjson) to be
 * played again on the next start.
 */
public final class LastPlayInfo {

    public int viewMode;
    public List<LiveViewInfo> dataList;

    public LastPlayInfo() {
    }

    public LastPlayInfo(int viewMode, List<LiveViewInfo> dataList) {
        this.viewMode = viewMode;
        this.dataList = dataList;
    }
}
