/*
 * JNI bridge to a native local-file player: every member is a static native method, and the static
 * block loads the native libraries the first time the class is used. No Java state is kept, so
 * callers drive the player only through these calls.
 */
package com.dalverix.mvms.jni;

import android.os.Build;

import com.dalverix.mvms.widget.LocalPlayerCtrl;

public class MsLocalPlayerCtrl {
    static {
        // With SDK_INT 19 these five libraries load in order before MsNdk; with SDK_INT 21 only
        // MsNdk loads. If a load fails, the class is left unusable and later uses throw
        // NoClassDefFoundError.
        if(Build.VERSION.SDK_INT <= 19) {
            System.loadLibrary("MsP2pSdk");
            System.loadLibrary("avutil");
            System.loadLibrary("avcodec");
            System.loadLibrary("avformat");
            System.loadLibrary("IpcCtrl");
        }
        System.loadLibrary("MsNdk");
    }

    public static native void initPlayer();

    public static native int setSaveDir(String dir);

    public static native int setCallBack(LocalPlayerCtrl localPlayerCtrl);

    public static native void onSurfaceCreated();

    public static native void onSurfaceChanged(int width, int height);

    public static native void onDrawFrame();

    public static native int playFile(String path);

    public static native int stopPlayer();

    public static native int getDuration();

    public static native boolean isPlayFinish();

    public static native int getCurTime();

    public static native int resumePlayer();

    public static native int pausePlayer();

    public static native int seekPlayerTime(int time);

    public static native int setPlaySpeed(int speed);

    public static native String saveJpg();

    public static native int unitPlayer();

}
