/*
 * ButterKnife binding for PersonInfoActivity. The constructor looks up each annotated view in the
 * source view and assigns it to the activity's field. For the six clickable rows it also installs
 * a debounced listener that forwards to onViewClicked. unbind reverses this, clearing the fields
 * and listeners, and may run only once. Base-class views are handled by
 * BaseDrawerActivity_ViewBinding, which runs first in the constructor and last in unbind.
 */
package com.dalverix.mvms.ui.personinfo;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseDrawerActivity_ViewBinding;

public class PersonInfoActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  /**
   * Non-null while bound; unbind sets it to null and uses that as its already-cleared marker.
   */
  private PersonInfoActivity target;

  /**
   * The six view fields keep the clickable rows so that unbind can detach their listeners after
   * the activity's fields are cleared.
   */
  private View viewUsername;

  private View viewChangeEmail;

  private View viewChangePassword;

  private View viewDeviceManager;

  private View viewShareManager;

  private View viewLogout;

  @UiThread
  public PersonInfoActivity_ViewBinding(final PersonInfoActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails with the given description when the id is missing from the
    // layout or the view has another type, so a layout mismatch shows up at bind time.
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    // Each clickable row is looked up once, cast to FrameLayout for the activity field, and kept
    // as a plain View for listener removal.
    view = Utils.findRequiredView(source, R.id.fl_username, "field 'mFlUsername' and method 'onViewClicked'");
    target.mFlUsername = Utils.castView(view, R.id.fl_username, "field 'mFlUsername'", FrameLayout.class);
    viewUsername = view;
    // DebouncingOnClickListener suppresses a click that follows immediately after another, so a
    // double tap does not open a screen twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvUsernameDetail = Utils.findRequiredViewAsType(source, R.id.tv_username_detail, "field 'mTvUsernameDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_change_email, "field 'mFlChangeEmail' and method 'onViewClicked'");
    target.mFlChangeEmail = Utils.castView(view, R.id.fl_change_email, "field 'mFlChangeEmail'", FrameLayout.class);
    viewChangeEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.mTvEmailDetail = Utils.findRequiredViewAsType(source, R.id.tv_email_detail, "field 'mTvEmailDetail'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_change_password, "field 'mFlChangePassword' and method 'onViewClicked'");
    target.mFlChangePassword = Utils.castView(view, R.id.fl_change_password, "field 'mFlChangePassword'", FrameLayout.class);
    viewChangePassword = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_device_manager, "field 'mFlDeviceManager' and method 'onViewClicked'");
    target.mFlDeviceManager = Utils.castView(view, R.id.fl_device_manager, "field 'mFlDeviceManager'", FrameLayout.class);
    viewDeviceManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_share_manager, "field 'mFlShareManager' and method 'onViewClicked'");
    target.mFlShareManager = Utils.castView(view, R.id.fl_share_manager, "field 'mFlShareManager'", FrameLayout.class);
    viewShareManager = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.fl_logout, "field 'mFlLogout' and method 'onViewClicked'");
    target.mFlLogout = Utils.castView(view, R.id.fl_logout, "field 'mFlLogout'", FrameLayout.class);
    viewLogout = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  public void unbind() {
    PersonInfoActivity target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mFlUsername = null;
    target.mTvUsernameDetail = null;
    target.mFlChangeEmail = null;
    target.mTvEmailDetail = null;
    target.mFlChangePassword = null;
    target.mFlDeviceManager = null;
    target.mFlShareManager = null;
    target.mFlLogout = null;

    // Removing the listeners stops the views from holding a reference back to the activity through
    // the anonymous listener classes.
    viewUsername.setOnClickListener(null);
    viewUsername = null;
    viewChangeEmail.setOnClickListener(null);
    viewChangeEmail = null;
    viewChangePassword.setOnClickListener(null);
    viewChangePassword = null;
    viewDeviceManager.setOnClickListener(null);
    viewDeviceManager = null;
    viewShareManager.setOnClickListener(null);
    viewShareManager = null;
    viewLogout.setOnClickListener(null);
    viewLogout = null;

    // The base class clears its own bindings last, in the reverse of the constructor's order.
    super.unbind();
  }
}
