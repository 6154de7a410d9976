/*
 * Single callback that receives two counts, screenCount and requestCount, through onPageChanged.
 */
package com.dalverix.mvms.view;

import com.dalverix.mvms.ui.base.LifecycleBinder;

public interface PageChangeView extends LifecycleBinder {

    void onPageChanged(int screenCount, int requestCount);

}
