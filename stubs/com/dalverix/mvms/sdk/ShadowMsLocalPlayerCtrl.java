// Stand-in for the vendor's native local file player behind jni.MsLocalPlayerCtrl (a Robolectric shadow); no renderer.
package com.dalverix.mvms.sdk;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays the recordings the device stand-in writes (ShadowMsNdkCtrl.stopRecord): their length comes
 * from the file, the position runs on the clock times the speed. Times are in seconds. Any other
 * file opens with a length of 0. Audio is never called back: setCallBack keeps its default.
 */
@Implements(className = "com.dalverix.mvms.jni.MsLocalPlayerCtrl")
public class ShadowMsLocalPlayerCtrl {

    private static final String RECORD_HEADER = "MSREC";

    private static String saveDir;
    private static String playing;
    private static int duration;
    private static int speed;
    private static boolean paused;
    /** Position in ms at markUptime, and the clock reading it was taken at. */
    private static long positionMillis;
    private static long markUptime;

    @Resetter
    public static void reset() {
        saveDir = null;
        playing = null;
        duration = 0;
        speed = 0;
        paused = false;
        positionMillis = 0;
        markUptime = 0;
    }

    @Implementation
    protected static void initPlayer() {
        reset();
    }

    @Implementation
    protected static int setSaveDir(String dir) {
        saveDir = dir;
        return 0;
    }

    @Implementation
    protected static int playFile(String path) {
        if (path == null || !new File(path).isFile()) {
            return -1;
        }
        playing = path;
        duration = Math.max(0, recordSeconds(new File(path)));
        speed = 0;
        paused = false;
        positionMillis = 0;
        markUptime = SystemClock.uptimeMillis();
        return 0;
    }

    @Implementation
    protected static int stopPlayer() {
        playing = null;
        positionMillis = 0;
        return 0;
    }

    @Implementation
    protected static int unitPlayer() {
        reset();
        return 0;
    }

    @Implementation
    protected static int getDuration() {
        return duration;
    }

    @Implementation
    protected static int getCurTime() {
        return (int) (position() / 1000);
    }

    @Implementation
    protected static boolean isPlayFinish() {
        return playing != null && position() >= duration * 1000L;
    }

    @Implementation
    protected static int pausePlayer() {
        if (playing == null) {
            return -1;
        }
        positionMillis = position();
        paused = true;
        return 0;
    }

    @Implementation
    protected static int resumePlayer() {
        if (playing == null) {
            return -1;
        }
        markUptime = SystemClock.uptimeMillis();
        paused = false;
        return 0;
    }

    @Implementation
    protected static int seekPlayerTime(int time) {
        if (playing == null || time < 0 || time > duration) {
            return -1;
        }
        positionMillis = time * 1000L;
        markUptime = SystemClock.uptimeMillis();
        return 0;
    }

    /** Levels -2 to 2: quarter, half, normal, double and four times speed. */
    @Implementation
    protected static int setPlaySpeed(int level) {
        if (level < -2 || level > 2) {
            return -1;
        }
        positionMillis = position();
        markUptime = SystemClock.uptimeMillis();
        speed = level;
        return 0;
    }

    /** Writes a blank frame as a JPEG into the save directory and returns its path. */
    @Implementation
    protected static String saveJpg() {
        if (playing == null || saveDir == null) {
            return null;
        }
        String name = new SimpleDateFormat("yyyyMMdd-HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
        File file = new File(saveDir, name);
        return writeBlankJpeg(file) ? file.getPath() : null;
    }

    /** A recording as the device stand-in writes it: a header line and its length in seconds. */
    static boolean writeRecording(File file, long seconds) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write((RECORD_HEADER + "\n" + seconds + "\n").getBytes("US-ASCII"));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    static int recordSeconds(File file) {
        try (BufferedReader in = new BufferedReader(new FileReader(file))) {
            if (!RECORD_HEADER.equals(in.readLine())) {
                return 0;
            }
            return Integer.parseInt(in.readLine().trim());
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    static boolean writeBlankJpeg(File file) {
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }

    private static long position() {
        if (playing == null) {
            return 0;
        }
        long pos = positionMillis;
        if (!paused) {
            long elapsed = SystemClock.uptimeMillis() - markUptime;
            pos += speed >= 0 ? elapsed << speed : elapsed >> -speed;
        }
        return Math.min(pos, duration * 1000L);
    }
}
