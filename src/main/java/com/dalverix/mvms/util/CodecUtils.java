package com.dalverix.mvms.util;

public class CodecUtils {

    /**
     * Codes 1 to 4 are MJPEG, MPEG4, H.264 and H.265; any other code is shown as H.264.
     */
    public static String getCodecName(int codec) {
        switch (codec) {
            case 1:
                return "MJPEG";
            case 2:
                return "MPEG4";
            case 4:
                return "H.265";
            default:
                return "H.264";
        }
    }
}
