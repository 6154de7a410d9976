package com.dalverix.mvms.adapter;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.widget.live.LiveViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The windows of the alarm snapshot screen: LiveViewPagerAdapter's pages of LiveViewItems, under
 * the names that screen uses.
 */
public class LiveViewAdapter extends LiveViewPagerAdapter {

    public LiveViewAdapter(Context context, ViewPager viewPager, boolean playback) {
        super(context, viewPager, playback, false);
    }

    public void setLiveViewInfos(List<LiveViewInfo> infos) {
        setItems(getMode(), infos);
        notifyDataSetChanged();
    }

    public void clearItems() {
        setInfos(new ArrayList<LiveViewInfo>());
        notifyDataSetChanged();
    }

    public LiveViewItem getLiveViewItem(int index) {
        return getItem(index);
    }

    /** Focuses the window at index and no other. */
    public void setItemSelected(int index, boolean selected) {
        focusItem(index, selected);
    }

    /** Shows the window at index alone, or goes back to the pages it came from. */
    public void switchToItem(int index) {
        handleModeChange(index);
    }

    public int getItemsPerPage() {
        return getPageSize();
    }

    public int getViewMode() {
        return getMode();
    }

    public void setViewMode(int mode, boolean stopPlaying) {
        setLive(mode, stopPlaying);
    }
}
