/*
 * Assigns PushIntervalActivity's toolbar, radio group and seven interval buttons from a root view,
 * and nulls them in unbind(). Each lookup uses the id and requires the class. A layout that lacks
 * one of these ids, or holds it on another view type, therefore fails during binding rather than
 * at first use. The string passed with each lookup names the field for that failure message.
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

public class PushIntervalActivity_ViewBinding implements Unbinder {
  private PushIntervalActivity target;

  @UiThread
  public PushIntervalActivity_ViewBinding(PushIntervalActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
    // Button fields and ids pair one to one, from 30 s through 2 h, in the same order in which the
    // activity maps them to seconds.
    target.mRBInterval30s = Utils.findRequiredViewAsType(source, R.id.rb_interval_30s, "field 'mRBInterval30s'", RadioButton.class);
    target.mRBInterval60s = Utils.findRequiredViewAsType(source, R.id.rb_interval_60s, "field 'mRBInterval60s'", RadioButton.class);
    target.mRBInterval5m = Utils.findRequiredViewAsType(source, R.id.rb_interval_5m, "field 'mRBInterval5m'", RadioButton.class);
    target.mRBInterval10m = Utils.findRequiredViewAsType(source, R.id.rb_interval_10m, "field 'mRBInterval10m'", RadioButton.class);
    target.mRBInterval30m = Utils.findRequiredViewAsType(source, R.id.rb_interval_30m, "field 'mRBInterval30m'", RadioButton.class);
    target.mRBInterval1h = Utils.findRequiredViewAsType(source, R.id.rb_interval_1h, "field 'mRBInterval1h'", RadioButton.class);
    target.mRBInterval2h = Utils.findRequiredViewAsType(source, R.id.rb_interval_2h, "field 'mRBInterval2h'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PushIntervalActivity target = this.target;
    // Nulling target first makes repeated unbind calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRadioGroup = null;
    target.mRBInterval30s = null;
    target.mRBInterval60s = null;
    target.mRBInterval5m = null;
    target.mRBInterval10m = null;
    target.mRBInterval30m = null;
    target.mRBInterval1h = null;
    target.mRBInterval2h = null;
  }
}
