package com.dalverix.mvms.ui.setting.radio;

import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;

/**
 * Binds the four view fields of ImageRatioActivity to views found in a given root view, and clears
 * them again on unbind. The constructor looks up each view by id and requires its class. A view
 * that is missing, or is of another class, therefore fails at bind time rather than later.
 */
public class ImageRatioActivity_ViewBinding implements Unbinder {
  private ImageRatioActivity target;

  @UiThread
  public ImageRatioActivity_ViewBinding(ImageRatioActivity target, View source) {
    this.target = target;

    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRbResize = Utils.findRequiredViewAsType(source, R.id.rb_resize, "field 'mRbResize'", AppCompatRadioButton.class);
    target.mRbOriginal = Utils.findRequiredViewAsType(source, R.id.rb_original, "field 'mRbOriginal'", AppCompatRadioButton.class);
    target.mRadioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'mRadioGroup'", RadioGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageRatioActivity target = this.target;
    // Clearing target first makes a second unbind throw instead of silently running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolbar = null;
    target.mRbResize = null;
    target.mRbOriginal = null;
    target.mRadioGroup = null;
  }
}
