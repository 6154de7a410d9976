/*
 * Fills PerformanceActivity's toolbar, radio group and three mode buttons from a root view. Each
 * lookup requires both the id and the class, so a mismatch fails at bind time. unbind() reverses
 * this by nulling all five fields, so the activity no longer holds the views.
 */
package com.dalverix.mvms.ui.setting.radio;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;

public class PerformanceActivity_ViewBinding implements Unbinder {
  private PerformanceActivity target;

  @UiThread
  public PerformanceActivity_ViewBinding(PerformanceActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
    // The balanced button is found under the id rb_balance, while its field is named mRBBalanced.
    target.mRBLeastDelay = Utils.findRequiredViewAsType(source, R.id.rb_least_delay, "field 'mRBLeastDelay'", RadioButton.class);
    target.mRBBalanced = Utils.findRequiredViewAsType(source, R.id.rb_balance, "field 'mRBBalanced'", RadioButton.class);
    target.mRBBestFluency = Utils.findRequiredViewAsType(source, R.id.rb_best_fluency, "field 'mRBBestFluency'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PerformanceActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRadioGroup = null;
    target.mRBLeastDelay = null;
    target.mRBBalanced = null;
    target.mRBBestFluency = null;
  }
}
