/*
 * Playback callbacks: a list of PlaybackFileInfo records, a start signal, a Throwable on failure,
 * and progress given as four separate ints.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

import java.util.List;

public interface PlaybackView extends LifecycleBinder {

    void showPlaybackFiles(List<PlaybackFileInfo> records);

    void onPlaybackStart();

    void onPlaybackError(Throwable e);

    void showPlaybackProgress(int seekSecond, int totalSecond, int second, int milliSecond);

}
