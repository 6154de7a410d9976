/*
 * Checks three rules the live view's jobs depend on, using the LiveViewJobsTest fixture. The first
 * is how LiveViewPagerAdapter splits tiles into pages for each layout. The second is that actions
 * are refused with a toast when the device's permission bits lack them. The third is that renaming
 * a favourite to another favourite's name is refused.
 */
package com.dalverix.mvms.ui.live.main;

import static com.dalverix.mvms.ui.live.main.LiveViewJobsTest.click;
import static com.dalverix.mvms.ui.live.main.LiveViewJobsTest.row;
import static com.dalverix.mvms.ui.live.main.LiveViewJobsTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.TestApp;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the live view's jobs rest on: tiles per layout, the device's permission bits, favourite names. */
@RunWith(RobolectricTestRunner.class)
public class LiveRulesTest {

    private final LiveViewJobsTest live = new LiveViewJobsTest();

    @Before
    public void setUp() {
        live.setUp();
    }

    @After
    public void tearDown() {
        live.tearDown();
    }

    @Test
    public void eachLayoutHoldsItsTilesPerPageAndPadsTheLastPage() {
        // The pager adapter is built on its own with a bare ViewPager, with no activity.
        LiveViewPagerAdapter pager = new LiveViewPagerAdapter(RuntimeEnvironment.getApplication(),
                new ViewPager(RuntimeEnvironment.getApplication()));
        List<LiveViewInfo> ten = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            // Ten tiles on the fixture device, with channels cycling 0 to 3.
            ten.add(new LiveViewInfo(live.devId, i % 4, "CH" + i, i, 1));
        }
        // Each row is {layout, tiles per page, pages}: layout 3 holds one tile per page, giving 10
        // pages; layouts 4 and 5 hold four, giving ceil(10/4) = 3; layout 9 gives 2 and layout 16
        // gives 1, while the valid tiles stay 10 however the last page is padded.
        int[][] modes = {{3, 1, 10}, {4, 4, 3}, {5, 4, 3}, {9, 9, 2}, {16, 16, 1}};
        for (int[] mode : modes) {
            pager.setItems(mode[0], ten);
            assertEquals(mode[1], pager.getPageSize());
            assertEquals(mode[2], pager.getCount());
            assertEquals(10, pager.getValidInfos().size());
        }
    }

    @Test
    public void actionsTheDeviceDoesNotPermitAreRefused() {
        LiveViewActivity screen = live.openRestored();
        Device device = DeviceMagDao.getDevice(live.devId);
        // A permission of 0x10 leaves a single bit set, and every action listed below must be
        // refused.
        device.setPermission(0x10);
        int[] actions = {R.id.iv_capture_operate, R.id.iv_record_operate, R.id.iv_sound_operate, R.id.iv_talk_operate,
                R.id.iv_ptz_cruise, R.id.iv_ptz_white_light, R.id.iv_ptz_preset_set, R.id.iv_ptz_preset_call, R.id.iv_ptz_preset_del};
        for (int action : actions) {
            // Resetting the toasts makes the latest toast belong to this action alone.
            ShadowToast.reset();
            // the same toast is shown again only when more than 2 s have passed
            TestApp.set(ToastUtils.class, "lastShowTime", 0L);
            click(screen, action);
            assertEquals(screen.getString(R.string.channel_manager_limited), ShadowToast.getTextOfLatestToast());
        }
        ShadowToast.reset();
        TestApp.set(ToastUtils.class, "lastShowTime", 0L);
        // The iris button acts through the PTZ touch listener, so it is driven with a down and
        // then an up event rather than a click.
        screen.ptzTouchListener.onTouch(screen.mIvPtzIrisAdd, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        screen.ptzTouchListener.onTouch(screen.mIvPtzIrisAdd, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(screen.getString(R.string.channel_manager_limited), ShadowToast.getTextOfLatestToast());
        // 0x1ff with 0x40 cleared is 0x1bf: preset call is now allowed, but preset set is still
        // refused, so preset set rests on bit 0x40.
        device.setPermission(0x1ff & ~0x40);
        ShadowToast.reset();
        click(screen, R.id.iv_ptz_preset_call);
        assertNotEquals(screen.getString(R.string.channel_manager_limited), ShadowToast.getTextOfLatestToast());
        TestApp.set(ToastUtils.class, "lastShowTime", 0L);
        click(screen, R.id.iv_ptz_preset_set);
        assertEquals(screen.getString(R.string.channel_manager_limited), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFavouriteCannotTakeAnotherOnesName() {
        // Two favourites are stored before the screen opens, so "Gate" sits at row 1 of the popup
        // and of the table.
        FavoriteMagDao.addFavorite("Hall", 1, new ArrayList<>());
        FavoriteMagDao.addFavorite("Gate", 1, new ArrayList<>());
        FavoriteMagDao.init();
        LiveViewActivity screen = live.openRestored();
        screen.mVpBottomBar.setCurrentItem(2, false);
        click(screen, R.id.iv_favorites_operate);

        // Renaming "Gate" to "Hall" is refused, and the table keeps the old name.
        rename(screen, 1, "Hall");
        assertEquals(screen.getString(R.string.name_is_exist), ShadowToast.getTextOfLatestToast());
        assertEquals("Gate", DaoProvide.getFavoriteInfoDao().queryBuilder().list().get(1).getName());
        ShadowToast.reset();
        // Keeping a favourite's own name is no clash, so no toast appears.
        rename(screen, 1, "Gate");
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    private static void rename(LiveViewActivity screen, int position, String name) {
        // A long press opens the rename dialog; its text is replaced and confirmed, then settle
        // lets the rename finish.
        row(screen.favoriteAdapter.getRecyclerView(), position, R.id.fl_item_view).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        settle();
    }
}
