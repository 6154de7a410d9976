/*
 * Holds a device's video stream settings as public int fields and int arrays, with no checks or
 * logic of its own. The no-argument constructor leaves every field at its Java default (0 or
 * null), so whoever fills the object sets fields directly. The second constructor copies the
 * scalar flags and the current main and sub stream settings out of a StreamAdapterParam. toString
 * prints the flags, current settings and main and sub capability fields, but not stream_count, the
 * per-stream codec tables, the main_to_else group or is_new_video_conf.
 */
package com.dalverix.mvms.jni.live;

import com.dalverix.mvms.local.bean.StreamAdapterParam;

import java.util.Arrays;

public final class VideoStreamParam {

    /**
     * Model and display flags, stored as plain ints; the copy constructor fills all ten from
     * StreamAdapterParam.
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
     * Settings currently in effect on the main stream; like the sub group below, the
     * StreamAdapterParam constructor copies each one field for field.
     */
    public int curMainCodecType;
    public int curMainResolution;
    public int curMainFrameRate;
    public int curMainBitRate;
    public int curMainIFrame;
    public int curMainSmartStream;
    public int curMainSmartStreamLevel;

    public int curSubCodecType;
    public int curSubResolution;
    public int curSubFrameRate;
    public int curSubBitRate;
    public int curSubIFrame;
    public int curSubSmartStream;
    public int curSubSmartStreamLevel;

    /**
     * Main stream capability values; neither constructor sets them, so the arrays stay null and
     * the ints 0 until assigned directly. In that state toString prints "null" for each array
     * through Arrays.toString.
     */
    public int[] mainVideoCodec;
    public int mainMaxFrameRate;
    public int[] mainBitRate;
    public int mainMaxIFrame;
    public int[] mainResolution;
    public int[] mainMjpegResolution;

    /**
     * Sub stream capability values, with the same defaults as the main group when only a
     * constructor has run.
     */
    public int[] subVideoCodec;
    public int subMaxFrameRate;
    public int[] subBitRate;
    public int subMaxIFrame;
    public int[] subResolution;

    /**
     * Copied by the StreamAdapterParam constructor and printed by toString, unlike the capability
     * groups above.
     */
    public int supportStreamType;
    public int supportSmartStream;

    /**
     * Neither constructor sets this, and toString leaves it out, so a dump of this object does not
     * show it.
     */
    public int stream_count;
    //=====视频===============
    public int[] stream_0_h265_resolution_width;
    /**
     * Each numbered stream has one group per codec: width, height and frame-rate arrays plus an
     * availabe_size int. This class neither sizes the arrays nor ties them to availabe_size, so
     * any agreement between them depends on the code that fills them.
     */
    public int[] stream_0_h265_resolution_height;
    public int[] stream_0_h265_resolution_frame_rate;
    public int stream_0_h265_availabe_size;
    public int[] stream_0_h264_resolution_width;
    public int[] stream_0_h264_resolution_height;
    public int[] stream_0_h264_resolution_frame_rate;
    public int stream_0_h264_availabe_size;
    public int[] stream_0_mjpeg_resolution_width;
    public int[] stream_0_mjpeg_resolution_height;
    public int[] stream_0_mjpeg_resolution_frame_rate;
    public int stream_0_mjpeg_availabe_size;

    /**
     * Same layout as stream 0, for stream 1; toString and the copy constructor also leave it out.
     */
    public int[] stream_1_h265_resolution_width;
    public int[] stream_1_h265_resolution_height;
    public int[] stream_1_h265_resolution_frame_rate;
    public int stream_1_h265_availabe_size;
    public int[] stream_1_h264_resolution_width;
    public int[] stream_1_h264_resolution_height;
    public int[] stream_1_h264_resolution_frame_rate;
    public int stream_1_h264_availabe_size;
    public int[] stream_1_mjpeg_resolution_width;
    public int[] stream_1_mjpeg_resolution_height;
    public int[] stream_1_mjpeg_resolution_frame_rate;
    public int stream_1_mjpeg_availabe_size;

    /**
     * Same layout again for stream 2, with the same defaults of null arrays and zero sizes.
     */
    public int[] stream_2_h265_resolution_width;
    public int[] stream_2_h265_resolution_height;
    public int[] stream_2_h265_resolution_frame_rate;
    public int stream_2_h265_availabe_size;
    public int[] stream_2_h264_resolution_width;
    public int[] stream_2_h264_resolution_height;
    public int[] stream_2_h264_resolution_frame_rate;
    public int stream_2_h264_availabe_size;
    public int[] stream_2_mjpeg_resolution_width;
    public int[] stream_2_mjpeg_resolution_height;
    public int[] stream_2_mjpeg_resolution_frame_rate;
    public int stream_2_mjpeg_availabe_size;
    //主码流转其他码流支持的最大帧率 分辨率
    public int[] main_to_else_resolution_width;
    /**
     * Same width, height and frame-rate plus availabe_size layout as the per-stream groups, but
     * kept apart from them; no constructor fills it either.
     */
    public int[] main_to_else_resolution_height;
    public int[] main_to_else_resolution_frame_rate;
    public int main_to_else_availabe_size;
    public int is_new_video_conf;

    /**
     * Leaves every field at its default, for callers that then assign fields one by one.
     */
    public VideoStreamParam() {
    }

    @Override
    public String toString() {
        return "VideoStreamParam{" +
                "flicker=" + flicker +
                ", normal_4MP_5MP=" + normal_4MP_5MP +
                ", high_frame_5MP=" + high_frame_5MP +
                ", model_81_NoH=" + model_81_NoH +
                ", model_8165=" + model_8165 +
                ", model_5365=" + model_5365 +
                ", lencorrect=" + lencorrect +
                ", is43_73Version=" + is43_73Version +
                ", is12MPFisheye=" + is12MPFisheye +
                ", fishdisplaymodel=" + fishdisplaymodel +

                ", curMainCodecType=" + curMainCodecType +
                ", curMainResolution=" + curMainResolution +
                ", curMainFrameRate=" + curMainFrameRate +
                ", curMainBitRate=" + curMainBitRate +
                ", curMainIFrame=" + curMainIFrame +
                ", curMainSmartStream=" + curMainSmartStream +
                ", curMainSmartStreamLevel=" + curMainSmartStreamLevel +

                ", curSubCodecType=" + curSubCodecType +
                ", curSubResolution=" + curSubResolution +
                ", curSubFrameRate=" + curSubFrameRate +
                ", curSubBitRate=" + curSubBitRate +
                ", curSubIFrame=" + curSubIFrame +
                ", curSubSmartStream=" + curSubSmartStream +
                ", curSubSmartStreamLevel=" + curSubSmartStreamLevel +

                ", supportStreamType=" + supportStreamType +
                ", supportSmartStream=" + supportSmartStream +

                ", mainVideoCodec=" + Arrays.toString(mainVideoCodec) +
                ", mainMaxFrameRate=" + mainMaxFrameRate +
                ", mainBitRate=" + Arrays.toString(mainBitRate) +
                ", mainMaxIFrame=" + mainMaxIFrame +
                ", mainResolution=" + Arrays.toString(mainResolution) +
                ", mainMjpegResolution=" + Arrays.toString(mainMjpegResolution) +
                ", subVideoCodec=" + Arrays.toString(subVideoCodec) +
                ", subMaxFrameRate=" + subMaxFrameRate +
                ", subBitRate=" + Arrays.toString(subBitRate) +
                ", subMaxIFrame=" + subMaxIFrame +
                ", subResolution=" + Arrays.toString(subResolution) +
                '}';
    }

    /**
     * Copies only scalar fields, so every array, the max frame rate and max I-frame values and all
     * per-stream tables stay at default. A null argument throws NullPointerException on the first
     * field read.
     */
    public VideoStreamParam(StreamAdapterParam streamAdapterParam) {
        this.flicker = streamAdapterParam.flicker;
        this.normal_4MP_5MP = streamAdapterParam.normal_4MP_5MP;
        this.high_frame_5MP = streamAdapterParam.high_frame_5MP;
        this.model_81_NoH = streamAdapterParam.model_81_NoH;
        this.model_8165 = streamAdapterParam.model_8165;
        this.model_5365 = streamAdapterParam.model_5365;
        this.lencorrect = streamAdapterParam.lencorrect;
        this.is43_73Version = streamAdapterParam.is43_73Version;
        this.is12MPFisheye = streamAdapterParam.is12MPFisheye;
        this.fishdisplaymodel = streamAdapterParam.fishdisplaymodel;
        this.supportStreamType = streamAdapterParam.supportStreamType;
        this.supportSmartStream = streamAdapterParam.supportSmartStream;
        this.curMainCodecType = streamAdapterParam.curMainCodecType;
        this.curMainResolution = streamAdapterParam.curMainResolution;
        this.curMainFrameRate = streamAdapterParam.curMainFrameRate;
        this.curMainBitRate = streamAdapterParam.curMainBitRate;
        this.curMainIFrame = streamAdapterParam.curMainIFrame;
        this.curMainSmartStream = streamAdapterParam.curMainSmartStream;
        this.curMainSmartStreamLevel = streamAdapterParam.curMainSmartStreamLevel;
        this.curSubCodecType = streamAdapterParam.curSubCodecType;
        this.curSubResolution = streamAdapterParam.curSubResolution;
        this.curSubFrameRate = streamAdapterParam.curSubFrameRate;
        this.curSubBitRate = streamAdapterParam.curSubBitRate;
        this.curSubIFrame = streamAdapterParam.curSubIFrame;
        this.curSubSmartStream = streamAdapterParam.curSubSmartStream;
        this.curSubSmartStreamLevel = streamAdapterParam.curSubSmartStreamLevel;
    }
}
