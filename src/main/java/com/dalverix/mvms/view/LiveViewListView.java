/*
 * Callbacks for a list of LiveViewInfo records, a separate empty case, and a Throwable on failure.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;

import java.util.List;

public interface LiveViewListView extends LifecycleBinder  {

    void showLiveViews(List<LiveViewInfo> liveViews);

    void showEmpty();

    void onError(Throwable e);

}
