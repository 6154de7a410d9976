/*
 * Gathers the int and String constants shared across the app: device and node type codes, stream
 * and codec parameters, packed video resolutions, permission bits, cloud and router return codes,
 * result keys and playback file types. Groups often reuse the same numbers, so an int has meaning
 * only next to the group it is compared against. The nested @IntDef annotations let lint flag an
 * int argument that is not one of their listed values. With SOURCE retention, all these
 * annotations vanish after compilation and cannot be read by reflection.
 */
package com.dalverix.mvms.local.bean;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Constants{

    public static final String DEVICE_INFORMATION_OPERATION_NAME = "device_information_";
    public static final String DEVICE_CONNECT_OPERATION_NAME = "device_connect_";

    /**
     * Marks an unset id; LiveViewInfo.convertToInvalid writes it into devId and chanId.
     */
    public static final int INVALID_INTEGER = -1;

    /** IPC类型的设备. */
    public static final int DEVICE_IPC_ST = 1;
    /**
     * IPC codes are 1, 2, 5, 7 and 8 while NVR codes are 3, 4, 6, 9 and 10, so the two kinds
     * interleave and cannot be told apart by a range test; compare against each listed value.
     */
    public static final int DEVICE_IPC_P2P = 2;
    public static final int DEVICE_IPC_DDNS = 5;
    public static final int DEVICE_IPC_CLOUD = 7;
    public static final int DEVICE_IPC_CLOUD_SHARE = 8;
    /** NVR类型的设备. */
    public static final int DEVICE_NVR_ST = 3;
    public static final int DEVICE_NVR_P2P = 4;
    public static final int DEVICE_NVR_DDNS = 6;
    public static final int DEVICE_NVR_CLOUD = 9;
    public static final int DEVICE_NVR_CLOUD_SHARE = 10;

    @Retention(RetentionPolicy.SOURCE)
    public @interface DeviceType {
    }

    /** 最多能连接64路. */
    public static final int MAX_LIVE_CHANNEL = 64;
    /** 回放最多9路. */
    public static final int MAX_PLAYBACK_CHANNEL = 9;
    /** Time units in milliseconds. */
    public static final int MSEC = 1;
    /**
     * HOUR is 3,600,000 and DAY is 86,400,000, both within int range, but int arithmetic overflows
     * past 24 days: 25 * DAY = 2,160,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so widen
     * to long for longer spans.
     */
    public static final int SEC = 1000;
    public static final int MIN = 60 * SEC;
    public static final int HOUR = 60 * MIN;
    public static final int DAY = 24 * HOUR;

    @Retention(RetentionPolicy.SOURCE)
    public @interface Unit {
    }

    /** 每个设备有一个组 */
    public static final int TYPE_PARENT_NODE = 0;
    /** 若干设备有一个父节点. */
    public static final int TYPE_GROUP_PARENT_NODE = 3;
    /** 组内有多个子节点. */
    public static final int TYPE_GROUP_NODE = 2;
    /**
     * The node type values run 0 to 5 without following tree depth: parent is 0, child 1, group 2,
     * group parent 3.
     */
    public static final int TYPE_CHILD_NODE = 1;
    public static final int TYPE_GROUP_CHILD_NODE = 4;
    public static final int TYPE_GROUP_GROUP_NODE = 5;
    /* Router Child Node Type. */
    public static final int TYPE_ROUTER_SEARCH_NODE = 0;
    /**
     * Router node types reuse 0 and 1, the same values as TYPE_PARENT_NODE and TYPE_CHILD_NODE, so
     * they must be checked in their own context.
     */
    public static final int TYPE_ROUTER_DEVICE_NODE = 1;
    /** search frament group type. */
    public static final int GROUP_TYPE_DEFAULT = 0;
    public static final int GROUP_TYPE_EDIT = 1;
    public static final int GROUP_TYPE_SELECT = 2;
    /** dev status. */
    public static final int DEVICE_STATUS_DISCONNECT = 0;
    public static final int DEVICE_STATUS_CONNECT = 1;
    /** mvms video codec macro. */
    public static final int VIDEO_CODEC_H264 = 0;
    public static final int VIDEO_CODEC_MJPEG = 1;
    public static final int VIDEO_CODEC_MPEG4 = 2;
    public static final int VIDEO_CODEC_H265 = 3;

    @IntDef(value = {
            VIDEO_CODEC_H264,
            VIDEO_CODEC_MJPEG,
            VIDEO_CODEC_MPEG4,
            VIDEO_CODEC_H265,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface VideoCodec {
    }

    /** stream item. */
    public static final int STREAM_PARAM_CODEC = 1;
    public static final int STREAM_PARAM_RESOLUTION = 2;
    public static final int STREAM_PARAM_FRAME_RATE = 3;
    public static final int STREAM_PARAM_BIT_RATE = 4;
    public static final int STREAM_PARAM_I_FRAME = 5;
    public static final int STREAM_PARAM_TRANSCODING = 6;
    public static final int STREAM_PARAM_SMART_STREAM = 7;

    /**
     * The seven STREAM_PARAM_* items are numbered 1 to 7, so 0 is not a valid item here.
     */
    @IntDef(value = {
            STREAM_PARAM_CODEC,
            STREAM_PARAM_RESOLUTION,
            STREAM_PARAM_FRAME_RATE,
            STREAM_PARAM_BIT_RATE,
            STREAM_PARAM_I_FRAME,
            STREAM_PARAM_TRANSCODING,
            STREAM_PARAM_SMART_STREAM,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface StreamSelectItem {
    }


    /** IPNUSH stream type. */
    public static final int STREAM_VIDEO_CODEC = 3;
    /**
     * STREAM_VIDEO_* (3 to 5) and the rate values below (1 and 2) form a set separate from
     * STREAM_PARAM_*: resolution is 2 there but 4 here, so values from one set cannot stand in for
     * the other.
     */
    public static final int STREAM_VIDEO_RESOLUTION = 4;
    public static final int STREAM_VIDEO_STREAM_TYPE = 5;

    public static final int STREAM_FRAME_RATE = 2;
    public static final int STREAM_BITE_RATE = 1;

    /**
     * Main, sub and third are distinct bits 1, 2 and 4, so they can be combined with OR; main and
     * sub together give 3. The STREAM_TYPE_* values below are plain choices 0 to 2, not bits.
     */
    public static final int STREAM_MAIN = 1;
    public static final int STREAM_SUB = 2;
    public static final int STREAM_THIRD = 4;

    public static final int STREAM_TYPE_MAIN = 0;
    public static final int STREAM_TYPE_SUB = 1;
    public static final int STREAM_TYPE_BOTH = 2;

    @Retention(RetentionPolicy.SOURCE)
    public @interface SupportStream {
    }

    /** Resolution packed as width << 16 | height. */
    public static final int STREAM_RESOLUTION_SHIFT = 16;
    /**
     * Unpack with height = value & STREAM_RESOLUTION_MASK and width = value >>>
     * STREAM_RESOLUTION_SHIFT; for 1920x1080 the packed int is 1920 * 65536 + 1080 = 125,830,200.
     * Every listed width is at most 4000, far below 32768, so the packed value stays positive.
     */
    public static final int STREAM_RESOLUTION_MASK = 0xFFFF;

    public static final int CHANNEL_INDEX_SHIFT = 16;

    /**
     * Same shift (0x10 = 16) and mask as STREAM_RESOLUTION_SHIFT and STREAM_RESOLUTION_MASK under
     * other names; either pair unpacks the same value.
     */
    public static final int SHIFT_RESOLUTION_W = 0x10;
    public static final int MASK_RESOLUTION_H = 0xFFFF;

    /**
     * LoadImage strips ".jpg" when fileType is 0, the IMAGE_FILE value, and ".avi" for any other
     * value such as RECORD_FILE.
     */
    public static final int IMAGE_FILE = 0x0;
    public static final int RECORD_FILE = 0x1;

    public static final String KEY_LAST_TERMINATE_TIME = "KeyLastTerminateTime";
    public static final String KEY_IS_NOT_REMIND = "KeyIsNotRemind";
    public static final String KEY_WEB_VERSION = "KeyWebVersion";

    /** Last play behaviour. */
    public static final int LAST_PLAY_ALWAYS = 0;
    public static final int LAST_PLAY_NEVER = 1;
    public static final int LAST_PLAY_ASK = 2;

    public static final String RESULT_KEY_PLAY_MODE = "ResultKeyPlayMode";
    public static final String RESULT_KEY_SPLIT_TRANSCODING_INFO_BUNDLE = "ResultKeySplitTranscodingInfoBundle";
    public static final String RESULT_KEY_CHANNEL = "ResultKeyChannel";
    public static final String RESULT_KEY_EDIT_MODE = "ResultKeyEditMode";
    public static final String RESULT_KEY_DEVICE = "ResultKeyDevice";
    public static final String RESULT_KEY_PLAYBACK_FILE = "ResultKeyPlaybackFile";
    public static final String RESULT_IS_SPLIT_TURN_BACK_BACKGROUND_BUNDLE = "ResultIsSplitTurnBackBackgroundBundle";
    public static final String RESULT_KEY_ADD_OR_EDIT_BUNDLE = "ResultKeyAddOrEditBundle";

    public static final String RESULT_GALLERY_DELETE_DATA = "ResultGalleryDeleteData";

    public static final String RESULT_LIVE_VIEW_ADD_BUNDLE = "ResultLiveViewAddBundle";
    public static final String RESULT_PLAYBACK_ADD_BUNDLE= "ResultPlaybackAddBundle";
    public static final String RESULT_PLAYBACK_KEY_CHANNEL = "ResultPlaybackKeyChannel";
    public static final String RESULT_PLAYBACK_BUNDLE = "ResultPlaybackBundle";
    /**
     * Alias of RESULT_PLAYBACK_ADD_BUNDLE, so both names read and write the same entry and a put
     * under one overwrites the other.
     */
    public static final String RESULT_PLAYBACK_SPLIT_PLAY_BUNDLE = RESULT_PLAYBACK_ADD_BUNDLE;

    /** PTZ Move types. */
    public static final int PTZ_MOVE_UP = 0;
    public static final int PTZ_MOVE_DOWN = 1;
    public static final int PTZ_MOVE_LEFT = 2;
    public static final int PTZ_MOVE_RIGHT = 3;
    public static final int PTZ_MOVE_UP_LEFT = 4;
    public static final int PTZ_MOVE_UP_RIGHT = 5;
    public static final int PTZ_MOVE_DOWN_LEFT = 6;
    public static final int PTZ_MOVE_DOWN_RIGHT = 7;

    /** Device permission bits. */
    public static final int PERMISSION_VIDEO_CODE = 1 << 0;
    /**
     * Each permission occupies its own bit, from 1 << 0 = 1 up to 1 << 8 = 256. A mask is tested
     * with (mask & PERMISSION_X) != 0, and all nine bits together make 511.
     */
    public static final int PERMISSION_PTZ_CTRL = 1 << 1;
    public static final int PERMISSION_RECORD = 1 << 2;
    public static final int PERMISSION_SNAPSHOT = 1 << 3;
    public static final int PERMISSION_LIVE_VIEW = 1 << 4;
    public static final int PERMISSION_PLAYBACK = 1 << 5;
    public static final int PERMISSION_PTZ_SETTINGS = 1 << 6;
    public static final int PERMISSION_PLAY_AUDIO = 1 << 7;
    public static final int PERMISSION_TWO_AWAY_AUDIO = 1 << 8;

    /**
     * Without flag = true, lint accepts only a single listed bit for a parameter carrying this
     * annotation; an OR of several bits gets flagged.
     */
    @IntDef(value = {
            PERMISSION_VIDEO_CODE,
            PERMISSION_PTZ_CTRL,
            PERMISSION_RECORD,
            PERMISSION_SNAPSHOT,
            PERMISSION_LIVE_VIEW,
            PERMISSION_PLAYBACK,
            PERMISSION_PTZ_SETTINGS,
            PERMISSION_PLAY_AUDIO,
            PERMISSION_TWO_AWAY_AUDIO,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface DevicePermission {
    }

    /** build type macro. */
    public static final String BUILD_TYPE_M_SIGHT = "M-Sight Pro";
    public static final String BUILD_TYPE_GLOVIEWPRO = "GloViewPro";
    public static final String BUILD_TYPE_I_SIGHT= "i-Sight";
    public static final String BUILD_TYPE_TABYSZ= "tAbysz";

    /**
     * Covers bits 0 to 5 only, value 63 (0x3F). PERMISSION_PTZ_SETTINGS, PERMISSION_PLAY_AUDIO and
     * PERMISSION_TWO_AWAY_AUDIO (64, 128, 256) are left out.
     */
    public static final int DEFAULT_ALL_PERMISSION = PERMISSION_VIDEO_CODE
            | PERMISSION_PTZ_CTRL
            | PERMISSION_RECORD
            | PERMISSION_SNAPSHOT
            | PERMISSION_LIVE_VIEW
            | PERMISSION_PLAYBACK;

    /** NET language. */
    public static final String LANGUAGE_IW = "iw";
    public static final String LANGUAGE_IL = "he_IL";

    /* Network Quality warning */
    public static final int STREAM_NET_WARNING = 0x8;
    /**
     * 0x8 lies just above the three bits of 0x7, so both can share one int: value &
     * STREAM_ONLINE_NUM yields 0 to 7, and value & STREAM_NET_WARNING is non-zero only when that
     * higher bit is set.
     */
    public static final int STREAM_ONLINE_NUM = 0x7;
    /**
     * 0 to 2 match the values of STREAM_TYPE_MAIN, STREAM_TYPE_SUB and STREAM_TYPE_BOTH, with 3
     * added for no stream.
     */
    public static final int STREAM_SUPPORT_MAIN = 0;
    public static final int STREAM_SUPPORT_SUB = 1;
    public static final int STREAM_SUPPORT_BOTH = 2;
    public static final int STREAM_SUPPORT_NON = 3;

    @Retention(RetentionPolicy.SOURCE)
    public @interface StreamSupport {
    }

    /** ppcs & mpcs interface ret values. */
    public static final int CLOUD_OK = 0;

    /**
     * Cloud errors run without gaps from -1 to -24 and success is 0, so among these codes any
     * negative value is a failure; ROUTER_OK below shares the value 0.
     */
    public static final int CLOUD_ERR_UNKNOWN = -1;
    public static final int CLOUD_ERR_NETWORK = -2;
    public static final int CLOUD_ERR_PARAMS_VALID = -3;
    public static final int CLOUD_ERR_USERNAME_EXISTS = -4;
    public static final int CLOUD_ERR_EMAIL_EXISTS = -5;
    public static final int CLOUD_ERR_LIMIT_EXCEEDED = -6;
    public static final int CLOUD_ERR_CODE_MISMATCH = -7;
    public static final int CLOUD_ERR_EXPIRED_CODE = -8;
    public static final int CLOUD_ERR_NOT_AUTHORIZED_LOGIN = -9;
    public static final int CLOUD_ERR_NOT_AUTHORIZED_EXPIRED = -10;
    public static final int CLOUD_ERR_NOT_AUTHORIZED = -11;
    public static final int CLOUD_ERR_SHARE_LIMIT = -12;
    public static final int CLOUD_ERR_GROUP_COUNT_LIMIT = -13;
    public static final int CLOUD_ERR_DEVICE_HAS_BEEN_BIND = -14;
    public static final int CLOUD_ERR_DEVICE_HAS_EXISTS_IN_ACCOUNT = -15;
    public static final int CLOUD_ERR_DEVICE_BIND_DEVICE_FAIL = -16;
    public static final int CLOUD_ERR_CAN_NOT_SHARE_TO_SELF = -17;
    public static final int CLOUD_ERR_INVALID_REGISTER_CODE = -18;
    public static final int CLOUD_ERR_REGION_UNDEFINED = -19;
    public static final int CLOUD_ERR_DEVICE_COUNT_LIMIT = -20;
    public static final int CLOUD_ERR_ITEM_NOT_EXIST = -21;
    public static final int CLOUD_ERR_SHARE_DES_LIMIT = -22;
    public static final int CLOUD_ERR_SHARE_FAILED = -23;
    public static final int CLOUD_ERR_REGION_LIMIT = -24;

    public static final int CLOUD_AGAIN_TIME = 60;

    /** QR-Code. */
    public static final String QR_CODE_PREFIX = "1CC316";
    public static final String QR_DEV_DATE = "devData";

    public static final String QR_CODE_IPC_SUFFIX = "devicetype=0";
    public static final String QR_CODE_NVR_SUFFIX = "devicetype=1";
    public static final String QR_CODE_CLOUD_SUFFIX = "registcode=";
    public static final String QR_CODE_PREFIX_GLOVIEWPRO = "687912";
    /** mac length*/
    public static final int MAC_LENGTH = 12;
    /** Local alarm video time in milliseconds. */
    public static final int ALARM_VIDEO_TIME = 60000;
    /** Local Alarm Video Type*/
    public static final String ALARM_TYPE_VIDEO_MOTION = "motion detection";
    public static final String ALARM_TYPE_VIDEO_LOSS = "video loss";

    /** ssdp ipc.*/
    public static final int DDNS_MAC_LENGTH = 6;

    /** router scan.*/
    public static final int ROUTER_OK = 0;
    /**
     * Router errors sit at -1005 and -1006, well away from the -1 to -24 cloud range, so the two
     * code sets do not collide.
     */
    public static final int ERR_ACCOUNT_OR_PASSWORD = -1005;
    public static final int ERR_DEVICE_TYPE = -1006;

    /** EditDeviceFragment Request Code. */
    public static final int EDIT_REQUEST_CODE = 0x1;
    public static final int SCANNING_REQUEST_CODE = 0x2;

    /** PlayBack*/
    public static final int PLAYBACK_FILE_ALL = 0xFFFF;
    /**
     * Timing, motion, alarm and emergency are bits 1, 2, 4 and 8. PLAYBACK_FILE_ALL sets all 16
     * low bits, and PLAYBACK_FILE_EVENT (0xFFFE) clears only the timing bit: EVENT & TIMING is 0
     * while EVENT & MOTION is 2.
     */
    public static final int PLAYBACK_FILE_EVENT = 0xFFFE;
    public static final int PLAYBACK_FILE_TIMING = 1;
    public static final int PLAYBACK_FILE_MOTION = 2;
    public static final int PLAYBACK_FILE_ALARM = 4;
    public static final int PLAYBACK_FILE_EMERGENCY = 8;
    /**
     * A day has 1440 minutes and 86,400 seconds. The millisecond product uses 1000L, so it is
     * computed in long, though 86,400,000 would also fit in int.
     */
    public static final int PLAYBACK_MINUTES_OF_ONE_DAY = 24 * 60;
    public static final long PLAYBACK_SECONDS_OF_ONE_DAY = 24 * 60 * 60;
    public static final int PLAYBACK_MILLIS_OF_MINUTE = 1000 * 60;
    public static final long PLAYBACK_MILLIS_OF_ONE_DAY = 24 * 60 * 60 * 1000L;
    public static final int PLAYBACK_MAX_DAY_OF_MONTH = 31;


    /** MAX_AUTO_CONNECT_NUM: maximum automatic connection times. */
    public static final int MAX_AUTO_CONNECT_NUM = 30;

    /** dev video resolution. */
    public static final int RESOLUTION_640_360 = 640 << 16 | 360;
    /**
     * Each value packs width and height as in STREAM_RESOLUTION_SHIFT; for example 640x480 is 640
     * * 65536 + 480 = 41,943,520.
     */
    public static final int RESOLUTION_640_480 = 640 << 16 | 480;
    public static final int RESOLUTION_704_576 = 704 << 16 | 576;
    public static final int RESOLUTION_352_288 = 352 << 16 | 288;
    public static final int RESOLUTION_1080P = 1920 << 16 | 1080;
    public static final int RESOLUTION_720P = 1280 << 16 | 720;
    public static final int RESOLUTION_400M = 3939840;
    /* 4M */
    public static final int RESOLUTION_2048_1536 = 2048 << 16 | 1536;
    public static final int RESOLUTION_2560_1440 = 2560 << 16 | 1440;
    public static final int RESOLUTION_2592_1520 = 2592 << 16 | 1520;
    public static final int RESOLUTION_2592_1944 = 2592 << 16 | 1944;
    public static final int RESOLUTION_3072_1728 = 3072 << 16 | 1728;
    public static final int RESOLUTION_4M = 2560 << 16 | 1920;
    public static final int RESOLUTION_4000_3000 = 4000 << 16 | 3000;
    /* for extra */
    public static final int RESOLUTION_3840_2160 = 3840 << 16 | 2160;
    /**
     * RESOLUTION_3840_2160 above and RESOLUTION_8M below hold the same packed value, so Java
     * rejects both as case labels in one switch.
     */
    public static final int RESOLUTION_3440_1936 = 3440 << 16 | 1936;
    /* 8M */
    public static final int RESOLUTION_8M = 3840 << 16 | 2160;

    /** MPCS max frame rate for 4M. */
    public static final int MAX_FRAME_RATE_4M = 20;
    public static final int GET_CLOUD_INFO_TYPE_DEFAULT = 0;
    public static final int GET_CLOUD_INFO_TYPE_REFRESH = 1;

}
