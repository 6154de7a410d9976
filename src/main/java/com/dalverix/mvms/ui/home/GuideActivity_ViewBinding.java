/*
 * Binds GuideActivity's pager, skip button and image to their views by id, and routes skip clicks
 * to onViewClicked through a debouncing listener. unbind nulls the three fields and removes the
 * listener, and may run once only.
 */
package com.dalverix.mvms.ui.home;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.widget.SimpleButton;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  private View skipClickView;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'mViewPager'", ViewPager.class);
    View skipView = Utils.findRequiredView(source, R.id.btn_skip, "field 'mBtnSkip' and method 'onViewClicked'");
    target.mBtnSkip = Utils.castView(skipView, R.id.btn_skip, "field 'mBtnSkip'", SimpleButton.class);
    // Kept so unbind can remove the click listener after the target is cleared.
    skipClickView = skipView;
    skipView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.mIvGuidePage = Utils.findRequiredViewAsType(source, R.id.iv_guide_page, "field 'mIvGuidePage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    // A second unbind finds target null and throws, since the bindings are already gone.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.mBtnSkip = null;
    target.mIvGuidePage = null;

    skipClickView.setOnClickListener(null);
    skipClickView = null;
  }
}
