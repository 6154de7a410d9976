package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.c_2;

/**
 * Carries no data except a selection flag that starts false.
 */
public class PlaceholderItem implements c_2 {

    public boolean selected = false;

    @Override
    public int d() {
        return 0;
    }
}
