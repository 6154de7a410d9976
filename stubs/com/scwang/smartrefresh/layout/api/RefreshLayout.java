// Stand-in for SmartRefreshLayout 1.x's RefreshLayout (com.scwang.smartrefresh.layout.api), written from the app's calls.
package com.scwang.smartrefresh.layout.api;

/** The layout handed to refresh and load-more listeners. */
public interface RefreshLayout {
}
