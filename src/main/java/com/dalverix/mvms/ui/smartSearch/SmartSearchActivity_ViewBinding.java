/*
 * Binds SmartSearchActivity's annotated fields and its play click handler to views in the inflated
 * layout, and clears them again on unbind. The constructor looks up each required view by id,
 * casts it to the field's type, and wires tv_play to onClick through a debouncing listener. unbind
 * may run only once; it removes that listener before handing off to the parent binding.
 */
package com.dalverix.mvms.ui.smartSearch;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseDrawerActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

public class SmartSearchActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
    private SmartSearchActivity target;

    /**
     * Kept so that unbind can remove the click listener from the play view.
     */
    private View playView;

    @UiThread
    public SmartSearchActivity_ViewBinding(SmartSearchActivity target, View source) {
        super(target, source);
        this.target = target;
        // Required lookups throw if an id is missing or the view has the wrong type; the quoted
        // text names the field in that error.
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mIvPostPlayback = Utils.findRequiredViewAsType(source, R.id.iv_post_playback, "field 'mIvPostPlayback'", ImageView.class);
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.rv_smart_search_channel, "field 'mRecyclerView'", RecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.tv_play, "field 'mTvPlay' and method 'onClick'");
        target.mTvPlay = Utils.castView(view, R.id.tv_play, "field 'mTvPlay'", TextView.class);
        playView = view;
        // The debouncing listener drops rapid repeat taps, so a quick double tap doesn't start the
        // search flow twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
        target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refresh_header, "field 'mRefreshHeader'", ClassicsHeader.class);
        target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_Layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);
        target.mTvEvent = Utils.findRequiredViewAsType(source, R.id.tv_event, "field 'mTvEvent'", TextView.class);
        target.mTvObject = Utils.findRequiredViewAsType(source, R.id.tv_object, "field 'mTvObject'", TextView.class);
    }

    @Override
    public void unbind() {
        SmartSearchActivity target = this.target;
        // A second unbind fails here, because the first one cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolbar = null;
        target.mIvPostPlayback = null;
        target.mRecyclerView = null;
        target.mTvPlay = null;
        target.mRefreshHeader = null;
        target.mRefreshLayout = null;
        target.mTvEvent = null;
        target.mTvObject = null;

        playView.setOnClickListener(null);
        playView = null;

        super.unbind();
    }
}
