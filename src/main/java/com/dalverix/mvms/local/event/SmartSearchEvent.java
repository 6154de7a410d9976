/*
 * Notifies about smart search progress. eventType holds one of two codes, and result and
 * smartSearchInfoModel stay 0 and null until they are assigned after construction.
 */
package com.dalverix.mvms.local.event;

import com.dalverix.mvms.local.bean.MSSmartSearchInfoModel;

public final class SmartSearchEvent {
    public static final int EVENT_GET_SMART_SEARCH_EVENT_RESULT = 1;
    public static final int EVENT_GET_SMART_SEARCH_EVENT_ALL_FINISH = 2;
    public int eventType;
    public int result;
    public MSSmartSearchInfoModel smartSearchInfoModel;

    public SmartSearchEvent(int eventType) {
        this.eventType = eventType;
    }
}
