package com.dalverix.mvms.widget.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The playback time bar: a drag maps pixels to time (250 px an hour) within the window's recordings. */
@RunWith(RobolectricTestRunner.class)
public class PlayTimeBarTest {

    private static final long HOUR = 3600_000L;
    private static final long T0 = 1_700_000_000_000L;

    private static void touch(View view, int action, float x) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, 50, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void dragMovesTimeByPixelsAndStopsAtTheRecordings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayTimeBar bar = new PlayTimeBar(activity);
        activity.setContentView(bar);
        bar.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(140, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 720, 140);
        PlaybackFileInfo records = new PlaybackFileInfo(1, 0, 0, 0, T0, T0 + 3 * HOUR, 0, 0, 0);
        records.list.add(new PlaybackFileData(1, T0, HOUR));
        records.list.add(new PlaybackFileData(1, T0 + 2 * HOUR, HOUR));
        LiveViewInfo window = new LiveViewInfo(1, 0, "cam", 0);
        bar.bindPlaybackInfo(0, window, records);
        assertEquals(T0, window.getPlaybackTime());
        assertEquals(T0 / 1000, bar.getCurTime());

        // Dragging left goes forward: 125 px is half an hour (to the second, pixels being floats).
        touch(bar, MotionEvent.ACTION_DOWN, 400);
        touch(bar, MotionEvent.ACTION_MOVE, 275);
        touch(bar, MotionEvent.ACTION_UP, 275);
        assertEquals((T0 + HOUR / 2) / 1000, bar.getCurTime(), 1);

        // Past the last recording's end the time stops there; before the first start, there.
        touch(bar, MotionEvent.ACTION_DOWN, 700);
        touch(bar, MotionEvent.ACTION_MOVE, 0);
        touch(bar, MotionEvent.ACTION_MOVE, -700);
        touch(bar, MotionEvent.ACTION_UP, -700);
        assertEquals(bar.getEndTime(0), bar.getCurTime());
        assertEquals((T0 + 3 * HOUR) / 1000, bar.getEndTime(0));
        touch(bar, MotionEvent.ACTION_DOWN, 0);
        touch(bar, MotionEvent.ACTION_MOVE, 720);
        touch(bar, MotionEvent.ACTION_MOVE, 1440);
        touch(bar, MotionEvent.ACTION_MOVE, 2880);
        touch(bar, MotionEvent.ACTION_UP, 2880);
        assertEquals(T0 / 1000, bar.getCurTime());

        // The gap between the recordings is no record, and the next start is found from it.
        assertFalse(bar.isTimeInRecord(0, T0 + 90 * 60_000L));
        assertTrue(bar.isTimeInRecord(0, T0 + 2 * HOUR));
        assertEquals(T0 + 2 * HOUR, bar.getNextRecordStart(0, T0 + 90 * 60_000L));
    }
}
