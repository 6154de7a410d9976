package com.dalverix.mvms.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.StatFs;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtils {

    /** Free space, in GB, on the volume that holds the app's data directory. */
    public static double getAvailableStorageGb(Context context) {
        StatFs stat = new StatFs(AppUtils.getAppDataDir(context));
        return stat.getAvailableBytes() / (1024.0 * 1024.0 * 1024.0);
    }

    /**
     * The JPEG thumbnail of a recorded video, kept in the thumbnail folder of the app's data
     * directory and made from the video the first time it is asked for.
     */
    public static String getVideoThumbPath(Context context, String videoPath) {
        File dir = new File(AppUtils.getAppDataDir(context), "thumbnail");
        File thumb = new File(dir, new File(videoPath).getName() + ".jpg");
        if (!thumb.exists() && (dir.exists() || dir.mkdirs())) {
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(thumb)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } catch (IOException e) {
                    thumb.delete();
                }
            }
        }
        return thumb.getAbsolutePath();
    }
}
