/*
 * Gives the native local player a GLES 2.0 surface and forwards each renderer callback to it; the
 * callbacks run on the GL thread. Frames are drawn only when a render is requested, not
 * continuously.
 */
package com.dalverix.mvms.widget.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.dalverix.mvms.jni.MsLocalPlayerCtrl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The surface of the local file player: the native player draws each frame into it when
 * LocalPlayerCtrl asks for a render.
 */
public class FileManagerPlayView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public FileManagerPlayView(Context context) {
        this(context, null);
    }

    public FileManagerPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version must be set before setRenderer and the render mode only after it, or
        // GLSurfaceView fails.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        MsLocalPlayerCtrl.onSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        MsLocalPlayerCtrl.onSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        MsLocalPlayerCtrl.onDrawFrame();
    }
}
