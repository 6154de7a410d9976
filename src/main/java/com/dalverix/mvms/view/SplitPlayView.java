/*
 * Callback pair that delivers either a SplitPlayTimeRange through showSplitRange or a Throwable
 * through onSplitError.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.local.bean.SplitPlayTimeRange;
import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface SplitPlayView extends LifecycleBinder {

    void showSplitRange(SplitPlayTimeRange range);

    void onSplitError(Throwable e);

}
