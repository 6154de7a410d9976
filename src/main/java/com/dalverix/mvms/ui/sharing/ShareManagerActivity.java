/*
 * Shows the devices shared through the cloud account in a pull-to-refresh list and lets the user
 * play, edit or delete each one from a bottom popup menu. The list is requested from
 * ShareDeviceInfoMagDao on every resume and after every onPageChanged call, and the rows are
 * replaced in showDeviceList. Pulling down calls RequestTasks.syncCloudData with 1, and
 * onPageChanged ends the refresh for type 1 and closes the progress dialog for any other type. A
 * confirmed delete shows that dialog and calls RequestTasks.deleteShareDevices. On success,
 * showReset removes share-type-1 devices locally and then syncs with 0. Channel updates arrive
 * over EventBus and only redraw the existing rows.
 */
package com.dalverix.mvms.ui.sharing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.FunctionMenuAdapter;
import com.dalverix.mvms.adapter.ShareTreeAdapter;
import com.dalverix.mvms.adapter.item.ShareItem;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudResetView;
import com.dalverix.mvms.view.DeviceListView;
import com.dalverix.mvms.view.PageChangeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Serves as the view for three callback interfaces, implementing showDeviceList, showReset and
 * onPageChanged.
 */
public class ShareManagerActivity extends BaseDrawerActivity implements DeviceListView,CloudResetView,PageChangeView {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_share_devicelist)
    RecyclerView mRvDeviceList;
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;


    private ShareTreeAdapter deviceAdapter;
    private FunctionMenuAdapter funcAdapter;
    /**
     * Holds only the most recently opened item menu; each click on a row replaces it.
     */
    private PopupWindow funcPopup;
    /**
     * Despite the name, this is the indeterminate progress dialog shown while a delete and the
     * following sync run. Confirmation dialogs are built fresh and never stored here.
     */
    private MaterialDialog deleteDialog;

    /**
     * The header text is set before the request so the pull-down header shows the update message
     * while the sync runs; mode 1 is the value onPageChanged treats as a finished refresh.
     */
    private void refreshCloudData() {
        String text = getString(R.string.channel_update_device);
        mRefreshHeader.setLastUpdateText(text);
        UserInfo userInfo = UserInfoMagDao.getUserInfo();
        // With no stored user, an empty username is still sent rather than skipping the request.
        String username = userInfo != null ? userInfo.getUsername() : "";
        RequestTasks.syncCloudData(this,username, 1);
    }

    /**
     * Runs on the main thread because it touches the adapter. Only EVENT_UPDATE_CHANNEL is
     * handled, and it redraws the current rows without reloading them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        if (event.eventType == ChannelEvent.EVENT_UPDATE_CHANNEL) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callers must pass an Activity; the cast runs after startActivity, so any other Context
     * throws ClassCastException once the screen has already been started. The zero animations make
     * the switch instant.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, ShareManagerActivity.class));
        ((Activity)context).overridePendingTransition(0, 0);
    }


    /**
     * The two branches line up with the 1 passed by refreshCloudData and the 0 passed by
     * showReset. Either way, the list is reloaded afterwards.
     */
    @Override
    public void onPageChanged(int code, int type) {
        if(type == 1){
            mRefreshLayout.finishRefresh(true);
        }else{
            dismissDialog();
        }
        ShareDeviceInfoMagDao.getShareDeviceList(this);
    }

    /**
     * Builds a new dialog on each call. Choosing no does nothing, and yes starts the delete
     * request for this single item.
     */
    public void showDeleteConfirm(ShareDeviceInfo item){
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.warning);
        builder.content(R.string.delete_warning);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                AppUtils.logInfo(ShareManagerActivity.this, "cloud delete");
                showProgressDialog();
                // The two arrays are parallel, one entry each: index 0 of the registration codes
                // pairs with index 0 of the user ids.
                List<String> regCodeArr = new ArrayList<String>();
                regCodeArr.add(item.getRegistCode());
                List<String> userIdArr = new ArrayList<String>();
                // The stored record is looked up again by registration code to get touserid. When
                // none is found, an empty string keeps both arrays the same length.
                ShareDeviceInfo deviceInfo = ShareDeviceInfoMagDao.getShareDeviceInfo(item.getRegistCode());
                if (deviceInfo != null){
                    userIdArr.add(deviceInfo.getTouserid());
                }else{
                    userIdArr.add("");
                }
                UserInfo userInfo = UserInfoMagDao.getUserInfo();
                String username = userInfo != null ? userInfo.getUsername() : "";
                // The last argument flips the share type: type 1 sends 0, and any other type, such
                // as 2, sends 1.
                RequestTasks.deleteShareDevices(ShareManagerActivity.this, username, regCodeArr.toArray(new String[regCodeArr.size()]), userIdArr.toArray(new String[userIdArr.size()]), item.getShareType() == 1 ? 0 : 1);
            }
        });
        builder.show();
    }

    public void dismissDialog() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
    }
    /**
     * Built lazily once and made non-cancelable, so the user cannot back out while the request
     * runs. The content text is reset on every show.
     */
    public void showProgressDialog() {
        if (deleteDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.progress(true, 0);
            builder.cancelable(false);
            deleteDialog = builder.build();
        }
        deleteDialog.setContent(R.string.delete);
        deleteDialog.show();
    }
    /**
     * A ret of 0 counts as success. On success, the progress dialog stays open until onPageChanged
     * gets a type other than 1 after the sync started below. On any other ret, it is closed here.
     */
    @Override
    public void showReset(CloudResponseInfo obj) {
        if (obj.getRet() == 0) {
            // Devices of share type 1 are removed locally as well
            for(ShareDeviceInfo shareDeviceInfo: obj.getShareDeleteArr()){
                if(shareDeviceInfo.getShareType() == 1){
                    Device nvr = DeviceMagDao.getDevice(shareDeviceInfo.getRegistCode());
                    if(nvr != null){
                        // Both removal events carry the device id as an int through (int) (long),
                        // which unboxes the Long and keeps its low 32 bits. They are posted before
                        // the local record is deleted.
                        EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE,(int) (long) nvr.getId()));
                        EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE,(int) (long) nvr.getId()));
                        DeviceMagDao.deleteDevice(nvr);
                    }
                }
            }
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            String username = userInfo != null ? userInfo.getUsername() : "";
            // Mode 0 makes the following onPageChanged close the progress dialog instead of ending
            // a pull refresh.
            RequestTasks.syncCloudData(this,username, 0);
        }else{
            dismissDialog();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The popup's width was fixed to the screen width when it was shown, so it is closed
        // instead of being kept across the change.
        if (funcPopup != null) {
            funcPopup.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The guard matters because EventBus throws if the same subscriber registers twice, for
        // example if onCreate runs again on this instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing also fires the popup's dismiss listener, which restores the window alpha and
        // clears the dim flag.
        if (funcPopup != null) {
            funcPopup.dismiss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The list is requested again on each resume, including after returning from
        // ShareDeviceEditActivity.
        ShareDeviceInfoMagDao.getShareDeviceList(this);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_share_manager;
    }

    @Override
    protected void initView() {

    }

    /**
     * Sets up the toolbar, the device list adapter, the per-row popup menu and the pull-to-refresh
     * listener.
     */
    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_share_manager);

        deviceAdapter = new ShareTreeAdapter();
        RecyclerViewHelper.initRecyclerViewV(this,mRvDeviceList,true, deviceAdapter);
        deviceAdapter.bindToRecyclerView(mRvDeviceList);
        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                final ShareItem item = (ShareItem) adapter.getItem(position);
                // A null item opens no menu.
                if (item == null) {
                    return;
                }
                // The handler below matches entries by their title text, so the order here only
                // sets display order and the popup height.
                final List<String> menuItems = new ArrayList<>();
                menuItems.add(getString(R.string.channel_play));
                menuItems.add(getString(R.string.edit));
                menuItems.add(getString(R.string.delete));

                View popView = LayoutInflater.from(ShareManagerActivity.this).inflate(R.layout.dialog_func_list_pop, null);
                RecyclerView rvFuncList = popView.findViewById(R.id.rv_func_list);
                ((TextView)popView.findViewById(R.id.tv_name)).setText(item.shareDevice.getDeviceName());
                // A new menu adapter is created for each opened popup and replaces the previous
                // one in funcAdapter.
                funcAdapter= new FunctionMenuAdapter(R.layout.adapter_func_list);
                funcAdapter.bindToRecyclerView(rvFuncList);
                funcAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        int id = view.getId();
                        if (id == R.id.fl_item_view) {
                            if (funcPopup != null) {
                                funcPopup.dismiss();
                            }
                            // The popup is closed before acting, so each choice also restores the
                            // window dimming.
                            String title = menuItems.get(position);
                            if (title.equals(getString(R.string.channel_play))) {
                                // When the device is not stored locally, Play does nothing after
                                // the menu closes.
                                Device mdev = DeviceMagDao.getDevice(item.shareDevice.getRegistCode());
                                if (mdev != null) {
                                    // Types 9 and 10 take the isNvr path, which needs at least one
                                    // stored IpCamera whose DevId matches. Other types open live
                                    // view directly. After a launch, this screen finishes in both
                                    // paths.
                                    boolean isNvr = mdev.getType() == 9 || mdev.getType() == 10;
                                    if(isNvr){
                                        // Only open live view when cameras are stored for this device
                                        QueryBuilder<IpCamera> builder = DaoProvide.getIpCameraDao().queryBuilder();
                                        builder.where(IpCameraDao.Properties.DevId.eq(mdev.getId()));
                                        if(builder.count() > 0){
                                            LiveViewActivity.launch(ShareManagerActivity.this,mdev);
                                            finish();
                                        }else{
                                            ToastUtils.showToastRes(R.string.channel_no_camera_in_nvr);
                                        }
                                    }else{
                                        LiveViewActivity.launch(ShareManagerActivity.this,mdev);
                                        finish();
                                    }
                                }
                            } else if (title.equals(getString(R.string.edit))) {
                                // Opens the editor in mode 2 for share type 1 and mode 3 for any
                                // other type.
                                ShareDeviceEditActivity.launch(ShareManagerActivity.this, item.shareDevice.getShareType() == 1 ? 2 : 3, item.shareDevice);
                            } else if (title.equals(getString(R.string.delete))) {
                                showDeleteConfirm(item.shareDevice);
                            }
                        }
                    }
                });
                RecyclerViewHelper.initRecyclerViewV(ShareManagerActivity.this, rvFuncList, true, funcAdapter);
                funcAdapter.setNewData(menuItems);
                // The height grows with the menu size. For example, three items give 45*3 + 50 + 2
                // = 187 before conversion by DensityUtil.dp2px.
                funcPopup = new PopupWindow(popView, getResources().getDisplayMetrics().widthPixels, com.scwang.smartrefresh.layout.util.DensityUtil.dp2px(45 *menuItems.size() + 50 + 2));
                // Dim the activity while the menu is shown
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.6f;
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                getWindow().setAttributes(lp);
                funcPopup.setTouchable(true);
                funcPopup.setFocusable(true);
                // On older Android releases, a background drawable is required for
                // setOutsideTouchable and back presses to dismiss a PopupWindow.
                funcPopup.setBackgroundDrawable(new BitmapDrawable());
                funcPopup.setOutsideTouchable(true);
                // On API 24 and above, the popup is dropped from the decor view with no offset.
                // Below that, it is pinned to the bottom center of the clicked view's window and
                // lifted by the navigation bar height.
                if (Build.VERSION.SDK_INT >= 24) {
                    funcPopup.showAsDropDown(getWindow().getDecorView(), 0, 0);
                } else {
                    funcPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(ShareManagerActivity.this));
                }
                funcPopup.update();
                // The listener is attached after showing. It also runs when onPause or
                // onConfigurationChanged dismisses the popup, so the dim never outlives the menu.
                funcPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        // Alpha is restored to 1 and FLAG_DIM_BEHIND is cleared.
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);
                    }
                });
            }
        });
        // A pull-down only starts the cloud sync; the header is finished later in onPageChanged.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshCloudData();

            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getNavId() {
        return R.id.nav_share_manager;
    }

    /**
     * Replaces the whole data set with the loaded tree entries instead of merging them.
     */
    @Override
    public void showDeviceList(List<MultiItemEntity> list) {
        deviceAdapter.setNewData(list);
    }

}
