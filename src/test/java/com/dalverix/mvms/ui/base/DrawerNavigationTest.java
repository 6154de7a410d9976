/*
 * Robolectric test that logs in through AccountTestSupport and then taps every navigation-drawer
 * entry. tap() opens the drawer without animation, clicks an entry, and steps the drawer's closing
 * slide frame by frame until it is shut. It then checks that the entry's target screen was started
 * and that nothing else was started. AccountTestSupport.tearDown undoes the login after each test.
 */
package com.dalverix.mvms.ui.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.Gravity;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.alarm.message.AlarmMessageActivity;
import com.dalverix.mvms.ui.group.GroupManagerActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.login.AccountTestSupport;
import com.dalverix.mvms.ui.manager.device.DeviceManagerActivity;
import com.dalverix.mvms.ui.manager.file.FileManagerActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.dalverix.mvms.ui.router.RouterActivity;
import com.dalverix.mvms.ui.setting.main.SettingActivity;
import com.dalverix.mvms.ui.sharing.ShareManagerActivity;
import com.dalverix.mvms.util.Settings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** A drawer entry tapped closes the drawer, and once it is closed its screen starts. */
@RunWith(RobolectricTestRunner.class)
public class DrawerNavigationTest {

    @Before
    public void setUp() {
        AccountTestSupport.setUp();
        AccountTestSupport.loggedIn();
        Settings.setShowLogin(false);
    }

    @After
    public void tearDown() {
        AccountTestSupport.tearDown();
    }

    /** The drawer slides shut over the frames a display would draw (computeScroll), then the entry's screen starts. */
    private static void tap(Activity screen, int navId, Class<?> target) {
        DrawerLayout drawer = screen.findViewById(R.id.drawer_layout);
        // false skips the opening animation, so the drawer is fully open before the click.
        drawer.openDrawer(Gravity.START, false);
        AccountTestSupport.idle();
        screen.findViewById(navId).performClick();
        // Robolectric draws no frames, so each 16 ms step calls computeScroll to advance the
        // slide. The loop stops after 100 frames (about 1.6 s) and the assert then fails if the
        // drawer is still open.
        for (int frame = 0; frame < 100 && drawer.isDrawerOpen(Gravity.START); frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // Drains what the drawer posted once it closed, which is when the screen start happens.
        AccountTestSupport.idle();
        // A null target marks an entry for the screen already shown, which must start nothing.
        if (target != null) {
            AccountTestSupport.started(screen, target);
        }
        // Each tap may start at most its own target, with nothing left queued for the next tap.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void eachEntryStartsItsScreen() {
        // Started activities are only recorded, not launched, so the same settings screen stays in
        // front for every tap.
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.id.nav_live_view, LiveViewActivity.class);
        tap(settings, R.id.nav_playback, PlaybackActivity.class);
        tap(settings, R.id.nav_device_manager, DeviceManagerActivity.class);
        tap(settings, R.id.nav_share_manager, ShareManagerActivity.class);
        tap(settings, R.id.nav_group_manager, GroupManagerActivity.class);
        tap(settings, R.id.nav_file_manager, FileManagerActivity.class);
        tap(settings, R.id.nav_alarm, AlarmMessageActivity.class);
        tap(settings, R.id.nav_router, RouterActivity.class);
        tap(settings, R.id.nav_system, null);

        LiveViewActivity live = Robolectric.buildActivity(LiveViewActivity.class).setup().get();
        // From the live-view screen, the system entry leads to settings.
        tap(live, R.id.nav_system, SettingActivity.class);
    }
}
