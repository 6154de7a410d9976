/*
 * Binds the device-edit screen's views into fields of the target activity: the layout containers
 * and inputs for camera type, address, port, MAC, credentials, domain, register code and group.
 * Three views get debounced click listeners that forward to the activity's onViewClicked. One is
 * the password eye button, which is also stored in a field. The other two are QR icons, bound only
 * for their clicks. It implements Unbinder directly, so no superclass binds or clears anything.
 * unbind nulls every field, detaches those three listeners and may run only once.
 */
package com.dalverix.mvms.ui.manager.edit;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.widget.CharSplittedEditText;

import org.angmarch.views.NiceSpinner;

public class DeviceEditActivity_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which uses a null here to detect a repeated call.
   */
  private DeviceEditActivity target;

  /**
   * These three hold the clickable views only so unbind can remove their listeners.
   */
  private View viewEyePwd;

  private View viewQrMac;

  private View viewQrCode;

  /**
   * Every lookup here is required: an id absent from source fails with the quoted description, so
   * the activity's layout must provide all of them.
   */
  @UiThread
  public DeviceEditActivity_ViewBinding(final DeviceEditActivity target, View source) {
    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mFlCameraType = Utils.findRequiredViewAsType(source, R.id.fl_camera_type, "field 'mFlCameraType'", FrameLayout.class);
    // Both spinners are NiceSpinner widgets; the typed lookup fails if the view with this id has
    // another type.
    target.mSpCameraType = Utils.findRequiredViewAsType(source, R.id.sp_camera_type, "field 'mSpCameraType'", NiceSpinner.class);
    target.mFlIpAddress = Utils.findRequiredViewAsType(source, R.id.fl_ip_address, "field 'mFlIpAddress'", FrameLayout.class);
    target.mFlPort = Utils.findRequiredViewAsType(source, R.id.fl_port, "field 'mFlPort'", FrameLayout.class);
    target.mFlMac = Utils.findRequiredViewAsType(source, R.id.fl_mac, "field 'mFlMac'", FrameLayout.class);
    target.mEtDeviceName = Utils.findRequiredViewAsType(source, R.id.et_device_name, "field 'mEtDeviceName'", EditText.class);
    target.mEtIpAddr = Utils.findRequiredViewAsType(source, R.id.et_ip_addr, "field 'mEtIpAddr'", EditText.class);
    // The MAC field is cast to the app's own CharSplittedEditText rather than a plain EditText, so
    // the view with this id must be that type.
    target.mEtMacAddr = Utils.findRequiredViewAsType(source, R.id.et_macaddr, "field 'mEtMacAddr'", CharSplittedEditText.class);
    target.mEtPort = Utils.findRequiredViewAsType(source, R.id.et_port, "field 'mEtPort'", EditText.class);
    target.mFlUserName = Utils.findRequiredViewAsType(source, R.id.fl_user_name, "field 'mFlUserName'", FrameLayout.class);
    target.mEtUserName = Utils.findRequiredViewAsType(source, R.id.et_user_name, "field 'mEtUserName'", EditText.class);
    target.mFlPassword = Utils.findRequiredViewAsType(source, R.id.fl_password, "field 'mFlPassword'", FrameLayout.class);
    target.mEtPassword = Utils.findRequiredViewAsType(source, R.id.et_password, "field 'mEtPassword'", EditText.class);

    // The eye button is both stored in mIvEyePwd and wired to onViewClicked, which must tell it
    // apart from the two QR icons by id.
    view = Utils.findRequiredView(source, R.id.btn_eye_pwd, "field 'mIvEyePwd' and method 'onViewClicked'");
    target.mIvEyePwd = Utils.castView(view, R.id.btn_eye_pwd, "field 'mIvEyePwd'", ImageView.class);
    viewEyePwd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

    target.mEtDomainName = Utils.findRequiredViewAsType(source, R.id.et_domain_name, "field 'mEtDomainName'", EditText.class);
    target.mFlDomainName = Utils.findRequiredViewAsType(source, R.id.fl_domain_name, "field 'mFlDomainName'", FrameLayout.class);
    target.mFlRegisterCode = Utils.findRequiredViewAsType(source, R.id.fl_register_code, "field 'mFlRegisterCode'", FrameLayout.class);
    target.mEtRegisterCode = Utils.findRequiredViewAsType(source, R.id.et_register_code, "field 'mEtRegisterCode'", EditText.class);
    target.mFlGroup = Utils.findRequiredViewAsType(source, R.id.fl_group, "field 'mFlGroup'", FrameLayout.class);
    target.mSpGroup = Utils.findRequiredViewAsType(source, R.id.sp_group, "field 'mSpGroup'", NiceSpinner.class);

    // No field receives this view; it is kept only in viewQrMac so its listener can be removed
    // later.
    view = Utils.findRequiredView(source, R.id.qr_mac_iv, "method 'onViewClicked'");
    viewQrMac = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.qr_code_iv, "method 'onViewClicked'");
    viewQrCode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

  }

  @Override
  @CallSuper
  public void unbind() {
    DeviceEditActivity target = this.target;

    // A second unbind throws, because the first one nulled target.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    this.target = null;


    target.mToolbar = null;
    target.mFlCameraType = null;
    target.mSpCameraType = null;
    target.mFlIpAddress = null;
    target.mFlPort = null;
    target.mFlMac = null;
    target.mEtDeviceName = null;
    target.mEtIpAddr = null;
    target.mEtMacAddr = null;
    target.mEtPort = null;
    target.mFlUserName = null;
    target.mEtUserName = null;
    target.mFlPassword = null;
    target.mEtPassword = null;
    target.mIvEyePwd = null;
    target.mEtDomainName = null;
    target.mFlDomainName = null;
    target.mFlRegisterCode = null;
    target.mEtRegisterCode = null;
    target.mFlGroup = null;
    target.mSpGroup = null;

    // Detaching releases the anonymous listeners, each of which holds target.
    viewEyePwd.setOnClickListener(null);
    viewEyePwd = null;

    viewQrMac.setOnClickListener(null);
    viewQrMac = null;

    viewQrCode.setOnClickListener(null);
    viewQrCode = null;

  }
}
