/*
 * Wires SettingActivity's views for ButterKnife. The base drawer binding runs first, then each
 * field is looked up in the inflated tree, and the six clickable rows get listeners that forward
 * to onViewClicked. The row views are also kept in private fields so unbind can detach their
 * listeners. unbind reverses this: it clears the activity's fields, removes the listeners, and
 * finally lets the base binding clear its own fields.
 */
package com.dalverix.mvms.ui.setting.main;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseDrawerActivity_ViewBinding;

public class SettingActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  private SettingActivity target;

  private View viewPasswordProtection;

  private View viewLiveViewPerformance;

  private View viewRememberLastPlay;

  private View viewImageRatio;

  private View viewHelp;

  private View viewAbout;

  /**
   * Must run on the main thread. target is final so the anonymous click listeners below can
   * capture it.
   */
  @UiThread
  public SettingActivity_ViewBinding(final SettingActivity target, View source) {
    // The drawer views are bound by the base class before this class touches target.
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // findRequiredView throws when the id is missing, and castView throws when the view is not a
    // FrameLayout. Every stored row view is therefore non-null after the constructor, which unbind
    // relies on when it calls setOnClickListener(null).
    view = Utils.findRequiredView(source, R.id.fl_password_protection, "field 'mFlPasswordProtection' and method 'onViewClicked'");
    target.mFlPasswordProtection = Utils.castView(view, R.id.fl_password_protection, "field 'mFlPasswordProtection'", FrameLayout.class);
    viewPasswordProtection = view;
    // ButterKnife's DebouncingOnClickListener ignores further clicks on any such listener until a
    // runnable it posts to the view has run. A quick double tap therefore opens one screen, not
    // two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvPasswordProtectionDetail = Utils.findRequiredViewAsType(source, R.id.tv_password_protection_detail, "field 'mTvPasswordProtectionDetail'", TextView.class);
    // The same pattern of lookup, cast, store and listener repeats for each clickable row. The
    // plain TextViews and switches take no click binding, so they use findRequiredViewAsType only.
    view = Utils.findRequiredView(source, R.id.fl_live_view_performance, "field 'mFlLiveViewPerformance' and method 'onViewClicked'");
    target.mFlLiveViewPerformance = Utils.castView(view, R.id.fl_live_view_performance, "field 'mFlLiveViewPerformance'", FrameLayout.class);
    viewLiveViewPerformance = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvLiveViewPerformanceDetail = Utils.findRequiredViewAsType(source, R.id.tv_live_view_performance_detail, "field 'mTvLiveViewPerformanceDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_remember_last_play, "field 'mFlRememberLastPlay' and method 'onViewClicked'");
    target.mFlRememberLastPlay = Utils.castView(view, R.id.fl_remember_last_play, "field 'mFlRememberLastPlay'", FrameLayout.class);
    viewRememberLastPlay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvRememberLastPlayDetail = Utils.findRequiredViewAsType(source, R.id.tv_remember_last_play_detail, "field 'mTvRememberLastPlayDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_image_ratio, "field 'mFlImageRatio' and method 'onViewClicked'");
    target.mFlImageRatio = Utils.castView(view, R.id.fl_image_ratio, "field 'mFlImageRatio'", FrameLayout.class);
    viewImageRatio = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvImageRatioDetail = Utils.findRequiredViewAsType(source, R.id.tv_image_ratio_detail, "field 'mTvImageRatioDetail'", TextView.class);
    target.mScShowStreamInfo = Utils.findRequiredViewAsType(source, R.id.sc_show_stream_info, "field 'mScShowStreamInfo'", SwitchCompat.class);
    target.mScAlarmVideo = Utils.findRequiredViewAsType(source, R.id.sc_alarm_playback, "field 'mScAlarmVideo'", SwitchCompat.class);
    target.mScBandwidthSaveMode = Utils.findRequiredViewAsType(source, R.id.sc_bandwidth_save_mode, "field 'mScBandwidthSaveMode'", SwitchCompat.class);
    view = Utils.findRequiredView(source, R.id.fl_help, "field 'mFlHelp' and method 'onViewClicked'");
    target.mFlHelp = Utils.castView(view, R.id.fl_help, "field 'mFlHelp'", FrameLayout.class);
    viewHelp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_about, "field 'mFlAbout' and method 'onViewClicked'");
    target.mFlAbout = Utils.castView(view, R.id.fl_about, "field 'mFlAbout'", FrameLayout.class);
    viewAbout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    // Like the other switches, this one gets no listener here; SettingActivity attaches its own
    // check listeners.
    target.mScNetReminder = Utils.findRequiredViewAsType(source, R.id.sc_net_reminder, "field 'mScNetReminder'", SwitchCompat.class);
  }

  @Override
  public void unbind() {
    SettingActivity target = this.target;
    // this.target is cleared before the activity fields, so a repeated unbind fails fast with this
    // exception.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mFlPasswordProtection = null;
    target.mTvPasswordProtectionDetail = null;
    target.mFlLiveViewPerformance = null;
    target.mTvLiveViewPerformanceDetail = null;
    target.mFlRememberLastPlay = null;
    target.mTvRememberLastPlayDetail = null;
    target.mFlImageRatio = null;
    target.mTvImageRatioDetail = null;
    target.mScShowStreamInfo = null;
    target.mScAlarmVideo = null;
    target.mScBandwidthSaveMode = null;
    target.mFlHelp = null;
    target.mFlAbout = null;
    target.mScNetReminder = null;

    // Each anonymous listener captured target and would still call onViewClicked after unbind, so
    // the listeners are detached before the view references are dropped.
    viewPasswordProtection.setOnClickListener(null);
    viewPasswordProtection = null;
    viewLiveViewPerformance.setOnClickListener(null);
    viewLiveViewPerformance = null;
    viewRememberLastPlay.setOnClickListener(null);
    viewRememberLastPlay = null;
    viewImageRatio.setOnClickListener(null);
    viewImageRatio = null;
    viewHelp.setOnClickListener(null);
    viewHelp = null;
    viewAbout.setOnClickListener(null);
    viewAbout = null;

    // The base binding is cleared last, mirroring the constructor, where it was bound first.
    super.unbind();
  }
}
