package com.dalverix.mvms.local.table;

import com.dalverix.mvms.local.bean.LiveViewInfo;

import java.util.List;

/**
 * A saved live view layout, stored in table FAVORITE_INFO; its channels are FavoritePlayInfo rows.
 */
public final class FavoriteInfo {

    private Long id;
    private String name;
    private int viewMode;
    /** Position in the favorite list; not stored. */
    private int index;
    /** Whether the favorite is the one playing; not stored. */
    private boolean playing;
    /** The channels to save with it; not stored. */
    private List<LiveViewInfo> pageInfos;

    public FavoriteInfo() {
    }

    public FavoriteInfo(Long id, String name, int viewMode) {
        this.id = id;
        this.name = name;
        this.viewMode = viewMode;
    }

    public Long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public String getName() {
        return name;
    }

    public List<LiveViewInfo> getPageInfos() {
        return pageInfos;
    }

    public boolean isPlaying() {
        return playing;
    }

    public int getViewMode() {
        return viewMode;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPageInfos(List<LiveViewInfo> pageInfos) {
        this.pageInfos = pageInfos;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }
}
