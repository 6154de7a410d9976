/*
 * Declares JNI entry points into the native device SDK as static native methods with no Java
 * bodies. They cover live streams and their GL rendering, playback, audio and talk, PTZ, fish-eye
 * and view geometry, cloud account and group calls, router settings, and many queries. The static
 * block loads the native libraries once, the first time any member is used. Device calls name a
 * device by an int session id that the caller supplies, often with a channel and a play handle.
 * Many calls also take a caller-supplied object such as VideoStreamParam, CloudResponseInfo or
 * RouterWanInfo.
 */
package com.dalverix.mvms.jni;

import android.opengl.GLSurfaceView;
import android.os.Build;

import com.dalverix.mvms.jni.live.VideoStreamParam;
import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.bean.DeviceSpeedTestInfo;
import com.dalverix.mvms.local.bean.FishEyeModeInfo;
import com.dalverix.mvms.local.bean.SplitPlayTimeRange;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.AlarmOutputInfo;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.RouterDeviceInfo;
import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.local.table.RouterSimInfo;
import com.dalverix.mvms.local.table.RouterWanInfo;
import com.dalverix.mvms.local.table.ShareDeviceInfo;

import java.util.List;

public class MsNdkCtrl {

    static {
        // With SDK_INT 19 or lower, these nine libraries load first, in this order, and the four
        // loads below follow. With SDK_INT 24 only those four run. With SDK_INT 19 IpcCtrl is
        // requested twice, and the second request returns without effect because the runtime skips
        // a library that the same class loader has already loaded.
        if(Build.VERSION.SDK_INT <= 19) {
            System.loadLibrary("IOTCAPIs");
            System.loadLibrary("sCHL");
            System.loadLibrary("AVAPIs");
            System.loadLibrary("MsP2pSdk");
            System.loadLibrary("HW_H265dec_Andr");
            System.loadLibrary("avutil");
            System.loadLibrary("avcodec");
            System.loadLibrary("avformat");
            System.loadLibrary("IpcCtrl");
        }
        System.loadLibrary("IpcCtrl");
        System.loadLibrary("MsCloudSdk");
        System.loadLibrary("MsRouterSdk");
        // MsNdk loads last, after IpcCtrl and the cloud and router libraries. MsLocalPlayerCtrl
        // loads it too, and whichever class initializes first does the real load.
        System.loadLibrary("MsNdk");

    }

    /**
     * Each declaration binds to a native function through its JNI name, which is built from the
     * package, class and method name. Renaming a method, moving the class, or changing a parameter
     * or return type breaks that match, which surfaces as UnsatisfiedLinkError at the first call
     * unless the native side registers its methods itself. Parameter names play no part in the
     * binding.
     */
    public static native void setLivePerformance(int _type);

    public static native void setSdCardDir(String _dir);

    public static native int getPlayStreamError(int _sessionId, int _channel);

    public static native int checkConnectStatus(int _sessionId);

    public static native void setUserOnline(int _sessionId);

    /**
     * The session id is an input here, not a result. The caller picks it and passes the same value
     * to later calls for that device, such as openStream, getDeviceChannelList and
     * disconnectDevice.
     */
    public static native int connectDevice(int sessionId, int _channel, String _uid, String _password, int _sdCardType, String _user, String _vendorName, String _model);

    public static native void setDeviceUrl(int sessionId, int _type, String _sendMsg, String _result);

    public static native String getModel(int sessionId);

    public static native String saveJpg(int _sessionId, int _channel, int _playHandle, int _mode, int _playState);

    /**
     * The GLSurfaceView reaches native code as an object reference. initPbCamera takes the same
     * view plus _type and isOpen, and isInitCamera is keyed by session, channel and _type.
     */
    public static native int initCamera(int _sessionId, int _channel, GLSurfaceView _glView);

    public static native int initPbCamera(int _sessionId, int _channel, GLSurfaceView _glView, int _type, int isOpen);

    public static native int isInitCamera(int _sessionId, int _channel, int _type);

    /**
     * The play handle is an int for onSurfaceCreated and onSurfaceChanged but a long for
     * onDrawFrame, so a handle held as a long has to be narrowed for the first two. Any change to
     * these types must also be made in the native signatures.
     */
    public static native void onSurfaceCreated(int _sessionId, int cameraId, int _width, int _height, int _playHandle);

    public static native void onSurfaceChanged(int _sessionId, int cameraId, int _width, int _height, int _x, int _y, int _playHandle);

    public static native void onDrawFrame(int _sessionId, int cameraId, long _playHandle);

    public static native int isInitDevice(int _sessionId);

    public static native int resumePlay(int _sessionId, int _cameraId);

    public static native int pausePlay(int _sessionId, int _cameraId);

    public static native int openStream(int _sessionId, int _channel, int _sdk, int _ndk);

    public static native int closeStream(int _sessionId, int _channel);

    public static native int getSupStreamType(int _sessionId, int _channel);

    /**
     * getStreamParam and setStreamParam share the VideoStreamParam type. The object is passed by
     * reference, so native code works on the caller's instance and not on a copy.
     */
    public static native int getStreamParam(int _sessionId, int _channel, VideoStreamParam streamParam);

    public static native int setStreamParam(int _sessionId, int _channel, VideoStreamParam streamParam);

    /****************************** device remote setting information **************************************/

    public static native IpCamera[] getDeviceChannelList(int _sessionId);

    public static native String getSoftVersion(int _sessionId);

    public static native void disconnectDevice(int _sessionId);

    public static native long getSystemInfo(int _sessionId);

    public static native Device getDeviceUrl(int _sessionId);

    public static native void openSound(int _sessionId, int _channel, int _playHandle, int samplerate, int _localUserId, int _mode);

    public static native void closeSound(int _sessionId, int _channel, int _playHandle, int samplerate, int _localUserId, int _mode);

    public static native void sendAudioData(int _sessionId, int _channel, byte[] audiodata, int ret);

    public static native void startTalk(int _sessionId, int _channel);

    public static native void stopTalk(int _sessionId, int _channel);

    public static native long getPlayBackTime(int _sessionId, int _channel, int _type, int _mode);

    /**
     * startPlayback is the only playback control here without a play handle. The five calls after
     * it each take _playHandle as an int, while jumpPlayback near the end takes it as a long.
     */
    public static native int startPlayback(int _sessionId, int _channel, long _time, int _speed, int _mode);

    public static native int changePlaybackSpeed(int _sessionId, int _channel, int _speed, int _playHandle, int _mode);

    public static native int pausePlayback(int _sessionId, int _channel, int _playHandle, int _mode);

    public static native int resumePlayback(int _sessionId, int _channel, int _playHandle, int _mode);

    public static native int stopPlayback(int _sessionId, int _channel, int _playHandle, int _mode);

    public static native int closePlayback(int _sessionId, int _channel, int _playHandle, int _mode);

    /**
     * The hour query returns a PlaybackFileData array and takes both _mynumber and _totalnumber.
     * The day query below returns only an int and takes _mynumber alone. Both take the same pair
     * of long start and end times.
     */
    public static native PlaybackFileData[] getPlayBackHourInfo(int _sessionId, int _channel, int _type, long _startTime, long _endTime, int _flag, int _mynumber, int _totalnumber);

    public static native int getPlaybackDayInfo(int _sessionId, int _channel, int _type, long _startTime, long _endTime, int _flag, int _mynumber);

    public static native long getSystemDate(int _sessionId);

    /**
     * startRecord and stopRecord take the same five arguments, and only stopRecord returns a
     * value, a String.
     */
    public static native void startRecord(int _sessionId, int _channel, int _width, int _height, int _playHandle);

    public static native String stopRecord(int _sessionId, int _channel, int _width, int _height, int _playHandle);

    /**
     * The fish-eye calls take the play handle as a long. The three pointer calls pass a position
     * as two floats, and the wheel call puts an int _delta before its position. The display mode
     * is passed as a String and the install model as an int.
     */
    public static native void startFishEyePlay(int _sessionId, int _channel, long _playHandle, String _mode, int _model);

    public static native void stopFishEyePlay(int _sessionId, int _channel, long _playHandle);

    public static native void fishEyePlayerOnLButtonDown(int _sessionId, int _channel, long _playHandle, float _x, float _y);

    public static native void fishEyePlayerOnMouseMove(int _sessionId, int _channel, long _playHandle, float _x, float _y);

    public static native void fishEyePlayerOnLButtonUp(int _sessionId, int _channel, long _playHandle, float _x, float _y);

    public static native void fishEyePlayerOnMouseWheel(int _sessionId, int _channel, long _playHandle, int _delta, float _x, float _y);

    public static native void fishEyePlayerSetDisplayMode(int _sessionId, int _channel, long _playHandle, String _mode);

    public static native void fishEyePlayerSetInstallModel(int _sessionId, int _channel, long _playHandle, int _model);

    /**
     * All thirteen arguments are positional, and eight floats sit in a row, so swapping two of
     * them still compiles. moveViewPara below takes the play view width and height as ints, where
     * this call takes them as floats.
     */
    public static native void setViewPara(int _sessionId, int _channel, float _x, float _y, float _fScale, float _fDistance, float _valueW, float _valueH, float _playViewW, float _playViewH, int _screenMode, int _playHandle, int _mode);

    public static native void moveViewPara(int _sessionId, int _channel, float _lastMoveX, float _lastMoveY, int _playViewW, int _playViewH, int _playHandle);

    /**
     * The eight getViewPara getters share one parameter list and each returns a single float, so
     * reading all eight values takes eight native calls with the same five arguments.
     */
    public static native float getViewParaLTx(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native float getViewParaLTy(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native float getViewParaLBx(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native float getViewParaLBy(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native float getViewParaRTx(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native float getViewParaRTy(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native float getViewParaRBx(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native float getViewParaRBy(int _sessionId, int _channel, int _videoWidth, int _videoHeight, int _playHandle);

    public static native int deviceSpeedTest(int _sessionId, DeviceSpeedTestInfo speedTestInfo);

    public static native int getDeviceInformation(int _sessionId);

    public static native void deleteAllDevice();

    /**
     * Ptz control
     */
    public static native int ptzMove(int _sessionId, int _channel, int _degree);
    /**
     * Seven PTZ calls, counting ptzMove, take one extra int after the channel, and the three
     * preset calls use it as _index. ptzAutoScan, ptzStop and the two light calls take only
     * session and channel.
     */
    public static native int ptzGotoPreset(int _sessionId, int _channel, int _index);
    public static native int ptzDeletePreset(int _sessionId, int _channel, int _index);
    public static native int ptzSetPreset(int _sessionId, int _channel, int _index);
    public static native int ptzFocus(int _sessionId, int _channel, int _focus);
    public static native int ptzAperture(int _sessionId, int _channel, int _Aperture);
    public static native int ptzZoom(int _sessionId, int _channel, int _value);
    public static native int ptzAutoScan(int _sessionId, int _channel);
    public static native int ptzStop(int _sessionId, int _channel);
    public static native int ptzSetLightOn(int _sessionId, int _channel);
    public static native int ptzSetLightOff(int _sessionId, int _channel);


    public static native int getDevicePermission(int _sessionId);

    public static native int getP2pMode(int _sessionId);

    public static native String getUid(int _sessionId);

    public static native String getNvrMacAddr(int _sessionId);
    public static native int getNvrAudioStatus(int _sessionId);
    public static native int getNvrAudioInfo(int _sessionId, int _channel);
    /**
     * NVR talk works per session with no channel, unlike startTalk and stopTalk above, and
     * startNvrTalk takes a GLSurfaceView where those take a channel.
     */
    public static native void startNvrTalk(int _sessionId,GLSurfaceView _sv);
    public static native void stopNvrTalk(int _sessionId);
    public static native void sendNvrAudioData(int _sessionId, byte[] audioData, int length);
    /**
     * The List's element type is erased at run time, so the JNI layer can return any List. A wrong
     * element type shows up only as a ClassCastException when an element is read as
     * AlarmOutputInfo.
     */
    public static native List<AlarmOutputInfo>	getAlarmOutputStatus(int _sessionId, int _curUserId);
    /**
     * The five int arguments are matched only by position, so swapping two of them compiles.
     */
    public static native int	setAlarmOutputStatus(int _sessionId, int _channel, int _index, int _delay, int _status);

    public static native int getFishEyeMode(int _sessionId, int _channel, FishEyeModeInfo info);
    public static native int setFishEyeMode(int _sessionId, int _channel, FishEyeModeInfo info);

    /**
     * The cloud calls from here on take no session id. They use account, user, group or device ids
     * as Strings, and most of them take a CloudResponseInfo from the caller.
     */
    public static native int cloudInit();

    public static native int cloudLogin(String account, String pwd, CloudResponseInfo response);

    public static native int cloudLogout(String userId, CloudResponseInfo response);

    public static native int cloudRegister(String account, String pwd, String nickname, String cCode, CloudResponseInfo response);

    public static native int cloudRegisterCode(String account, CloudResponseInfo response);

    public static native int cloudRegisterConfirm(String account, String cCode, String pwd, CloudResponseInfo response);

    public static native int cloudForgotCode(String account, CloudResponseInfo response);

    public static native int cloudForgotConfirm(String account, String cCode, String pwd, CloudResponseInfo response);

    public static native int cloudGetGroups(String userId, CloudResponseInfo response);

    public static native int cloudGetDevices(String userId, CloudResponseInfo response);

    public static native int cloudGetShareDevices(String userId, CloudResponseInfo response);

    /**
     * Device and group writes pass the Device or GroupInfo object itself and get back only an int,
     * with no CloudResponseInfo.
     */
    public static native int cloudUpdateDevice(Device device, String old_group, int old_groupType);

    public static native int cloudUpdateGroup(GroupInfo group);

    public static native int cloudAddDevice(Device device, int groupType);

    public static native int cloudEditGroupDevices(String groupId, String[] addDevIds, String[] delDevIds, String transfergroupId, CloudResponseInfo response);

    public static native int cloudAddGroup(GroupInfo group);

    public static native int cloudDeleteGroup(String userId, String ncGroupId, CloudResponseInfo response);

    public static native int cloudDeleteDevices(String[] deviceIds, CloudResponseInfo response);

    public static native int cloudGetUserCode(CloudResponseInfo response);

    public static native int cloudConfirmUserCode(String osVer, CloudResponseInfo response);

    public static native int cloudRefreshToken(CloudResponseInfo response);

    public static native int cloudGetUserInfo(CloudResponseInfo response);

    public static native int cloudChangePassword(String oldPwd, String newPwd, CloudResponseInfo response);

    public static native int cloudChangeNickname(String newName, CloudResponseInfo response);

    public static native int cloudChangeEmailCode(String oldEmail, CloudResponseInfo response);

    public static native int cloudChangeEmailConfirm(String cCode, String newEmail, CloudResponseInfo response);

    /**
     * The five String arguments are matched only by position, so swapping two still compiles, and
     * no response object is taken.
     */
    public static native int cloudSetUserInfo(String nickname, String phone, String address, String email, String password);

    public static native int cloudGetUsers(String userId, CloudResponseInfo response);

    public static native int cloudGetUser(String userId, CloudResponseInfo response);

    public static native int cloudGetSubUrl(String ncDeviceId, CloudResponseInfo response);

    public static native int cloudShareDevice(ShareDeviceInfo shareDeviceInfo, String[] devIds, String[] sharedUserIds, CloudResponseInfo response);

    public static native int cloudDeleteShareDevices(String userId, String[] deviceIds, String[] sharedUserIds, int type, CloudResponseInfo response);

    public static native int cloudUpdateShareDevice(ShareDeviceInfo shareDeviceInfo);

    public static native int isSupportQuickPlay(int _sessionId, int _channel);

    public static native int getTranscodingStatus(int _session_id, int _local_user_id, int _channel, int _stream);

    public static native int isTranscodingDevice(int _session_id);

    public static native int setTranscodingParam(int _session_id, int _cur_user_id, int _channel, int _flag, int _width, int _height, int _framerate, int _bitrate);

    /**
     * The router calls take no session id either. Each takes exactly one caller-supplied object:
     * RouterResponseInfo, RouterWanInfo, RouterSimInfo or RouterDeviceInfo. The MAC calls also
     * take a String array.
     */
    public static native int routerLogin(String account, String pwd, String nickname, RouterResponseInfo responseInfo);

    public static native int routerGetNetworkStatus(RouterResponseInfo responseInfo);

    public static native int routerGetWanInfo(RouterWanInfo routerWanInfo);
    public static native int routerSetWanInfo(RouterWanInfo routerWanInfo);

    public static native int routerSetLinkFailoverInfo(int type, RouterResponseInfo responseInfo);

    public static native int routerGetLinkFailoverInfo(RouterResponseInfo responseInfo);

    public static native int routerSetPortInfoToWan(RouterResponseInfo responseInfo);

    public static native int routerGetCellularInfo(RouterSimInfo routerSimInfo);

    public static native int routerSetCellularInfo(RouterSimInfo routerSimInfo);

    public static native int routerGetAllDiscoveryDevices(RouterResponseInfo responseInfo);

    public static native int routerGetAccessDevices(RouterResponseInfo responseInfo);

    public static native int routerSetAccessDevice(String[] macs, RouterResponseInfo responseInfo);

    public static native int routerDelAccessDevice(String[] macs, RouterResponseInfo responseInfo);

    public static native int routerSetDeviceInfo(RouterDeviceInfo routerDeviceInfo);

    public static native int getPlaybackSplitRange(int _session_id, int _cur_user_id, int _camera, int _type, int _mode, long _startTime, long _endTime, SplitPlayTimeRange splitPlayTimeRange);

    public static native int getPtzRunStatus(int _session_id, int _channel);

    public static native int isSupportPtz(int _session_id, int _channel);

    public static native int getPtzFunctionSupportType(int _session_id, int _channel);

    /**
     * The merge calls take play handles as longs. openStreamMerge takes a second long handle
     * before the play handle, and closeStreamMerge takes only the play handle.
     */
    public static native void closeStreamMerge(int _sessionId, long _playHandle);

    public static native void openStreamMerge(int _sessionId, long handle, long _playHandle);

    /**
     * These isXxx and isSupportXxx queries return int, not boolean as
     * MsLocalPlayerCtrl.isPlayFinish does, so callers compare the number themselves.
     * isIPCVersionHighThan75 and isSupportCloud take a String and no session id.
     */
    public static native int isSupportNvrSpeaker(int _sessionId);

    public static native int isIPCVersionHighThan75(String _version);

    public static native int isSplitPlayDevice(int _sessionId, int _channel);

    public static native int isSupportSpeaker(int _sessionId, int _channel);

    public static native int isSupportCloud(String _uid);

    public static native int isSupportAlarmOutput(int _sessionId, int _channel);

    public static native int isSupportAudio(int _sessionId, int _channel);

    public static native int isMsfsDevice(int _sessionId);

    public static native int isNewPushDevice(int _sessionId);

    public static native int jumpPlayback(int _session_id, int _cur_user_id, long _playHandle, int _flag, int _mode);

    /**
     * Takes two long time values and an int _code, and returns an AlarmInfo array that native code
     * builds.
     */
    public static native AlarmInfo[] getPushMessage(int _session_id, long _timestamp, long _devTime, int _code);

    public static native int setAlarmInterval(int _session_id, String _uid, int _interval);

    public static native int switchAlarmStatus(int _session_id, int _enable, String _uid, String _token, String _extra, int _type, int _mode);

    public static native int isFishEyeDevice(int _session_id, int _channel);

    /**
     * Takes and returns raw byte arrays with no length or format argument. Under the G.711
     * standard each 16-bit linear PCM sample becomes one byte, so 320 bytes of 16-bit PCM hold 160
     * samples and match 160 G.711 bytes.
     */
    public static native byte[]	PCM2G711(byte[] pcmData);


}
