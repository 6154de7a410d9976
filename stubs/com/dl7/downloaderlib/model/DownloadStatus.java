// Stand-in for dl7 downloaderlib's DownloadStatus (com.dl7.downloaderlib.model), written from the app's calls.
package com.dl7.downloaderlib.model;

public final class DownloadStatus {

    public static final int NORMAL = 0;
    public static final int WAIT = 1;
    public static final int START = 2;
    public static final int DOWNLOADING = 3;
    public static final int STOP = 4;
    public static final int ERROR = 5;
    public static final int COMPLETE = 6;
    public static final int CANCEL = 7;

    private DownloadStatus() {
    }
}
