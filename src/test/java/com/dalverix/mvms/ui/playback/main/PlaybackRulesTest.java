/*
 * Checks the playback file search in RequestTasks without a screen: the test class is itself the
 * PlaybackView and collects what the search reports. Each search covers one hour two hours ago on
 * channel 0 of device 1 and any extra channels, filtered by a record-type mask. Found files arrive
 * through showPlaybackFiles; channels that cannot be searched arrive through showPlaybackProgress
 * as "dev/chan:msg" strings.
 */
package com.dalverix.mvms.ui.playback.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.view.PlaybackView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.RxLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subjects.PublishSubject;

/** The playback search: which recordings each record type keeps, and channels that answer nothing. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackRulesTest implements PlaybackView {

    /**
     * Results collected from showPlaybackFiles; typesFound clears this list before each search.
     */
    private final List<PlaybackFileInfo> found = new ArrayList<>();
    private final List<String> missing = new ArrayList<>();

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Bound to a subject that never emits, so the lifecycle never cuts the search short.
        return RxLifecycle.bind(PublishSubject.create());
    }

    @Override
    public void showPlaybackFiles(List<PlaybackFileInfo> records) {
        found.addAll(records);
    }

    @Override
    public void onPlaybackStart() {
    }

    @Override
    public void onPlaybackError(Throwable e) {
        // Any search error fails the test at once.
        throw new AssertionError(e);
    }

    @Override
    public void showPlaybackProgress(int devId, int chanId, int splitId, int msg) {
        // Records each progress message as device/channel:message, for example "2/0:1".
        missing.add(devId + "/" + chanId + ":" + msg);
    }

    @Before
    public void setUp() {
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // Only device 1 is connected, so device 2 in the second test stays unreachable.
        MsNdkCtrl.connectDevice(1, 3, "nvr", "127.0.0.1", 80, "admin", "ms1234", "");
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    /** Searches the hour two hours ago on channel 0 and the given channels with a record type mask. */
    private List<Integer> typesFound(int mask, LiveViewInfo... more) {
        found.clear();
        // The start of the hour two hours ago, in milliseconds; the end below adds 3,599,000 ms,
        // one hour minus a second.
        long hour = System.currentTimeMillis() / 3600_000L * 3600_000L - 7200_000L;
        List<LiveViewInfo> channels = new ArrayList<>(Arrays.asList(more));
        channels.add(0, new LiveViewInfo(1, 0, "Hall", 0, 0));
        for (LiveViewInfo channel : channels) {
            channel.setPlaybackStartTime(hour);
            channel.setPlaybackEndTime(hour + 3599_000L);
        }
        RequestTasks.searchPlaybackFiles(this, channels, mask, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one result is expected: extra channels that cannot be searched add progress
        // messages, not results.
        assertEquals(1, found.size());
        List<Integer> types = new ArrayList<>();
        for (PlaybackFileData file : found.get(0).list) {
            types.add(file.type);
        }
        return types;
    }

    @Test
    public void eachRecordTypeKeepsItsOwnRecordings() {
        // An all-bits mask returns type 1 and type 2 files, mask 1 only type 1, and mask 0xFFFE
        // one file of that type.
        assertEquals(Arrays.asList(1, 2), typesFound(0xFFFF));
        assertEquals(Arrays.asList(1), typesFound(1));
        assertEquals(Arrays.asList(0xFFFE), typesFound(0xFFFE));
    }

    @Test
    public void aChannelThatCannotBeSearchedIsReportedAndLeftOut() {
        // Channel 9 on the connected device and channel 0 on the unconnected device 2 are each
        // reported with message 1 and are left out of the results.
        typesFound(0xFFFF, new LiveViewInfo(1, 9, "none", 1, 0), new LiveViewInfo(2, 0, "offline", 2, 0));

        assertEquals(Arrays.asList("1/9:1", "2/0:1"), missing);
    }
}
