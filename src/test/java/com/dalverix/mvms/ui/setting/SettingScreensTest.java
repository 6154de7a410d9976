/*
 * Drives the settings screen and the screens it opens with Robolectric, with AccountTestSupport
 * handling shared setup, clicks, idling and started-activity checks. Tests write Settings values
 * before opening a screen to see how it shows them, and read them after a click to see what it
 * stored. LiveItemEvent and PlaybackEvent codes from the default EventBus are collected in two
 * lists so tests can check exactly which events were posted and how many. The update test sends
 * the app's HTTP through a local MockWebServer by replacing the default ProxySelector, and
 * restores the selector afterwards.
 */
package com.dalverix.mvms.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dl7.downloaderlib.FileDownloader;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.ui.home.GuideActivity;
import com.dalverix.mvms.ui.home.PrivacyActivity;
import com.dalverix.mvms.ui.login.AccountTestSupport;
import com.dalverix.mvms.ui.setting.about.AboutActivity;
import com.dalverix.mvms.ui.setting.help.HelpActivity;
import com.dalverix.mvms.ui.setting.main.SettingActivity;
import com.dalverix.mvms.ui.setting.password.PasswordControlActivity;
import com.dalverix.mvms.ui.setting.password.PasswordInputActivity;
import com.dalverix.mvms.ui.setting.radio.ImageRatioActivity;
import com.dalverix.mvms.ui.setting.radio.LastPlayActivity;
import com.dalverix.mvms.ui.setting.radio.PerformanceActivity;
import com.dalverix.mvms.util.Settings;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The settings screen and the screens it opens: switches, password, performance, last play, ratio, help, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Codes in posting order. The lists start empty in every test because JUnit builds a new
     * instance per test.
     */
    private final List<Integer> liveEvents = new ArrayList<>();
    private final List<Integer> playbackEvents = new ArrayList<>();

    @Subscribe
    public void onLive(LiveItemEvent event) {
        liveEvents.add(event.eventType);
    }

    @Subscribe
    public void onPlayback(PlaybackEvent event) {
        playbackEvents.add(event.eventType);
    }

    @Before
    public void setUp() {
        // Shared setup runs before registering, and tearDown undoes them in reverse order.
        AccountTestSupport.setUp();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        AccountTestSupport.tearDown();
    }

    private static <T extends Activity> T open(Class<T> type) {
        // setup runs create, start and resume but does not attach a window.
        return Robolectric.buildActivity(type).setup().get();
    }

    private static String text(Activity screen, int id) {
        // Throws ClassCastException if the id is not a TextView.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void settingsShowTheValuesAndTheSwitchesStoreThem() {
        // With performance 2, last play 1 and image ratio true, the rows read fluency, never and
        // image_ratio_original.
        Settings.setPerformance(2);
        Settings.setRememberLastPlay(1);
        Settings.setImageRatio(true);
        SettingActivity settings = open(SettingActivity.class);
        assertEquals(app.getString(R.string.turn_off), text(settings, R.id.tv_password_protection_detail));
        assertEquals(app.getString(R.string.fluency), text(settings, R.id.tv_live_view_performance_detail));
        assertEquals(app.getString(R.string.never), text(settings, R.id.tv_remember_last_play_detail));
        assertEquals(app.getString(R.string.image_ratio_original), text(settings, R.id.tv_image_ratio_detail));

        // Each switch toggles, so its expectation is the inverse of the value read before the
        // click, whatever it started at.
        boolean reminder = Settings.isNetworkReminder();
        boolean alarmVideo = Settings.isAlarmVideo();
        boolean fluent = Settings.isFluentSwitchMode();
        settings.findViewById(R.id.sc_net_reminder).performClick();
        settings.findViewById(R.id.sc_show_stream_info).performClick();
        settings.findViewById(R.id.sc_alarm_playback).performClick();
        settings.findViewById(R.id.sc_bandwidth_save_mode).performClick();
        assertEquals(!reminder, Settings.isNetworkReminder());
        assertTrue(Settings.isShowStreamInfo());
        assertEquals(!alarmVideo, Settings.isAlarmVideo());
        assertEquals(!fluent, Settings.isFluentSwitchMode());
        // After four switch clicks each list holds exactly one event, with code 224.
        assertEquals(Collections.singletonList(224), liveEvents);
        assertEquals(Collections.singletonList(224), playbackEvents);

        // Parallel arrays: clicking the row at index i must start the screen class at the same
        // index.
        int[] rows = {R.id.fl_password_protection, R.id.fl_live_view_performance, R.id.fl_remember_last_play,
                R.id.fl_image_ratio, R.id.fl_help, R.id.fl_about};
        Class<?>[] screens = {PasswordControlActivity.class, PerformanceActivity.class, LastPlayActivity.class,
                ImageRatioActivity.class, HelpActivity.class, AboutActivity.class};
        for (int i = 0; i < rows.length; i++) {
            AccountTestSupport.click(settings, rows[i]);
            AccountTestSupport.started(settings, screens[i]);
        }
    }

    @Test
    public void passwordProtectionSetsWhenOffAndChecksWhenOn() {
        PasswordControlActivity control = open(PasswordControlActivity.class);
        // With protection off the change-password row is hidden, and the switch row opens the
        // input in MODE_SET.
        assertEquals(View.GONE, control.findViewById(R.id.fl_change_pwd).getVisibility());
        AccountTestSupport.click(control, R.id.fl_password_switch);
        Intent set = AccountTestSupport.started(control, PasswordInputActivity.class);
        assertEquals(PasswordInputActivity.MODE_SET, set.getIntExtra("PwdMode", -1));

        // Protection is on but unlocked, so opening the screen does not first start the lock
        // input.
        Settings.setPassword("1234");
        Settings.setPwdProtectionOn(true);
        Settings.setLocked(false);
        control = open(PasswordControlActivity.class);
        assertTrue(((CompoundButton) control.findViewById(R.id.sc_password)).isChecked());
        AccountTestSupport.click(control, R.id.fl_password_switch);
        assertEquals(PasswordInputActivity.MODE_TURN_OFF,
                AccountTestSupport.started(control, PasswordInputActivity.class).getIntExtra("PwdMode", -1));
        AccountTestSupport.click(control, R.id.fl_change_pwd);
        assertEquals(PasswordInputActivity.MODE_CHANGE,
                AccountTestSupport.started(control, PasswordInputActivity.class).getIntExtra("PwdMode", -1));
    }

    @Test
    public void radioScreensStoreTheChoice() {
        PerformanceActivity performance = open(PerformanceActivity.class);
        // The performance screen is expected to start on balance.
        assertTrue(((RadioButton) performance.findViewById(R.id.rb_balance)).isChecked());
        performance.findViewById(R.id.rb_best_fluency).performClick();
        // Best fluency stores performance 2, and "ask" stores remember-last-play 2.
        assertEquals(2, Settings.getPerformance());

        LastPlayActivity lastPlay = open(LastPlayActivity.class);
        lastPlay.findViewById(R.id.rb_ask).performClick();
        assertEquals(2, Settings.getRememberLastPlay());

        boolean original = Settings.isImageRatio();
        ImageRatioActivity ratio = open(ImageRatioActivity.class);
        // Clicks whichever ratio button is not current, so the stored value flips either way.
        ratio.findViewById(original ? R.id.rb_resize : R.id.rb_original).performClick();
        assertEquals(!original, Settings.isImageRatio());
        // The ratio event is posted on finish, once to each list with code 222.
        ratio.finish();
        assertEquals(Collections.singletonList(222), liveEvents);
        assertEquals(Collections.singletonList(222), playbackEvents);
        // Reopening and finishing without a change posts nothing, so the size stays 1.
        open(ImageRatioActivity.class).finish();
        assertEquals(1, liveEvents.size());
    }

    @Test
    public void helpAndPrivacyOpenTheirPages() {
        HelpActivity help = open(HelpActivity.class);
        assertEquals("file:///android_asset/help/help_cloud_en.html",
                shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl());

        AboutActivity about = open(AboutActivity.class);
        AccountTestSupport.click(about, R.id.fl_privacy_policy);
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class,
                AccountTestSupport.started(about, PrivacyActivity.class)).setup().get();
        assertEquals("file:///android_asset/privacy/privacy_policy_en.html",
                shadowOf((WebView) privacy.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsNewFeaturesAndTheContacts() {
        AboutActivity about = open(AboutActivity.class);
        AccountTestSupport.click(about, R.id.fl_new_features);
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class,
                AccountTestSupport.started(about, GuideActivity.class)).setup().get();
        // Skip finishes the guide and starts nothing when it was opened from About.
        AccountTestSupport.click(guide, R.id.btn_skip);
        assertTrue(guide.isFinishing());
        assertEquals(null, shadowOf(guide).getNextStartedActivity());

        View contacts = about.findViewById(R.id.fl_contact_info);
        // Contact info is compared before and after the click, so the test holds whichever
        // visibility it starts with.
        int shown = contacts.getVisibility();
        AccountTestSupport.click(about, R.id.fl_contact_us);
        assertFalse(shown == contacts.getVisibility());

        tapLink(about, R.id.tv_skype);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The Skype link copies the skype string to the clipboard and toasts copy_success.
        assertEquals(app.getString(R.string.skype), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        AccountTestSupport.assertToast(R.string.copy_success);
        tapLink(about, R.id.tv_mail_sup);
        // The mail link starts a chooser wrapping a mailto intent whose data carries a subject
        // query.
        Intent chooser = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getDataString().startsWith("mailto:" + app.getString(R.string.mail_sup) + "?subject="));
        tapLink(about, R.id.tv_web_site);
        // The web-site link starts an intent whose data is that address.
        assertEquals("https://www.video.example", shadowOf(about).getNextStartedActivity().getDataString());
    }

    private static void tapLink(Activity screen, int id) {
        TextView view = screen.findViewById(id);
        ((Spanned) view.getText()).getSpans(0, view.length(), ClickableSpan.class)[0].onClick(view);
        AccountTestSupport.idle();
    }

    @Test
    public void updateCheckAsksTheServerAndOffersANewerVersion() throws Exception {
        // Saved so the finally block restores it even when an assertion fails.
        ProxySelector system = ProxySelector.getDefault();
        try (MockWebServer server = new MockWebServer()) {
            // Port 0 picks a free port on the loopback address.
            server.start(InetAddress.getByName("127.0.0.1"), 0);
            // Every URI is sent to the mock server as an HTTP proxy, so requests to localhost
            // reach it. The request line then holds the absolute URL, which is why the check looks
            // for the full address.
            ProxySelector.setDefault(new ProxySelector() {
                @Override
                public List<Proxy> select(URI uri) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP,
                            new InetSocketAddress(server.getHostName(), server.getPort())));
                }

                @Override
                public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                }
            });
            // Responses are served in order. The first check gets softversion "0" and toasts
            // update_last_version. The second gets "99" with the server's own apk URL and shows
            // the offer. The third is the apk body, three bytes.
            server.enqueue(new MockResponse().setBody("{\"softversion\":\"0\",\"url\":\"http://localhost/app.apk\"}"));
            server.enqueue(new MockResponse().setBody("{\"softversion\":\"99\",\"url\":\"" + server.url("/app.apk") + "\"}"));
            server.enqueue(new MockResponse().setBody("apk"));
            AboutActivity about = open(AboutActivity.class);

            AccountTestSupport.click(about, R.id.fl_update_now);
            RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
            assertTrue(request.getRequestLine(), request.getRequestLine().contains("http://localhost/mvms/version?platform=android&softversion=1.0.0"));
            // The version answer arrives on OkHttp's thread and is posted to the main looper, so
            // the test waits for it before asserting.
            awaitMainLooper();
            assertEquals(app.getString(R.string.update_last_version), ShadowToast.getTextOfLatestToast());

            AccountTestSupport.click(about, R.id.fl_update_now);
            server.takeRequest(5, TimeUnit.SECONDS);
            awaitMainLooper();
            MaterialDialog offer = (MaterialDialog) ShadowDialog.getLatestDialog();
            assertEquals(app.getString(R.string.update_content), offer.getContentView().getText().toString());

            // Granting storage permission lets the download start straight from the positive click
            // without a permission prompt.
            shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            offer.getActionButton(DialogAction.POSITIVE).performClick();
            AccountTestSupport.idle();
            assertEquals(app.getString(R.string.update_downloading), ShadowToast.getTextOfLatestToast());
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getRequestLine().contains("/app.apk"));
            File apk = new File(FileDownloader.getDownloadDir(), "app.apk");
            // The file is written off the main thread, so the test polls up to 50 × 100 ms, or
            // five seconds.
            for (int i = 0; i < 50 && !apk.exists(); i++) {
                Thread.sleep(100);
            }
            // Three bytes is the length of the "apk" body served above.
            assertEquals(3, apk.length());
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    /** The answer arrives on OkHttp's thread and is handed to the main looper. */
    private static void awaitMainLooper() throws InterruptedException {
        // Sleeps until a task is queued on the main looper, for up to 50 × 100 ms, then runs it.
        // If nothing arrives it idles anyway, and the caller's assertion then fails.
        for (int i = 0; i < 50 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(100);
        }
        AccountTestSupport.idle();
    }
}
