/*
 * Wraps one alarm record, paired with a string key, as a row in a multi-type list.
 */
package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.local.table.AlarmInfo;

public class AlarmItem implements MultiItemEntity {

    private AlarmInfo alarm;

    private String key;

    public AlarmItem(String key, AlarmInfo alarm) {
        this.key = key;
        this.alarm = alarm;
    }

    public AlarmInfo getAlarm() {
        return alarm;
    }

    public String getKey() {
        return key;
    }

    @Override
    public int getItemType() {
        // Type 1 marks a child row; HeaderItem, which expands into alarm rows, reports 0.
        return 1;
    }
}
