// Stand-in for dl7 downloaderlib's DownloadListener (com.dl7.downloaderlib.listener), written from the app's calls.
package com.dl7.downloaderlib.listener;

import com.dl7.downloaderlib.entity.FileInfo;

/** Called on the main thread. */
public interface DownloadListener {

    void onStart(FileInfo fileInfo);

    void onUpdate(FileInfo fileInfo);

    void onComplete(FileInfo fileInfo);

    void onError(FileInfo fileInfo, String errorMsg);
}
