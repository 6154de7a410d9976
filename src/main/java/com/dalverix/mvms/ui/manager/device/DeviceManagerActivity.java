/*
 * Drives the device list screen. onResume, a save in the editor and every finished deletion call
 * loadDevices, which hands this screen to DeviceMagDao as its LoadView; onSuccess then replaces
 * the adapter's data. A pull refresh sets refreshing and either syncs the cloud account, answered
 * in onPageChanged, or reconnects devices directly; the connect-done ChannelEvent then closes the
 * refresh. Deletions are sent through RequestTasks and answered in reload, showRegister or
 * showReset, each of which ends edit mode and reloads. EditEvent messages keep the select-all and
 * delete icons in step with the checked rows.
 */
package com.dalverix.mvms.ui.manager.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.DeviceManagerAdapter;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.event.EditEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.manager.edit.DeviceEditActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudRegisterView;
import com.dalverix.mvms.view.CloudResetView;
import com.dalverix.mvms.view.LoadView;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.view.RefreshView;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists every stored device with its channels. A row's edit icon opens the device editor, a swipe
 * deletes one device, and batch delete removes the checked ones: local devices with their alarm
 * push switched off, cloud devices from the account, shared devices from the share.
 */
public class DeviceManagerActivity extends BaseDrawerActivity implements LoadView<List<MultiItemEntity>>, RefreshView,
        CloudRegisterView, CloudResetView, PageChangeView {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_device_list)
    RecyclerView mRvDeviceList;
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;
    /**
     * The selected state of this icon decides the next tap: selected clears every row, unselected
     * checks every row.
     */
    @BindView(R.id.iv_select_all)
    ImageView mIvSelectAll;
    /**
     * Disabled by resetSelection and whenever an EditEvent carries status 401, and enabled for any
     * other status.
     */
    @BindView(R.id.iv_select_del)
    ImageView mIvSelectDel;
    /**
     * Bottom bar holding both icons; onEditModeChanged shows it only in edit mode.
     */
    @BindView(R.id.fl_del_layout)
    FrameLayout mFlDelLayout;
    @BindView(R.id.tv_edit_done)
    TextView mTvEditDone;

    private DeviceManagerAdapter deviceAdapter;
    /**
     * Built on the first delete and reused for every later one; reload dismisses it.
     */
    private MaterialDialog loadingDialog;
    /**
     * Kept so onEditModeChanged can hide its items; it stays null until onCreateOptionsMenu runs,
     * which is why onEditModeChanged checks it.
     */
    private Menu menu;
    /** Set by a pull refresh, so the end of the reconnect (ChannelEvent 4) closes it. */
    private boolean refreshing = false;

    /**
     * context must be an Activity because it is cast for overridePendingTransition; the zero
     * animations make the switch instant.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, DeviceManagerActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_device_manager;
    }

    @Override
    protected int getNavId() {
        return R.id.nav_device_manager;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guarded because EventBus throws when a subscriber that is already registered registers
        // again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy stops events from reaching a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_group_manager);
        deviceAdapter = new DeviceManagerAdapter();
        setupRecycler(mRvDeviceList, deviceAdapter);
        RecyclerViewHelper.initRecyclerViewV(this, mRvDeviceList, true, deviceAdapter);
        deviceAdapter.bindToRecyclerView(mRvDeviceList);
        // Only the edit icon on a DeviceGroupItem row opens the editor; other child views and rows
        // of any other item type are ignored.
        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                MultiItemEntity item = deviceAdapter.getItem(position);
                if (view.getId() == R.id.iv_node_edit && item instanceof DeviceGroupItem) {
                    AppUtils.logInfo(DeviceManagerActivity.this, "edit device");
                    // Started for a result so onActivityResult can reload the list after a save.
                    DeviceEditActivity.launch(DeviceManagerActivity.this, ((DeviceGroupItem) item).device, Constants.EDIT_REQUEST_CODE);
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshDevices();
            }
        });
    }

    @Override
    protected void initListener() {
    }

    /**
     * Logged in, the cloud devices are synced first; otherwise every stored device is reconnected.
     */
    private void refreshDevices() {
        // Set before any work starts, so onEventMainThread(ChannelEvent) and onPageChanged know
        // that a pull refresh is waiting to be closed.
        refreshing = true;
        mRefreshHeader.setLastUpdateText(getString(R.string.channel_update_device));
        if (UserInfoMagDao.isLogin()) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            // A logged-in state with no stored user sends an empty user name instead of failing.
            RequestTasks.syncCloudData(this, userInfo != null ? userInfo.getUsername() : "", 1);
        } else {
            // Without an account there is nothing to sync; the refresh closes when the
            // connect-done ChannelEvent arrives.
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        }
    }

    /** Rebuilds the list from the stored devices. */
    public void loadDevices() {
        DeviceMagDao.getDeviceList(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up device changes made on other screens.
        loadDevices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled edits come back with another result code and leave the list as it is.
        if (requestCode == Constants.EDIT_REQUEST_CODE && resultCode == RESULT_OK) {
            loadDevices();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.device_manager, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_device) {
            showMoreMenu();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showMoreMenu() {
        PopupMenu popup = new PopupMenu(this, findViewById(R.id.menu_device));
        popup.getMenuInflater().inflate(R.menu.sub_device_manager, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_device:
                        AppUtils.logInfo(DeviceManagerActivity.this, "add device");
                        DeviceEditActivity.launch(DeviceManagerActivity.this, null, Constants.EDIT_REQUEST_CODE);
                        break;
                    case R.id.batch_delete:
                        // The icons are reset before edit mode starts, so the check state of an
                        // earlier session does not show.
                        resetSelection();
                        enterEditMode();
                        break;
                }
                return true;
            }
        });
        popup.show();
    }

    /** A swiped row's delete asks first, then deletes that one device. */
    public void confirmDelete(final Device device) {
        // The open swipe row is closed before the dialog appears so it is not left open behind it.
        deviceAdapter.closeSwipeMenu();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.warning);
        builder.content(R.string.delete_warning);
        builder.positiveText(R.string.yes);
        builder.negativeText(R.string.no);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // A one-element list lets a single delete and a batch delete share deleteDevices.
                List<Device> devices = new ArrayList<>();
                devices.add(device);
                deleteDevices(devices);
            }
        });
        builder.show();
    }

    /**
     * Cloud devices (types 7 and 9) leave the account, shared ones (8 and 10) leave their share,
     * and the rest are deleted here.
     */
    private void deleteDevices(List<Device> devices) {
        List<Device> localDevices = new ArrayList<>();
        List<String> cloudCodes = new ArrayList<>();
        for (Device device : devices) {
            int type = device.getType();
            if (type == 7 || type == 9) {
                cloudCodes.add(device.getRegisterCode());
            } else if (type == 8 || type == 10) {
                // Each shared device gets its own request, while cloud and local devices are
                // batched into one request each. The share's recipient comes from the stored
                // ShareDeviceInfo, or is an empty id when none is stored.
                ShareDeviceInfo info = ShareDeviceInfoMagDao.getShareDeviceInfo(device.getRegisterCode());
                showLoadingDialog();
                RequestTasks.deleteShareDevices(this, device.getUserId(), new String[]{device.getRegisterCode()},
                        new String[]{info != null ? info.getTouserid() : ""}, 0);
            } else {
                localDevices.add(device);
            }
        }
        // Example: deleting devices of types 7, 9 and 1 sends one cloud request with two register
        // codes and one local request with one device; an empty list sends nothing and shows no
        // dialog.
        if (cloudCodes.size() > 0) {
            showLoadingDialog();
            RequestTasks.deleteCloudDevices(this, cloudCodes.toArray(new String[cloudCodes.size()]));
        }
        if (localDevices.size() > 0) {
            showLoadingDialog();
            RequestTasks.deleteDevices(this, localDevices);
        }
    }

    /**
     * showLoadingDialog can run several times in one deleteDevices call; it reuses the single
     * dialog and resets its text each time.
     */
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.progress(true, 0);
            builder.cancelable(false);
            loadingDialog = builder.build();
        }
        loadingDialog.setContent(R.string.delete);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void updateEditState(EditEvent event) {
        // Status 401 disables batch delete. 402 shows the partial-check icon, 403 shows the
        // all-checked icon and marks select-all as selected, and any other status shows the empty
        // icon.
        mIvSelectDel.setEnabled(event.checkStatus != 401);
        mIvSelectAll.setImageResource((event.checkStatus == 402) ? R.drawable.ic_check_some : (event.checkStatus == 403) ? R.drawable.ic_check_all : R.drawable.ic_check_none);
        mIvSelectAll.setSelected(event.checkStatus == 403);
    }

    private void resetSelection() {
        mIvSelectDel.setEnabled(false);
        mIvSelectAll.setImageResource(R.drawable.ic_check_none);
        mIvSelectAll.setSelected(false);
    }

    @OnClick({R.id.tv_edit_done, R.id.iv_select_all, R.id.iv_select_del})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_done:
                // When exitEditMode returns false, the bar and the menu stay as they are.
                if (exitEditMode()) {
                    onEditModeChanged(false);
                }
                break;
            case R.id.iv_select_all:
                selectAll(!mIvSelectAll.isSelected());
                break;
            case R.id.iv_select_del:
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.warning);
                builder.content(R.string.delete_warning);
                // Not cancelable by tapping outside, so a batch delete always ends with an
                // explicit choice.
                builder.cancelable(false);
                builder.negativeText(R.string.cancel);
                builder.positiveText(R.string.ok);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        List<Device> devices = new ArrayList<>();
                        for (MultiItemEntity item : deviceAdapter.getData()) {
                            // Only DeviceGroupItem rows whose level is 3 are collected; rows of
                            // other types or levels are skipped.
                            if (item instanceof DeviceGroupItem && ((DeviceGroupItem) item).level == 3) {
                                devices.add(((DeviceGroupItem) item).device);
                            }
                        }
                        deleteDevices(devices);
                    }
                });
                builder.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void onEditModeChanged(boolean isEdit) {
        // menu is null when edit mode changes before the options menu has been created.
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(!isEdit);
            }
        }
        mFlDelLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mTvEditDone.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // A running refresh is finished before refresh is disabled, so the header does not keep
        // spinning in edit mode.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh(true);
        }
        mRefreshLayout.setEnableRefresh(!isEdit);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every new touch closes an open swipe menu and still goes on to its usual target;
        // deviceAdapter is null until initData has run.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && deviceAdapter != null) {
            deviceAdapter.closeSwipeMenu();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditEvent event) {
        // Status 400 ends edit mode; every other status only updates the icons.
        if (event.checkStatus == 400) {
            if (exitEditMode()) {
                onEditModeChanged(false);
            }
        } else {
            updateEditState(event);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        // The first branch wins: connect-done with a pending pull refresh closes it and reloads
        // the list; otherwise connect-done, like a channel update, only redraws the rows already
        // shown.
        if (event.eventType == ChannelEvent.EVENT_DEVICES_CONNECT_DONE && refreshing) {
            refreshing = false;
            mRefreshLayout.finishRefresh(true);
            loadDevices();
        } else if (event.eventType == ChannelEvent.EVENT_UPDATE_CHANNEL || event.eventType == ChannelEvent.EVENT_DEVICES_CONNECT_DONE) {
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(List<MultiItemEntity> items) {
        deviceAdapter.setNewData(items);
    }

    @Override
    public void onError(Throwable e) {
        // A null error is ignored; otherwise it is logged and its message shown.
        if (e != null) {
            Logger.d(e.toString());
            ToastUtils.showToast(e.getMessage());
        }
    }

    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /** The local devices are gone: edit mode ends and the list is rebuilt. */
    @Override
    public void reload() {
        // The delete dialog is closed first, then edit mode ends if exitEditMode allows it, and
        // the list is reloaded.
        dismissLoadingDialog();
        if (exitEditMode()) {
            onEditModeChanged(false);
        }
        loadDevices();
    }

    /** Cloud devices the account no longer holds are deleted here too. */
    @Override
    public void showRegister(CloudResponseInfo data) {
        // On ret 0, each returned code that has a stored device gets both removal events posted
        // with its id, and then the row is deleted; unknown codes are skipped. reload runs
        // whatever ret is.
        if (data.getRet() == 0) {
            for (String code : data.getLastDataArr()) {
                Device device = DeviceMagDao.getDevice(code);
                if (device == null) continue;
                // The Long id is unboxed to long before being narrowed to int, because a Long
                // cannot be cast straight to int.
                int id = (int) (long) device.getId();
                EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE, id));
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE, id));
                DeviceMagDao.deleteDevice(device);
            }
        }
        reload();
    }

    @Override
    public void showReset(CloudResponseInfo data) {
        if (data.getRet() == 0) {
            // Same steps as showRegister, but each device is found by the register code of a
            // ShareDeviceInfo.
            for (ShareDeviceInfo info : data.getShareDeleteArr()) {
                Device device = DeviceMagDao.getDevice(info.getRegistCode());
                if (device == null) continue;
                int id = (int) (long) device.getId();
                EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE, id));
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE, id));
                DeviceMagDao.deleteDevice(device);
            }
        }
        reload();
    }

    /** The cloud sync of a pull refresh is over; the devices are reconnected next. */
    @Override
    public void onPageChanged(int result, int mode) {
        // Results -10 and -11 end the refresh at once without reconnecting. Any other result
        // reconnects every stored device, and because refreshing stays true, the connect-done
        // ChannelEvent closes the refresh later.
        if (result == -10 || result == -11) {
            refreshing = false;
            mRefreshLayout.finishRefresh(true);
        } else {
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        }
        // Runs in both branches, so the synced devices show before reconnecting finishes.
        loadDevices();
    }
}
