/*
 * Tests favourites (saved sets of live-view channels) on a fresh acme session, and what the
 * favourite store hands to a view. The test class is itself the LiveViewListView: showLiveViews
 * collects the channels, showEmpty records its thread, onError fails the test, and bindLifecycle
 * never ends the streams. Setup routes RxJava's io scheduler to the trampoline so the loading runs
 * on the calling thread; idling the main looper then delivers the results. One test undoes this to
 * check that delivery arrives on the main thread. Play order, pausing and resuming across deletes,
 * and removal of play rows are also covered.
 */
package com.dalverix.mvms.local.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.FavoriteAdapter;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.DaoMaster;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.local.table.FavoritePlayInfo;
import com.dalverix.mvms.local.table.FavoritePlayInfoDao;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.view.LiveViewListView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import io.reactivex.Observable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Favourites with the channels they play, through the app's favourite store.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteMagDaoTest implements LiveViewListView {

    /**
     * Channels passed to showLiveViews, in delivery order; the tests sort them by index before
     * checking.
     */
    private final List<LiveViewInfo> shown = new ArrayList<>();
    /**
     * Thread on which showEmpty ran; stays null if it never ran.
     */
    private Thread emptyShownOn;

    @Before
    public void openStore() {
        DaoProvide.init(new DaoMaster(new DaoMaster.DevOpenHelper(RuntimeEnvironment.getApplication(), "acme")
                .getWritableDb()).newSession());
        // io work now runs synchronously on the caller, so only the main-thread delivery remains
        // queued until the looper is idled.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
    }

    @After
    public void resetSchedulers() {
        // Restores the default schedulers so the override does not carry into other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void favouriteIsSavedAndPlaysItsChannels() {
        // An NVR of type 3 gets cameras on channels 2 and 3, next to a single-camera device of
        // type 1.
        int nvrId = (int) DeviceMagDao.addDevice(
                new Device(null, "Lobby", 3, "127.0.0.1", 80, "admin", "pwd", "", "", false, 63, "", "", ""));
        int ipcId = (int) DeviceMagDao.addDevice(
                new Device(null, "Gate", 1, "127.0.0.1", 81, "admin", "pwd", "", "", false, 63, "", "", ""));
        IpCameraMagDao.addIpCameras(nvrId, Arrays.asList(
                new IpCamera(nvrId, 2, "Door", "127.0.0.1", null, null, 63, null, null),
                new IpCamera(nvrId, 3, "Hall", "127.0.0.1", null, null, 63, null, null)));

        // Asks for an unused name; once the favourite takes it, the next suggestion must be
        // different.
        String name = FavoriteMagDao.getFavoriteValidName(RuntimeEnvironment.getApplication());
        // Three channels in a four-view layout: the NVR's channels 2 and 3 at positions 0 and 1,
        // and the single device at position 2.
        FavoriteInfo favorite = FavoriteMagDao.addFavorite(name, 4, Arrays.asList(
                new LiveViewInfo(nvrId, 2, "Lobby", 0), new LiveViewInfo(nvrId, 3, "Lobby", 1),
                new LiveViewInfo(ipcId, 0, "Gate", 2)));
        assertTrue(FavoriteMagDao.isNameExist(name));
        assertFalse(name.equals(FavoriteMagDao.getFavoriteValidName(RuntimeEnvironment.getApplication())));

        // true means there was something to play. The view is filled by a posted result, hence the
        // looper idle.
        assertTrue(FavoriteMagDao.getFavoritePlayInfo(this, favorite));
        shadowOf(Looper.getMainLooper()).idle();
        Collections.sort(shown, Comparator.comparingInt(LiveViewInfo::getIndex));
        assertEquals(3, shown.size());
        // An NVR channel is shown as the device name, a dash and the camera name from the camera
        // store, so Lobby and Door give Lobby-Door.
        assertEquals("Lobby-Door", shown.get(0).getName());
        assertEquals(3, shown.get(1).getChanId());
        assertEquals("Lobby-Hall", shown.get(1).getName());
        // The single device appears under its own name with channel -1, although it was saved with
        // channel 0.
        assertEquals(-1, shown.get(2).getChanId());
        assertEquals("Gate", shown.get(2).getName());

        // Deleting the favourite removes both its name and every play row.
        FavoriteMagDao.deleteFavorite(favorite, 0);
        assertFalse(FavoriteMagDao.isNameExist(name));
        assertEquals(0, DaoProvide.getFavoritePlayInfoDao().count());
    }

    @Test
    public void theViewIsToldOnTheMainThread() throws InterruptedException {
        // Undoes the trampoline from setup, so the io work runs on a real background thread.
        RxJavaPlugins.reset();
        int ipcId = (int) DeviceMagDao.addDevice(
                new Device(null, "Gate", 1, "127.0.0.1", 81, "admin", "pwd", "", "", false, 63, "", "", ""));
        FavoriteInfo favorite = FavoriteMagDao.addFavorite("Gate", 1,
                Collections.singletonList(new LiveViewInfo(ipcId, 0, "Gate", 0)));

        assertTrue(FavoriteMagDao.getFavoritePlayInfo(this, favorite));
        // Polls up to 200 times with 25 ms sleeps, about five seconds, idling the main looper on
        // each pass so the posted result can land.
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, shown.size());
        // showEmpty ran on the main looper's thread, so the store switched back to it before
        // calling the view.
        assertEquals(Looper.getMainLooper().getThread(), emptyShownOn);
    }

    @Test
    public void aPausedFavoriteResumesAfterDeletesInTheList() {
        // Three favourites without channels are put into the adapter, and the third (index 2) is
        // marked playing.
        FavoriteInfo first = FavoriteMagDao.addFavorite("One", 4, new ArrayList<>());
        FavoriteMagDao.addFavorite("Two", 4, new ArrayList<>());
        FavoriteMagDao.addFavorite("Three", 4, new ArrayList<>());
        FavoriteMagDao.init();
        FavoriteAdapter adapter = new FavoriteAdapter(R.layout.adapter_favorite);
        adapter.setNewData(FavoriteMagDao.getFavoriteList());
        FavoriteMagDao.setPlayingIndex(2);

        // Pausing remembers the playing favourite. Deleting the first item through the adapter
        // shifts it from index 2 to index 1, and resuming finds it at its new index.
        FavoriteMagDao.handleClickStop();
        adapter.deleteItem(0);
        FavoriteMagDao.handleClickStart();
        assertEquals(1, FavoriteMagDao.getPlayingIndex());
        assertTrue(FavoriteMagDao.getFavoriteList().get(1).isPlaying());

        // the paused favorite itself deleted: nothing is left to resume
        FavoriteMagDao.handleClickStop();
        adapter.deleteItem(1);
        FavoriteMagDao.handleClickStart();
        assertFalse(FavoriteMagDao.isPlaying());
    }

    @Test
    public void singleChannelInSingleViewIsKeptAtIndexZero() {
        FavoriteInfo favorite = FavoriteMagDao.addFavorite("One", 1, new ArrayList<>());
        // A one-view favourite saved with a channel at index 5 is stored at index 0, the only
        // position that layout has.
        FavoriteMagDao.updateFavorite(favorite, Collections.singletonList(new LiveViewInfo(1, 0, "Gate", 5)));

        List<FavoritePlayInfo> rows = DaoProvide.getFavoritePlayInfoDao().queryBuilder()
                .where(FavoritePlayInfoDao.Properties.FavId.eq(favorite.getId())).list();
        assertEquals(1, rows.size());
        assertEquals(0, rows.get(0).getIndex());
    }

    @Test
    public void favouriteOfRemovedDevicesHasNothingToPlay() {
        FavoriteInfo favorite = FavoriteMagDao.addFavorite("Gone", 4,
                Collections.singletonList(new LiveViewInfo(42, 0, "Gone", 0)));
        // Device 42 was never added, so no channel resolves and the call reports nothing to play.
        assertFalse(FavoriteMagDao.getFavoritePlayInfo(this, favorite));
    }

    @Override
    public void showLiveViews(List<LiveViewInfo> liveViews) {
        shown.addAll(liveViews);
    }

    @Override
    public void showEmpty() {
        emptyShownOn = Thread.currentThread();
    }

    @Override
    public void onError(Throwable e) {
        // Any error reported by the store fails the test at once.
        throw new AssertionError(e);
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Observable.never emits no lifecycle event, so the binding never cuts a stream short
        // during a test.
        return RxLifecycle.bind(Observable.never());
    }
}
