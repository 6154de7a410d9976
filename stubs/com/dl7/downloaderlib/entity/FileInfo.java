// Stand-in for dl7 downloaderlib's FileInfo (com.dl7.downloaderlib.entity), written from the app's calls.
package com.dl7.downloaderlib.entity;

import com.dl7.downloaderlib.model.DownloadStatus;

/** One download: where it comes from, where it goes, how far it is and its DownloadStatus. */
public class FileInfo {

    private final String url;
    private final String name;
    private final String path;
    private long totalBytes;
    private long loadBytes;
    private int status = DownloadStatus.NORMAL;

    public FileInfo(String url, String name, String path) {
        this.url = url;
        this.name = name;
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getLoadBytes() {
        return loadBytes;
    }

    public void setLoadBytes(long loadBytes) {
        this.loadBytes = loadBytes;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
