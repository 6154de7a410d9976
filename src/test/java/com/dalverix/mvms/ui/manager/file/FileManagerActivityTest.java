/*
 * Writes a snapshot and a recording into the app data directory before each test. It then checks
 * how FileManagerActivity lists and deletes them, how it opens the recording, and how
 * RecordPlayerActivity responds to its buttons and to its lifecycle. The recording's text body
 * gives its length in seconds, which the player shows as the total time. The snapshot and
 * recording fields are set again before every test, and the tests use them to check that files
 * still exist and to compare paths. The background test moves the player through pause, stop,
 * restart and resume, and polls MsLocalPlayerCtrl.getDuration while it waits for the release to
 * finish.
 */
package com.dalverix.mvms.ui.manager.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.jni.MsLocalPlayerCtrl;
import com.dalverix.mvms.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The saved snapshots and recordings: listed by day, deleted, and a recording played with its
 * controls on the local player stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerActivityTest {

    private File snapshot;
    private File recording;

    /**
     * Creates the parent directories first, since the app data directory may not exist yet. The
     * content is written as plain ASCII bytes.
     */
    private static File write(String name, String content) throws IOException {
        File file = new File(AppUtils.getAppDataDir(RuntimeEnvironment.getApplication()), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("US-ASCII"));
        }
        return file;
    }

    @Before
    public void saveFiles() throws IOException {
        snapshot = write("1_1_20261216-101500.jpg", "jpg");
        // a recording as the device stand-in writes it: a header and its length in seconds
        recording = write("1_2_20261215-090000.avi", "MSREC\n120\n");
    }

    /**
     * Measures and lays out the list so that holders exist, then returns the holder at the
     * position and fails if none was bound.
     */
    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder;
    }

    @Test
    public void filesAreListedByDayAndASelectedOneIsDeleted() {
        FileManagerActivity screen = Robolectric.buildActivity(FileManagerActivity.class).setup().get();
        RecyclerView list = screen.mRvFileList;
        // newest day first: its header, the snapshot, then the older day's header and recording
        assertEquals(4, list.getAdapter().getItemCount());
        // The comment above lists a header first and a file second, so view type 2 is a day header
        // and view type 3 is a file row.
        assertEquals(2, list.getAdapter().getItemViewType(0));
        assertEquals(3, list.getAdapter().getItemViewType(1));

        // A long click selects the snapshot row. The delete-selected icon and the confirmed dialog
        // then remove that file.
        row(list, 1).itemView.performLongClick();
        screen.findViewById(R.id.iv_select_del).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(snapshot.exists());
        assertTrue(recording.exists());
        // Two items remain, the older day's header and the recording, so the snapshot's header
        // went with it.
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aRecordingOpensInThePlayer() {
        FileManagerActivity screen = Robolectric.buildActivity(FileManagerActivity.class).setup().get();

        // Position 3 is the last row, which is the recording under the older day's header.
        row(screen.mRvFileList, 3).itemView.performClick();

        Intent started = shadowOf(screen).getNextStartedActivity();
        assertEquals(RecordPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(recording.getAbsolutePath(), started.getStringExtra("path"));
    }

    @Test
    public void thePlayerPausesSpeedsUpAndCapturesAFrame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordPlayerActivity.class)
                .putExtra("path", recording.getAbsolutePath());
        RecordPlayerActivity player = Robolectric.buildActivity(RecordPlayerActivity.class, intent).setup().get();
        String name = recording.getName();
        // The 120 seconds in the file show as a total of 00:02:00, with the position at zero
        // before playing.
        assertEquals("00:00:00/00:02:00", player.mTvTime.getText().toString());

        player.mBtnFast.performClick();
        // One click on fast shows speed x2 in the message, next to the file name.
        assertEquals(name + " " + player.getString(R.string.speed) + " x2", player.mVideoMsg.getText().toString());
        // the buttons take one click per frame
        shadowOf(Looper.getMainLooper()).idle();
        // The capture needs WRITE_EXTERNAL_STORAGE, so the permission is granted before the click.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        player.mBtnCapture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Any jpg other than the snapshot must be the captured frame, and exactly one is expected.
        File[] frames = new File(AppUtils.getAppDataDir(player)).listFiles((dir, file) -> file.endsWith(".jpg")
                && !file.equals(snapshot.getName()));
        assertEquals(1, frames.length);

        player.mBtnPlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A click on play while the video is playing pauses it, and the message then shows the
        // pause text.
        assertEquals(name + " " + player.getString(R.string.pause), player.mVideoMsg.getText().toString());
    }

    @Test
    public void thePlayerPlaysAgainWhenTheAppComesBackFromTheBackground() throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecordPlayerActivity.class)
                .putExtra("path", recording.getAbsolutePath());
        ActivityController<RecordPlayerActivity> controller = Robolectric.buildActivity(RecordPlayerActivity.class, intent).setup();
        // Reports the app's process as IMPORTANCE_CACHED, so the player sees the app as in the
        // background when it stops.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 0, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));

        controller.pause().stop();
        // the player is released on a worker thread
        for (int i = 0; i < 50 && MsLocalPlayerCtrl.getDuration() != 0; i++) {
            Thread.sleep(100);
        }
        // After coming back, the player is expected to be playing again, so a single click on play
        // pauses it.
        RecordPlayerActivity player = controller.restart().resume().get();
        player.mBtnPlay.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(recording.getName() + " " + player.getString(R.string.pause), player.mVideoMsg.getText().toString());
    }
}
