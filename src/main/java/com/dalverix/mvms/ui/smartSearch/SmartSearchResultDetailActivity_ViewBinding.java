/*
 * Connects the view fields of SmartSearchResultDetailActivity to views under a given root and
 * clears them on unbind. The constructor finds thirteen views by id and casts each to its field's
 * type. unbind nulls exactly the same fields, so a field added to one list needs a matching entry
 * in the other. The detail activity's fields must not be private, because these assignments are
 * made from this class in the same package.
 */
package com.dalverix.mvms.ui.smartSearch;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;

public class SmartSearchResultDetailActivity_ViewBinding implements Unbinder {
    private SmartSearchResultDetailActivity target;

    @UiThread
    public SmartSearchResultDetailActivity_ViewBinding(SmartSearchResultDetailActivity target, View source) {
        this.target = target;

        // These six cover the top area, toolbar, empty-data text, live view container, bottom area
        // and memo text. Any id missing from the inflated layout makes construction throw before
        // the later fields are set.
        target.mFlTopArea = Utils.findRequiredViewAsType(source, R.id.fl_top_area, "field 'mFlTopArea'", FrameLayout.class);
        target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
        target.mTvNoData = Utils.findRequiredViewAsType(source, R.id.tv_no_data, "field 'mTvNoData'", TextView.class);
        target.mLiveViewLayout = Utils.findRequiredViewAsType(source, R.id.live_view, "field 'mLiveViewLayout'", FrameLayout.class);
        target.mLlBottomArea = Utils.findRequiredViewAsType(source, R.id.ll_bottom_area, "field 'mLlBottomArea'", LinearLayout.class);
        target.mTvMemo = Utils.findRequiredViewAsType(source, R.id.tv_memo, "field 'mTvMemo'", TextView.class);

        // The progress row: its container, the start and end time labels, and the seek bar between
        // them.
        target.mLlSliderProgress = Utils.findRequiredViewAsType(source, R.id.ll_slider_progress, "field 'mLlSliderProgress'", LinearLayout.class);
        target.mTvStartTime = Utils.findRequiredViewAsType(source, R.id.tv_start_time, "field 'mTvStartTime'", TextView.class);
        target.mSeekBar = Utils.findRequiredViewAsType(source, R.id.seek_bar, "field 'mSeekBar'", SeekBar.class);
        target.mTvEndTime = Utils.findRequiredViewAsType(source, R.id.tv_end_time, "field 'mTvEndTime'", TextView.class);

        target.mIvPlay = Utils.findRequiredViewAsType(source, R.id.iv_play, "field 'mIvPlay'", ImageView.class);

        // Two image views, for download and zoom, are bound the same way as the play view above.
        target.mIvDownloadOperate = Utils.findRequiredViewAsType(source, R.id.iv_download_operate, "field 'mIvDownloadOperate'", ImageView.class);
        target.mIvZoomOperate = Utils.findRequiredViewAsType(source, R.id.iv_zoom_operate, "field 'mIvZoomOperate'", ImageView.class);

    }

    @Override
    @CallSuper
    public void unbind() {
        SmartSearchResultDetailActivity target = this.target;
        // Clearing target before nulling the fields makes a repeated unbind throw instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mFlTopArea = null;
        target.mToolbar = null;
        target.mTvNoData = null;
        target.mLiveViewLayout = null;
        target.mLlBottomArea = null;
        target.mTvMemo = null;

        target.mLlSliderProgress = null;
        target.mTvStartTime = null;
        target.mSeekBar = null;
        target.mTvEndTime = null;

        target.mIvPlay = null;

        target.mIvDownloadOperate = null;
        target.mIvZoomOperate = null;
    }
}
