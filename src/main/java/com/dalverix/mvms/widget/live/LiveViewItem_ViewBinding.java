/*
 * Binds a LiveViewItem to its layout with ButterKnife. The constructor looks up each required
 * child of source by id, casts it to the field's type and stores it on the target. It also gives
 * the add-item and disconnect icons click listeners that forward to target.onViewClicked. unbind
 * nulls those fields and detaches the listeners, and may run only once per binding.
 */
package com.dalverix.mvms.widget.live;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.widget.gl.PlayView;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class LiveViewItem_ViewBinding implements Unbinder {
  private LiveViewItem target;

  /**
   * Kept only so unbind can detach the listeners after the target fields are cleared.
   */
  private View addItemView;

  private View disconnectView;

  @UiThread
  public LiveViewItem_ViewBinding(LiveViewItem target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and castView throws when the view has another
    // type; the quoted text names the field and method in that error.
    view = Utils.findRequiredView(source, R.id.iv_add_item, "field 'mIvAddItem' and method 'onViewClicked'");
    target.mIvAddItem = Utils.castView(view, R.id.iv_add_item, "field 'mIvAddItem'", ImageView.class);
    addItemView = view;
    // Both icons forward to the same onViewClicked, which receives the clicked view to tell them
    // apart. DebouncingOnClickListener filters repeated clicks before doClick runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mFlLiveItem = Utils.findRequiredViewAsType(source, R.id.fl_live_item, "field 'mFlLiveItem'", FrameLayout.class);
    target.mTvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mTvTitle'", TextView.class);
    target.mPlayView = Utils.findRequiredViewAsType(source, R.id.play_view, "field 'mPlayView'", PlayView.class);
    target.mPbLoading = Utils.findRequiredViewAsType(source, R.id.pb_loading, "field 'mPbLoading'", MaterialProgressBar.class);
    view = Utils.findRequiredView(source, R.id.iv_disconnect, "field 'mIvDisconnect' and method 'onViewClicked'");
    target.mIvDisconnect = Utils.castView(view, R.id.iv_disconnect, "field 'mIvDisconnect'", ImageView.class);
    disconnectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.mTvVideoCodec = Utils.findRequiredViewAsType(source, R.id.tv_video_codec, "field 'mTvVideoCodec'", TextView.class);
    target.mTvFrameRate = Utils.findRequiredViewAsType(source, R.id.tv_frame_rate, "field 'mTvFrameRate'", TextView.class);
    target.mTvResolution = Utils.findRequiredViewAsType(source, R.id.tv_resolution, "field 'mTvResolution'", TextView.class);
    target.mTvBitRate = Utils.findRequiredViewAsType(source, R.id.tv_bit_rate, "field 'mTvBitRate'", TextView.class);
    target.mLlStreamInfo = Utils.findRequiredViewAsType(source, R.id.ll_stream_info, "field 'mLlStreamInfo'", LinearLayout.class);
    target.mIvRecordDot = Utils.findRequiredViewAsType(source, R.id.iv_record_dot, "field 'mIvRecordDot'", ImageView.class);
    target.mIvSoundState = Utils.findRequiredViewAsType(source, R.id.iv_sound_state, "field 'mIvSoundState'", ImageView.class);
    target.mIvTalkState = Utils.findRequiredViewAsType(source, R.id.iv_talk_state, "field 'mIvTalkState'", ImageView.class);
    target.mIvSnapshot = Utils.findRequiredViewAsType(source, R.id.iv_snapshot, "field 'mIvSnapshot'", ImageView.class);
    target.mLlBottomInfo = Utils.findRequiredViewAsType(source, R.id.ll_bottom_info, "field 'mLlBottomInfo'", LinearLayout.class);
    target.mTvP2pMode = Utils.findRequiredViewAsType(source, R.id.tv_p2p_mode, "field 'mTvP2pMode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveViewItem target = this.target;
    // The field is copied to a local and nulled before the views are cleared, so a second unbind
    // throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mIvAddItem = null;
    target.mFlLiveItem = null;
    target.mTvTitle = null;
    target.mPlayView = null;
    target.mPbLoading = null;
    target.mIvDisconnect = null;
    target.mTvVideoCodec = null;
    target.mTvFrameRate = null;
    target.mTvResolution = null;
    target.mTvBitRate = null;
    target.mLlStreamInfo = null;
    target.mIvRecordDot = null;
    target.mIvSoundState = null;
    target.mIvTalkState = null;
    target.mIvSnapshot = null;
    target.mLlBottomInfo = null;
    target.mTvP2pMode = null;

    // Removing the listeners releases the anonymous classes, which still hold the constructor's
    // target.
    addItemView.setOnClickListener(null);
    addItemView = null;
    disconnectView.setOnClickListener(null);
    disconnectView = null;
  }
}
