/*
 * Runnable that closes a merged stream through the native layer, using the device handle and
 * stream id set at construction. The return value is discarded.
 */
package com.dalverix.mvms.engine;

import com.dalverix.mvms.jni.MsNdkCtrl;

/**
 * 调用 closeStreamMerge 关闭流
 */
public class CloseStreamMergeTask implements Runnable{

    private final int handle;
    private final long streamId;

    public CloseStreamMergeTask(int deviceHandle, long id){
        handle = deviceHandle;
        streamId = id;
    }

    @Override
    public void run() {
        MsNdkCtrl.closeStreamMerge(handle, streamId);
    }
}
