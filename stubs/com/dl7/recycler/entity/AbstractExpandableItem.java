// Stand-in for dl7 recycler's AbstractExpandableItem (com.dl7.recycler.entity), written from the app's calls.
package com.dl7.recycler.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> {

    protected boolean mExpandable = false;
    protected List<T> mSubItems;
    protected int mLevel;

    public boolean isExpanded() {
        return mExpandable;
    }

    public void setExpanded(boolean expanded) {
        mExpandable = expanded;
    }

    public List<T> getChildren() {
        return mSubItems;
    }

    public T getSubItem(int position) {
        if (mSubItems != null && position >= 0 && position < mSubItems.size()) {
            return mSubItems.get(position);
        }
        return null;
    }

    public void addSubItem(T subItem) {
        if (mSubItems == null) {
            mSubItems = new ArrayList<>();
        }
        mSubItems.add(subItem);
    }

    public void clearSubItems() {
        if (mSubItems != null) {
            mSubItems.clear();
        }
    }

    public int getLevel() {
        return mLevel;
    }
}
