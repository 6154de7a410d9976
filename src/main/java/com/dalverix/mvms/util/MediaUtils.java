package com.dalverix.mvms.util;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaUtils {

    /**
     * Hands a saved snapshot or recording to the media scanner so that gallery apps list it.
     */
    public static void scanMediaFile(Context context, String path) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }
}
