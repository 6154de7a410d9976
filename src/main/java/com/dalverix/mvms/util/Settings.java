package com.dalverix.mvms.util;

/**
 * The app's settings, kept in the default SharedPrefs so they survive a restart.
 */
public final class Settings {

    private static final String KEY_ALARM_VIDEO = "KeyAlarmVideo";
    private static final String KEY_FLUENT_SWITCH_MODE = "KeyFluentSwitchMode";
    private static final String KEY_IMAGE_RATIO = "KeyImageRatio";
    private static final String KEY_LOCKED = "KeyLocked";
    private static final String KEY_NETWORK_REMINDER = "KeyNetworkReminder";
    private static final String KEY_PWD_PROTECTION_ON = "KeyPwdProtectionOn";
    private static final String KEY_SHOW_LOGIN = "KeyShowLogin";
    private static final String KEY_SHOW_PRIVACY = "KeyShowPrivacy";
    private static final String KEY_SHOW_STREAM_INFO = "KeyShowStreamInfo";
    private static final String KEY_INTERVAL = "KeyInterval";
    private static final String KEY_PERFORMANCE = "KeyPerformance";
    private static final String KEY_PLAYBACK_STREAM = "KeyPlaybackStream";
    private static final String KEY_REMEMBER_LAST_PLAY = "KeyRememberLastPlay";
    private static final String KEY_LAST_PLAY = "KeyLastPlay";

    private Settings() {
        throw new AssertionError();
    }

    /** Whether an alarm offers the playback of its recording. */
    public static boolean isAlarmVideo() {
        return SharedPrefs.getDefault().getBoolean(KEY_ALARM_VIDEO, true);
    }

    public static void setAlarmVideo(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_ALARM_VIDEO, value);
    }

    /** Bandwidth saving: switch streams for fluency. */
    public static boolean isFluentSwitchMode() {
        return SharedPrefs.getDefault().getBoolean(KEY_FLUENT_SWITCH_MODE, false);
    }

    public static void setFluentSwitchMode(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_FLUENT_SWITCH_MODE, value);
    }

    /** true shows the original image ratio, false resizes it to the view. */
    public static boolean isImageRatio() {
        return SharedPrefs.getDefault().getBoolean(KEY_IMAGE_RATIO, false);
    }

    public static void setImageRatio(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_IMAGE_RATIO, value);
    }

    /** Set when the app went to the background, for the password screen. */
    public static boolean isLocked() {
        return SharedPrefs.getDefault().getBoolean(KEY_LOCKED, false);
    }

    public static void setLocked(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_LOCKED, value);
    }

    /** Warn before playing over mobile data. */
    public static boolean isNetworkReminder() {
        return SharedPrefs.getDefault().getBoolean(KEY_NETWORK_REMINDER, true);
    }

    public static void setNetworkReminder(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_NETWORK_REMINDER, value);
    }

    /** Whether the app asks for its password on return. */
    public static boolean isPwdProtectionOn() {
        return SharedPrefs.getDefault().getBoolean(KEY_PWD_PROTECTION_ON, false);
    }

    /** Open the login screen on start until it has been shown once. */
    public static boolean isShowLogin() {
        return SharedPrefs.getDefault().getBoolean(KEY_SHOW_LOGIN, true);
    }

    public static void setShowLogin(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_SHOW_LOGIN, value);
    }

    /** Show the privacy notice on start until it is accepted. */
    public static boolean isShowPrivacy() {
        return SharedPrefs.getDefault().getBoolean(KEY_SHOW_PRIVACY, true);
    }

    public static void setShowPrivacy(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_SHOW_PRIVACY, value);
    }

    /** Show the stream information over each live view. */
    public static boolean isShowStreamInfo() {
        return SharedPrefs.getDefault().getBoolean(KEY_SHOW_STREAM_INFO, false);
    }

    public static void setShowStreamInfo(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_SHOW_STREAM_INFO, value);
    }

    /** Alarm push interval in seconds. */
    public static int getInterval() {
        return SharedPrefs.getDefault().getInt(KEY_INTERVAL, 60);
    }

    public static void setInterval(int value) {
        SharedPrefs.getDefault().putInt(KEY_INTERVAL, value);
    }

    /** Live view performance: 0 least delay, 1 balance, 2 fluency. */
    public static int getPerformance() {
        return SharedPrefs.getDefault().getInt(KEY_PERFORMANCE, 1);
    }

    public static void setPerformance(int value) {
        SharedPrefs.getDefault().putInt(KEY_PERFORMANCE, value);
    }

    /** Stream searched for playback: 0 main, 1 sub. */
    public static int getPlaybackStream() {
        return SharedPrefs.getDefault().getInt(KEY_PLAYBACK_STREAM, 0);
    }

    public static void setPlaybackStream(int value) {
        SharedPrefs.getDefault().putInt(KEY_PLAYBACK_STREAM, value);
    }

    /** Play the last live view again on start: 0 always, 1 never, 2 ask. */
    public static int getRememberLastPlay() {
        return SharedPrefs.getDefault().getInt(KEY_REMEMBER_LAST_PLAY, 0);
    }

    public static void setRememberLastPlay(int value) {
        SharedPrefs.getDefault().putInt(KEY_REMEMBER_LAST_PLAY, value);
    }

    /** The last live view as LastPlayInfo JSON; "" when none is kept. */
    public static String getLastPlay() {
        return SharedPrefs.getDefault().getString(KEY_LAST_PLAY);
    }

    /** null removes the kept value. */
    public static void setLastPlay(String value) {
        SharedPrefs.getDefault().putString(KEY_LAST_PLAY, value);
    }

    private static final String KEY_PASSWORD = "KeyPassword";

    public static void setPwdProtectionOn(boolean value) {
        SharedPrefs.getDefault().putBoolean(KEY_PWD_PROTECTION_ON, value);
    }

    /** The app's 4-digit password; "" when none is set. */
    public static String getPassword() {
        return SharedPrefs.getDefault().getString(KEY_PASSWORD);
    }

    public static void setPassword(String value) {
        SharedPrefs.getDefault().putString(KEY_PASSWORD, value);
    }
}
