/*
 * Shows cloud devices as a tree: a Default node holding every cloud device, then one node per
 * stored group holding the devices whose group id matches, with permitted channels nested under
 * types 9 and 10. loadGroupTree rebuilds the tree from the local database on resume and from
 * showRegister, showReset and onPageChanged. RequestTasks reports back through the view
 * interfaces, including onFail and the speed-test callbacks. Row taps go to
 * GroupTreeItemClickListener, which stores the action popup in funcPopup. EventBus delivers
 * EditEvent and ChannelEvent between onCreate and onDestroy.
 */
package com.dalverix.mvms.ui.group;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.FunctionMenuAdapter;
import com.dalverix.mvms.adapter.GroupTreeAdapter;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.GroupNameItem;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.DeviceSpeedTestInfo;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.event.EditEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudRegisterView;
import com.dalverix.mvms.view.CloudResetView;
import com.dalverix.mvms.view.CloudVerifyView;
import com.dalverix.mvms.view.EmptyView;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.view.SpeedTestView;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.orhanobut.logger.Logger;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

public class GroupManagerActivity extends BaseDrawerActivity implements EmptyView, CloudVerifyView, PageChangeView, CloudRegisterView, CloudResetView, SpeedTestView {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_group_devicelist)
    RecyclerView mRvDeviceList;
    @BindView(R.id.iv_select_del)
    ImageView mIvSelectDel;
    @BindView(R.id.iv_select_all)
    ImageView mIvSelectAll;
    @BindView(R.id.fl_del_layout)
    FrameLayout mFlDelLayout;


    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.tv_edit_done)
    TextView mTvEditDone;

    /**
     * Created in initData; dispatchTouchEvent and loadGroupTree use it directly, so both rely on
     * initData having run first.
     */
    GroupTreeAdapter treeAdapter;
    /**
     * Replaced with a fresh adapter by GroupTreeItemClickListener each time an action popup opens.
     */
    FunctionMenuAdapter funcListAdapter;
    private PopupWindow speedTestPopup;
    /**
     * Holds the latest action popup opened by GroupTreeItemClickListener; it is dismissed on
     * pause, on configuration change and before any chosen action runs.
     */
    PopupWindow funcPopup;
    /**
     * Built on first use in showLoadingDialog and reused; the cloud result callbacks close it.
     */
    private MaterialDialog loadingDialog;
    /**
     * Shown by onTestStart and closed by onFinish.
     */
    private MaterialDialog testingDialog;
    /**
     * Kept from onCreateOptionsMenu so onEditModeChanged can hide or show its items; null until
     * the menu is created.
     */
    private Menu menu;
    /**
     * Set by startSpeedTest so that onFail shows the speed-test message rather than the exception
     * text; onFail clears it.
     */
    private boolean isSpeedTest = false;

    /**
     * Pull-to-refresh handler. It passes 1 as the last argument, while hideEmpty and showVerify
     * pass 0, and it sends an empty username when no user is stored.
     */
    private void refreshCloudDevices() {
        String title = getString(R.string.channel_update_device);
        mRefreshHeader.setLastUpdateText(title);
        UserInfo userInfo = UserInfoMagDao.getUserInfo();
        RequestTasks.syncCloudData(this,userInfo!=null ? userInfo.getUsername(): "", 1);
    }

    final void startSpeedTest(Device device) {
        // The flag is raised before the request so that a failure reported through onFail is
        // recognised as a speed-test failure.
        isSpeedTest = true;
        RequestTasks.runSpeedTest(this, device);
    }

    private void updateEditState(EditEvent event) {
        // Status 401 disables the delete button. Status 402 shows the partial-check icon, 403
        // shows the all-checked icon plus the selected state, and any other value shows the empty
        // icon.
        mIvSelectDel.setEnabled(event.checkStatus != 401);
        mIvSelectAll.setImageResource((event.checkStatus == 402) ? R.drawable.ic_check_some : (event.checkStatus == 403) ? R.drawable.ic_check_all : R.drawable.ic_check_none);
        mIvSelectAll.setSelected(event.checkStatus == 403);
    }

    /**
     * Puts the bar in its nothing-selected state; the menu calls this before enterEditMode so that
     * no earlier selection shows.
     */
    private void resetSelection() {
        mIvSelectDel.setEnabled(false);
        mIvSelectAll.setImageResource(R.drawable.ic_check_none);
        mIvSelectAll.setSelected(false);
    }

    @SuppressLint("RestrictedApi")
    private void showMoreMenu() {
        // The popup is anchored to the toolbar's menu_device view, so that item must be on screen
        // when this runs.
        PopupMenu menu = new PopupMenu(this, findViewById(R.id.menu_device));
        menu.getMenuInflater().inflate(R.menu.sub_group_manager, menu.getMenu());
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.add_group:
                        AppUtils.logInfo(GroupManagerActivity.this, "add group");
                        GroupInfo group = new GroupInfo();
                        GroupEditActivity.start(GroupManagerActivity.this, false, group);
                        break;
                    case R.id.batch_delete:
                        resetSelection();
                        enterEditMode();
                        break;
                }
                return true;
            }
        });
        // force the popup menu to show item icons
        try {
            // PopupMenu keeps its MenuPopupHelper in the private field mPopup, which is reached by
            // reflection so that setForceShowIcon(true) can be called on it.
            Field field = menu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            Object object = field.get(menu);
            if (object != null) {
                MenuPopupHelper helper = (MenuPopupHelper) object;
                helper.setForceShowIcon(true);
            }
        } catch (IllegalAccessException | NoSuchFieldException e) {
            // If the field is absent or inaccessible, the menu still shows, only without icons.
            e.printStackTrace();
        }
        menu.show();
    }

    public static void launch(Context context) {
        // The context is cast to Activity after starting, so it must be one; zero animation
        // resources make the screen appear without a transition.
        context.startActivity(new Intent(context, GroupManagerActivity.class));
        ((Activity)context).overridePendingTransition(0, 0);
    }

    private void showSpeedTestResult(String delay, String speed) {
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_speed_test_pop, null);
        TextView tvDelay = layout.findViewById(R.id.tv_delay);
        tvDelay.setText(delay);
        TextView tvSpeed = layout.findViewById(R.id.tv_upload);
        tvSpeed.setText(speed);
        Button btnOk = layout.findViewById(R.id.btn_confirm);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                speedTestPopup.dismiss();
            }
        });
        // The popup is 300 by 200 dp, converted to pixels for the current density.
        speedTestPopup = new PopupWindow(layout, (int) DensityUtil.dp2px(this, 300.0F), (int) DensityUtil.dp2px(this, 200.0F));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From Android N the popup is placed with showAsDropDown from the decor view, with x =
            // (screen width − popup width) / 2 and y = (screen height + popup height) / 2. At 1080
            // by 1920 px with a 900 by 600 px popup, that gives x = 90 and y = 1260.
            int x = (this.getResources().getDisplayMetrics().widthPixels - (int) DensityUtil.dp2px(this, 300.0F)) / 2;
            int y = (this.getResources().getDisplayMetrics().heightPixels + (int) DensityUtil.dp2px(this, 200.0F)) / 2;
            speedTestPopup.showAsDropDown(this.getWindow().getDecorView(), x, y);
        } else {
            // Before N it is centred on the screen with Gravity.CENTER.
            speedTestPopup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        }
        speedTestPopup.setFocusable(true);
        speedTestPopup.setOutsideTouchable(true);
        speedTestPopup.setTouchable(true);
        speedTestPopup.update();
        // Only alpha is lowered here, without FLAG_DIM_BEHIND, and the dismiss listener below sets
        // it back to 1.
        setWindowAlpha(0.6f);
        speedTestPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override public void onDismiss() {
                setWindowAlpha(1.0f);
            }
        });
    }

    /**
     * Only a ret of 0 is acted on. For each code in getLastDataArr that has a local device,
     * removal events for live view and playback are posted, with the id cast to int, before the
     * row is deleted. Codes with no local device are skipped. The tree is rebuilt afterwards.
     */
    @Override public void showRegister(CloudResponseInfo data) {
        dismissLoadingDialog();
        if (data.getRet() != 0) {
            return;
        }
        List<String> deletedCodes = data.getLastDataArr();
        for (String s : deletedCodes) {
            Device d = DeviceMagDao.getDevice(s);
            if (d == null) continue;
            long id = d.getId();
            EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE, (int) id));
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE, (int) id));
            DeviceMagDao.deleteDevice(d);
        }
        loadGroupTree();
    }

    @Override public void hideEmpty() {
        // Requests a sync with 0 as the last argument, using an empty username when no user is
        // stored.
        UserInfo userInfo = UserInfoMagDao.getUserInfo();
        RequestTasks.syncCloudData(this,userInfo!=null ? userInfo.getUsername(): "", 0);
    }

    /**
     * State 1 only finishes the refresh on the refresh layout. Any other state closes the loading dialog
     * and leaves edit mode. The tree is reloaded in both cases.
     */
    @Override public void onPageChanged(int first, int state) {
        if (state == 1) {
            mRefreshLayout.finishRefresh(true);
        } else {
            dismissLoadingDialog();
            // onEditModeChanged(false) runs only when exitEditMode returns true.
            if (exitEditMode()) {
                onEditModeChanged(false);
            }
        }
        loadGroupTree();
    }

    @Override public void onFinish() {
        // Ends the progress shown by onTestStart, if it is still on screen.
        if (testingDialog != null && testingDialog.isShowing()) {
            testingDialog.dismiss();
        }
    }

    @Override public void showVerify(CloudResponseInfo data) {
        // On success the loading dialog stays up while a sync is requested; on failure it is only
        // closed.
        if (data.getRet() == 0) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            RequestTasks.syncCloudData(this,userInfo!=null ? userInfo.getUsername(): "", 0);
        } else {
            dismissLoadingDialog();
        }
    }

    public void setWindowAlpha(float alpha) {
        // Unlike the popup dismiss listeners, this changes alpha only and leaves FLAG_DIM_BEHIND
        // as it is.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    /**
     * Asks for confirmation, then shows the loading dialog and sends the delete. Types 7 and 9 go
     * through deleteCloudDevices with their register code. Other types go through
     * deleteShareDevices, which pairs the register code with the stored share's touserid, or with
     * an empty string when no share record exists, so both arrays hold exactly one element.
     */
    public void confirmDeleteDevice(Device device) {
        MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(this);
        alertBuilder.title(R.string.warning);
        alertBuilder.content(R.string.delete_warning);
        alertBuilder.positiveText(R.string.yes);
        alertBuilder.negativeText(R.string.no);
        alertBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                AppUtils.logInfo(GroupManagerActivity.this, "cloud delete");
                showLoadingDialog();
                if (device.getType() == 7 || device.getType() == 9) {
                    List<String> list = new ArrayList<>();
                    list.add(device.getRegisterCode());
                    RequestTasks.deleteCloudDevices(GroupManagerActivity.this, list.toArray(new String[list.size()]));
                } else {
                    List<String> list = new ArrayList<>();
                    list.add(device.getRegisterCode());
                    List<String> detail = new ArrayList<>();
                    ShareDeviceInfo info = ShareDeviceInfoMagDao.getShareDeviceInfo(device.getRegisterCode());
                    if (info != null) {
                        detail.add(info.getTouserid());
                    } else {
                        detail.add("");
                    }
                    RequestTasks.deleteShareDevices(GroupManagerActivity.this, device.getUserId(), list.toArray(new String[list.size()]),
                            detail.toArray(new String[detail.size()]), 0);
                }
            }
        });
        alertBuilder.show();
    }

    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never built or is already hidden, so callbacks may call
        // it without checking.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    public void showLoadingDialog() {
        // The indeterminate, non-cancelable dialog is built once; its text is set to the delete
        // label on every call, whatever request it covers.
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.progress(true, 0);
            builder.cancelable(false);
            loadingDialog = builder.build();
        }
        loadingDialog.setContent(R.string.delete);
        loadingDialog.show();
    }

    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each new touch closes any open swipe menu in the tree before the event is dispatched as
        // usual.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            treeAdapter.closeSwipeMenu();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override public void onFail(Throwable throwable) {
        // A null throwable is ignored. With isSpeedTest set, the flag is cleared and a fixed
        // message is shown instead of the exception text.
        if (throwable != null) {
            Logger.d(throwable.getMessage());
            if (isSpeedTest) {
                isSpeedTest = false;
                ToastUtils.showToastRes(R.string.test_fail_is_online);
            } else {
                ToastUtils.showToast(throwable.getMessage());
            }
        }
    }

    /**
     * Rebuilds the whole tree from the database on each call. Every cloud device goes under the
     * Default node, and again under each group whose id equals its group id. With device A in g1,
     * device B in g2 and both groups stored, the result is Default[A, B], g1[A], g2[B]. Groups
     * without devices still get an empty node.
     */
    public void loadGroupTree() {
        List nameItems = new ArrayList<>();
        final GroupNameItem defaultItem = new GroupNameItem(0,
                DalverixApplication.getAppContext().getString(R.string.ms_default));
        defaultItem.expanded = false;
        nameItems.add(defaultItem);
        List<Device> devices = DeviceMagDao.getCloudDevices();
        for (Device device : devices) {
            DeviceGroupItem deviceGroupItem = new DeviceGroupItem(device);
            defaultItem.addSubItem(deviceGroupItem);
            boolean isNvr = device.getType() == 9 || device.getType() == 10;
            if (isNvr) {
                QueryBuilder<IpCamera> query = DaoProvide.getIpCameraDao().queryBuilder();
                query.where(IpCameraDao.Properties.DevId.eq(device.getId()));
                List<IpCamera> nvrChannels = query.list();
                for (IpCamera ipCam : nvrChannels) {
                    // Only channels with permission bit 0x10 set are listed; for example, 0x11
                    // passes and 0x01 does not.
                    if ((ipCam.getPermission() & 0x10) > 0) {
                        deviceGroupItem.addSubItem(new CameraItem(ipCam));
                    }
                }
            }
        }
        List<GroupInfo> groups = GroupInfoMagDao.getGroupList();
        for (GroupInfo group : groups) {
            final GroupNameItem groupItem = new GroupNameItem(1, group.getGroupName(), group);
            nameItems.add(groupItem);
            for (Device device : devices) {
                if (device.getGroupId().equals(group.getGroupId())) {
                    DeviceGroupItem deviceGroupItem = new DeviceGroupItem(device);
                    groupItem.addSubItem(deviceGroupItem);
                    boolean isNvr = device.getType() == 9 || device.getType() == 10;
                    if (isNvr) {
                        QueryBuilder<IpCamera> query = DaoProvide.getIpCameraDao().queryBuilder();
                        query.where(IpCameraDao.Properties.DevId.eq(device.getId()));
                        List<IpCamera> nvrChannels = query.list();
                        for (IpCamera ipCam : nvrChannels) {
                            if ((ipCam.getPermission() & 0x10) > 0) {
                                deviceGroupItem.addSubItem(new CameraItem(ipCam));
                            }
                        }
                    }
                }
            }
        }
        // The adapter receives the new list in one step, replacing the previous tree.
        treeAdapter.setNewData(nameItems);
    }

    @Override public void onTestStart() {
        // Built once and reused, like the loading dialog; it cannot be cancelled, so it stays
        // until onFinish.
        if (testingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.progress(true, 0);
            builder.cancelable(false);
            testingDialog = builder.build();
        }
        testingDialog.setContent(R.string.testing);
        testingDialog.show();
    }

    @Override public void showReset(CloudResponseInfo data) {
        // Only a ret of 0 is acted on, and only entries with share type 1 remove a local device.
        // Those post the same live view and playback removal events as showRegister before the row
        // is deleted.
        dismissLoadingDialog();
        if (data.getRet() != 0) {
            return;
        }
        List<ShareDeviceInfo> deletedShares = data.getShareDeleteArr();
        for (ShareDeviceInfo s : deletedShares) {
            if (s.getShareType() == 1) {
                Device d = DeviceMagDao.getDevice(s.getRegistCode());
                if (d == null) continue;
                long id = d.getId();
                EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_DEVICE, (int) id));
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_DEVICE, (int) id));
                DeviceMagDao.deleteDevice(d);
            }
        }
        loadGroupTree();
    }

    @Override public void onConfigurationChanged(Configuration newConfig) {
        // Open popups are closed because their width and offsets were computed from the old screen
        // size.
        super.onConfigurationChanged(newConfig);
        if (funcPopup != null) {
            funcPopup.dismiss();
        }
        if (speedTestPopup != null) {
            speedTestPopup.dismiss();
        }
    }

    @Override protected int getLayoutResId() {
        return R.layout.activity_group_manager;
    }

    @Override protected void initView() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is checked first so that a second register call cannot throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_group_manager);
        // The adapter is bound before the child-click listener is set; every row's child clicks go
        // to one GroupTreeItemClickListener holding this activity.
        treeAdapter = new GroupTreeAdapter();
        setupRecycler(mRvDeviceList, treeAdapter);
        RecyclerViewHelper.initRecyclerViewV(this, mRvDeviceList, true, treeAdapter);
        treeAdapter.bindToRecyclerView(mRvDeviceList);
        treeAdapter.setSkipFirstItem(true);
        treeAdapter.setOnItemChildClickListener(new GroupTreeItemClickListener(this));
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override public void onRefresh(RefreshLayout refreshLayout) {
                refreshCloudDevices();
            }
        });
    }

    @Override protected void initListener() {
        // Only sets the shared landscape flag to true; this method does not set it back to false
        // in portrait.
        int ori = GroupManagerActivity.this.getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            BaseDrawerActivity.isLandscape = true;
        }
    }

    @Override protected int getNavId() {
        return R.id.nav_group_manager;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        getMenuInflater().inflate(R.menu.device_manager, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy so that no event reaches a destroyed screen.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EditEvent event) {
        // Status 400 leaves edit mode; any other status only updates the selection bar.
        if (event.checkStatus == 400) {
            if (exitEditMode()) {
                onEditModeChanged(false);
            }
        } else {
            updateEditState(event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_device:
                showMoreMenu();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The action popup is closed whenever the screen is paused.
        if (null != funcPopup){
            funcPopup.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tree is reloaded on every resume, so changes made on the edit, share or group
        // screens appear on return.
        loadGroupTree();
    }

    @OnClick({R.id.tv_edit_done, R.id.iv_select_all, R.id.iv_select_del})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_edit_done:
                if (exitEditMode()) {
                    onEditModeChanged(false);
                }
                break;
            case R.id.iv_select_all:
                // Toggles against the button's current selected state, which updateEditState keeps
                // in step with status 403.
                selectAll(!mIvSelectAll.isSelected());
                break;
            case R.id.iv_select_del:
                MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(this);
                alertBuilder.title(R.string.warning);
                alertBuilder.content(R.string.sure_to_remove_groups);
                alertBuilder.cancelable(false);
                alertBuilder.negativeText(R.string.cancel);
                alertBuilder.positiveText(R.string.ok);
                alertBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showLoadingDialog();
                        List<GroupInfo> list = new ArrayList<>();
                        // Collects group nodes whose level is 3 and whose name is not the Default
                        // label. The request is sent even when nothing matched.
                        for (MultiItemEntity item : treeAdapter.getData()) {
                            if (item instanceof GroupNameItem) {
                                GroupNameItem nameItem = (GroupNameItem) item;
                                if (!nameItem.groupName.equals(getString(R.string.ms_default)) && nameItem.level == 3) {
                                    list.add(nameItem.group);
                                }
                            }
                        }
                        RequestTasks.deleteGroups(GroupManagerActivity.this, list);
                    }
                });
                alertBuilder.show();
        }
    }

    /**
     * In edit mode every options-menu item is hidden and the delete bar and Done button appear.
     * Leaving edit mode reverses both. The refresh layout is switched through isRefreshing(), finishRefresh(true) and
     * setEnableRefresh(!isEdit).
     */
    @Override public void onEditModeChanged(boolean isEdit) {
        // The menu is null until onCreateOptionsMenu has run.
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                menu.getItem(i).setVisible(!isEdit);
            }
        }
        mFlDelLayout.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        mTvEditDone.setVisibility(isEdit ? View.VISIBLE : View.GONE);
        // A refresh in progress is ended as successful before pull-to-refresh is switched off for
        // edit mode.
        if (mRefreshLayout.isRefreshing()) {
            mRefreshLayout.finishRefresh(true);
        }
        mRefreshLayout.setEnableRefresh(!isEdit);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        // Only channel updates redraw the rows; the tree is not reloaded from the database.
        if (event.eventType == ChannelEvent.EVENT_UPDATE_CHANNEL) {
            treeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showResult(DeviceSpeedTestInfo info) {
        Logger.e("total_size ==> %d, first_rec_time ==> %f, last_rec_time ==> %f" + info.total_size + info.first_rec_time + info.last_rec_time);
        // A total size of 0 shows a non-cancelable warning instead of the result popup.
        if (info.total_size == 0) {
            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(this);
            alertBuilder.title(R.string.warning);
            alertBuilder.content(R.string.failed_to_test_speed_more_than_30s);
            alertBuilder.cancelable(false);
            alertBuilder.positiveText(R.string.ok);
            alertBuilder.show();
            return;
        }
        // The sign of the delay is dropped, and a delay of 0 is shown as <1 ms.
        int delay = Math.abs(info.delay);
        double speed = 0.0;
        if ((info.last_rec_time - info.first_rec_time) > 0.0) {
            // Bytes per second over the receive window, converted to megabits. For example,
            // 2,621,440 bytes received between 2000 and 4000 ms give 1,310,720 bytes/s; / 1024 /
            // 1024 = 1.25, and * 8 = 10.00 Mbps. When the window is zero or negative, the speed
            // stays 0.00.
            speed = (info.total_size / ((info.last_rec_time / 1000.0) - (info.first_rec_time / 1000.0))) / 1024.0 / 1024.0 * 8.0;
        }
        showSpeedTestResult(delay <= 0 ? String.format(Locale.getDefault(), "<1 ms") : String.format(Locale.getDefault(), "%d ms", delay),
                String.format(Locale.getDefault(), "%.2f Mbps", speed));
    }
}
