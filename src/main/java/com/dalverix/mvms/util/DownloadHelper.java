/*
 * The only state is the static downloading flag, raised when startDownload is called and cleared
 * by onComplete or onError, so isDownloading reports whether a started download has not yet ended.
 * Start, progress, completion and error all reach subscribers as the same FileInfo type, so they
 * must tell the stage apart from its contents.
 */
package com.dalverix.mvms.util;

import android.content.Context;

import com.dl7.downloaderlib.FileDownloader;
import com.dl7.downloaderlib.entity.FileInfo;
import com.dl7.downloaderlib.listener.DownloadListener;

import org.greenrobot.eventbus.EventBus;

/**
 * One download at a time through FileDownloader; every state change is posted on EventBus as
 * the FileInfo itself.
 */
public class DownloadHelper {

    private static boolean downloading;

    public static boolean isDownloading() {
        return downloading;
    }

    public static void startDownload(Context context, String url, String name) {
        // Raised before starting, so isDownloading is already true before onStart arrives.
        downloading = true;
        FileDownloader.start(url, name, new DownloadListener() {
            @Override
            public void onStart(FileInfo fileInfo) {
                EventBus.getDefault().post(fileInfo);
            }

            @Override
            public void onUpdate(FileInfo fileInfo) {
                EventBus.getDefault().post(fileInfo);
            }

            @Override
            public void onComplete(FileInfo fileInfo) {
                downloading = false;
                EventBus.getDefault().post(fileInfo);
            }

            @Override
            public void onError(FileInfo fileInfo, String errorMsg) {
                // errorMsg is not posted; subscribers get only the FileInfo.
                downloading = false;
                EventBus.getDefault().post(fileInfo);
            }
        });
    }
}
