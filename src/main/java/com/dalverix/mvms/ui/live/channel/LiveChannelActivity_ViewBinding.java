/*
 * Binds LiveChannelActivity's toolbar, device list, refresh header, refresh layout and play button
 * by ID into the activity's fields. Play clicks reach the no-argument onViewClicked through a
 * debouncing listener. unbind nulls those fields and removes the listener, and playView is kept
 * only for that purpose.
 */
package com.dalverix.mvms.ui.live.channel;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class LiveChannelActivity_ViewBinding implements Unbinder {
    private LiveChannelActivity target;

    private View playView;

    @UiThread
    public LiveChannelActivity_ViewBinding(LiveChannelActivity target, View source) {
        this.target = target;

        View view;
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRvDeviceList = Utils.findRequiredViewAsType(source, R.id.rv_device_list, "field 'mRvDeviceList'", RecyclerView.class);
        target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refresh_header, "field 'mRefreshHeader'", ClassicsHeader.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_Layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        // The play button is looked up once, then cast into mTvPlay and kept in playView; a
        // missing ID throws with the quoted description.
        view =  Utils.findRequiredView(source, R.id.tv_play, "field 'mTvPlay' and method 'onViewClicked'");
        target.mTvPlay = Utils.castView(view, R.id.tv_play, "field 'mTvPlay'", TextView.class);
        playView = view;
        // This debouncing works alongside the activity's own one-second isFastClick check.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onViewClicked();
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        LiveChannelActivity target = this.target;
        // Calling unbind twice throws, because target is cleared on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.mToolbar = null;
        target.mRvDeviceList = null;
        target.mRefreshHeader = null;
        target.mRefreshLayout = null;
        target.mTvPlay = null;

        playView.setOnClickListener(null);
        playView = null;
    }
}
