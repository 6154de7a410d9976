/*
 * Binds the activity's toolbar, list, play button and refresh views by id, and routes play-button
 * taps to onClick through a debouncing listener. unbind clears those fields and the listener, and
 * a second call throws.
 */
package com.dalverix.mvms.ui.playback.channel;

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

public class PlaybackChannelActivity_ViewBinding implements Unbinder {
    private PlaybackChannelActivity target;

    /**
     * Kept so that unbind can remove the click listener it set.
     */
    private View playView;

    @UiThread
    public PlaybackChannelActivity_ViewBinding(PlaybackChannelActivity target, View source) {
        this.target = target;

        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_playback_channel, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        // One lookup serves both the field and the click handler; the description names both in
        // the error thrown when the view is missing.
        view = Utils.findRequiredView(source, R.id.tv_play, "field 'mTvPlay' and method 'onClick'");
        target.mTvPlay = Utils.castView(view, R.id.tv_play, "field 'mTvPlay'", TextView.class);
        playView = view;
        // ButterKnife's debouncing listener ignores further clicks until the current one has been
        // handled, so repeated taps don't start onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });

        target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refresh_header, "field 'mRefreshHeader'", ClassicsHeader.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_Layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        PlaybackChannelActivity target = this.target;
        // target is cleared before the fields, so any later call fails here instead of touching
        // released views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mRecyclerView = null;
        target.mTvPlay = null;
        target.mRefreshHeader = null;
        target.mRefreshLayout = null;

        playView.setOnClickListener(null);
        playView = null;
    }
}
