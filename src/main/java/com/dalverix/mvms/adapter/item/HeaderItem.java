package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.a_2;
import com.dl7.recycler.e.c_2;

/**
 * Declares no fields of its own; it only overrides d().
 */
public class HeaderItem extends a_2<AlarmItem> implements c_2 {

    @Override
    public int d() {
        return 0;
    }
}
