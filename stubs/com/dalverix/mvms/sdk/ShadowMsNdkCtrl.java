// Stand-in for the vendor's native SDK behind jni.MsNdkCtrl (devices, the cloud account service, routers), a Robolectric shadow; no renderer.
package com.dalverix.mvms.sdk;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.jni.live.VideoStreamParam;
import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.bean.DeviceSpeedTestInfo;
import com.dalverix.mvms.local.bean.SplitPlayTimeRange;
import com.dalverix.mvms.local.event.LiveItemEvent;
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
import com.dalverix.mvms.widget.gl.PlayView;

import org.greenrobot.eventbus.EventBus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The devices it answers for are on this machine: a device address of 127.0.0.1 or localhost (any
 * port), or for P2P and cloud types the stand-in's MAC {@link #MAC} (1CC3160000A1), logs in with
 * user {@link #USER} (admin) and password {@link #PASSWORD} (ms1234); a device shared through the
 * cloud (types 8 and 10) passes the share's rights in place of the user. Any other address fails
 * with {@link #ERR_NETWORK} (-1), a wrong user or password with {@link #ERR_ACCOUNT_OR_PASSWORD}
 * (-1005). Types 3, 4, 6, 9 and 10 are
 * recorders with {@link #NVR_CHANNELS} channels, the others cameras with one. The session id is
 * the app's device id. Each channel has recordings every hour: a timed one over the first half
 * and a motion one of five minutes after it, up to now. Alarms come from {@link #addAlarm}.
 * The cloud keeps accounts, verification codes ({@link #getVerificationCode}), tokens, devices,
 * groups and shares in memory; the router keeps its settings. State is reset between tests.
 */
@Implements(MsNdkCtrl.class)
public class ShadowMsNdkCtrl {

    public static final String USER = "admin";
    public static final String PASSWORD = "ms1234";
    public static final String MAC = "1CC3160000A1";
    public static final int NVR_CHANNELS = 4;
    public static final String SOFT_VERSION = "76.9.0.1";
    /** The admin's rights, on the device and on each channel: all of them. */
    static final int ADMIN_PERMISSION = Constants.DEFAULT_ALL_PERMISSION | Constants.PERMISSION_PTZ_SETTINGS
            | Constants.PERMISSION_PLAY_AUDIO | Constants.PERMISSION_TWO_AWAY_AUDIO;
    /** Connect results the app handles: no device at the address, and wrong user or password. */
    public static final int ERR_NETWORK = -1;
    public static final int ERR_ACCOUNT_OR_PASSWORD = -1005;

    /** Cloud ret codes, as RequestTasks.handleCloudError reads them. */
    static final int CLOUD_PARAMS_INVALID = -3;
    static final int CLOUD_USERNAME_EXISTS = -4;
    static final int CLOUD_EMAIL_EXISTS = -5;
    static final int CLOUD_CODE_INCORRECT = -7;
    static final int CLOUD_BAD_LOGIN = -9;
    static final int CLOUD_SESSION_EXPIRED = -10;
    static final int CLOUD_SHARE_LIMIT = -12;
    static final int CLOUD_OTHER_ACCOUNT = -14;
    static final int CLOUD_ALREADY_IN_ACCOUNT = -15;
    static final int CLOUD_SHARE_SELF = -17;
    static final int CLOUD_CODE_FORMAT = -18;
    static final int CLOUD_NO_DEVICE = -21;
    static final int MAX_SHARE_USERS = 5;
    static final String DEFAULT_GROUP = "Default";
    static final String REGION = "local";
    static final String URL = "https://localhost";
    static final String ROUTER_OK_STATUS = "ready";

    private static final long HOUR = 3600L;

    static final class Session {
        int type;
        String addr;
        boolean online;
        String subUrl = "";
        String mainUrl = "";
        final Map<Integer, Integer> streams = new HashMap<>();
        /** The video surface that initCamera bound to each channel. */
        final Map<Integer, GLSurfaceView> surfaces = new HashMap<>();
        final Map<Integer, Playback> playbacks = new HashMap<>();
        final Set<Integer> sounds = new LinkedHashSet<>();
        final Set<Integer> talks = new LinkedHashSet<>();
        boolean nvrTalk;
        final Map<Integer, Long> recordings = new HashMap<>();
        final Map<Integer, Set<Integer>> presets = new HashMap<>();
        final Map<Integer, Integer> ptzRun = new HashMap<>();
        final Map<Integer, int[]> lens = new HashMap<>();
        final Set<Integer> lights = new LinkedHashSet<>();
        final Map<String, Integer> outputs = new LinkedHashMap<>();
        final Map<Integer, VideoStreamParam> streamParams = new HashMap<>();
        final Map<Integer, int[]> transcoding = new HashMap<>();
        /** Per channel and live (0) or playback (1): the visible corners LT, RT, LB, RB as x, y. */
        final Map<String, float[]> views = new HashMap<>();
        int alarmEnabled;
        int alarmInterval;

        boolean isNvr() {
            return type == 3 || type == 4 || type == 6 || type == 9 || type == 10;
        }

        int channels() {
            return isNvr() ? NVR_CHANNELS : 1;
        }

        boolean hasChannel(int chan) {
            return chan >= 0 && chan < channels();
        }
    }

    /** A channel's playback: position in ms at the mark, the clock reading then, speed level. */
    static final class Playback {
        long positionMillis;
        long markUptime;
        int speed;
        boolean paused;

        long position() {
            if (paused) {
                return positionMillis;
            }
            long elapsed = SystemClock.uptimeMillis() - markUptime;
            return positionMillis + (speed >= 0 ? elapsed << speed : elapsed >> -speed);
        }

        void mark(long position) {
            positionMillis = position;
            markUptime = SystemClock.uptimeMillis();
        }
    }

    static final class Account {
        String id;
        String username;
        String nickname;
        String email;
        String password;
    }

    static final class CloudDevice {
        String registerCode;
        String devName;
        String password;
        String ownerId;
        String groupId;
        String createdAt;
        String updatedAt;
    }

    static final class Share {
        String registCode;
        String deviceName;
        String ownerDeviceName;
        String deviceUserOps;
        String sharePwd;
        String sharedGroupId;
        String fromId;
        String toId;
        String expires;
        String createdAt;
        String updatedAt;
    }

    private static final Map<Integer, Session> sessions = new HashMap<>();
    private static final Map<Integer, List<AlarmInfo>> alarms = new HashMap<>();
    private static String sdCardDir;
    private static int livePerformance;

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String[]> signUps = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, CloudDevice> cloudDevices = new LinkedHashMap<>();
    private static final Map<String, String[]> groups = new LinkedHashMap<>();
    private static final List<Share> shares = new ArrayList<>();
    private static String currentToken;
    private static int serial;

    private static final Map<String, Map<String, Object>> routerSettings = new HashMap<>();
    private static final Set<String> routerAccess = new LinkedHashSet<>();
    private static final Map<String, String[]> routerDevices = new HashMap<>();
    private static int routerFailover;
    private static int routerPortToWan;
    private static boolean routerLoggedIn;

    private static final Random random = new Random();

    @Resetter
    public static synchronized void reset() {
        sessions.clear();
        alarms.clear();
        sdCardDir = null;
        livePerformance = 0;
        accounts.clear();
        signUps.clear();
        codes.clear();
        tokens.clear();
        cloudDevices.clear();
        groups.clear();
        shares.clear();
        currentToken = null;
        serial = 0;
        routerSettings.clear();
        routerAccess.clear();
        routerDevices.clear();
        routerFailover = 0;
        routerPortToWan = 0;
        routerLoggedIn = false;
    }

    /** The verification code last sent to an e-mail address or a sign-up request, or null. */
    public static synchronized String getVerificationCode(String to) {
        return codes.get(to);
    }

    /** The type of the live stream open on a device's channel, or -1 when none is open. */
    public static synchronized int getOpenStreamType(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        Integer type = s == null ? null : s.streams.get(channel);
        return type == null ? -1 : type;
    }

    /** Whether a device's channel has its sound open, and whether it has talk open. */
    public static synchronized boolean[] getOpenAudio(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        return new boolean[]{s != null && s.sounds.contains(channel), s != null && s.talks.contains(channel)};
    }

    /** Makes a device raise an alarm (time in seconds, channels 1-based and space-separated). */
    public static synchronized void addAlarm(int sessionId, String type, String chan, long time) {
        AlarmInfo info = new AlarmInfo(null, sessionId, "", type, chan, chan, time, time, type, "", "", 0, 0, 1);
        List<AlarmInfo> list = alarms.get(sessionId);
        if (list == null) {
            list = new ArrayList<>();
            alarms.put(sessionId, list);
        }
        list.add(info);
    }

    // ------------------------------------------------------------------ device connection

    @Implementation
    protected static void setLivePerformance(int type) {
        livePerformance = type;
    }

    @Implementation
    protected static void setSdCardDir(String dir) {
        sdCardDir = dir;
    }

    /** Arguments as DeviceConnectTask passes them: id, type, name, address, port, user, password. */
    @Implementation
    protected static synchronized int connectDevice(int sessionId, int type, String name, String addr, int port, String user, String password, String extra) {
        boolean p2p = type == 2 || type == 4 || type == 7 || type == 8 || type == 9 || type == 10;
        boolean reachable = "127.0.0.1".equals(addr) || "localhost".equalsIgnoreCase(addr)
                || (p2p && MAC.equalsIgnoreCase(addr));
        if (!reachable) {
            return ERR_NETWORK;
        }
        // shared cloud devices log in with the share's credentials
        boolean userOk = type == 8 || type == 10 || USER.equals(user);
        if (!userOk || !PASSWORD.equals(password)) {
            return ERR_ACCOUNT_OR_PASSWORD;
        }
        Session session = new Session();
        session.type = type;
        session.addr = addr;
        sessions.put(sessionId, session);
        return 0;
    }

    @Implementation
    protected static synchronized void disconnectDevice(int sessionId) {
        sessions.remove(sessionId);
    }

    @Implementation
    protected static synchronized int checkConnectStatus(int sessionId) {
        return sessions.containsKey(sessionId) ? 1 : 0;
    }

    @Implementation
    protected static synchronized int isInitDevice(int sessionId) {
        return sessions.containsKey(sessionId) ? 1 : 0;
    }

    @Implementation
    protected static synchronized void setUserOnline(int sessionId) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.online = true;
        }
    }

    // ------------------------------------------------------------------ device information

    @Implementation
    protected static synchronized int getDeviceInformation(int sessionId) {
        return sessions.containsKey(sessionId) ? 0 : -1;
    }

    @Implementation
    protected static synchronized long getSystemInfo(int sessionId) {
        return sessions.containsKey(sessionId) ? 0 : -1;
    }

    @Implementation
    protected static synchronized String getSoftVersion(int sessionId) {
        return sessions.containsKey(sessionId) ? SOFT_VERSION : null;
    }

    @Implementation
    protected static synchronized int getDevicePermission(int sessionId) {
        return sessions.containsKey(sessionId) ? ADMIN_PERMISSION : 0;
    }

    @Implementation
    protected static synchronized String getModel(int sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) {
            return null;
        }
        return s.isNvr() ? "NVR" + NVR_CHANNELS + "CH" : "IPC";
    }

    @Implementation
    protected static synchronized String getNvrMacAddr(int sessionId) {
        if (!sessions.containsKey(sessionId)) {
            return "";
        }
        StringBuilder mac = new StringBuilder();
        for (int i = 0; i < MAC.length(); i += 2) {
            mac.append(i == 0 ? "" : ":").append(MAC, i, i + 2);
        }
        return mac.toString();
    }

    @Implementation
    protected static synchronized Device getDeviceUrl(int sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) {
            return null;
        }
        Device device = new Device(null, null, null, null, null, null, null, null, null);
        device.setSubUrl(streamUrl(s.addr, 0, 1));
        device.setMainUrl(streamUrl(s.addr, 0, 0));
        return device;
    }

    @Implementation
    protected static synchronized void setDeviceUrl(int sessionId, int channel, String subUrl, String mainUrl) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.subUrl = subUrl;
            s.mainUrl = mainUrl;
        }
    }

    @Implementation
    protected static synchronized IpCamera[] getDeviceChannelList(int sessionId) {
        Session s = sessions.get(sessionId);
        if (s == null) {
            return null;
        }
        IpCamera[] cameras = new IpCamera[s.channels()];
        for (int i = 0; i < cameras.length; i++) {
            cameras[i] = new IpCamera(sessionId, i, "CAM" + (i + 1), s.addr, MAC, "IPC", ADMIN_PERMISSION,
                    streamUrl(s.addr, i, 1), streamUrl(s.addr, i, 0));
        }
        return cameras;
    }

    @Implementation
    protected static synchronized long getSystemDate(int sessionId) {
        return sessions.containsKey(sessionId) ? System.currentTimeMillis() / 1000L : 0;
    }

    @Implementation
    protected static synchronized int getP2pMode(int sessionId) {
        // 2 is LAN: every device it answers for is on this machine
        return sessions.containsKey(sessionId) ? 2 : -1;
    }

    @Implementation
    protected static synchronized int isNewPushDevice(int sessionId) {
        return sessions.containsKey(sessionId) ? 1 : -1;
    }

    @Implementation
    protected static synchronized int isMsfsDevice(int sessionId) {
        return 0;
    }

    @Implementation
    protected static synchronized int isTranscodingDevice(int sessionId) {
        Session s = sessions.get(sessionId);
        return s != null && s.isNvr() ? 1 : 0;
    }

    @Implementation
    protected static int isIPCVersionHighThan75(String version) {
        if (version == null) {
            return 0;
        }
        String major = version.split("\\.")[0];
        try {
            return Integer.parseInt(major.trim()) > 75 ? 1 : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Implementation
    protected static synchronized int getSupStreamType(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        return s != null && s.hasChannel(channel) ? Constants.STREAM_TYPE_BOTH : 0;
    }

    @Implementation
    protected static synchronized int isSupportPtz(int sessionId, int channel) {
        return supported(sessionId, channel);
    }

    @Implementation
    protected static synchronized int isSupportAlarmOutput(int sessionId, int channel) {
        return supported(sessionId, channel);
    }

    @Implementation
    protected static synchronized int isSupportAudio(int sessionId, int channel) {
        return supported(sessionId, channel);
    }

    @Implementation
    protected static synchronized int isSupportSpeaker(int sessionId, int channel) {
        return supported(sessionId, channel);
    }

    @Implementation
    protected static synchronized int isSupportNvrSpeaker(int sessionId) {
        Session s = sessions.get(sessionId);
        return s != null && s.isNvr() ? 1 : 0;
    }

    @Implementation
    protected static synchronized int isSupportQuickPlay(int sessionId, int channel) {
        return 0;
    }

    @Implementation
    protected static synchronized int isSplitPlayDevice(int sessionId, int channel) {
        return 0;
    }

    @Implementation
    protected static synchronized int getPtzFunctionSupportType(int sessionId, int channel) {
        return supported(sessionId, channel);
    }

    // ------------------------------------------------------------------ live streams

    @Implementation
    protected static synchronized int openStream(int sessionId, int channel, int streamType, int unused) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        s.streams.put(channel, streamType);
        // The first frame of the opened stream reaches the channel's surface; the SDK reports it as
        // the start-render event of the surface's tile. No frame is drawn.
        GLSurfaceView view = s.surfaces.get(channel);
        if (view instanceof PlayView) {
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_START_RENDER, ((PlayView) view).getIndex()));
        }
        return 0;
    }

    @Implementation
    protected static synchronized int closeStream(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        if (s == null || s.streams.remove(channel) == null) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected static synchronized int getPlayStreamError(int sessionId, int channel) {
        return sessions.containsKey(sessionId) ? 0 : ERR_NETWORK;
    }

    /** Non-zero when the channel can play: the tile goes on loading. */
    @Implementation
    protected static synchronized int initCamera(int sessionId, int channel, GLSurfaceView view) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return 0;
        }
        s.surfaces.put(channel, view);
        return 1;
    }

    @Implementation
    protected static synchronized int initPbCamera(int sessionId, int channel, GLSurfaceView view, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        return s != null && s.hasChannel(channel) ? 1 : 0;
    }

    @Implementation
    protected static synchronized int pausePlay(int sessionId, int channel) {
        return supported(sessionId, channel) == 1 ? 0 : -1;
    }

    @Implementation
    protected static synchronized int resumePlay(int sessionId, int channel) {
        return supported(sessionId, channel) == 1 ? 0 : -1;
    }

    @Implementation
    protected static synchronized int getStreamParam(int sessionId, int channel, VideoStreamParam param) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        copyFields(streamParam(s, channel), param);
        return 0;
    }

    @Implementation
    protected static synchronized int setStreamParam(int sessionId, int channel, VideoStreamParam param) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        VideoStreamParam kept = streamParam(s, channel);
        kept.curMainCodecType = param.curMainCodecType;
        kept.curMainResolution = param.curMainResolution;
        kept.curMainFrameRate = param.curMainFrameRate;
        kept.curMainBitRate = param.curMainBitRate;
        kept.curMainIFrame = param.curMainIFrame;
        kept.curMainSmartStream = param.curMainSmartStream;
        kept.curMainSmartStreamLevel = param.curMainSmartStreamLevel;
        kept.curSubCodecType = param.curSubCodecType;
        kept.curSubResolution = param.curSubResolution;
        kept.curSubFrameRate = param.curSubFrameRate;
        kept.curSubBitRate = param.curSubBitRate;
        kept.curSubIFrame = param.curSubIFrame;
        kept.curSubSmartStream = param.curSubSmartStream;
        kept.curSubSmartStreamLevel = param.curSubSmartStreamLevel;
        return 0;
    }

    /** Corners in the frame, y up, as LiveViewItem sends them: LT, RT, LB, RB. */
    @Implementation
    protected static synchronized void setViewPara(int sessionId, int channel, float ltx, float lty, float rtx, float rty,
                                                   float lbx, float lby, float rbx, float rby, int isPlayback, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        if (s != null && s.hasChannel(channel)) {
            s.views.put(channel + "/" + isPlayback, new float[]{ltx, lty, rtx, rty, lbx, lby, rbx, rby});
        }
    }

    /** Pans the visible part by a fraction of the frame, keeping it inside the frame. */
    @Implementation
    protected static synchronized void moveViewPara(int sessionId, int channel, float dx, float dy, int isPlayback, int isSplit, int splitId) {
        float[] view = view(sessionId, channel, isPlayback);
        if (view == null) {
            return;
        }
        float shiftX = Math.max(-view[4], Math.min(1f - view[6], -dx));
        float shiftY = Math.max(-view[5], Math.min(1f - view[1], dy));
        for (int i = 0; i < view.length; i += 2) {
            view[i] += shiftX;
            view[i + 1] += shiftY;
        }
    }

    @Implementation
    protected static synchronized float getViewParaLTx(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 0);
    }

    @Implementation
    protected static synchronized float getViewParaLTy(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 1);
    }

    @Implementation
    protected static synchronized float getViewParaRTx(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 2);
    }

    @Implementation
    protected static synchronized float getViewParaRTy(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 3);
    }

    @Implementation
    protected static synchronized float getViewParaLBx(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 4);
    }

    @Implementation
    protected static synchronized float getViewParaLBy(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 5);
    }

    @Implementation
    protected static synchronized float getViewParaRBx(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 6);
    }

    @Implementation
    protected static synchronized float getViewParaRBy(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        return corner(sessionId, channel, isPlayback, 7);
    }

    // ------------------------------------------------------------------ playback

    /** Bit n set: the day n days after the start's midnight has recordings (up to now). */
    @Implementation
    protected static synchronized int getPlaybackDayInfo(int sessionId, int channel, int stream, long startTime, long endTime, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        long end = Math.min(endTime, System.currentTimeMillis() / 1000L);
        long midnight = midnight(startTime);
        int days = 0;
        for (int n = 0; n < 31; n++) {
            long dayStart = Math.max(midnight + 86400L * n, startTime);
            long dayEnd = midnight + 86400L * (n + 1) - 1;
            if (dayStart <= end && !recordings(dayStart, Math.min(dayEnd, end)).isEmpty()) {
                days |= 1 << n;
            }
        }
        return days;
    }

    @Implementation
    protected static synchronized PlaybackFileData[] getPlayBackHourInfo(int sessionId, int channel, int stream, long startTime, long endTime, int flag, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return null;
        }
        List<PlaybackFileData> list = recordings(startTime, Math.min(endTime, System.currentTimeMillis() / 1000L));
        return list.toArray(new PlaybackFileData[0]);
    }

    @Implementation
    protected static synchronized int getPlaybackSplitRange(int sessionId, int channel, int stream, int type, int mode, long startTime, long endTime, SplitPlayTimeRange range) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        List<PlaybackFileData> list = recordings(startTime, Math.min(endTime, System.currentTimeMillis() / 1000L));
        if (list.isEmpty()) {
            return -1;
        }
        PlaybackFileData last = list.get(list.size() - 1);
        range.startMillis = list.get(0).millis;
        range.endMillis = last.millis + last.offset;
        return 0;
    }

    /** Arguments as StartPlaybackTask passes them: time in ms, stream type, stream index. */
    @Implementation
    protected static synchronized int startPlayback(int sessionId, int channel, long time, int streamType, int index) {
        Session s = sessions.get(sessionId);
        long seconds = time / 1000L;
        if (s == null || !s.hasChannel(channel)
                || recordings(seconds, Math.min(seconds + HOUR, System.currentTimeMillis() / 1000L)).isEmpty()) {
            return -1;
        }
        Playback playback = new Playback();
        playback.mark(time);
        s.playbacks.put(channel, playback);
        return 0;
    }

    @Implementation
    protected static synchronized int jumpPlayback(int sessionId, int channel, long time, int streamType, int index) {
        Playback playback = playback(sessionId, channel);
        if (playback == null) {
            return -1;
        }
        playback.mark(time);
        return 0;
    }

    @Implementation
    protected static synchronized int pausePlayback(int sessionId, int channel, int streamType, int index) {
        Playback playback = playback(sessionId, channel);
        if (playback == null) {
            return -1;
        }
        playback.mark(playback.position());
        playback.paused = true;
        return 0;
    }

    @Implementation
    protected static synchronized int resumePlayback(int sessionId, int channel, int streamType, int index) {
        Playback playback = playback(sessionId, channel);
        if (playback == null) {
            return -1;
        }
        playback.mark(playback.position());
        playback.paused = false;
        return 0;
    }

    @Implementation
    protected static synchronized int stopPlayback(int sessionId, int channel, int streamType, int index) {
        Session s = sessions.get(sessionId);
        if (s == null || s.playbacks.remove(channel) == null) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected static synchronized int closePlayback(int sessionId, int channel, int streamType, int index) {
        return stopPlayback(sessionId, channel, streamType, index);
    }

    /** Levels as LiveViewItem keeps them: negative slower, positive faster, 0 normal. */
    @Implementation
    protected static synchronized int changePlaybackSpeed(int sessionId, int channel, int speed, int isSplit, int splitId) {
        Playback playback = playback(sessionId, channel);
        if (playback == null) {
            return -1;
        }
        playback.mark(playback.position());
        playback.speed = speed;
        return 0;
    }

    /** The playback position in seconds, 0 when nothing plays. */
    @Implementation
    protected static synchronized long getPlayBackTime(int sessionId, int channel, int isSplit, int splitId) {
        Playback playback = playback(sessionId, channel);
        return playback == null ? 0 : playback.position() / 1000L;
    }

    @Implementation
    protected static synchronized int setTranscodingParam(int sessionId, int channel, int mode, int resolution, int frameRate, int bitRate, int streamType, int index) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel) || !s.isNvr()) {
            return -1;
        }
        s.transcoding.put(channel, new int[]{mode, resolution, frameRate, bitRate});
        return 0;
    }

    @Implementation
    protected static synchronized String saveJpg(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel) || sdCardDir == null) {
            return null;
        }
        File file = new File(sdCardDir, fileName(sessionId, channel, ".jpg"));
        return ShadowMsLocalPlayerCtrl.writeBlankJpeg(file) ? file.getPath() : null;
    }

    @Implementation
    protected static synchronized void startRecord(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        if (s != null && s.hasChannel(channel)) {
            s.recordings.put(channel, SystemClock.uptimeMillis());
        }
    }

    /** Writes the recording (a header with its length in seconds) and returns its path. */
    @Implementation
    protected static synchronized String stopRecord(int sessionId, int channel, int isPlayback, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        Long started = s == null ? null : s.recordings.remove(channel);
        if (started == null || sdCardDir == null) {
            return null;
        }
        long seconds = Math.max(1, (SystemClock.uptimeMillis() - started) / 1000L);
        File file = new File(sdCardDir, fileName(sessionId, channel, ".avi"));
        return ShadowMsLocalPlayerCtrl.writeRecording(file, seconds) ? file.getPath() : null;
    }

    @Implementation
    protected static synchronized void openSound(int sessionId, int channel, int isPlayback, int sampleRate, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.sounds.add(channel);
        }
    }

    @Implementation
    protected static synchronized void closeSound(int sessionId, int channel, int isPlayback, int sampleRate, int isSplit, int splitId) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.sounds.remove(channel);
        }
    }

    @Implementation
    protected static synchronized void startTalk(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.talks.add(channel);
        }
    }

    @Implementation
    protected static synchronized void stopTalk(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.talks.remove(channel);
        }
    }

    @Implementation
    protected static synchronized void startNvrTalk(int sessionId, GLSurfaceView view) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.nvrTalk = true;
        }
    }

    @Implementation
    protected static synchronized void stopNvrTalk(int sessionId) {
        Session s = sessions.get(sessionId);
        if (s != null) {
            s.nvrTalk = false;
        }
    }

    /** 1 would be a recorder busy talking with another client; this one has no other client. */
    @Implementation
    protected static synchronized int getNvrAudioStatus(int sessionId) {
        return sessions.containsKey(sessionId) ? 0 : -1;
    }

    @Implementation
    protected static synchronized int getNvrAudioInfo(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        return s == null ? -1 : s.talks.contains(channel) ? 1 : 0;
    }

    // ------------------------------------------------------------------ PTZ

    @Implementation
    protected static synchronized int ptzMove(int sessionId, int channel, int direction) {
        return ptzRun(sessionId, channel, 0);
    }

    @Implementation
    protected static synchronized int ptzAutoScan(int sessionId, int channel) {
        return ptzRun(sessionId, channel, 1);
    }

    @Implementation
    protected static synchronized int ptzStop(int sessionId, int channel) {
        return ptzRun(sessionId, channel, 0);
    }

    /** 1 while the auto scan (cruise) runs, else 0; a move, a stop or a preset ends it. */
    @Implementation
    protected static synchronized int getPtzRunStatus(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        Integer run = s.ptzRun.get(channel);
        return run == null ? 0 : run;
    }

    @Implementation
    protected static synchronized int ptzZoom(int sessionId, int channel, int direction) {
        return lens(sessionId, channel, 0, direction);
    }

    @Implementation
    protected static synchronized int ptzFocus(int sessionId, int channel, int direction) {
        return lens(sessionId, channel, 1, direction);
    }

    @Implementation
    protected static synchronized int ptzAperture(int sessionId, int channel, int direction) {
        return lens(sessionId, channel, 2, direction);
    }

    @Implementation
    protected static synchronized int ptzSetPreset(int sessionId, int channel, int index) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel) || index < 0) {
            return -1;
        }
        presets(s, channel).add(index);
        return 0;
    }

    @Implementation
    protected static synchronized int ptzGotoPreset(int sessionId, int channel, int index) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel) || !presets(s, channel).contains(index)) {
            return -1;
        }
        s.ptzRun.put(channel, 0);
        return 0;
    }

    @Implementation
    protected static synchronized int ptzDeletePreset(int sessionId, int channel, int index) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel) || !presets(s, channel).remove(index)) {
            return -1;
        }
        return 0;
    }

    @Implementation
    protected static synchronized int ptzSetLightOn(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        s.lights.add(channel);
        return 0;
    }

    @Implementation
    protected static synchronized int ptzSetLightOff(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        s.lights.remove(channel);
        return 0;
    }

    // ------------------------------------------------------------------ alarm outputs and push

    /** Each channel has two outputs; the recorder (device type 1) has two more of its own. */
    @Implementation
    protected static synchronized List<AlarmOutputInfo> getAlarmOutputStatus(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return null;
        }
        List<AlarmOutputInfo> list = new ArrayList<>();
        for (int index = 0; index < 2; index++) {
            list.add(alarmOutput(s, 0, channel, index, "CAM" + (channel + 1) + " Output" + (index + 1)));
        }
        if (s.isNvr()) {
            for (int index = 0; index < 2; index++) {
                list.add(alarmOutput(s, 1, channel, index, "NVR Output" + (index + 1)));
            }
        }
        return list;
    }

    /** Arguments as RequestTasks.setAlarmOutput passes them: channel, device type, index, state. */
    @Implementation
    protected static synchronized int setAlarmOutputStatus(int sessionId, int channel, int deviceType, int index, int status) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel) || index < 0 || index > 1 || (deviceType == 1 && !s.isNvr())) {
            return -1;
        }
        s.outputs.put(outputKey(deviceType, channel, index), status);
        return 0;
    }

    @Implementation
    protected static synchronized int switchAlarmStatus(int sessionId, int pushType, String deviceId, String registrationId, String token, int enable, int mode) {
        Session s = sessions.get(sessionId);
        if (s == null) {
            return -1;
        }
        s.alarmEnabled = enable;
        return 0;
    }

    @Implementation
    protected static synchronized int setAlarmInterval(int sessionId, String token, int interval) {
        Session s = sessions.get(sessionId);
        if (s == null || interval < 0) {
            return -1;
        }
        s.alarmInterval = interval;
        return 0;
    }

    /** The alarms the device holds with a time (seconds) in [start, end]. */
    @Implementation
    protected static synchronized AlarmInfo[] getPushMessage(int sessionId, long startTime, long endTime, int appType) {
        if (!sessions.containsKey(sessionId)) {
            return null;
        }
        List<AlarmInfo> found = new ArrayList<>();
        List<AlarmInfo> held = alarms.get(sessionId);
        if (held != null) {
            for (AlarmInfo alarm : held) {
                if (alarm.getTime() >= startTime && alarm.getTime() <= endTime) {
                    AlarmInfo copy = new AlarmInfo(null, sessionId, "", alarm.getType(), alarm.getChan(), alarm.getChan(),
                            alarm.getTime(), alarm.getTime(), alarm.getType(), "", "", appType, 0, 1);
                    found.add(copy);
                }
            }
        }
        return found.toArray(new AlarmInfo[0]);
    }

    /** A loopback link: 1 MiB in one second with no delay. */
    @Implementation
    protected static synchronized int deviceSpeedTest(int sessionId, DeviceSpeedTestInfo info) {
        if (!sessions.containsKey(sessionId)) {
            return -1;
        }
        info.id = sessionId;
        info.delay = 0;
        info.total_size = 1024 * 1024;
        info.rec_start_time = 0;
        info.first_rec_time = 0;
        info.last_rec_time = 1000;
        return 0;
    }

    // ------------------------------------------------------------------ cloud: accounts

    @Implementation
    protected static int cloudInit() {
        return 0;
    }

    /** Arguments as SignUpActivity passes them: request id, user name, e-mail, password. */
    @Implementation
    protected static synchronized int cloudRegister(String requestId, String username, String email, String password, CloudResponseInfo response) {
        if (isEmpty(requestId) || isEmpty(username) || isEmpty(email) || isEmpty(password)) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        if (findAccount(username) != null) {
            return reply(response, CLOUD_USERNAME_EXISTS);
        }
        if (findAccount(email) != null) {
            return reply(response, CLOUD_EMAIL_EXISTS);
        }
        signUps.put(requestId, new String[]{username, email, password});
        codes.put(requestId, newCode());
        codes.put(email, codes.get(requestId));
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudRegisterCode(String requestId, CloudResponseInfo response) {
        String[] signUp = signUps.get(requestId);
        if (signUp == null) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        codes.put(requestId, newCode());
        codes.put(signUp[1], codes.get(requestId));
        return reply(response, 0);
    }

    /** Arguments as SignUpConfirmActivity passes them: request id, user name, code. */
    @Implementation
    protected static synchronized int cloudRegisterConfirm(String requestId, String username, String code, CloudResponseInfo response) {
        String[] signUp = signUps.get(requestId);
        if (signUp == null || !signUp[0].equals(username)) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        if (code == null || !code.equals(codes.get(requestId))) {
            return reply(response, CLOUD_CODE_INCORRECT);
        }
        if (findAccount(signUp[0]) != null || findAccount(signUp[1]) != null) {
            return reply(response, CLOUD_USERNAME_EXISTS);
        }
        Account account = new Account();
        account.id = "u" + (++serial);
        account.username = signUp[0];
        account.nickname = signUp[0];
        account.email = signUp[1];
        account.password = signUp[2];
        accounts.put(account.id, account);
        signUps.remove(requestId);
        codes.remove(requestId);
        codes.remove(signUp[1]);
        return reply(response, 0);
    }

    /** The account is named by user name or e-mail. */
    @Implementation
    protected static synchronized int cloudLogin(String name, String password, CloudResponseInfo response) {
        Account account = findAccount(name);
        if (account == null || !account.password.equals(password)) {
            return reply(response, CLOUD_BAD_LOGIN);
        }
        String token = "t" + (++serial) + Long.toHexString(random.nextLong());
        tokens.put(token, account.id);
        currentToken = token;
        fillUser(response, account);
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudLogout(String username, CloudResponseInfo response) {
        if (currentToken != null) {
            tokens.remove(currentToken);
            currentToken = null;
        }
        return reply(response, 0);
    }

    /** The session the app restores: user name, token, refresh token, region, url. */
    @Implementation
    protected static synchronized int cloudSetUserInfo(String username, String token, String refreshToken, String region, String url) {
        if (token == null || !tokens.containsKey(token)) {
            currentToken = null;
            return CLOUD_SESSION_EXPIRED;
        }
        currentToken = token;
        return 0;
    }

    @Implementation
    protected static synchronized int cloudGetSubUrl(String region, CloudResponseInfo response) {
        setField(response, "url", URL);
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudGetUserInfo(CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        fillUser(response, account);
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudRefreshToken(CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        tokens.remove(currentToken);
        currentToken = "t" + (++serial) + Long.toHexString(random.nextLong());
        tokens.put(currentToken, account.id);
        fillUser(response, account);
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudForgotCode(String email, CloudResponseInfo response) {
        Account account = findAccount(email);
        if (account == null) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        codes.put(account.email, newCode());
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudForgotConfirm(String email, String code, String password, CloudResponseInfo response) {
        Account account = findAccount(email);
        if (account == null || isEmpty(password)) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        if (code == null || !code.equals(codes.get(account.email))) {
            return reply(response, CLOUD_CODE_INCORRECT);
        }
        codes.remove(account.email);
        account.password = password;
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudChangePassword(String oldPassword, String newPassword, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        if (!account.password.equals(oldPassword)) {
            return reply(response, CLOUD_BAD_LOGIN);
        }
        if (isEmpty(newPassword)) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        account.password = newPassword;
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudChangeNickname(String nickname, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        Account other = findAccount(nickname);
        if (other != null && other != account) {
            return reply(response, CLOUD_USERNAME_EXISTS);
        }
        account.nickname = nickname;
        return reply(response, 0);
    }

    /** Sends a code to the signed-in account's e-mail. */
    @Implementation
    protected static synchronized int cloudGetUserCode(CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        codes.put(account.email, newCode());
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudConfirmUserCode(String code, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        if (code == null || !code.equals(codes.get(account.email))) {
            return reply(response, CLOUD_CODE_INCORRECT);
        }
        codes.remove(account.email);
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudChangeEmailCode(String email, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        if (findAccount(email) != null) {
            return reply(response, CLOUD_EMAIL_EXISTS);
        }
        codes.put(email, newCode());
        return reply(response, 0);
    }

    /** Arguments as RequestTasks.confirmEmailChange passes them: new e-mail, code. */
    @Implementation
    protected static synchronized int cloudChangeEmailConfirm(String email, String code, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        if (code == null || !code.equals(codes.get(email))) {
            return reply(response, CLOUD_CODE_INCORRECT);
        }
        if (findAccount(email) != null) {
            return reply(response, CLOUD_EMAIL_EXISTS);
        }
        codes.remove(email);
        account.email = email;
        return reply(response, 0);
    }

    /**
     * Looks up ';'-separated user names or e-mails: the names not found come back in lastDataArr,
     * the found ones as a JSON object of name to user id in lastMessage.
     */
    @Implementation
    protected static synchronized int cloudGetUsers(String names, CloudResponseInfo response) {
        ArrayList<String> missing = new ArrayList<>();
        StringBuilder found = new StringBuilder("{");
        for (String name : names == null ? new String[0] : names.split(";")) {
            Account account = findAccount(name);
            if (account == null) {
                missing.add(name);
            } else {
                found.append(found.length() > 1 ? "," : "").append('"').append(jsonEscape(name)).append("\":\"")
                        .append(account.id).append('"');
            }
        }
        setField(response, "lastDataArr", missing);
        response.setLastMessage(found.append('}').toString());
        return reply(response, 0);
    }

    /** lastDataArr holds the name when an account has it as user name or e-mail. */
    @Implementation
    protected static synchronized int cloudGetUser(String name, CloudResponseInfo response) {
        ArrayList<String> found = new ArrayList<>();
        if (findAccount(name) != null) {
            found.add(name);
        }
        setField(response, "lastDataArr", found);
        return reply(response, 0);
    }

    // ------------------------------------------------------------------ cloud: devices and groups

    @Implementation
    protected static synchronized int cloudAddDevice(Device device, int permission) {
        Account account = currentAccount();
        if (account == null) {
            return replyDevice(device, CLOUD_SESSION_EXPIRED, "");
        }
        String code = device.getRegisterCode();
        if (code == null || code.length() != 20) {
            return replyDevice(device, CLOUD_CODE_FORMAT, "");
        }
        CloudDevice kept = cloudDevices.get(code);
        if (kept != null) {
            if (kept.ownerId.equals(account.id)) {
                return replyDevice(device, CLOUD_ALREADY_IN_ACCOUNT, "");
            }
            return replyDevice(device, CLOUD_OTHER_ACCOUNT, accounts.get(kept.ownerId).username);
        }
        kept = new CloudDevice();
        kept.registerCode = code;
        kept.devName = device.getDevName();
        kept.password = device.getPassword();
        kept.ownerId = account.id;
        kept.groupId = isEmpty(device.getGroupId()) ? DEFAULT_GROUP : device.getGroupId();
        kept.createdAt = now();
        kept.updatedAt = kept.createdAt;
        cloudDevices.put(code, kept);
        device.setUserId(account.id);
        device.setGroupId(kept.groupId);
        device.setCreatedAt(kept.createdAt);
        device.setUpdatedAt(kept.updatedAt);
        device.setStatus("online");
        device.setUserList("");
        return replyDevice(device, 0, "");
    }

    @Implementation
    protected static synchronized int cloudUpdateDevice(Device device, String oldGroup, int oldGroupType) {
        Account account = currentAccount();
        if (account == null) {
            return replyDevice(device, CLOUD_SESSION_EXPIRED, "");
        }
        CloudDevice kept = cloudDevices.get(device.getRegisterCode());
        if (kept == null || !kept.ownerId.equals(account.id)) {
            return replyDevice(device, CLOUD_NO_DEVICE, "");
        }
        kept.devName = device.getDevName();
        kept.password = device.getPassword();
        if (!isEmpty(device.getGroupId())) {
            kept.groupId = device.getGroupId();
        }
        kept.updatedAt = now();
        device.setGroupId(kept.groupId);
        device.setUpdatedAt(kept.updatedAt);
        return replyDevice(device, 0, "");
    }

    /** lastDataArr holds the register codes deleted. */
    @Implementation
    protected static synchronized int cloudDeleteDevices(String[] registerCodes, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        ArrayList<String> deleted = new ArrayList<>();
        for (String code : registerCodes) {
            CloudDevice kept = cloudDevices.get(code);
            if (kept != null && kept.ownerId.equals(account.id)) {
                cloudDevices.remove(code);
                for (int i = shares.size() - 1; i >= 0; i--) {
                    if (shares.get(i).registCode.equals(code)) {
                        shares.remove(i);
                    }
                }
                deleted.add(code);
            }
        }
        setField(response, "lastDataArr", deleted);
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudGetDevices(String username, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        ArrayList<Device> list = new ArrayList<>();
        for (CloudDevice kept : cloudDevices.values()) {
            if (kept.ownerId.equals(account.id)) {
                list.add(new Device(kept.devName, kept.registerCode, kept.password, kept.groupId, kept.ownerId,
                        sharedUsers(kept.registerCode), "online", kept.createdAt, kept.updatedAt));
            }
        }
        setField(response, "devicesArr", list);
        return reply(response, 0);
    }

    /**
     * Arguments as RequestTasks passes them: user id, own register codes, codes of devices shared
     * to the user, and the group they move to.
     */
    @Implementation
    protected static synchronized int cloudEditGroupDevices(String userId, String[] ownCodes, String[] sharedCodes, String groupId, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        if (!DEFAULT_GROUP.equals(groupId) && !groups.containsKey(groupId)) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        for (String code : ownCodes) {
            CloudDevice kept = cloudDevices.get(code);
            if (kept != null && kept.ownerId.equals(account.id)) {
                kept.groupId = groupId;
                kept.updatedAt = now();
            }
        }
        for (String code : sharedCodes) {
            for (Share share : shares) {
                if (share.registCode.equals(code) && share.toId.equals(account.id)) {
                    share.sharedGroupId = groupId;
                    share.updatedAt = now();
                }
            }
        }
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudGetGroups(String username, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        ArrayList<GroupInfo> list = new ArrayList<>();
        for (Map.Entry<String, String[]> group : groups.entrySet()) {
            String[] g = group.getValue();
            if (g[0].equals(account.id)) {
                list.add(new GroupInfo(group.getKey(), g[0], g[1], g[2], g[3]));
            }
        }
        setField(response, "groupsArr", list);
        return reply(response, 0);
    }

    /** Gives the group its id, owner and times. */
    @Implementation
    protected static synchronized int cloudAddGroup(GroupInfo group) {
        Account account = currentAccount();
        if (account == null) {
            return replyGroup(group, CLOUD_SESSION_EXPIRED);
        }
        if (isEmpty(group.getGroupName())) {
            return replyGroup(group, CLOUD_PARAMS_INVALID);
        }
        String groupId = "g" + (++serial);
        String time = now();
        groups.put(groupId, new String[]{account.id, group.getGroupName(), time, time});
        group.setGroupId(groupId);
        group.setUserId(account.id);
        group.setCreatedAt(time);
        group.setUpdatedAt(time);
        return replyGroup(group, 0);
    }

    @Implementation
    protected static synchronized int cloudUpdateGroup(GroupInfo group) {
        Account account = currentAccount();
        if (account == null) {
            return replyGroup(group, CLOUD_SESSION_EXPIRED);
        }
        String[] g = groups.get(group.getGroupId());
        if (g == null || !g[0].equals(account.id) || isEmpty(group.getGroupName())) {
            return replyGroup(group, CLOUD_PARAMS_INVALID);
        }
        g[1] = group.getGroupName();
        g[3] = now();
        group.setUpdatedAt(g[3]);
        return replyGroup(group, 0);
    }

    @Implementation
    protected static synchronized int cloudDeleteGroup(String userId, String groupId, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        String[] g = groups.get(groupId);
        if (g == null || !g[0].equals(account.id)) {
            return reply(response, CLOUD_PARAMS_INVALID);
        }
        groups.remove(groupId);
        return reply(response, 0);
    }

    // ------------------------------------------------------------------ cloud: shares

    /** Shares one of the user's devices with the accounts named (ids in the second array). */
    @Implementation
    protected static synchronized int cloudShareDevice(ShareDeviceInfo info, String[] names, String[] userIds, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        CloudDevice kept = cloudDevices.get(info.getRegistCode());
        if (kept == null || !kept.ownerId.equals(account.id)) {
            return reply(response, CLOUD_NO_DEVICE);
        }
        if (names.length > MAX_SHARE_USERS) {
            response.setLastMessage(String.valueOf(MAX_SHARE_USERS));
            return reply(response, CLOUD_SHARE_LIMIT);
        }
        ArrayList<String> done = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            Account to = accounts.get(i < userIds.length ? userIds[i] : null);
            if (to == null) {
                continue;
            }
            if (to == account) {
                return reply(response, CLOUD_SHARE_SELF);
            }
            Share share = findShare(kept.registerCode, to.id);
            if (share == null) {
                share = new Share();
                share.registCode = kept.registerCode;
                share.fromId = account.id;
                share.toId = to.id;
                share.sharedGroupId = DEFAULT_GROUP;
                share.createdAt = now();
                shares.add(share);
            }
            share.deviceName = isEmpty(info.getDeviceName()) ? kept.devName : info.getDeviceName();
            share.ownerDeviceName = kept.devName;
            share.deviceUserOps = info.getDeviceUserOps();
            share.sharePwd = info.getSharePwd();
            share.expires = info.getExpires();
            share.updatedAt = now();
            done.add(names[i]);
        }
        setField(response, "lastDataArr", done);
        return reply(response, 0);
    }

    /** sharetomeArr holds the shares to the user (share type 1), sharebymeArr those by the user (2). */
    @Implementation
    protected static synchronized int cloudGetShareDevices(String username, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        ArrayList<ShareDeviceInfo> toMe = new ArrayList<>();
        ArrayList<ShareDeviceInfo> byMe = new ArrayList<>();
        for (Share share : shares) {
            if (share.toId.equals(account.id)) {
                toMe.add(shareInfo(share, 1));
            }
            if (share.fromId.equals(account.id)) {
                byMe.add(shareInfo(share, 2));
            }
        }
        setField(response, "sharetomeArr", toMe);
        setField(response, "sharebymeArr", byMe);
        return reply(response, 0);
    }

    /** Type 0 drops shares to the user, type 1 shares by the user to the ids given. */
    @Implementation
    protected static synchronized int cloudDeleteShareDevices(String username, String[] registerCodes, String[] userIds, int type, CloudResponseInfo response) {
        Account account = currentAccount();
        if (account == null) {
            return reply(response, CLOUD_SESSION_EXPIRED);
        }
        ArrayList<ShareDeviceInfo> deleted = new ArrayList<>();
        for (int i = 0; i < registerCodes.length; i++) {
            String toId = type == 0 ? account.id : (i < userIds.length ? userIds[i] : null);
            Share share = findShare(registerCodes[i], toId);
            if (share != null && (type == 0 || share.fromId.equals(account.id))) {
                shares.remove(share);
                deleted.add(new ShareDeviceInfo(share.registCode, share.toId, type == 0 ? 1 : 2));
            }
        }
        setField(response, "shareDeleteArr", deleted);
        return reply(response, 0);
    }

    @Implementation
    protected static synchronized int cloudUpdateShareDevice(ShareDeviceInfo info) {
        Account account = currentAccount();
        if (account == null) {
            info.setRet(CLOUD_SESSION_EXPIRED);
            return CLOUD_SESSION_EXPIRED;
        }
        Share share = findShare(info.getRegistCode(), info.getShareType() == 1 ? account.id : info.getTouserid());
        if (share == null || (info.getShareType() != 1 && !share.fromId.equals(account.id))) {
            info.setRet(CLOUD_NO_DEVICE);
            return CLOUD_NO_DEVICE;
        }
        if (info.getShareType() == 1) {
            share.deviceName = info.getDeviceName();
            share.sharedGroupId = isEmpty(info.getSharedGroupId()) ? DEFAULT_GROUP : info.getSharedGroupId();
        } else {
            share.deviceUserOps = info.getDeviceUserOps();
            share.sharePwd = info.getSharePwd();
            share.expires = info.getExpires();
        }
        share.updatedAt = now();
        info.setUpdatedAt(share.updatedAt);
        info.setRet(0);
        return 0;
    }

    // ------------------------------------------------------------------ router

    /** Logs in the router's user ({@link #USER}); the other two values are its key material. */
    @Implementation
    protected static synchronized int routerLogin(String key, String iv, String username, RouterResponseInfo response) {
        routerLoggedIn = USER.equals(username);
        response.setRet(routerLoggedIn ? 0 : ERR_ACCOUNT_OR_PASSWORD);
        return response.getRet();
    }

    @Implementation
    protected static synchronized int routerGetLinkFailoverInfo(RouterResponseInfo response) {
        return routerStatus(response);
    }

    @Implementation
    protected static synchronized int routerSetLinkFailoverInfo(int type, RouterResponseInfo response) {
        if (!routerLoggedIn) {
            response.setRet(-1);
            return -1;
        }
        routerFailover = type;
        return routerStatus(response);
    }

    @Implementation
    protected static synchronized int routerSetPortInfoToWan(RouterResponseInfo response) {
        if (!routerLoggedIn) {
            response.setRet(-1);
            return -1;
        }
        routerPortToWan = 1;
        return routerStatus(response);
    }

    @Implementation
    protected static synchronized int routerGetWanInfo(RouterWanInfo info) {
        info.setRet(routerGet("wan", info));
        return info.getRet();
    }

    @Implementation
    protected static synchronized int routerSetWanInfo(RouterWanInfo info) {
        info.setRet(routerSet("wan", info));
        return info.getRet();
    }

    @Implementation
    protected static synchronized int routerGetCellularInfo(RouterSimInfo info) {
        info.setRet(routerGet("sim", info));
        return info.getRet();
    }

    @Implementation
    protected static synchronized int routerSetCellularInfo(RouterSimInfo info) {
        info.setRet(routerSet("sim", info));
        return info.getRet();
    }

    /** The router sees the stand-in's device on this machine. */
    @Implementation
    protected static synchronized int routerGetAllDiscoveryDevices(RouterResponseInfo response) {
        if (!routerLoggedIn) {
            response.setRet(-1);
            return -1;
        }
        ArrayList<RouterDeviceInfo> list = new ArrayList<>();
        list.add(routerDevice(MAC));
        setField(response, "devicesArr", list);
        response.setRet(0);
        return 0;
    }

    @Implementation
    protected static synchronized int routerGetAccessDevices(RouterResponseInfo response) {
        if (!routerLoggedIn) {
            response.setRet(-1);
            return -1;
        }
        ArrayList<RouterDeviceInfo> list = new ArrayList<>();
        for (String mac : routerAccess) {
            list.add(routerDevice(mac));
        }
        setField(response, "accessDevicesArr", list);
        response.setRet(0);
        return 0;
    }

    @Implementation
    protected static synchronized int routerSetAccessDevice(String[] macs, RouterResponseInfo response) {
        if (!routerLoggedIn) {
            response.setRet(-1);
            return -1;
        }
        routerAccess.addAll(Arrays.asList(macs));
        response.setRet(0);
        return 0;
    }

    @Implementation
    protected static synchronized int routerDelAccessDevice(String[] macs, RouterResponseInfo response) {
        if (!routerLoggedIn) {
            response.setRet(-1);
            return -1;
        }
        routerAccess.removeAll(Arrays.asList(macs));
        response.setRet(0);
        return 0;
    }

    @Implementation
    protected static synchronized int routerSetDeviceInfo(RouterDeviceInfo info) {
        int ret = routerLoggedIn && info.getMacaddress() != null ? 0 : -1;
        if (ret == 0) {
            routerDevices.put(info.getMacaddress(), new String[]{info.getIpaddress(), info.getGateway(), info.getNetmask()});
        }
        info.setRet(ret);
        return ret;
    }

    // ------------------------------------------------------------------ helpers

    /** The date is one yyyyMMdd-HHmmss token, as the app's file list (LoadImage) reads it. */
    private static String fileName(int sessionId, int channel, String extension) {
        return sessionId + "_" + (channel + 1) + "_"
                + new SimpleDateFormat("yyyyMMdd-HHmmss_SSS", Locale.US).format(new Date()) + extension;
    }

    private static String streamUrl(String addr, int channel, int stream) {
        return "rtsp://" + addr + ":554/ch_" + (channel + 1) + (stream == 0 ? "_main" : "_sub");
    }

    private static int supported(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        return s != null && s.hasChannel(channel) ? 1 : 0;
    }

    private static long midnight(long seconds) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(seconds * 1000L);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000L;
    }

    /** The files that overlap [start, end] (seconds): per hour, 30 minutes timed then 5 of motion. */
    private static List<PlaybackFileData> recordings(long start, long end) {
        List<PlaybackFileData> list = new ArrayList<>();
        for (long hour = start - start % HOUR; hour <= end; hour += HOUR) {
            addRecording(list, 1, hour, 1800, start, end);
            addRecording(list, 2, hour + 1800, 300, start, end);
        }
        return list;
    }

    private static void addRecording(List<PlaybackFileData> list, int type, long from, long length, long start, long end) {
        if (from <= end && from + length >= start) {
            list.add(new PlaybackFileData(type, from * 1000L, length * 1000L));
        }
    }

    private static float[] view(int sessionId, int channel, int isPlayback) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return null;
        }
        float[] view = s.views.get(channel + "/" + isPlayback);
        if (view == null) {
            view = new float[]{0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
            s.views.put(channel + "/" + isPlayback, view);
        }
        return view;
    }

    private static float corner(int sessionId, int channel, int isPlayback, int i) {
        float[] view = view(sessionId, channel, isPlayback);
        return view == null ? 0f : view[i];
    }

    private static Playback playback(int sessionId, int channel) {
        Session s = sessions.get(sessionId);
        return s == null ? null : s.playbacks.get(channel);
    }

    private static VideoStreamParam streamParam(Session s, int channel) {
        VideoStreamParam param = s.streamParams.get(channel);
        if (param == null) {
            param = new VideoStreamParam();
            param.supportStreamType = Constants.STREAM_TYPE_BOTH;
            param.supportSmartStream = 1;
            param.stream_count = 2;
            param.mainVideoCodec = new int[]{Constants.VIDEO_CODEC_H264, Constants.VIDEO_CODEC_H265};
            param.subVideoCodec = new int[]{Constants.VIDEO_CODEC_H264, Constants.VIDEO_CODEC_H265};
            param.mainResolution = new int[]{(1920 << 16) | 1080, (1280 << 16) | 720};
            param.subResolution = new int[]{(704 << 16) | 576, (640 << 16) | 360};
            param.mainBitRate = new int[]{1024, 2048, 4096};
            param.subBitRate = new int[]{256, 512, 768};
            param.mainMaxFrameRate = 25;
            param.subMaxFrameRate = 25;
            param.mainMaxIFrame = 100;
            param.subMaxIFrame = 100;
            param.curMainCodecType = Constants.VIDEO_CODEC_H264;
            param.curMainResolution = param.mainResolution[0];
            param.curMainFrameRate = 25;
            param.curMainBitRate = 4096;
            param.curMainIFrame = 50;
            param.curSubCodecType = Constants.VIDEO_CODEC_H264;
            param.curSubResolution = param.subResolution[0];
            param.curSubFrameRate = 25;
            param.curSubBitRate = 768;
            param.curSubIFrame = 50;
            s.streamParams.put(channel, param);
        }
        return param;
    }

    private static int ptzRun(int sessionId, int channel, int run) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        s.ptzRun.put(channel, run);
        return 0;
    }

    /** Zoom, focus and iris steps: direction 0 is in, 1 is out. */
    private static int lens(int sessionId, int channel, int what, int direction) {
        Session s = sessions.get(sessionId);
        if (s == null || !s.hasChannel(channel)) {
            return -1;
        }
        int[] steps = s.lens.get(channel);
        if (steps == null) {
            steps = new int[3];
            s.lens.put(channel, steps);
        }
        steps[what] += direction == 0 ? 1 : -1;
        return 0;
    }

    private static Set<Integer> presets(Session s, int channel) {
        Set<Integer> set = s.presets.get(channel);
        if (set == null) {
            set = new LinkedHashSet<>();
            s.presets.put(channel, set);
        }
        return set;
    }

    private static String outputKey(int deviceType, int channel, int index) {
        return deviceType + "/" + channel + "/" + index;
    }

    private static AlarmOutputInfo alarmOutput(Session s, int deviceType, int channel, int index, String name) {
        Integer state = s.outputs.get(outputKey(deviceType, channel, index));
        return new AlarmOutputInfo(channel, index, deviceType, 0, state == null ? 0 : state, name);
    }

    private static Account findAccount(String name) {
        if (name == null) {
            return null;
        }
        for (Account account : accounts.values()) {
            if (name.equals(account.username) || name.equals(account.nickname) || name.equalsIgnoreCase(account.email)) {
                return account;
            }
        }
        return null;
    }

    private static Account currentAccount() {
        String id = currentToken == null ? null : tokens.get(currentToken);
        return id == null ? null : accounts.get(id);
    }

    private static void fillUser(CloudResponseInfo response, Account account) {
        setField(response, "username", account.username);
        setField(response, "nickname", account.nickname);
        setField(response, "email", account.email);
        setField(response, "password", account.password);
        setField(response, "token", currentToken);
        setField(response, "refreshToken", "r" + currentToken);
        setField(response, "region", REGION);
    }

    private static String sharedUsers(String registerCode) {
        StringBuilder users = new StringBuilder();
        for (Share share : shares) {
            if (share.registCode.equals(registerCode)) {
                users.append(users.length() > 0 ? ";" : "").append(accounts.get(share.toId).username);
            }
        }
        return users.toString();
    }

    private static Share findShare(String registerCode, String toId) {
        for (Share share : shares) {
            if (share.registCode.equals(registerCode) && share.toId.equals(toId)) {
                return share;
            }
        }
        return null;
    }

    private static ShareDeviceInfo shareInfo(Share share, int shareType) {
        Account from = accounts.get(share.fromId);
        Account to = accounts.get(share.toId);
        CloudDevice kept = cloudDevices.get(share.registCode);
        return new ShareDeviceInfo(share.expires, share.registCode, share.deviceName, share.ownerDeviceName,
                share.deviceUserOps, share.sharePwd, kept == null ? DEFAULT_GROUP : kept.groupId, share.sharedGroupId,
                from.username, share.fromId, share.toId, to.username, share.createdAt, share.updatedAt, shareType);
    }

    private static int routerStatus(RouterResponseInfo response) {
        if (!routerLoggedIn) {
            response.setRet(-1);
            return -1;
        }
        response.setWanExist(1);
        response.setWanStatus(1);
        response.setWanCurrent(routerFailover == 0 ? 1 : 0);
        response.setSim1Current(routerFailover == 1 ? 1 : 0);
        response.setSim2Current(routerFailover == 2 ? 1 : 0);
        response.setCurSim(routerFailover == 2 ? "2" : "1");
        response.setModemStatus(ROUTER_OK_STATUS);
        response.setIsChangeToWan(routerPortToWan);
        response.setRet(0);
        return 0;
    }

    private static int routerGet(String what, Object info) {
        if (!routerLoggedIn) {
            return -1;
        }
        Map<String, Object> kept = routerSettings.get(what);
        if (kept != null) {
            for (Map.Entry<String, Object> field : kept.entrySet()) {
                setField(info, field.getKey(), field.getValue());
            }
        }
        return 0;
    }

    private static int routerSet(String what, Object info) {
        if (!routerLoggedIn) {
            return -1;
        }
        Map<String, Object> kept = new HashMap<>();
        for (Field field : instanceFields(info.getClass())) {
            try {
                kept.put(field.getName(), field.get(info));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        routerSettings.put(what, kept);
        return 0;
    }

    private static RouterDeviceInfo routerDevice(String mac) {
        RouterDeviceInfo info = new RouterDeviceInfo();
        String[] kept = routerDevices.get(mac);
        info.setMacaddress(mac);
        info.setIpaddress(kept == null ? "127.0.0.1" : kept[0]);
        info.setGateway(kept == null ? "127.0.0.1" : kept[1]);
        info.setNetmask(kept == null ? "255.0.0.0" : kept[2]);
        info.setUsername(USER);
        info.setDevicename("IPC");
        info.setDevicetype("IPC");
        return info;
    }

    private static int reply(CloudResponseInfo response, int ret) {
        response.setRet(ret);
        return ret;
    }

    private static int replyDevice(Device device, int ret, String message) {
        device.setRet(ret);
        device.setLastMessage(message);
        return ret;
    }

    private static int replyGroup(GroupInfo group, int ret) {
        group.setRet(ret);
        group.setLastMessage("");
        return ret;
    }

    private static String newCode() {
        return String.format(Locale.US, "%06d", random.nextInt(1000000));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String jsonEscape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /** Sets a field as the native side does through JNI, whatever its access. */
    static void setField(Object target, String name, Object value) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                field.set(target, value);
                return;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(target.getClass().getName() + " has no field " + name);
    }

    private static List<Field> instanceFields(Class<?> type) {
        List<Field> fields = new ArrayList<>();
        for (Field field : type.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static void copyFields(Object from, Object to) {
        for (Field field : instanceFields(from.getClass())) {
            try {
                field.set(to, field.get(from));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
