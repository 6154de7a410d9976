/*
 * Exercises the favourites popup on the live view, using a LiveViewJobsTest instance for setup,
 * teardown and opening the screen, along with its static click, row, settle and waitFor helpers.
 * popup switches the bottom bar to page 2 and opens the popup. answer fills in and confirms the
 * latest dialog, and save chains the two. Checks read FavoriteMagDao's cached list, its playing
 * index, and the FavoritePlayInfo rows stored for each favourite.
 */
package com.dalverix.mvms.ui.live.main;

import static com.dalverix.mvms.ui.live.main.LiveViewJobsTest.click;
import static com.dalverix.mvms.ui.live.main.LiveViewJobsTest.row;
import static com.dalverix.mvms.ui.live.main.LiveViewJobsTest.settle;
import static com.dalverix.mvms.ui.live.main.LiveViewJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.table.FavoriteInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Favourites from the live view's popup: save under a name, rename, play, overwrite, delete, and the playing index. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

    /**
     * Holding an instance rather than extending LiveViewJobsTest shares its fixture without
     * running its tests a second time.
     */
    private final LiveViewJobsTest live = new LiveViewJobsTest();

    @Before
    public void setUp() {
        live.setUp();
    }

    @After
    public void tearDown() {
        live.tearDown();
    }

    private static View popup(LiveViewActivity screen) {
        // Page 2 of the bottom bar holds the favourites button; passing false switches page
        // without animation, so the button is reachable at once.
        screen.mVpBottomBar.setCurrentItem(2, false);
        click(screen, R.id.iv_favorites_operate);
        // The favourite list's root view is the popup's root, so the popup's other buttons can be
        // found from it.
        return screen.favoriteAdapter.getRecyclerView().getRootView();
    }

    private static void answer(String name) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }

    private static void save(LiveViewActivity screen, String name) {
        popup(screen).findViewById(R.id.ll_add_favorite).performClick();
        settle();
        answer(name);
    }

    private static int playInfos(FavoriteInfo favorite) {
        // Counts the play-info rows whose FavId is this favourite's id, one per stored tile.
        return DaoProvide.getFavoritePlayInfoDao().queryBuilder().where(
                com.dalverix.mvms.local.table.FavoritePlayInfoDao.Properties.FavId.eq(favorite.getId())).list().size();
    }

    @Test
    public void saveTheViewThenPlayItKeepingThePlayingIndexUntilTheLayoutChanges() {
        LiveViewActivity screen = live.openRestored();
        save(screen, "Hall");
        // The second save with the same name is refused with a toast, so the list still holds one
        // favourite.
        save(screen, "Hall");
        assertEquals(screen.getString(R.string.name_is_exist), ShadowToast.getTextOfLatestToast());

        assertEquals(1, FavoriteMagDao.getFavoriteList().size());
        FavoriteInfo hall = FavoriteMagDao.getFavoriteList().get(0);
        assertEquals("Hall", hall.getName());
        // The restored screen plays a four-tile layout, so the favourite stores mode 4 with four
        // tiles and becomes the playing favourite at index 0.
        assertEquals(4, hall.getViewMode());
        assertEquals(4, playInfos(hall));
        assertEquals(0, FavoriteMagDao.getPlayingIndex());

        click(screen, R.id.iv_view_mode_9);
        // Switching to the nine-tile layout no longer matches the favourite, so the playing index
        // drops to -1.
        assertEquals(-1, FavoriteMagDao.getPlayingIndex());

        click(screen, R.id.iv_play_operate);
        row(popup(screen).findViewById(R.id.rv_favorite_list), 0, R.id.iv_play).performClick();
        // Playing row 0 rebuilds the four-tile layout from the favourite; waitFor polls because
        // the rebuild does not finish on the click.
        assertTrue(waitFor(() -> screen.pagerAdapter.getMode() == 4));
        assertEquals(4, screen.pagerAdapter.getValidInfos().size());
        assertEquals(0, FavoriteMagDao.getPlayingIndex());
    }

    @Test
    public void aFavoriteSavedRightAfterPickingHoldsThePickedChannels() {
        LiveViewActivity screen = live.open();
        settle();
        shadowOf(screen).clickMenuItem(R.id.menu_channel);
        // The favourite is saved straight after the pick, without settling first, and must still
        // copy the picked channels and the current layout.
        live.pick(screen, 517, 0, 1, 3);
        save(screen, "Front");

        FavoriteInfo front = FavoriteMagDao.getFavoriteList().get(0);
        assertEquals(screen.pagerAdapter.getMode(), front.getViewMode());
        assertEquals(2, playInfos(front));
    }

    @Test
    public void renameOverwriteAndDelete() {
        LiveViewActivity screen = live.openRestored();
        click(screen, R.id.iv_play_operate);
        // Saved after stopping playback, the favourite holds no tiles.
        save(screen, "Empty");
        FavoriteInfo empty = FavoriteMagDao.getFavoriteList().get(0);
        assertEquals(0, playInfos(empty));

        // A long press on the row opens the rename dialog.
        row(popup(screen).findViewById(R.id.rv_favorite_list), 0, R.id.fl_item_view).performLongClick();
        answer("Gate");
        assertEquals("Gate", DaoProvide.getFavoriteInfoDao().load(empty.getId()).getName());

        View play = row(popup(screen).findViewById(R.id.rv_favorite_list), 0, R.id.iv_play);
        play.performClick();
        // Trying to play an empty favourite leaves its play button unselected; the second tap
        // brings up the empty-favourite warning, which is dismissed with the negative button.
        assertFalse(play.isSelected());
        play.performClick();
        settle();
        MaterialDialog warning = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.live_favorite_empty), warning.getContentView().getText().toString());
        warning.getActionButton(DialogAction.NEGATIVE).performClick();

        click(screen, R.id.iv_play_operate);
        // With playback stopped again, the save icon overwrites the favourite with the screen's
        // current four-tile layout.
        row(popup(screen).findViewById(R.id.rv_favorite_list), 0, R.id.iv_save).performClick();
        settle();
        assertEquals(4, playInfos(empty));
        assertEquals(4, DaoProvide.getFavoriteInfoDao().load(empty.getId()).getViewMode());

        // Delete asks for confirmation; after the positive button, both the cached list and the
        // table are empty.
        row(popup(screen).findViewById(R.id.rv_favorite_list), 0, R.id.fl_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        settle();
        assertTrue(FavoriteMagDao.getFavoriteList().isEmpty());
        assertFalse(DaoProvide.getFavoriteInfoDao().queryBuilder().list().iterator().hasNext());
    }
}
