package com.dalverix.mvms.callback;

/**
 * Told by SnapshotLoader when the requested snapshots are in BitmapCache, or why they are not.
 */
public interface SnapshotCallback {

    void onSnapshotReady();

    void onSnapshotFailed(Throwable error);
}
