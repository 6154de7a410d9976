/*
 * Plain entity that FavoritePlayInfoDao reads from and writes to its table. favId links it to a
 * FavoriteInfo id, and id stays null until the row is inserted and the DAO sets it.
 */
package com.dalverix.mvms.local.table;

/**
 * One channel of a favorite (favId), with its view index; stored in table FAVORITE_PLAY_INFO.
 */
public final class FavoritePlayInfo {

    private Long id;
    private long favId;
    private int devId;
    private int chanId;
    private int index;

    public FavoritePlayInfo() {
    }

    /**
     * Leaves id null, so an insert lets the database assign the key; this is the constructor for
     * new rows.
     */
    public FavoritePlayInfo(long favId, int devId, int chanId, int index) {
        this.favId = favId;
        this.devId = devId;
        this.chanId = chanId;
        this.index = index;
    }

    /**
     * Used by FavoritePlayInfoDao.readEntity to rebuild a stored row together with its key.
     */
    public FavoritePlayInfo(Long id, long favId, int devId, int chanId, int index) {
        this.id = id;
        this.favId = favId;
        this.devId = devId;
        this.chanId = chanId;
        this.index = index;
    }

    public int getChanId() {
        return chanId;
    }

    public int getDevId() {
        return devId;
    }

    public long getFavId() {
        return favId;
    }

    public Long getId() {
        return id;
    }

    public int getIndex() {
        return index;
    }

    public void setChanId(int chanId) {
        this.chanId = chanId;
    }

    public void setDevId(int devId) {
        this.devId = devId;
    }

    public void setFavId(long favId) {
        this.favId = favId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
