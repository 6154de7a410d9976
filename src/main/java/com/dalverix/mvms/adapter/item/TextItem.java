package com.dalverix.mvms.adapter.item;

import com.dl7.recycler.e.c_2;

/**
 * Holds a single text value that cannot change after construction.
 */
public class TextItem implements c_2 {

    private String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Returns 0, the same value as the other classes here that return 0.
     */
    @Override
    public int d() {
        return 0;
    }
}
