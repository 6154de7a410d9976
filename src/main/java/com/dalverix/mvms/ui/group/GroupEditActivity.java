/*
 * Shows a group's name and the cloud devices, and lets the user create a group or edit one by
 * checking which devices belong to it. Saving sends addGroup or updateGroup, and later callbacks
 * chain further device edits: showGroupDetail moves the group's current members to "Default",
 * showVerify then assigns the checked devices, and showGroup assigns them directly. The flags
 * isMovingDevices and isSavingGroup record which step a successful verify reply answers, and the
 * last step is syncCloudData. onPageChanged then reports success and closes the screen, while the
 * progress dialog stays up through the chain and is dismissed on any non-zero ret.
 */
package com.dalverix.mvms.ui.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.CheckableDeviceAdapter;
import com.dalverix.mvms.adapter.item.DeviceSlotItem;
import com.dalverix.mvms.view.GroupDetailView;
import com.dalverix.mvms.view.GroupView;
import com.dalverix.mvms.view.CloudVerifyView;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.widget.CleanEditText;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class GroupEditActivity extends BaseActivity implements GroupDetailView, GroupView, CloudVerifyView, PageChangeView {

    /**
     * Intent extra keys: the group is not put on the intent directly but inside a nested Bundle
     * stored under EDIT_GROUP_KEY_BUNDLE.
     */
    private static final String IS_EDIT_KEY = "IsEditKey";
    private static final String EDIT_GROUP_KEY = "EditGroupKey";
    private static final String EDIT_GROUP_KEY_BUNDLE = "EditGroupKeyBundle";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_device_list)
    RecyclerView mRvDeviceList;
    /**
     * Not bound by annotation: both views live in the adapter's header and are looked up in
     * initData.
     */
    TextView groupNameText;
    CleanEditText groupNameEdit;

    /**
     * Saved in onCreateOptionsMenu; enterEditMode reads items 0 and 1 from it, so it can only run
     * once the menu exists.
     */
    private Menu optionsMenu;
    /**
     * isEditing picks the list content (all devices with checkboxes, or only members); isEditMode
     * comes from the intent and is true for an existing group, false for a new one.
     */
    private boolean isEditing = false;
    private boolean isEditMode;
    private CheckableDeviceAdapter deviceAdapter;
    private GroupInfo groupInfo = null;
    private MaterialDialog saveDialog;
    /**
     * isSavingGroup and isMovingDevices tell showVerify which request a success reply belongs to.
     */
    private boolean isSavingGroup = false;
    private boolean isMovingDevices = false;

    @SuppressLint("CheckResult")
    private void initDefaultGroupName() {
        List<GroupInfo> groupList = GroupInfoMagDao.getGroupList();
        Observable.fromArray(groupList.toArray()).map(new Function<Object, String>() {
            @Override
            public String apply(@NonNull Object itemObj) {
                GroupInfo groupInfo = (GroupInfo) itemObj;
                return groupInfo.getGroupName();
            }
        }).toList().map(new Function<List<String>, String>() {
            @Override
            public String apply(@NonNull List<String> groupNameList) {
                String groupName = "Group " + 1;
                int i = 2;
                while (groupNameList.contains(groupName)) {
                    groupName = "Group " + i;
                    i++;
                }
                return groupName;
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String groupName) {
                groupNameText.setText(groupName);
            }
        });
    }

    /**
     * isEdit is true for an existing group; initData stops early when the group is absent, so the
     * adapter and header are then not built.
     */
    public static void start(Context context, boolean isEdit, GroupInfo groupInfo) {
        Intent intent = new Intent(context, GroupEditActivity.class);
        intent.putExtra(IS_EDIT_KEY, isEdit);
        Bundle bundle = new Bundle();
        bundle.putParcelable(EDIT_GROUP_KEY, groupInfo);
        intent.putExtra(EDIT_GROUP_KEY_BUNDLE, bundle);
        context.startActivity(intent);
    }

    private void dismissSaveDialog() {
        if (saveDialog != null) {
            saveDialog.dismiss();
        }
    }

    /**
     * The dialog is built once and reused; it is an indeterminate progress dialog that cannot be
     * cancelled, so it stays until dismissSaveDialog runs.
     */
    private void showSaveDialog() {
        if (saveDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.save);
            builder.progress(true, 0);
            builder.cancelable(false);
            saveDialog = builder.show();
        } else {
            saveDialog.show();
        }
    }

    /**
     * Swaps the visibility of the menu items at index 0 and 1, copies the shown name into the edit
     * field, and rebuilds the list so every cloud device appears with a state.
     */
    public void enterEditMode() {
        isEditing = true;
        optionsMenu.getItem(0).setVisible(false);
        optionsMenu.getItem(1).setVisible(true);

        groupNameText.setVisibility(View.GONE);
        groupNameEdit.setVisibility(View.VISIBLE);

        groupNameEdit.setText(groupNameText.getText());
        refreshDeviceList();
    }

    /**
     * Reloads the group list on each call, so refreshDeviceList runs one query per device outside
     * this group; returns false when no group id matches, including for an empty list.
     */
    public boolean isDeviceInAnyGroup(Device device) {
        List<GroupInfo> groupList = GroupInfoMagDao.getGroupList();
        boolean isInGroup = false;
        for (GroupInfo groupInfo : groupList) {
            if (groupInfo.getGroupId().equals(device.getGroupId())) {
                isInGroup = true;
                break;
            }
        }
        return isInGroup;
    }

    @Override
    public void showGroup(GroupInfo groupInfo) {
        if (groupInfo.getRet() == 0) {
            List<String> ipcList = new ArrayList<>();
            List<String> nvrList = new ArrayList<>();
            for (MultiItemEntity item : deviceAdapter.getData()) {
                if (item instanceof DeviceSlotItem) {
                    DeviceSlotItem slotItem = (DeviceSlotItem) item;
                    if (slotItem.type == 3) {
                        if (slotItem.device.getType() == 7 ||
                                slotItem.device.getType() == 9) {
                            ipcList.add(slotItem.device.getRegisterCode());
                        } else {
                            nvrList.add(slotItem.device.getRegisterCode());
                        }
                    }
                }
            }
            isSavingGroup = true;
            RequestTasks.editGroupDevices(this, groupInfo.getUserId(), ipcList.toArray(new String[ipcList.size()]),
                    nvrList.toArray(new String[nvrList.size()]), groupInfo.getGroupId());
        } else {
            dismissSaveDialog();
        }
    }

    /**
     * Calls equals on the device's group id, so that id must be non-null here.
     */
    public boolean isInCurrentGroup(Device device) {
        return device.getGroupId().equals(groupInfo.getGroupId());
    }

    /**
     * In editing, every cloud device is listed and tagged 3, 4 or 1; otherwise only devices whose
     * group id equals this group's are listed. Runs from onResume and enterEditMode.
     */
    public void refreshDeviceList() {
        List<Device> deviceList = DeviceMagDao.getCloudDevices();

        List<MultiItemEntity> dataList = new ArrayList<>();
        for (Device device : deviceList) {
            DeviceSlotItem item = new DeviceSlotItem(device);
            // 3: in this group, 4: in another group, 1: in no group
            if (item.selected = isEditing) {
                if (isInCurrentGroup(device)) {
                    item.type = 3;
                } else if (isDeviceInAnyGroup(device)) {
                    item.type = 4;
                } else {
                    item.type = 1;
                }
                dataList.add(item);
            } else if (device.getGroupId().equals(groupInfo.getGroupId())) {
                dataList.add(item);
            }
        }

        deviceAdapter.setNewData(dataList);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.group_information);

        isEditMode = getIntent().getBooleanExtra(IS_EDIT_KEY, false);
        final Bundle bundle = getIntent().getBundleExtra(EDIT_GROUP_KEY_BUNDLE);
        if (bundle == null) {
            return;
        }
        groupInfo = bundle.getParcelable(EDIT_GROUP_KEY);
        if (groupInfo == null) {
            return;
        }

        deviceAdapter = new CheckableDeviceAdapter();
        View headerView = LayoutInflater.from(this).inflate(R.layout.activity_group_edit_header, null);
        groupNameText = headerView.findViewById(R.id.tv_device_name);
        groupNameEdit = headerView.findViewById(R.id.et_device_name);
        deviceAdapter.addHeaderView(headerView);
        RecyclerViewHelper.initRecyclerViewV(this, mRvDeviceList, true, deviceAdapter);
        deviceAdapter.bindToRecyclerView(mRvDeviceList);
        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                DeviceSlotItem item = (DeviceSlotItem) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // toggle between checked (3) and unchecked (1)
                if (item.type == 3) {
                    item.type = 1;
                } else if (item.type == 1) {
                    item.type = 3;
                }
                // Type 4 items (in another group) fall through unchanged, so only free devices and
                // current members can be toggled; the whole list is then redrawn.
                deviceAdapter.notifyDataSetChanged();
            }
        });
        // A new group gets a generated free name; an existing one shows its stored name.
        if (!isEditMode) {
            initDefaultGroupName();
        } else {
            groupNameText.setText(groupInfo.getGroupName());
        }
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_group_edit;
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshDeviceList();
    }

    @Override
    public void onPageChanged(int currentPage, int totalPage) {
        dismissSaveDialog();
        if (currentPage == -11 ||
                currentPage == -10) {
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.warning);
        builder.content(R.string.save_success);
        builder.cancelable(false);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {
                finish();
            }
        });
        builder.show();
    }

    @Override
    public void showVerify(CloudResponseInfo responseInfo) {
        if (responseInfo.getRet() == 0) {
            if (isSavingGroup) {
                isSavingGroup = false;
                final UserInfo userInfo = UserInfoMagDao.getUserInfo();
                // An empty username is sent when no user is stored.
                RequestTasks.syncCloudData(this, userInfo != null ? userInfo.getUsername() : "",
                        0);
            } else if (isMovingDevices) {
                List<String> ipcList = new ArrayList<>();
                List<String> nvrList = new ArrayList<>();
                for (MultiItemEntity item : deviceAdapter.getData()) {
                    if (item instanceof DeviceSlotItem) {
                        DeviceSlotItem slotItem = (DeviceSlotItem) item;
                        if (slotItem.type == 3) {
                            if (slotItem.device.getType() == 7 ||
                                    slotItem.device.getType() == 9) {
                                ipcList.add(slotItem.device.getRegisterCode());
                            } else {
                                nvrList.add(slotItem.device.getRegisterCode());
                            }
                        }
                    }
                }
                // Clearing isMovingDevices and setting isSavingGroup means the next verify reply
                // takes the sync branch above.
                isMovingDevices = false;
                isSavingGroup = true;
                RequestTasks.editGroupDevices(this, groupInfo.getUserId(), ipcList.toArray(new String[ipcList.size()]),
                        nvrList.toArray(new String[nvrList.size()]), groupInfo.getGroupId());
            }
        } else {
            dismissSaveDialog();
        }
    }

    @Override
    public void showGroupDetail(GroupInfo groupInfo) {
        if (groupInfo.getRet() == 0) {
            List<String> ipcList = new ArrayList<>();
            List<String> nvrList = new ArrayList<>();
            for (MultiItemEntity item : deviceAdapter.getData()) {
                if (item instanceof DeviceSlotItem) {
                    DeviceSlotItem slotItem = (DeviceSlotItem) item;
                    if (slotItem.device.getGroupId().equals(groupInfo.getGroupId())) {
                        if (slotItem.device.getType() == 7 ||
                                slotItem.device.getType() == 9) {
                            ipcList.add(slotItem.device.getRegisterCode());
                        } else {
                            nvrList.add(slotItem.device.getRegisterCode());
                        }
                    }
                }
            }
            isMovingDevices = true;
            isSavingGroup = false;
            RequestTasks.editGroupDevices(this, groupInfo.getUserId(), ipcList.toArray(new String[ipcList.size()]),
                    nvrList.toArray(new String[nvrList.size()]), "Default");
        } else {
            dismissSaveDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        optionsMenu = menu;
        getMenuInflater().inflate(R.menu.group_edit, menu);
        if (!isEditMode) {
            enterEditMode();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_edit) {
            enterEditMode();
        } else if (item.getItemId() == R.id.menu_save) {
            KeyboardUtils.hideKeyboard(this);
            if (TextUtils.isEmpty(groupNameEdit.getText())) {
                ToastUtils.showToastRes(R.string.group_name_can_not_empty);
                return super.onOptionsItemSelected(item);
            }
            showSaveDialog();
            groupInfo.setGroupName(groupNameEdit.getText().toString());
            if (!isEditMode) {
                final UserInfo userInfo = UserInfoMagDao.getUserInfo();
                if (userInfo == null) {
                    dismissSaveDialog();
                    return super.onOptionsItemSelected(item);
                }
                groupInfo.setUserId(userInfo.getUsername());
                RequestTasks.addGroup(this, groupInfo);
            } else {
                RequestTasks.updateGroup(this, groupInfo);
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
