/*
 * Holds one flat list of LiveViewItem video cells and shows it in a ViewPager as pages of pageSize
 * cells, where the display mode picks the page size (modes 1 and 3 give 1, 4 and 5 give 4, 9 gives
 * 9, 16 gives 16, any other value 1). The loading methods fill the list and pad it with blank
 * cells up to whole pages, visibleCount tracks the end of the last valid cell, and instantiateItem
 * hands each page a subList window of that list. Page-level methods pause, stop, resume and focus
 * the cells of one page, and the stop paths first queue a CloseStreamMergeTask for each device of
 * type 4, 9 or 10 among the stopped cells. handleModeChange toggles between the one-cell mode and
 * the remembered grid mode, and state changes are announced through EventBus events.
 */
package com.dalverix.mvms.adapter;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.engine.CloseStreamMergeTask;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.widget.live.LiveViewGroup;
import com.dalverix.mvms.widget.live.LiveViewItem;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LiveViewPagerAdapter extends PagerAdapter {

    /**
     * Context passed to every LiveViewItem and LiveViewGroup this adapter creates.
     */
    private Context context;
    /**
     * Pager read for its current page in setAdapterMode, reset to page 0 after each load and
     * nudged in resumeOnePage.
     */
    private final ViewPager viewPager;

    /**
     * 视图缓存列表
     */
    private List<LiveViewItem> items = new ArrayList<LiveViewItem>();

    /**
     * 显示模式
     */
    private int mode = -1;

    /**
     * 之前的显示模式
     */
    private int lastMode = 5;

    /**
     * Set when a select toggle arrives while already in mode 1 or 3, so that the matching deselect
     * is swallowed instead of calling handleModeChange; that deselect clears it again.
     */
    private boolean ignoreSelect = false;

    /**
     * 每页个数
     */
    private int pageSize = 4;

    /**
     * 是否是全屏
     */
    private boolean fullscreen = false;

    /**
     * 是否有有效元素
     */
    private boolean hasValid = false;

    /**
     * 是否为回放
     */
    private boolean playback = false;

    /**
     * 是否为分屏界面
     */
    private boolean split = false;

    /**
     * Set when handleModeChange returns from mode 1 to the grid mode and consumed by the next
     * resumeOnePage(int), which then scrolls the pager by one pixel on API levels above M.
     */
    private boolean pendingScroll = false;

    /**
     * playback and split are passed to every LiveViewItem created later; playback also picks the
     * executor and event types in the stop and remove methods.
     */
    public LiveViewPagerAdapter(Context ctx, ViewPager viewPager, boolean playback, boolean split) {
        super();
        this.context = ctx;
        this.viewPager = viewPager;
        this.playback = playback;
        this.split = split;
    }

    /**
     * Leaves playback and split false, so cells are built for live view and the
     * ChannelTaskExecutor and LiveItemEvent paths are used.
     */
    public LiveViewPagerAdapter(Context ctx, ViewPager viewPager) {
        super();
        this.context = ctx;
        this.viewPager = viewPager;
    }

    /**
     * 最后一个有效元素之后的位置
     */
    private int visibleCount;
    /**
     * Page index, in the grid mode's page size, that was showing when handleModeChange entered
     * mode 1; playPage and pausePage use it with lastMode to reach that old page. Example: mode 4
     * with cell 6 selected gives savedPage 1.
     */
    private int savedPage;

    /**
     * Does nothing when mode is unchanged. With flag set, setAdapterMode also pauses or stops the
     * current page's cells before the size change; without it only mode and pageSize change.
     * Either way updatePages(0) then pads or trims the list for the new size and posts a
     * mode-change event for position 0.
     */
    public void setLive(int mode, boolean flag) {
        if (this.mode != mode) {
            if (flag) {
                setAdapterMode(mode, -1);
            } else {
                this.mode = mode;

                int gridSize = 1;
                // This mode-to-size table is written out in five places (setLive, setItems,
                // setAdapterMode, playPage and pausePage), so changing the size of a mode means
                // changing all of them.
                if (mode != 1 && mode != 3) {
                    if (mode != 4 && mode != 5) {
                        if (mode == 9) {
                            gridSize = 9;
                        } else if (mode == 16) {
                            gridSize = 16;
                        }
                    } else {
                        gridSize = 4;
                    }
                }

                pageSize = gridSize;
            }

            updatePages(0);
        }
    }

    /**
     * Rebuilds the list so that position i holds the info whose getIndex() is i, filling gaps with
     * blank invalid infos; hasValid is set true without checking. Example: indices 0 and 3 with
     * mode 4 give cells [info0, blank, blank, info3], visibleCount 4 and one page with no padding.
     * An empty list still yields one blank cell at 0, padded to a full page; negative indices are
     * never reached because the scan starts at 0.
     */
    public void setItems(int mode, List<LiveViewInfo> infos) {
        items.clear();
        hasValid = true;
        this.mode = mode;

        int pSize = 1;
        if (mode != 1 && mode != 3) {
            if (mode != 4 && mode != 5) {
                if (mode == 9) {
                    pSize = 9;
                } else if (mode == 16) {
                    pSize = 16;
                }
            } else {
                pSize = 4;
            }
        }
        pageSize = pSize;

        //暴力算法
        int max = 0;
        // The largest index decides the list length, so a single info with index 20 creates 21
        // cells before padding.
        for (LiveViewInfo info : infos) {
            max = Math.max(max, info.getIndex());
        }
        for (int i = 0; i <= max; ++ i) {
            boolean nofind = true;
            // When two infos share an index the first one in the list wins because of the break;
            // the others are dropped.
            for (LiveViewInfo info : infos) {
                if (i == info.getIndex()) {
                    items.add(i, new LiveViewItem(context, info, playback, split));
                    nofind = false;
                    break;
                }
            }

            if (nofind) {
                items.add(i, new LiveViewItem(context, new LiveViewInfo("", i, false), playback, split));
            }
        }

        addPlaceholders();
    }

    /**
     * Keeps the given order and rewrites each info's index to its position, which changes the
     * caller's objects. hasValid is only raised here, so it stays true if it already was;
     * addPlaceholders then pads to whole pages and returns the pager to page 0.
     */
    public void setInfos(List<LiveViewInfo> infoList) {
        items.clear();
        int size = infoList.size();
        for (int i = 0; i < size; ++ i) {
            infoList.get(i).setIndex(i);
            items.add(new LiveViewItem(context, infoList.get(i), playback, split));
            if (!hasValid)
                hasValid = infoList.get(i).isValid();
        }

        addPlaceholders();
    }

    /**
     * An out-of-range index changes nothing, not even the focus of other cells. In range, every
     * cell loses focus first, so at most one cell is focused afterward, and passing focus false
     * leaves none focused.
     */
    public void focusItem(int index, boolean focus) {
        if (index >= 0 && index < items.size()) {
            for (int i = 0; i < items.size(); ++ i) {
                items.get(i).setFocus(false);
            }
            items.get(index).setFocus(focus);
        }
    }

    /**
     * Returns the chosen index, or the given selectedIndex when it was not -1. If the first pass
     * found nothing, the second pass falls back to the first cell with valid info, and -1 comes
     * back when the page has none. Page bounds are clamped to the list size, so a page past the
     * end leaves both loops empty.
     */
    public int selectItemInRange(int pageIndex, int selectedIndex, List<Integer> indexList) {
        int size = items.size();

        int startIndex = Math.min(pageSize * pageIndex, size);
        int endIndex = Math.min((pageIndex + 1) * pageSize, size);

        for (int i = startIndex; i < endIndex; ++i) {
            // && binds tighter than ||, so isPlaying is asked only for cells that pass the
            // indexList test. Cells failing either test lose focus unless already selected. The
            // first remaining cell takes focus when selectedIndex is -1.
            if (indexList != null && !indexList.contains(i) || !items.get(i).isPlaying()) {
                if (selectedIndex != i) {
                    items.get(i).setFocus(false);
                }
            } else {
                if (selectedIndex == -1) {
                    items.get(i).setFocus(true);
                    selectedIndex = i;
                } else {
                    items.get(i).setFocus(false);
                }
            }
        }

        if (selectedIndex == -1) {
            for (int i = startIndex; i < endIndex; ++i) {
                if (items.get(i).hasValidInfo()) {
                    items.get(i).setFocus(true);
                    selectedIndex = i;
                    break;
                }
            }
        }

        return selectedIndex;
    }

    /**
     * Resumes every cell of the page, then keeps selectedIndex focused if it lies on the page,
     * else focuses and returns the page's first index. Example: pageSize 4, page 1, selectedIndex
     * 2 returns 4. For a page past the end startIndex equals the list size, focusItem ignores it
     * and that size is returned.
     */
    public int selectPage(int pageIndex, int selectedIndex) {
        int size = items.size();

        int startIndex = Math.min(pageSize * pageIndex, size);
        int endIndex = Math.min((pageIndex+1) * pageSize, size);
        for (int i = startIndex; i < endIndex; ++i) {
            items.get(i).resumePlay();
        }

        if (selectedIndex >= startIndex && selectedIndex < endIndex) {
            focusItem(selectedIndex, true);
            return selectedIndex;
        } else {
            focusItem(startIndex, true);
            return startIndex;
        }
    }


    public void refreshAllStreamInfo() {
        for (LiveViewItem item : items) {
            item.refreshStreamInfo();
        }
    }

    /**
     * index and page must lie inside the list, since neither bound is clamped. In playback the
     * page's focus is cleared first so that the newly bound cell, focused after binding, is the
     * only focused one. visibleCount grows to cover index, so a later updatePages keeps this
     * cell's page.
     */
    public void setItemInfo(int index, LiveViewInfo info, int page) {
        if (playback) {
            int startIndex = page * pageSize;
            int endIndex = (page + 1) * pageSize;
            for (int i = startIndex; i < endIndex; ++ i) {
                if (items.get(i).isFocused()) {
                    items.get(i).setFocus(false);
                }
            }
        }

        info.setIndex(index);
        LiveViewItem item = items.get(index);
        item.updateInfoAndPlay(info); // 绑定
        if (playback) {
            item.setFocus(true);
        }
        hasValid = true;
        if (index >= visibleCount) {
            visibleCount = index + 1;
        }
    }

    public void setItemTime(int index, long time) {
        items.get(index).seekPlayback(time);
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
    }

    /**
     * Returns the data of cells with valid info in list order; getValidInfos builds the same list
     * typed as List.
     */
    public ArrayList<LiveViewInfo> getValidList() {
        ArrayList<LiveViewInfo> list = new ArrayList<LiveViewInfo>();
        for (LiveViewItem item : items) {
            if (item.hasValidInfo()) {
                list.add(item.getDataInfo());
            }
        }

        return list;
    }

    /**
     * Reports the cached flag kept by the loaders, setItemInfo, removeDevice, the stop methods and
     * updateHasValid; nothing is rescanned here.
     */
    public boolean hasValidItem() {
        return hasValid;
    }

    /**
     * Rescans every cell and sets hasValid true on the first one with valid info, false when none
     * has any.
     */
    public void updateHasValid() {
        hasValid = false;
        for (LiveViewItem item : items) {
            if (item.hasValidInfo()) {
                hasValid = true;
                break;
            }
        }
    }

    public List<LiveViewInfo> getValidInfos() {
        List<LiveViewInfo> list = new ArrayList<>();
        for (LiveViewItem item : items) {
            if (item.hasValidInfo()) {
                list.add(item.getDataInfo());
            }
        }

        return list;
    }

    /**
     * Copies the valid infos of one page with their index replaced by the position within the
     * page, index modulo pageSize; with pageSize 4 a cell whose index is 6 becomes position 2. The
     * page must be fully inside the list, which holds for pages below getCount because the list is
     * padded to whole pages.
     */
    public List<LiveViewInfo> getPageInfos(int pageIndex) {
        List<LiveViewInfo> list = new ArrayList<>();

        int startIndex = pageIndex * pageSize;
        int endIndex = (pageIndex+1) * pageSize;

        for (int i = startIndex; i < endIndex; ++ i) {
            if (items.get(i).hasValidInfo()) {
                LiveViewInfo info = items.get(i).getDataInfo();
                list.add(new LiveViewInfo(info.getDevId(), info.getChanId(), info.getName(), info.getIndex() % pageSize, info.getStreamType()));
            }
        }

        return list;
    }

    /**
     * Same scan as getPageInfos but returns the cells' own info objects, keeping their list-wide
     * indexes.
     */
    public List<LiveViewInfo> getPageValidInfos(int pageIndex) {
        List<LiveViewInfo> list = new ArrayList<>();

        int startIndex = pageIndex * pageSize;
        int endIndex = (pageIndex+1) * pageSize;

        for (int i = startIndex; i < endIndex; ++ i) {
            if (items.get(i).hasValidInfo()) {
                list.add(items.get(i).getDataInfo());
            }
        }

        return list;
    }

    /**
     * Collects the index stored in each playing or paused cell's info rather than the cell's list
     * position.
     */
    public Set<Integer> getPlayingOrPausedIndexes() {
        Set<Integer> set = new HashSet<>();
        for (LiveViewItem item : items) {
            if (item.isPlayingOrPaused()) {
                set.add(item.getDataInfo().getIndex());
            }
        }

        return set;
    }

    public String saveItemSnapshot(int index) {
        return items.get(index).saveSnapshot();
    }

    public LiveViewItem getItem(int index) {
        return items.get(index);
    }

    public LiveViewInfo getItemInfo(int index) {
        return items.get(index).getDataInfo();
    }

    /**
     * Applies the touch lock to each cell of one page; the page must lie inside the list.
     */
    public void setPageForbidTouch(int index, boolean forbid) {
        int startIndex = index * pageSize;
        int endIndex = (index+1) * pageSize;
        for (int i = startIndex; i < endIndex; ++ i) {
            items.get(i).setForbidTouch(forbid);
        }
    }

    /**
     * Swaps two cells and returns toIndex, first moving visibleCount when the target cell has no
     * valid info. Dropping past the end extends it: visibleCount 5, toIndex 7 gives 8. Moving the
     * last cell backward shrinks it: visibleCount 5, fromIndex 4, toIndex 1 gives 2, then the scan
     * of cells 3 and 2 raises it to 4 if cell 3 is valid. A valid target leaves visibleCount
     * alone.
     */
    public int swapItems(int fromIndex, int toIndex) {
        if (fromIndex < 0 || toIndex < 0) {
            throw new RuntimeException("Invalid index: fromIndex = " + fromIndex + "; toIndex = " + toIndex);
        }

        if (!items.get(toIndex).hasValidInfo()) {
            if (visibleCount <= toIndex)
                visibleCount = toIndex+1;
            else if (visibleCount - 1 == fromIndex && fromIndex > toIndex) {
                visibleCount = toIndex+1;

                //找最后一个有数据的内容
                for (int i = fromIndex-1; i > toIndex; --i) {
                    if (items.get(i).hasValidInfo()) {
                        visibleCount = i+1;
                        break;
                    }
                }
            }
        }
        Collections.swap(items, fromIndex, toIndex);

        return toIndex;
    }

    /**
     * index is a list position, and mode 3 is left untouched. From a grid mode the mode and page
     * are remembered, the adapter switches to mode 1 and shows the cell's own page, which with a
     * page size of 1 is the cell index. From mode 1 it returns to lastMode, shows the page holding
     * the cell and stops every other page.
     */
    public void handleModeChange(int index) {
        int current = index;
        Log.i("handleModeChange", lastMode + " -> " + mode + " - " + current);
        if (mode == 3) {
            return;
        }

        if (mode != 1) {
            //之前为分页模式
            lastMode = mode;
            // Must be computed before setAdapterMode shrinks pageSize to 1. Example: mode 9 with
            // cell 11 gives savedPage 1.
            savedPage = current / pageSize;
            setAdapterMode(1, current);
            updatePages(current);
        } else {

            //之前为一分模式
            pendingScroll = true;
            setAdapterMode(lastMode, current);
            // Divides by the restored grid size, so cell 6 back in mode 4 lands on page 1 and
            // stopOtherPages(1) stops every cell outside 4 to 7.
            int page = current / pageSize;
            updatePages(page);
            stopOtherPages(page);
        }
    }

    public int getLastMode() {
        return lastMode;
    }

    /**
     * Selecting while in mode 1 or 3 only sets ignoreSelect; selecting in a grid mode calls
     * handleModeChange, switching to the cell's single view. Deselecting either consumes
     * ignoreSelect or, when it is not set, calls handleModeChange again to go back to the grid.
     * The mode change runs before the cell's own fisheye switch, whose result is returned.
     */
    public boolean setItemFishEyeMode(int position, boolean selected) {
        int current = position;
        if (selected && (mode == 1 || mode == 3)) {
            ignoreSelect = true;
        } else {
            if (ignoreSelect) {
                ignoreSelect = false;
            } else {
                handleModeChange(current);
            }
        }

        if (items.get(position).setFishEyeMode(selected)) {
            return true;
        }

        return false;
    }

    /**
     * Here the cell is switched before any mode change; when it reports false, ignoreSelect and
     * the mode are left as they were and false is returned.
     */
    public boolean setItemPtzDragMode(int position, boolean selected) {
        int current = position;

        // Same toggle rule as setItemFishEyeMode, applied only when setPtzDragMode reports true.
        if (items.get(position).setPtzDragMode(selected)) {
            if (selected && (mode == 1 || mode == 3)) {
                ignoreSelect = true;
                return true;
            } else {
                if (ignoreSelect) {
                    ignoreSelect = false;
                } else {
                    handleModeChange(current);
                }
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the cell's own result and makes no mode change.
     */
    public boolean setItemZoomMode(int position, boolean checked) {
        if (items.get(position).setZoomMode(checked)) {
            return true;
        }

        return false;
    }

    public boolean isIgnoringSelect() {
        return ignoreSelect;
    }

    /**
     * Sets mode and pageSize, then pauses or stops cells of the page the pager showed, whose
     * bounds use the old pageSize read before the switch. With an index: going to mode 1 stops the
     * rest of that page and pauses the index cell, other modes pause only that cell, and playback
     * skips the pause. Without an index the old range is compared with the new first page of pSize
     * cells: cells inside it are paused, cells beyond it stopped.
     */
    private void setAdapterMode(int mode, int index) {
        this.mode = mode;

        // Holds the pager's current page index; startIndex and endIndex use it with the old
        // pageSize, so all three must be read before pageSize changes below.
        int pageCount = viewPager.getCurrentItem();
        int startIndex = pageCount * pageSize;
        int endIndex = (pageCount+1) * pageSize;

        int pSize = 1;
        if (this.mode != 1 && this.mode != 3) {
            if (this.mode == 4 || this.mode == 5) {
                pSize = 4;
            } else if (this.mode == 9) {
                pSize = 9;
            } else if (this.mode == 16) {
                pSize = 16;
            }
        }
        pageSize = pSize;

        // With no cells there is nothing to pause or stop; mode and pageSize are already updated.
        if (items.size() == 0) {
            return;
        }

        boolean needConnect = (pageCount == 0 && this.mode == 4 && mode == 5)
                || (pageCount == 0 && this.mode == 5 && mode == 4);
        if (needConnect) {
            releaseRange(startIndex, endIndex);
        } else if (index != -1) {
            if (mode == 1) {
                stopPlayRangeExcept(startIndex, endIndex, index);
            } else {
                if (!playback)
                    items.get(index).pausePlay();
            }
        } else if (startIndex >= pSize) {
            // No-index example: old page 1 of size 4 covers cells 4 to 7. Switching to size 1 puts
            // them all past cell 0, so this branch stops them; switching to 9 keeps them inside
            // the new first page, so the next branch only pauses them. Old page 0 of size 4 going
            // to size 1 pauses cell 0 and stops cells 1 to 3 in the final branch.
            stopPlayRange(startIndex, endIndex);
        } else if (endIndex < pSize) {
            releaseRange(startIndex, endIndex);
        } else {
            releaseRange(startIndex, pSize);
            stopPlayRange(pSize, endIndex);
        }
    }

    /**
     * Pauses cells in [start, end) clamped to the list size; an empty or past-end range does
     * nothing.
     */
    private void releaseRange(int start, int end) {
        for (int i = start, len = Math.min(end, items.size()); i < len; ++i) {
            items.get(i).pausePlay();
        }
    }

    /**
     * Stops cells in [start, end), clamped to the list size. When the fluent switch setting is off
     * and the mode is 1, every loop skips its cells and nothing is stopped. Otherwise one close
     * task is queued per device of type 4, 9 or 10 in the range, and only after that is each
     * cell's playback stopped.
     */
    private void stopPlayRange(int start, int end) {
        int len = Math.min(end, items.size());
        boolean needStop = Settings.isFluentSwitchMode();

        //需要停止nvr流
        List<LiveViewItem> nvrChannel = new ArrayList<>();
        // Keeps one representative cell per qualifying device, compared by device id, so each
        // device gets a single close task.
        for (int i = start; i < len; ++i) {
            if (needStop || mode != 1) {
                LiveViewItem item = items.get(i);
                Device device = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
                if (device != null && (device.getType() == 4
                        || device.getType() == 9
                        || device.getType() == 10)) {

                    boolean found = false;
                    for (LiveViewItem listed : nvrChannel) {
                        if (listed.getDataInfo().getDevId() == device.getId()) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        nvrChannel.add(item);
                    }
                }
            }
        }

        // Sets bit chanId for each cell in the range that shares the device; for example channels
        // 0 and 3 give 1 | 8 = 9.
        for (LiveViewItem item : nvrChannel) {
            long chanList = 0;
            for (int i = start; i < len; ++i) {
                if (!needStop && mode == 1) {
                    continue;
                }
                LiveViewItem item2 = items.get(i);
                if (item.getDataInfo().getDevId() == item2.getDataInfo().getDevId()) {
                    chanList |= (1L << item2.getDataInfo().getChanId());
                }
            }

            ChannelTaskExecutor.getInstance().execute(new CloseStreamMergeTask(item.getDataInfo().getDevId(), chanList));
        }

        for (int i = start; i < len; ++i) {
            if (!needStop && mode == 1) {
                continue;
            }

            items.get(i).stopPlayback(false);
        }
    }

    /**
     * Like stopPlayRange, but the cell at index is paused (skipped in playback) instead of
     * stopped, and the other cells are stopped and their close tasks queued only when the fluent
     * switch setting is on; with it off the other cells keep playing.
     */
    private void stopPlayRangeExcept(int start, int end, int index) {
        int len = Math.min(end, items.size());
        boolean needStop = Settings.isFluentSwitchMode();

        //需要停止nvr流
        List<LiveViewItem> nvrChannel = new ArrayList<>();
        for (int i = start; i < len; ++i) {
            if (i == index) {
                continue;
            }

            if (needStop) {
                LiveViewItem item = items.get(i);
                Device device = DeviceMagDao.getDevice(item.getDataInfo().getDevId());
                if (device != null && (device.getType() == 4
                        || device.getType() == 9
                        || device.getType() == 10)) {

                    boolean found = false;
                    for (LiveViewItem listed : nvrChannel) {
                        if (listed.getDataInfo().getDevId() == device.getId()) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        nvrChannel.add(item);
                    }
                }
            }
        }

        for (LiveViewItem item : nvrChannel) {
            long chanList = 0;
            for (int i = start; i < len; ++i) {
                if (i == index) {
                    continue;
                }

                if (!needStop) {
                    continue;
                }
                LiveViewItem item2 = items.get(i);
                if (item.getDataInfo().getDevId() == item2.getDataInfo().getDevId()) {
                    chanList |= (1L << item2.getDataInfo().getChanId());
                }
            }
            ChannelTaskExecutor.getInstance().execute(new CloseStreamMergeTask(item.getDataInfo().getDevId(), chanList));
        }

        for (int i = start; i < len; ++i) {
            if (i == index) {
                if (!playback)
                    items.get(index).pausePlay();
                continue;
            }

            if (!needStop) {
                continue;
            }
            items.get(i).stopPlayback(false);
        }
    }

    /**
     * Stops playback of cells in [start, end), clamped to the list size, without queueing any
     * close task, unlike stopPlayRange.
     */
    private void resetRange(int start, int end) {
        for (int i = start, len = Math.min(end, items.size()); i < len; ++i) {
            items.get(i).stopPlayback(false);
        }
    }


    public void refreshAll() {
        for (LiveViewItem item : items) {
            item.refreshDisplayOriginal();
        }
    }

    /**
     * An index at or past the list size is ignored.
     */
    public void setItemTranscodingMode(int index, boolean b) {
        if (index >= items.size()) {
            return;
        }

        items.get(index).setTranscodingMode(b);
    }

    /**
     * These one-line delegates do no bounds check, so index must be a valid list position.
     */
    public void setItemPlaying(int index) {
        items.get(index).startPlaying();
    }

    public void connectItem(int index) {
        items.get(index).startConnect();
    }

    public void pauseItem(int index) {
        items.get(index).refreshStream();
    }

    public void reconnectItem(int index) {
        items.get(index).reconnect();
    }

    public boolean isItemPlaying(int index) {
        return items.get(index).isPlaying();
    }

    public void toggleItemRecord(int index) {
        items.get(index).toggleRecord();
    }

    public void refreshItem(int index) {
        items.get(index).refreshStream();
    }

    public void closeItem(int index) {
        items.get(index).closeView();
    }

    /**
     * Returns null for an index at or past the list size.
     */
    public TranscodingInfo getItemTranscodingInfo(int index) {
        if (index >= items.size()) {
            return null;
        }

        return items.get(index).getTranscodingInfo();
    }


    /**
     * 播放一页时的处理
     * @param page
     */
    public void playPage(int page) {
        // Goes through stopPlayRange, so with mode 1 and the fluent switch setting off nothing is
        // stopped by either call here.
        int startIndex = page * pageSize;
        int endIndex = (page+1) * pageSize;
        stopPlayRange(startIndex, endIndex);

        if (mode == 1) {
            //原来分页，此时分屏，需要将原来分页停止
            int pSize = 1;
            if (lastMode != 1 && lastMode != 3) {
                if (lastMode == 4 || lastMode == 5) {
                    pSize = 4;
                } else if (lastMode == 9) {
                    pSize = 9;
                } else if (lastMode == 16) {
                    pSize = 16;
                }
            }

            // Example: lastMode 9 and savedPage 1 give cells 9 to 17, the grid page left behind
            // when handleModeChange entered mode 1.
            startIndex = savedPage * pSize;
            endIndex = (savedPage+1) * pSize;
            stopPlayRange(startIndex, endIndex);
        }
    }

    /**
     * Same page arithmetic as playPage but through resetRange, which stops the cells whatever the
     * mode or setting and queues no close tasks.
     */
    public void pausePage(int page) {
        int startIndex = page * pageSize;
        int endIndex = (page+1) * pageSize;
        resetRange(startIndex, endIndex);

        if (mode == 1) {
            //原来分页，此时分屏，需要将原来分页停止
            int pSize = 1;
            if (lastMode != 1 && lastMode != 3) {
                if (lastMode == 4 || lastMode == 5) {
                    pSize = 4;
                } else if (lastMode == 9) {
                    pSize = 9;
                } else if (lastMode == 16) {
                    pSize = 16;
                }
            }

            startIndex = savedPage * pSize;
            endIndex = (savedPage+1) * pSize;
            resetRange(startIndex, endIndex);
        }
    }

    /**
     * Pauses the cells of one page, clamped to the list size.
     */
    public void releasePage(int page) {
        releaseRange(page * pageSize, (page+1) * pageSize);
    }

    /**
     * Calls resumeFromPause on each cell of the page; bounds are not clamped, so the page must
     * exist.
     */
    public void hidePage(int page) {
        int startIndex = page * pageSize;
        int endIndex = (page+1) * pageSize;
        for (int i = startIndex; i < endIndex; ++ i) {
            items.get(i).resumeFromPause();
        }
    }

    /**
     * Resumes every cell of the page and focuses its first one, returning that index. When
     * pendingScroll was set by a return from mode 1, it is cleared and, on API levels above M, the
     * pager is scrolled by one pixel vertically.
     */
    public int resumeOnePage(int page) {
        com.orhanobut.logger.Logger.d("resumeOnePage " + page);
        int startIndex = page * pageSize;
        int endIndex = (page+1) * pageSize;
        for (int i = startIndex; i < endIndex; ++ i) {
            items.get(i).resumePlay();
        }
        focusItem(startIndex, true);
        if (pendingScroll) {
            pendingScroll = false;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                viewPager.scrollBy(0, 1);
            }
        }
        return startIndex;
    }

    /**
     * Has no scroll handling; a selectedIndex of -1 falls back to the page's first cell, other
     * values are passed to focusItem as given, which ignores them when out of range.
     */
    public int resumeOnePage(int page, int selectedIndex) {
        int startIndex = page * pageSize;
        int endIndex = (page+1) * pageSize;
        for (int i = startIndex; i < endIndex; ++ i) {
            items.get(i).resumePlay();
        }
        if (selectedIndex == -1) {
            selectedIndex = startIndex;
        }
        focusItem(selectedIndex, true);

        return selectedIndex;
    }

    /**
     * Stops every cell outside the given page, whatever the mode or fluent switch setting,
     * queueing one close task per device of type 4, 9 or 10 with the bitmask of that device's
     * channels outside the page.
     */
    public void stopOtherPages(int page) {
        int startIndex = page * pageSize;
        int endIndex = (page+1) * pageSize;

        //需要停止nvr流
        List<LiveViewItem> nvrChannel = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            if (i >= startIndex && i < endIndex) {
                continue;
            }
            LiveViewItem item = items.get(i);
            Device device = DeviceMagDao.getDevice(item.getDataInfo().getDevId());

            if (device != null && (device.getType() == 4
                    || device.getType() == 9
                    || device.getType() == 10)) {

                boolean find = false;
                for (LiveViewItem i2 : nvrChannel) {
                    if (i2.getDataInfo().getDevId() == device.getId()) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    nvrChannel.add(item);
                }
            }
        }

        for (LiveViewItem item : nvrChannel) {
            long chanList = 0;
            for (int i = 0; i < items.size(); ++i) {
                if (i >= startIndex && i < endIndex) {
                    continue;
                }

                LiveViewItem item2 = items.get(i);
                if (item.getDataInfo().getDevId() == item2.getDataInfo().getDevId()) {
                    chanList |= (1L << item2.getDataInfo().getChanId());
                }
            }
            ChannelTaskExecutor.getInstance().execute(new CloseStreamMergeTask(item.getDataInfo().getDevId(), chanList));
        }

        for (int i = 0; i < items.size(); ++i) {
            if (i >= startIndex && i < endIndex) {
                continue;
            }

            items.get(i).stopPlayback(false);
        }
    }

    /**
     * Clears queued tasks of the executor matching this adapter's kind, releases every cell view,
     * drops hasValid and posts a ChannelEvent; the cells stay in the list.
     */
    public void stopAll() {
        if (playback) {
            SlotTaskExecutor.getInstance().clearAll();
        } else {
            ChannelTaskExecutor.getInstance().clearAll();
        }
        for (LiveViewItem item : items) {
            item.releaseView();
        }

        hasValid = false;
        EventBus.getDefault().post(new ChannelEvent());
    }

    /**
     * Same teardown as stopAll, ending with a time-bar clear event instead of a ChannelEvent.
     */
    public void stopAllPlayback() {
        if (playback) {
            SlotTaskExecutor.getInstance().clearAll();
        } else {
            ChannelTaskExecutor.getInstance().clearAll();
        }
        for (LiveViewItem item : items) {
            item.releaseView();
        }

        hasValid = false;
        EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_CLEAN_TIME_BAR));
    }

    /**
     * Clears SlotTaskExecutor whatever playback is, then releases every cell and posts an alarm
     * playback close event.
     */
    public void stopAlarm() {
        SlotTaskExecutor.getInstance().clearAll();
        for (LiveViewItem item : items) {
            item.releaseView();
        }

        hasValid = false;
        EventBus.getDefault().post(new AlarmEvent(AlarmEvent.EVENT_CLOSE_PLAYBACK));
    }

    /**
     * The guarded setters from here on ignore indexes outside the list instead of throwing.
     */
    public void sendItemPtzCommand(int index, int command, int value) {
        if (index >= 0 && index < items.size()) {
            items.get(index).sendPtzCommand(command, value);
        }
    }

    public void setItemResolution(int index, int quality) {
        if (index >= 0 && index < items.size()) {
            items.get(index).setResolution(quality);
        }
    }

    public void setItemOnlineCount(int index, int bitrate) {
        if (index >= 0 && index < items.size()) {
            items.get(index).setOnlineCount(bitrate);
        }
    }

    public void showItemBitRate(int index, int rate) {
        if (index >= 0 && index < items.size()) {
            items.get(index).showBitRate(rate);
        }
    }

    public void showItemFrameRate(int index, int volume) {
        if (index >= 0 && index < items.size()) {
            items.get(index).showFrameRate(volume);
        }
    }

    public void setItemVideoCodec(int index, int mute) {
        if (index >= 0 && index < items.size()) {
            items.get(index).setVideoCodec(mute);
        }
    }

    /**
     * Queues one close task per qualifying device with a channel mask of 0 rather than a computed
     * bitmask, then stops every cell.
     */
    public void stopAllDevices() {
        List<LiveViewItem> nvrChannel = new ArrayList<>();
        for (int i = 0; i < items.size(); ++i) {
            LiveViewItem item = items.get(i);
            Device device = DeviceMagDao.getDevice(item.getDataInfo().getDevId());

            if (device != null && (device.getType() == 4
                    || device.getType() == 9
                    || device.getType() == 10)) {

                boolean find = false;
                for (LiveViewItem i2 : nvrChannel) {
                    if (i2.getDataInfo().getDevId() == device.getId()) {
                        find = true;
                        break;
                    }
                }

                if (!find) {
                    nvrChannel.add(item);
                }
            }
        }

        for (LiveViewItem item : nvrChannel) {
            ChannelTaskExecutor.getInstance().execute(new CloseStreamMergeTask(item.getDataInfo().getDevId(), 0L));
        }

        for (int i = 0; i < items.size(); ++i) {
            items.get(i).stopPlayback(false);
        }
    }

    /**
     * Releases every cell showing devId, recomputes hasValid from the other cells, then deletes
     * pages left without valid cells. Returns true when at least one page was removed, and the
     * posted edit event then carries -1 instead of devId.
     */
    public boolean removeDevice(int devId) {
        hasValid = false;
        int first = -1;
        int last = -1;
        int len = items.size();
        boolean needStop = false;
        for (int i = 0; i < len; ++i) {
            if (devId == items.get(i).getDataInfo().getDevId()) {
                items.get(i).releaseView();

                if (first == -1) {
                    first = i;
                }

                last = i;
            } else if (!hasValid && items.get(i).getDataInfo().isValid()) {
                hasValid = true;
            }
        }

        // No cell showed the device: the events still go out with devId and nothing is removed.
        if (first == -1 || last == -1) {
            if (playback) {
                EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_EDIT_DEVICE, devId));
            } else {
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_EDIT_DEVICE, devId));
            }
            EventBus.getDefault().post(new ChannelEvent());
            return false;
        }
        // first and last are list positions, divided by the current pageSize to get the page
        // range.
        int from = first / pageSize;
        int to = last / pageSize;

        // Pages are visited from last to first so that removing one does not shift the pages still
        // to be checked. Example: pageSize 4 with the device in cells 5 and 9 checks page 2 and
        // then page 1.
        for (int i = to; i >= from; --i) {
            if (removePage(i)) {
                needStop = true;
            }
        }

        updateVisibleCount();
        if (playback) {
            EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_EDIT_DEVICE, needStop ? -1 : devId));
        } else {
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_EDIT_DEVICE, needStop ? -1 : devId));
        }
        EventBus.getDefault().post(new ChannelEvent());

        return needStop;
    }

    /**
     * Pads or trims the list to visibleCount rounded up to a whole page, at least one page, then
     * redraws. Example: visibleCount 5 and pageSize 4 give a target of 8, so a list of 12 loses
     * cells 11 down to 8. Unlike updatePages it runs in any mode and posts no event.
     */
    public void refreshItems() {
        int size = items.size();
        int startIndex = 0;
        if (pageSize == 1 || visibleCount % pageSize == 0) {

            if (visibleCount == 0) {
                startIndex = pageSize;
            }
        } else {
            //补位
            startIndex = pageSize - visibleCount % pageSize;
        }
        if (size < visibleCount + startIndex) {
            for (; size < visibleCount + startIndex; ++ size) {
                items.add(new LiveViewItem(context, new LiveViewInfo(size), playback, split));
            }
        } else if (size > visibleCount + startIndex) {
            for (int i = size - 1; i >= visibleCount + startIndex; -- i) {
                items.remove(i);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Same resize as refreshItems but skipped in mode 1, where a page size of 1 fits any length;
     * new blank cells in split mode are marked split with their position as split id. It always
     * redraws and posts a mode-change event carrying current, as a PlaybackEvent or LiveItemEvent
     * by adapter kind.
     */
    public void updatePages(int current) {
        int size = items.size();
        if (mode != 1) {
            int startIndex = 0;
            if (visibleCount % pageSize == 0) {
                if (visibleCount != 0) {
                    startIndex = 0;
                } else {
                    startIndex = pageSize;
                }
            } else {
                //补位
                startIndex = pageSize - visibleCount % pageSize;
            }
            if (size < visibleCount + startIndex) {
                for (; size < visibleCount + startIndex; ++ size) {
                    LiveViewInfo info = new LiveViewInfo(size);
                    if (split) {
                        info.setIsSplit(1);
                        info.setSplitId(size);
                    }
                    items.add(new LiveViewItem(context, info, playback, split));
                }
            } else if (size > visibleCount + startIndex) {
                for (int i = size - 1; i >= visibleCount + startIndex; -- i) {
                    items.remove(i);
                }
            }
        }
        notifyDataSetChanged();

        if (playback) {
            EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_CHANGE_MODE, current));
        } else {
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_CHANGE_MODE, current));
        }
    }

    /**
     * Treats every loaded cell as visible, then appends blank cells to complete the last page and
     * jumps to page 0. Example: 6 cells with pageSize 4 get 2 blanks, for 2 pages; an empty list
     * gets one whole blank page.
     */
    private void addPlaceholders() {
        visibleCount = items.size();

        // add views so that displayed item is entire page
        int startIndex = 0;
        if (visibleCount == 0) {
            startIndex = pageSize;
        } else if (pageSize == 1 || visibleCount % pageSize == 0) {
        } else {
            //补位
            startIndex = pageSize - visibleCount % pageSize;
        }

        for (int i = visibleCount; i < visibleCount + startIndex; ++ i) {
            items.add(new LiveViewItem(context, new LiveViewInfo("", i, false), playback, split));
        }

        notifyDataSetChanged();

        viewPager.setCurrentItem(0);
    }

    /**
     * Removes a page only when none of its cells has valid info, returning false otherwise. Cells
     * after the page are renumbered down by pageSize first, so cell 9 with pageSize 4 becomes 5,
     * and the page's cells are then removed from the end backward.
     */
    private boolean removePage(int page) {
        int startIndex = page * pageSize;
        int endIndex = (page+1) * pageSize;

        boolean needStop = false;
        for (int i = startIndex; i < endIndex; ++ i) {
            if (items.get(i).hasValidInfo()) {
                needStop = true;
                break;
            }
        }

        // 页内还有有效元素时不删除
        if (needStop) {
            return false;
        }

        int len = items.size();
        for (int i = endIndex; i < len; ++i) {
            items.get(i).updateIndex(i - pageSize);
        }

        for (int i = endIndex - 1; i >= startIndex; --i) {
            items.remove(i);
        }

        return true;
    }

    /**
     * Sets visibleCount to one past the last cell with valid info, or 0 for an empty list; a
     * non-empty list with no valid cell leaves it unchanged.
     */
    private void updateVisibleCount() {
        int size = items.size();
        if (size == 0) {
            visibleCount = 0;
        } else {
            for (int i = size - 1; i >= 0; --i) {
                if (items.get(i).hasValidInfo()) {
                    visibleCount = i + 1;
                    break;
                }
            }
        }
    }


    /**
     * Out-of-range indexes give false; in range the result is the cell's isPlaying.
     */
    public boolean isItemSelected(int index) {
        if (index >= items.size() || index < 0)
            return false;
        return items.get(index).isPlaying();
    }

    public boolean isItemPlayingOrPaused(int adapterIndex) {
        if (adapterIndex >= items.size()) {
            return false;
        }

        return items.get(adapterIndex).isPlayingOrPaused();
    }

    public boolean isItemActive(int adapterIndex) {
        if (adapterIndex >= items.size() || adapterIndex < 0) {
            return false;
        }

        return items.get(adapterIndex).isActive();
    }

    public boolean isItemRecording(int adapterIndex) {
        if (adapterIndex >= items.size() || adapterIndex < 0) {
            return false;
        }

        return items.get(adapterIndex).isRecordingActive();
    }

    public boolean isItemIdle(int adapterIndex) {
        if (adapterIndex >= items.size()) {
            return false;
        }

        return items.get(adapterIndex).isIdle();
    }

    public boolean isItemZoomed(int adapterIndex) {
        if (adapterIndex >= items.size() || adapterIndex < 0) {
            return false;
        }

        return items.get(adapterIndex).isStreaming();
    }

    public boolean isItemTranscodingDevice(int adapterIndex) {
        return items.get(adapterIndex).isTranscodingDevice();
    }

    public boolean isItemTalking(int adapterIndex) {
        if (adapterIndex >= items.size() || adapterIndex < 0) {
            return false;
        }

        return items.get(adapterIndex).isTalking();
    }

    public boolean isItemSoundOn(int adapterIndex) {
        if (adapterIndex >= items.size() || adapterIndex < 0) {
            return false;
        }

        return items.get(adapterIndex).isSoundOn();
    }

    public boolean isItemTranscodingMode(int adapterIndex) {
        if (adapterIndex >= items.size() || adapterIndex < 0) {
            return false;
        }

        return items.get(adapterIndex).isTranscodingMode();
    }

    /**
     * Scans all cells without stopping early and is true when any cell of devId is active.
     */
    public boolean isDeviceActive(int devId) {
        boolean live = false;
        for (LiveViewItem item : items) {
            if (item.getDataInfo().getDevId() == devId && item.isActive()) {
                live = true;
            }
        }

        return live;
    }

    /**
     * An index at or past the list size counts as retry over and returns true.
     */
    public boolean isItemRetryOver(int adapterIndex) {
        if (adapterIndex >= items.size()) {
            return true;
        }

        return items.get(adapterIndex).isTryOver();
    }

    public boolean hasItemSoundOn() {
        boolean hasPlaying = false;
        for (LiveViewItem item : items) {
            if (item.isSoundOn()) {
                hasPlaying = true;
                break;
            }
        }
        return hasPlaying;
    }

    public boolean hasItemRecording() {
        boolean hasRecording = false;
        for (LiveViewItem item : items) {
            if (item.isRecordingActive()) {
                hasRecording = true;
                break;
            }
        }
        return hasRecording;
    }

    /**
     * Answers from the device table through DeviceMagDao, not from the cells.
     */
    public boolean hasNvrTalkOpen() {
        boolean hasTalk = false;
        for (Device device : DeviceMagDao.getDeviceList()) {
            if (device.getIsNvrTalkOpen()) {
                hasTalk = true;
                break;
            }
        }
        return hasTalk;
    }

    /**
     * Returns the flag of the first device whose id matches, false when none does.
     */
    public boolean isNvrTalkOpen(int devId) {
        boolean result = false;
        for (Device device : DeviceMagDao.getDeviceList()) {
            if (device.getId() == devId) {
                result = device.getIsNvrTalkOpen();
                break;
            }
        }
        return result;
    }

    public int getMode() {
        return mode;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int getVisibleCount() {
        return visibleCount;
    }

    /**
     * Counts cells including the blank padding; getCount gives the number of pages.
     */
    public int getItemCount() {
        return items.size();
    }

    public int getItemHeight(int position) {
        return items.get(position).getCurHeight();
    }

    /**
     * Builds a fresh LiveViewGroup for the page over a subList view of items covering
     * [position*pageSize, (position+1)*pageSize), telling it whether this is the only page. The
     * range must fit the list, which padding to whole pages ensures for positions below getCount.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        int startIndex = position * pageSize;
        int endIndex = (position+1) * pageSize;

        final LiveViewGroup itemGroup = new LiveViewGroup(context, mode, getCount() == 1,
                items.subList(startIndex, endIndex), playback);
        itemGroup.setFullscreen(fullscreen);
        container.addView(itemGroup);
        return itemGroup;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Integer division, exact because the list is kept padded to whole pages; pageSize is at least
     * 1 since every mode maps to at least 1.
     */
    @Override
    public int getCount() {
        return items.size() / pageSize;
    }

    /**
     * POSITION_NONE makes ViewPager destroy and recreate every page on notifyDataSetChanged, so
     * each redraw builds groups over the current list and page size.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Records the group ViewPager reports as the primary page.
     */
    @Override
    public void setPrimaryItem(View container, int position, Object object) {
        currentGroup = (LiveViewGroup) object;
    }

    /**
     * The last group ViewPager set as primary; null until the first setPrimaryItem call.
     */
    public LiveViewGroup currentGroup;
}
