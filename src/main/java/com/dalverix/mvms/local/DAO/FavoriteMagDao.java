/*
 * Manages saved live-view layouts: each FavoriteInfo row owns FavoritePlayInfo rows that hold a
 * device id, a channel id and a display index. Writes go straight to greenDAO. sFavoriteList,
 * loaded once by init, holds the FavoriteInfo objects whose playing flag the index methods set.
 * sPlayingIndex marks the favorite being played and sOldPlayingIndex the one stopped by
 * handleClickStop, each -1 for none, so handleClickStart can resume it. getFavoritePlayInfo
 * rebuilds a favorite's view list off the main thread and hands it to a LiveViewListView.
 */
package com.dalverix.mvms.local.DAO;

import android.content.Context;

import com.dalverix.mvms.R;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.local.table.FavoriteInfoDao;
import com.dalverix.mvms.local.table.FavoritePlayInfo;
import com.dalverix.mvms.local.table.FavoritePlayInfoDao;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.greendao.query.QueryBuilder;

public final class FavoriteMagDao {

    /**
     * Positions in this list are the i_pos values the index methods use; addFavorite and
     * deleteFavorite do not change it.
     */
    private static List<FavoriteInfo> sFavoriteList;

    /**
     * After any method here runs, at most one of the two indices is not -1. handleClickStop moves
     * the playing index into this one, and handleClickStart, setPlayingIndex and both
     * cleanPlayingIndex methods clear it.
     */
    private static int sOldPlayingIndex = -1;
    private static int sPlayingIndex = -1;

    private FavoriteMagDao() {
        throw new AssertionError();
    }

    public static FavoriteInfo addFavorite(String name, int viewMode, List<LiveViewInfo> data) {
        // A single-entry mode-1 favorite is always stored at index 0, whatever index the caller
        // set; updateFavorite applies the same rule.
        if (viewMode == 1 && data.size() == 1) {
            data.get(0).setIndex(0);
        }
        // The null id lets greenDAO assign one on insert; the returned row id links every play row
        // below to this favorite.
        FavoriteInfo favoriteInfo = new FavoriteInfo(null, name, viewMode);
        long id = DaoProvide.getFavoriteInfoDao().insert(favoriteInfo);
        List<FavoritePlayInfo> playInfoList = new ArrayList<>();
        for (LiveViewInfo liveViewInfo : data) {
            FavoritePlayInfo playInfo = new FavoritePlayInfo(id, liveViewInfo.getDevId(), liveViewInfo.getChanId(),
                    liveViewInfo.getIndex());
            playInfoList.add(playInfo);
        }
        // All play rows go in one transaction, after the favorite row has already been inserted.
        DaoProvide.getFavoritePlayInfoDao().insertInTx(playInfoList);
        return favoriteInfo;
    }

    public static void cleanPlayingIndex(int i_pos) {
        // Clears the flag at i_pos even if a different entry is the one playing, then resets both
        // indices.
        sFavoriteList.get(i_pos).setPlaying(false);
        sPlayingIndex = -1;
        sOldPlayingIndex = -1;
    }

    public static void deleteFavorite(FavoriteInfo data, int i_pos) {
        // The play rows are removed first, by FavId, and then the favorite row itself.
        QueryBuilder<FavoritePlayInfo> builder = DaoProvide.getFavoritePlayInfoDao().queryBuilder();
        builder.where(FavoritePlayInfoDao.Properties.FavId.eq(data.getId()));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        //删除所有自定义
        DaoProvide.getFavoriteInfoDao().delete(data);
        // Deleting an entry before the playing or paused one shifts sPlayingIndex or
        // sOldPlayingIndex down so it still names the same favorite. For example, if 3 is playing
        // and 1 is deleted, the index becomes 2. Deleting the playing entry or a later one leaves
        // sPlayingIndex unchanged; deleting the paused one leaves nothing to resume.
        if (i_pos < sPlayingIndex) {
            sPlayingIndex--;
        }
        if (i_pos < sOldPlayingIndex) {
            sOldPlayingIndex--;
        } else if (i_pos == sOldPlayingIndex) {
            sOldPlayingIndex = -1;
        }
    }

    public static List<FavoriteInfo> getFavoriteList() {
        return sFavoriteList;
    }

    /**
     * Returns false at once when none of the favorite's devices still loads. Otherwise it starts
     * the pipeline and returns true before any result arrives, so the view is filled later through
     * showLiveViews or onError.
     */
    public static boolean getFavoritePlayInfo(final LiveViewListView context, final FavoriteInfo info) {
        QueryBuilder<FavoritePlayInfo> builder = DaoProvide.getFavoritePlayInfoDao().queryBuilder();
        builder.where(FavoritePlayInfoDao.Properties.FavId.eq(info.getId()));

        final List<FavoritePlayInfo> favPlayInfoList = builder.build().list();
        final List<LiveViewInfo> viewInfoList = new ArrayList<>();

        // Play rows whose device no longer loads are left out; each loaded device becomes one
        // element of the set.
        Set<Device> needMagDevices = new HashSet<>();
        for (FavoritePlayInfo favoritePlayInfo : favPlayInfoList) {
            long devId = favoritePlayInfo.getDevId();
            Device device = DaoProvide.getDeviceDao().load(devId);
            if (device != null) {
                needMagDevices.add(device);
            }
        }

        if (needMagDevices.size() == 0) {
            return false;
        }

        Object[] objects = needMagDevices.toArray();
        // In RxJava only the subscribeOn nearest the source takes effect, so the device work below
        // runs on the io scheduler.
        Observable.fromArray(objects)
                .subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .subscribeOn(AndroidSchedulers.mainThread())
                .map(new Function<Object, Device>() {
                    @Override
                    public Device apply(@NonNull Object o) throws Exception {
                        return (Device) o;
                    }
                })
                .filter(new Predicate<Device>() {
                    @Override
                    public boolean test(@NonNull Device device) throws Exception {
                        // The filter always passes. Its real work is the side effect of appending
                        // LiveViewInfo entries to viewInfoList, which runs on the io thread.
                        boolean isNVR = false;
                        // Device types 1, 2 and 5 take the branch that adds one entry for the
                        // whole device; other types get one entry per matching camera channel.
                        if (device.getType() == 1 || device.getType() == 2 || device.getType() == 5) {
                            isNVR = true;
                        }
                        long devId = device.getId();
                        if (isNVR) {
                            // only the first matching entry is shown for the whole device
                            for (FavoritePlayInfo favoritePlayInfo : favPlayInfoList) {
                                if (devId == favoritePlayInfo.getDevId()) {
                                    // The entry carries channel -1, the device id cast to int and
                                    // the device name, and takes the index of the first play row
                                    // for this device.
                                    LiveViewInfo liveViewInfo = new LiveViewInfo((int) devId, -1, device.getDevName()
                                            , favoritePlayInfo.getIndex());
                                    viewInfoList.add(liveViewInfo);
                                    break;
                                }
                            }
                        } else {
                            //非NVR设备，请求显示名称
                            QueryBuilder<IpCamera> builder = DaoProvide.getIpCameraDao().queryBuilder();
                            builder.where(IpCameraDao.Properties.DevId.eq(devId));
                            // The device's cameras are read once, and each play row is then
                            // matched by chanId; a row with no matching camera adds nothing.
                            List<IpCamera> cameraList = builder.build().list();

                            for (FavoritePlayInfo favoritePlayInfo : favPlayInfoList) {
                                if (devId == favoritePlayInfo.getDevId()) {
                                    int chanId = favoritePlayInfo.getChanId();
                                    for (IpCamera ipCamera : cameraList) {
                                        if (chanId == ipCamera.getChanId()) {
                                            // For example, device "Gate" with camera "Cam1" gives
                                            // the name "Gate-Cam1".
                                            String cameraName = device.getDevName() + "-" + ipCamera.getName();
                                            LiveViewInfo liveViewInfo = new LiveViewInfo(favoritePlayInfo.getDevId(),
                                                    chanId, cameraName, favoritePlayInfo.getIndex());
                                            viewInfoList.add(liveViewInfo);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        return true;
                    }
                })
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<List<Device>, List<LiveViewInfo>>() {
                    @Override
                    public List<LiveViewInfo> apply(@NonNull List<Device> devices) throws Exception {
                        // showEmpty runs on the main thread before the list is returned, even
                        // when the list has entries.
                        context.showEmpty();
                        return viewInfoList;
                    }
                })
                .compose(context.<List<LiveViewInfo>>bindLifecycle())
                .subscribe(new Consumer<List<LiveViewInfo>>() {
                    @Override
                    public void accept(List<LiveViewInfo> viewData) throws Exception {
                        context.showLiveViews(viewData);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Errors from any stage, such as a database failure inside the filter,
                        // arrive here; the method has already returned true by then.
                        context.onError(throwable);
                    }
                });
        return true;
    }

    public static String getFavoriteValidName(Context context) {
        // Names are checked against the database rather than against sFavoriteList.
        List<FavoriteInfo> data = DaoProvide.getFavoriteInfoDao().loadAll();
        if (data == null || data.size() == 0) {
            return context.getResources().getString(R.string.live_new_favorite_prefix) + 1;
        }

        int size = data.size();
        String prefix = context.getResources().getString(R.string.live_new_favorite_prefix);
        String name = null;
        // Tries prefix1 up to prefix(size+1). Size favorites hold at most size names, so one
        // candidate is always free and the loop returns inside. For example, with prefix1 and
        // prefix2 taken (size 2) it returns prefix3, and with only prefix2 taken it returns
        // prefix1.
        for (int i = 1; i <= size + 1; i++) {
            name = prefix + i;
            boolean nameFree = true;
            for (FavoriteInfo info : data) {
                if (name.equals(info.getName())) {
                    nameFree = false;
                    break;
                }
            }
            if (nameFree) {
                return name;
            }
        }
        return name;
    }

    public static int getPlayingIndex() {
        return sPlayingIndex;
    }

    public static void handleClickStart() {
        // Resumes the favorite stopped by handleClickStop; when none is stopped, nothing changes.
        if (sOldPlayingIndex != -1) {
            sPlayingIndex = sOldPlayingIndex;
            sFavoriteList.get(sPlayingIndex).setPlaying(true);
            sOldPlayingIndex = -1;
        }
    }

    public static void handleClickStop() {
        // Remembers the playing position for a later handleClickStart and clears its flag; when
        // nothing is playing, nothing changes.
        if (sPlayingIndex != -1) {
            sOldPlayingIndex = sPlayingIndex;
            sFavoriteList.get(sOldPlayingIndex).setPlaying(false);
            sPlayingIndex = -1;
        }
    }

    public static void init() {
        sFavoriteList = DaoProvide.getFavoriteInfoDao().queryBuilder().list();
    }

    public static boolean isNameExist(String cusName) {
        QueryBuilder<FavoriteInfo> builder = DaoProvide.getFavoriteInfoDao().queryBuilder();
        builder.where(FavoriteInfoDao.Properties.Name.eq(cusName));
        List<FavoriteInfo> list = builder.list();
        if (list == null || list.size() == 0) {
            return false;
        }
        return true;
    }

    public static boolean isPlaying() {
        return sPlayingIndex != -1;
    }

    public static void setPlayingIndex(int i_pos) {
        // The position must be valid in sFavoriteList, or get throws. Only the new entry's flag is
        // set, so any entry flagged earlier keeps its flag.
        sFavoriteList.get(i_pos).setPlaying(true);
        sPlayingIndex = i_pos;
        sOldPlayingIndex = -1;
    }

    public static void updateFavorite(FavoriteInfo favoriteInfo) {
        DaoProvide.getFavoriteInfoDao().update(favoriteInfo);
    }

    /**
     * Replaces all play rows of the favorite: the old rows are bulk-deleted by FavId, the new list
     * is inserted in one transaction, and then the favorite row itself is updated.
     */
    public static void updateFavorite(FavoriteInfo fav, List<LiveViewInfo> data) {
        if (fav.getViewMode() == 1 && data.size() == 1) {
            data.get(0).setIndex(0);
        }
        long id = fav.getId();
        QueryBuilder<FavoritePlayInfo> builder = DaoProvide.getFavoritePlayInfoDao().queryBuilder();
        builder.where(FavoritePlayInfoDao.Properties.FavId.eq(fav.getId()));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        //删除所有自定义
        List<FavoritePlayInfo> playInfoList = new ArrayList<>();
        for (LiveViewInfo liveViewInfo : data) {
            FavoritePlayInfo playInfo = new FavoritePlayInfo(id, liveViewInfo.getDevId(), liveViewInfo.getChanId(),
                    liveViewInfo.getIndex());
            playInfoList.add(playInfo);
        }
        DaoProvide.getFavoritePlayInfoDao().insertInTx(playInfoList);
        DaoProvide.getFavoriteInfoDao().update(fav);
    }

    /**
     * Unlike the overload, this clears whichever entry is playing. When none is playing it does
     * nothing, so a stopped entry stays resumable.
     */
    public static void cleanPlayingIndex() {
        if (sPlayingIndex != -1) {
            sFavoriteList.get(sPlayingIndex).setPlaying(false);
            sPlayingIndex = -1;
            sOldPlayingIndex = -1;
        }
    }
}
