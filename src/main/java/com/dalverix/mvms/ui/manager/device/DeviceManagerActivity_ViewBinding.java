/*
 * Binds the device-manager screen's views into fields of the target activity and forwards clicks
 * on the select-all, delete and edit-done views to its onViewClicked. The superclass constructor
 * runs first and binds the base drawer views. unbind clears this class's fields and listeners,
 * then hands off to the superclass. The three clickable views are kept in private fields only so
 * unbind can detach their listeners.
 */
package com.dalverix.mvms.ui.manager.device;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseDrawerActivity_ViewBinding;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

// 设备管理界面的视图控件绑定类
public class DeviceManagerActivity_ViewBinding extends BaseDrawerActivity_ViewBinding {
  /**
   * Non-null from construction until unbind, which uses a null here to detect a repeated call.
   */
  private DeviceManagerActivity target;

  private View viewSelectAll;

  private View viewSelectDel;

  private View viewEditDone;

  /**
   * Each required lookup fails with the quoted description if the id is absent from source, so the
   * layout must contain every id bound here.
   */
  @UiThread
  public DeviceManagerActivity_ViewBinding(final DeviceManagerActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.mRvDeviceList = Utils.findRequiredViewAsType(source, R.id.rv_device_list, "field 'mRvDeviceList'", RecyclerView.class);
    target.mRefreshHeader = Utils.findRequiredViewAsType(source, R.id.refresh_header, "field 'mRefreshHeader'", ClassicsHeader.class);
    target.mRefreshLayout = Utils.findRequiredViewAsType(source, R.id.refresh_Layout, "field 'mRefreshLayout'", SmartRefreshLayout.class);

    view = Utils.findRequiredView(source, R.id.iv_select_all, "field 'mIvSelectAll' and method 'onViewClicked'");
    target.mIvSelectAll = Utils.castView(view, R.id.iv_select_all, "field 'mIvSelectAll'", ImageView.class);
    viewSelectAll = view;
    // The debouncing listener drops rapid repeat clicks before they reach onViewClicked, which
    // must tell the three views apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

    view = Utils.findRequiredView(source, R.id.iv_select_del, "field 'mIvSelectDel' and method 'onViewClicked'");
    target.mIvSelectDel = Utils.castView(view, R.id.iv_select_del, "field 'mIvSelectDel'", ImageView.class);
    viewSelectDel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

    target.mFlDelLayout = Utils.findRequiredViewAsType(source, R.id.fl_del_layout, "field 'mFlDelLayout'", FrameLayout.class);

    view = Utils.findRequiredView(source, R.id.tv_edit_done, "field 'mTvEditDone' and method 'onViewClicked'");
    target.mTvEditDone = Utils.castView(view, R.id.tv_edit_done, "field 'mTvEditDone'", TextView.class);
    viewEditDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });

  }

  @Override
  public void unbind() {
    DeviceManagerActivity target = this.target;

    // A second unbind throws, because the first one nulled target.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    this.target = null;


    target.mToolbar = null;
    target.mRvDeviceList = null;
    target.mRefreshHeader = null;
    target.mRefreshLayout = null;
    target.mIvSelectAll = null;
    target.mIvSelectDel = null;
    target.mFlDelLayout = null;
    target.mTvEditDone = null;

    // Removing the listeners releases the anonymous listeners, each of which captures target.
    viewSelectAll.setOnClickListener(null);
    viewSelectAll = null;

    viewSelectDel.setOnClickListener(null);
    viewSelectDel = null;

    viewEditDone.setOnClickListener(null);
    viewEditDone = null;

    // Runs last, so the base drawer bindings are cleared after this subclass's own.
    super.unbind();
  }
}
