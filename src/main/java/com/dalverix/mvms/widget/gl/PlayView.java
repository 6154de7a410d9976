/*
 * Draws one channel's live or playback video on a GLES 2.0 surface by forwarding the renderer
 * callbacks to the native SDK, together with the bound device, the channel and a live or playback
 * handle. init binds the view; until then, or after a forced stop, each frame is cleared to black.
 * The UI thread and the GL thread share the rendered, locked and captureRequested flags.
 * getScreenShot passes a capture request to the GL thread and waits for onDrawFrame to read the
 * pixels back.
 */
package com.dalverix.mvms.widget.gl;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.dalverix.mvms.jni.MsNdkCtrl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The video surface of one channel. MsNdkCtrl.initCamera/initPbCamera bind it to a stream and the
 * SDK asks for a render when a frame is decoded; each render draws the frame through the SDK.
 * Fish-eye calls go to the SDK with this view's device and channel.
 */
public class PlayView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /** Set while the network is poor. */
    public static boolean sIsNetPoor = false;

    /** Set when the stream was stopped on purpose: no reconnect follows. */
    public boolean mIsForceStop = false;

    /**
     * A value of -1 means no device is bound, and the renderer callbacks then skip the SDK.
     */
    private int devId = -1;
    private int chanId = -1;
    private int index;
    private boolean isPlayback;
    private boolean isSplit;
    private int splitId;
    /**
     * Volatile because they are set on one thread, UI or GL, and read on the other.
     */
    private volatile boolean rendered;
    private volatile boolean locked;
    private volatile boolean captureRequested;
    private Bitmap screenShot;

    public PlayView(Context context) {
        this(context, null);
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void init(int devId, int chanId) {
        this.devId = devId;
        this.chanId = chanId;
        // Binding a stream clears an earlier forced stop, so frames are drawn again.
        mIsForceStop = false;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setPlaybackMode(boolean isPlayback) {
        this.isPlayback = isPlayback;
    }

    public void setSplitPlayMode(boolean isSplit, int splitId) {
        this.isSplit = isSplit;
        this.splitId = splitId;
    }

    /** Whether a frame has been drawn since the stream (re)started. */
    public void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    /** Whether no frame is being drawn, so the window is idle. */
    public boolean isTryOver() {
        return !rendered;
    }

    /** While locked, the view keeps its last frame. */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    private int playHandle() {
        // Handle 1 addresses the playback stream and 0 the live one in the SDK calls below.
        return isPlayback ? 1 : 0;
    }

    /**
     * The frame on screen; a black picture of the view's size while nothing has been drawn.
     */
    public Bitmap getScreenShot() {
        if (rendered) {
            synchronized (this) {
                // onDrawFrame reads this flag after its next draw. wait releases this monitor, so
                // capture can enter its synchronized block and notify. If no capture arrives
                // within 500 ms, the last stored picture, if any, is returned.
                captureRequested = true;
                requestRender();
                try {
                    wait(500);
                } catch (InterruptedException e) {
                    // Restores the interrupt status that wait cleared.
                    Thread.currentThread().interrupt();
                }
                captureRequested = false;
            }
        }
        if (screenShot == null) {
            // The size is at least 1×1, since createBitmap rejects a zero width or height before
            // the view is laid out.
            screenShot = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        }
        return screenShot;
    }

    public void recycleBitmap() {
        if (screenShot != null) {
            // The field is set to null so the next getScreenShot cannot return the recycled
            // bitmap.
            screenShot.recycle();
            screenShot = null;
        }
    }

    public void setFishEyeMod(boolean isFishEye, String config, int displayOriginal) {
        if (isFishEye) {
            MsNdkCtrl.startFishEyePlay(devId, chanId, playHandle(), config, displayOriginal);
        } else {
            MsNdkCtrl.stopFishEyePlay(devId, chanId, playHandle());
        }
    }

    public void fishEyePlayerSetDisplayMode(String mode) {
        MsNdkCtrl.fishEyePlayerSetDisplayMode(devId, chanId, playHandle(), mode);
    }

    public void fishEyePlayerSetInstallModel(int model) {
        MsNdkCtrl.fishEyePlayerSetInstallModel(devId, chanId, playHandle(), model);
    }

    public void fishEyePlayerOnLButtonDown(float x, float y) {
        MsNdkCtrl.fishEyePlayerOnLButtonDown(devId, chanId, playHandle(), x, y);
    }

    public void fishEyePlayerOnLButtonUp(float x, float y) {
        MsNdkCtrl.fishEyePlayerOnLButtonUp(devId, chanId, playHandle(), x, y);
    }

    public void fishEyePlayerOnMouseMove(float x, float y) {
        MsNdkCtrl.fishEyePlayerOnMouseMove(devId, chanId, playHandle(), x, y);
    }

    public void fishEyePlayerOnMouseWheel(int delta, float x, float y) {
        MsNdkCtrl.fishEyePlayerOnMouseWheel(devId, chanId, playHandle(), delta, x, y);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        if (devId != -1) {
            MsNdkCtrl.onSurfaceCreated(devId, chanId, getWidth(), getHeight(), playHandle());
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The viewport follows the surface size so frames fill the whole view.
        GLES20.glViewport(0, 0, width, height);
        if (devId != -1) {
            MsNdkCtrl.onSurfaceChanged(devId, chanId, width, height, 0, 0, playHandle());
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // With no bound stream, or after a forced stop, a black frame is shown instead of calling
        // the SDK.
        if (devId == -1 || mIsForceStop) {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        } else if (!locked) {
            MsNdkCtrl.onDrawFrame(devId, chanId, playHandle());
            rendered = true;
        }
        // Capturing after the draw reads back the frame just produced.
        if (captureRequested) {
            capture();
        }
    }

    private void capture() {
        int width = getWidth();
        int height = getHeight();
        // The buffer holds four bytes per pixel, so 640×360 needs 921600 bytes. The RGBA bytes
        // match the in-memory layout of ARGB_8888.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        Bitmap flipped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        flipped.copyPixelsFromBuffer(buffer);
        android.graphics.Matrix flip = new android.graphics.Matrix();
        // glReadPixels returns rows from the bottom up, so the picture is flipped vertically.
        flip.preScale(1, -1);
        synchronized (this) {
            // Clearing the flag here stops later frames from capturing again, and notifyAll wakes
            // getScreenShot before its timeout.
            screenShot = Bitmap.createBitmap(flipped, 0, 0, width, height, flip, false);
            captureRequested = false;
            notifyAll();
        }
    }
}
