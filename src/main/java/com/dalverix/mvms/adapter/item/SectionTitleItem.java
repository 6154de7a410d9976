package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.a_2;
import com.dl7.recycler.e.c_2;

/**
 * Position and title are stored exactly as given; nothing here checks that position is in range.
 */
public class SectionTitleItem extends a_2<ShareItem> implements c_2 {

    public String title;

    public int position;

    public SectionTitleItem(int position, String title) {
        this.position = position;
        this.title = title;
    }

    @Override
    public int d() {
        return 2;
    }
}
