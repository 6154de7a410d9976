/*
 * Looks up the toolbar, radio group and three radio buttons of LastPlayActivity in a root view and
 * assigns them to its fields. Each lookup uses the id and requires the class, so a view that is
 * absent or of the wrong type fails while binding. unbind() nulls the same fields so that the
 * activity stops holding the views.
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

public class LastPlayActivity_ViewBinding implements Unbinder {
  private LastPlayActivity target;

  @UiThread
  public LastPlayActivity_ViewBinding(LastPlayActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
    target.mRBAlways = Utils.findRequiredViewAsType(source, R.id.rb_always, "field 'mRBAlways'", RadioButton.class);
    target.mRBNever = Utils.findRequiredViewAsType(source, R.id.rb_never, "field 'mRBNever'", RadioButton.class);
    target.mRBAsk = Utils.findRequiredViewAsType(source, R.id.rb_ask, "field 'mRBAsk'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LastPlayActivity target = this.target;
    // target is nulled before the fields, so calling unbind twice throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRadioGroup = null;
    target.mRBAlways = null;
    target.mRBNever = null;
    target.mRBAsk = null;
  }
}
