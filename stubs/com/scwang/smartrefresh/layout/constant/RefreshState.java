// Stand-in for SmartRefreshLayout 1.x's RefreshState (com.scwang.smartrefresh.layout.constant), written from the app's calls.
package com.scwang.smartrefresh.layout.constant;

public enum RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    PullUpToLoad,
    ReleaseToLoad,
    Loading
}
