/*
 * Copies a VideoStreamParam into public fields that a stream settings screen can read and change,
 * and adds the ids of the channel and view it belongs to. Scalar values are copied as they are.
 * Each int array becomes a List through toList, and a null array becomes an empty list. The
 * maximum frame rate and I-frame values become the lists 1 to max through range, and the two smart
 * stream lists are built from fixed values. The no-argument constructor leaves every list null, so
 * only the copying constructor gives a filled object.
 */
package com.dalverix.mvms.local.bean;

import com.dalverix.mvms.jni.live.VideoStreamParam;

import java.util.ArrayList;
import java.util.List;

/**
 * The stream settings of one channel as the stream screen edits them: the device's values from
 * VideoStreamParam, with its arrays turned into the lists of choices the screen offers.
 */
public final class StreamAdapterParam {

    /** Off and on entries of the smart stream list (1000 off, 1001 on). */
    private static final int SMART_STREAM_OFF = 1000;
    private static final int SMART_STREAM_ON = 1001;
    /**
     * Highest smart stream level; smartStreamOn offers levels 1 up to this value.
     */
    private static final int SMART_STREAM_MAX_LEVEL = 10;

    /** Device id, channel and view index the settings belong to. */
    public int id;
    public int chanId;
    public int index;

    /** 0 main stream, 1 sub stream: the one the screen shows. */
    public int streamType;
    /** The setting row selected for the main and the sub stream (1 codec ... 7 smart stream). */
    public int mainSelectItem;
    public int subSelectItem;

    /**
     * Model and feature flags, copied unchanged from VideoStreamParam.
     */
    public int flicker;
    public int normal_4MP_5MP;
    public int high_frame_5MP;
    public int model_81_NoH;
    public int model_8165;
    public int model_5365;
    public int lencorrect;
    public int is43_73Version;
    public int is12MPFisheye;
    public int fishdisplaymodel;

    /**
     * Current main stream values, copied as they are from VideoStreamParam.
     */
    public int curMainCodecType;
    public int curMainResolution;
    public int curMainFrameRate;
    public int curMainBitRate;
    public int curMainIFrame;
    public int curMainSmartStream;
    public int curMainSmartStreamLevel;

    /**
     * Current sub stream values, copied the same way.
     */
    public int curSubCodecType;
    public int curSubResolution;
    public int curSubFrameRate;
    public int curSubBitRate;
    public int curSubIFrame;
    public int curSubSmartStream;
    public int curSubSmartStreamLevel;

    /**
     * Main stream choices: the codec, bit rate, resolution and MJPEG resolution lists copy the
     * device's arrays, while the frame rate and I-frame lists count up to the device's maxima.
     */
    public List<Integer> mainVideoCodec;
    public List<Integer> mainBitRate;
    public List<Integer> mainResolution;
    public List<Integer> mainFrameRate;
    public List<Integer> mainIFrame;
    public List<Integer> mainMjpegResolution;

    /**
     * Sub stream choices, built like the main ones, with no MJPEG resolution list.
     */
    public List<Integer> subVideoCodec;
    public List<Integer> subBitRate;
    public List<Integer> subResolution;
    public List<Integer> subFrameRate;
    public List<Integer> subIFrame;

    /**
     * Built in the constructor from the fixed values above rather than read from the device.
     */
    public List<Integer> smartStreamOn;
    public List<Integer> smartStreamOff;

    /**
     * Copied unchanged from VideoStreamParam.
     */
    public int supportStreamType;
    public int supportSmartStream;
    public int stream_count;

    /**
     * For each stream number and codec, the widths, heights and frame rates form parallel lists,
     * and the matching availabe_size field holds a count; each list copies its whole array, and
     * the count is copied separately without trimming the lists.
     */
    public List<Integer> stream_0_h265_resolution_width;
    public List<Integer> stream_0_h265_resolution_height;
    public List<Integer> stream_0_h265_resolution_frame_rate;
    public int stream_0_h265_availabe_size;
    public List<Integer> stream_0_h264_resolution_width;
    public List<Integer> stream_0_h264_resolution_height;
    public List<Integer> stream_0_h264_resolution_frame_rate;
    public int stream_0_h264_availabe_size;
    public List<Integer> stream_0_mjpeg_resolution_width;
    public List<Integer> stream_0_mjpeg_resolution_height;
    public List<Integer> stream_0_mjpeg_resolution_frame_rate;
    public int stream_0_mjpeg_availabe_size;
    public List<Integer> stream_1_h265_resolution_width;
    public List<Integer> stream_1_h265_resolution_height;
    public List<Integer> stream_1_h265_resolution_frame_rate;
    public int stream_1_h265_availabe_size;
    public List<Integer> stream_1_h264_resolution_width;
    public List<Integer> stream_1_h264_resolution_height;
    public List<Integer> stream_1_h264_resolution_frame_rate;
    public int stream_1_h264_availabe_size;
    public List<Integer> stream_1_mjpeg_resolution_width;
    public List<Integer> stream_1_mjpeg_resolution_height;
    public List<Integer> stream_1_mjpeg_resolution_frame_rate;
    public int stream_1_mjpeg_availabe_size;
    public List<Integer> stream_2_h265_resolution_width;
    public List<Integer> stream_2_h265_resolution_height;
    public List<Integer> stream_2_h265_resolution_frame_rate;
    public int stream_2_h265_availabe_size;
    public List<Integer> stream_2_h264_resolution_width;
    public List<Integer> stream_2_h264_resolution_height;
    public List<Integer> stream_2_h264_resolution_frame_rate;
    public int stream_2_h264_availabe_size;
    public List<Integer> stream_2_mjpeg_resolution_width;
    public List<Integer> stream_2_mjpeg_resolution_height;
    public List<Integer> stream_2_mjpeg_resolution_frame_rate;
    public int stream_2_mjpeg_availabe_size;
    /**
     * The same three lists and count for main_to_else, copied the same way.
     */
    public List<Integer> main_to_else_resolution_width;
    public List<Integer> main_to_else_resolution_height;
    public List<Integer> main_to_else_resolution_frame_rate;
    public int main_to_else_availabe_size;
    public int is_new_video_conf;

    /**
     * Leaves every list null and every number 0.
     */
    public StreamAdapterParam() {
    }

    /**
     * param must not be null, since every field read dereferences it.
     */
    public StreamAdapterParam(VideoStreamParam param, int id, int chanId, int index) {
        this.id = id;
        this.chanId = chanId;
        this.index = index;
        this.flicker = param.flicker;
        this.normal_4MP_5MP = param.normal_4MP_5MP;
        this.high_frame_5MP = param.high_frame_5MP;
        this.model_81_NoH = param.model_81_NoH;
        this.model_8165 = param.model_8165;
        this.model_5365 = param.model_5365;
        this.lencorrect = param.lencorrect;
        this.is43_73Version = param.is43_73Version;
        this.is12MPFisheye = param.is12MPFisheye;
        this.fishdisplaymodel = param.fishdisplaymodel;
        this.curMainCodecType = param.curMainCodecType;
        this.curMainResolution = param.curMainResolution;
        this.curMainFrameRate = param.curMainFrameRate;
        this.curMainBitRate = param.curMainBitRate;
        this.curMainIFrame = param.curMainIFrame;
        this.curMainSmartStream = param.curMainSmartStream;
        this.curMainSmartStreamLevel = param.curMainSmartStreamLevel;
        this.curSubCodecType = param.curSubCodecType;
        this.curSubResolution = param.curSubResolution;
        this.curSubFrameRate = param.curSubFrameRate;
        this.curSubBitRate = param.curSubBitRate;
        this.curSubIFrame = param.curSubIFrame;
        this.curSubSmartStream = param.curSubSmartStream;
        this.curSubSmartStreamLevel = param.curSubSmartStreamLevel;
        // Each list is a new ArrayList of boxed values, so editing a list here leaves the
        // VideoStreamParam arrays as they were.
        this.mainVideoCodec = toList(param.mainVideoCodec);
        this.mainBitRate = toList(param.mainBitRate);
        this.mainResolution = toList(param.mainResolution);
        this.mainMjpegResolution = toList(param.mainMjpegResolution);
        // Frame rate and I-frame choices come from maxima rather than arrays: a maximum of 30
        // gives 1 to 30, and 0 gives an empty list.
        this.mainFrameRate = range(param.mainMaxFrameRate);
        this.mainIFrame = range(param.mainMaxIFrame);
        this.subVideoCodec = toList(param.subVideoCodec);
        this.subBitRate = toList(param.subBitRate);
        this.subResolution = toList(param.subResolution);
        this.subFrameRate = range(param.subMaxFrameRate);
        this.subIFrame = range(param.subMaxIFrame);
        // Two entries, 1000 then 1001.
        this.smartStreamOff = new ArrayList<>();
        this.smartStreamOff.add(SMART_STREAM_OFF);
        this.smartStreamOff.add(SMART_STREAM_ON);
        this.smartStreamOn = new ArrayList<>();
        this.smartStreamOn.add(SMART_STREAM_OFF);
        // range(10) is appended after the off entry, giving 1000, 1, 2 ... 10, eleven entries in
        // all.
        this.smartStreamOn.addAll(range(SMART_STREAM_MAX_LEVEL));
        this.supportStreamType = param.supportStreamType;
        this.supportSmartStream = param.supportSmartStream;
        this.stream_count = param.stream_count;
        // Every stream and codec group below is copied the same way: three lists through toList
        // and the size as a plain int.
        this.stream_0_h265_resolution_width = toList(param.stream_0_h265_resolution_width);
        this.stream_0_h265_resolution_height = toList(param.stream_0_h265_resolution_height);
        this.stream_0_h265_resolution_frame_rate = toList(param.stream_0_h265_resolution_frame_rate);
        this.stream_0_h265_availabe_size = param.stream_0_h265_availabe_size;
        this.stream_0_h264_resolution_width = toList(param.stream_0_h264_resolution_width);
        this.stream_0_h264_resolution_height = toList(param.stream_0_h264_resolution_height);
        this.stream_0_h264_resolution_frame_rate = toList(param.stream_0_h264_resolution_frame_rate);
        this.stream_0_h264_availabe_size = param.stream_0_h264_availabe_size;
        this.stream_0_mjpeg_resolution_width = toList(param.stream_0_mjpeg_resolution_width);
        this.stream_0_mjpeg_resolution_height = toList(param.stream_0_mjpeg_resolution_height);
        this.stream_0_mjpeg_resolution_frame_rate = toList(param.stream_0_mjpeg_resolution_frame_rate);
        this.stream_0_mjpeg_availabe_size = param.stream_0_mjpeg_availabe_size;
        this.stream_1_h265_resolution_width = toList(param.stream_1_h265_resolution_width);
        this.stream_1_h265_resolution_height = toList(param.stream_1_h265_resolution_height);
        this.stream_1_h265_resolution_frame_rate = toList(param.stream_1_h265_resolution_frame_rate);
        this.stream_1_h265_availabe_size = param.stream_1_h265_availabe_size;
        this.stream_1_h264_resolution_width = toList(param.stream_1_h264_resolution_width);
        this.stream_1_h264_resolution_height = toList(param.stream_1_h264_resolution_height);
        this.stream_1_h264_resolution_frame_rate = toList(param.stream_1_h264_resolution_frame_rate);
        this.stream_1_h264_availabe_size = param.stream_1_h264_availabe_size;
        this.stream_1_mjpeg_resolution_width = toList(param.stream_1_mjpeg_resolution_width);
        this.stream_1_mjpeg_resolution_height = toList(param.stream_1_mjpeg_resolution_height);
        this.stream_1_mjpeg_resolution_frame_rate = toList(param.stream_1_mjpeg_resolution_frame_rate);
        this.stream_1_mjpeg_availabe_size = param.stream_1_mjpeg_availabe_size;
        this.stream_2_h265_resolution_width = toList(param.stream_2_h265_resolution_width);
        this.stream_2_h265_resolution_height = toList(param.stream_2_h265_resolution_height);
        this.stream_2_h265_resolution_frame_rate = toList(param.stream_2_h265_resolution_frame_rate);
        this.stream_2_h265_availabe_size = param.stream_2_h265_availabe_size;
        this.stream_2_h264_resolution_width = toList(param.stream_2_h264_resolution_width);
        this.stream_2_h264_resolution_height = toList(param.stream_2_h264_resolution_height);
        this.stream_2_h264_resolution_frame_rate = toList(param.stream_2_h264_resolution_frame_rate);
        this.stream_2_h264_availabe_size = param.stream_2_h264_availabe_size;
        this.stream_2_mjpeg_resolution_width = toList(param.stream_2_mjpeg_resolution_width);
        this.stream_2_mjpeg_resolution_height = toList(param.stream_2_mjpeg_resolution_height);
        this.stream_2_mjpeg_resolution_frame_rate = toList(param.stream_2_mjpeg_resolution_frame_rate);
        this.stream_2_mjpeg_availabe_size = param.stream_2_mjpeg_availabe_size;
        this.main_to_else_resolution_width = toList(param.main_to_else_resolution_width);
        this.main_to_else_resolution_height = toList(param.main_to_else_resolution_height);
        this.main_to_else_resolution_frame_rate = toList(param.main_to_else_resolution_frame_rate);
        this.main_to_else_availabe_size = param.main_to_else_availabe_size;
        this.is_new_video_conf = param.is_new_video_conf;
    }

    /**
     * Boxes each value into a new list in array order; a null array gives an empty list rather
     * than null, so readers need no null check.
     */
    private static List<Integer> toList(int[] values) {
        List<Integer> list = new ArrayList<>();
        if (values != null) {
            for (int value : values) {
                list.add(value);
            }
        }
        return list;
    }

    /** 1, 2 ... max; empty when max is 0 or less. */
    private static List<Integer> range(int max) {
        List<Integer> list = new ArrayList<>();
        // Counting starts at 1, so a max of 3 gives [1, 2, 3].
        for (int i = 1; i <= max; i++) {
            list.add(i);
        }
        return list;
    }
}
