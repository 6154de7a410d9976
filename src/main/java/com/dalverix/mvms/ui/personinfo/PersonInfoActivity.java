/*
 * Account page in the navigation drawer. It shows the stored nickname and email and opens
 * sub-screens for the user name, email, password, device management and share management. Logout
 * runs in steps: after confirmation it records the username, deletes the local user, share and
 * group records, shows a progress dialog and requests deletion of the cloud devices. reload then
 * sends RequestTasks.cloudLogout with the saved username, and showAccount hides the dialog and
 * returns to the live view. The username field is what carries the account across these steps.
 */
package com.dalverix.mvms.ui.personinfo;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.view.RefreshView;
import com.dalverix.mvms.view.CloudAccountView;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.manager.device.DeviceManagerActivity;
import com.dalverix.mvms.ui.sharing.ShareManagerActivity;

import java.util.List;

public class PersonInfoActivity extends BaseDrawerActivity implements RefreshView, CloudAccountView {
    public static void start(Context context) {
        Intent starter = new Intent(context, PersonInfoActivity.class);
        context.startActivity(starter);
    }

    /**
     * Reused progress dialog for the logout flow. It is not cancelable, so it stays until
     * showAccount dismisses it.
     */
    private MaterialDialog loadingDialog;
    /**
     * Set only when logout is confirmed, from the user record that is about to be deleted. reload
     * reads it, so it is still null if reload runs before any logout.
     */
    private String username;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        if (null == loadingDialog) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.update_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            loadingDialog = builder.show();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void reload() {
        // Sends the username saved at logout confirmation rather than reading UserInfoMagDao,
        // because the confirmation deletes that record.
        RequestTasks.cloudLogout(this, username);
    }

    @Override
    public void showAccount(CloudResponseInfo info) {
        dismissLoadingDialog();
        Intent liveIntent = new Intent(PersonInfoActivity.this, LiveViewActivity.class);
        liveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(liveIntent);
    }


    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.fl_username)
    FrameLayout mFlUsername;
    @BindView(R.id.tv_username_detail)
    TextView mTvUsernameDetail;
    @BindView(R.id.fl_change_email)
    FrameLayout mFlChangeEmail;
    @BindView(R.id.tv_email_detail)
    TextView mTvEmailDetail;
    @BindView(R.id.fl_change_password)
    FrameLayout mFlChangePassword;
    @BindView(R.id.fl_device_manager)
    FrameLayout mFlDeviceManager;
    @BindView(R.id.fl_share_manager)
    FrameLayout mFlShareManager;
    @BindView(R.id.fl_logout)
    FrameLayout mFlLogout;

    @OnClick({R.id.fl_username, R.id.fl_change_email, R.id.fl_change_password, R.id.fl_device_manager, R.id.fl_share_manager, R.id.fl_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_username:
                // 用户名
                NicknameActivity.start(this);
                break;
            case R.id.fl_change_email:
                // 邮箱
                ChangeEmailActivity.start(this, false);
                break;
            case R.id.fl_change_password:
                // 修改密码
                ChangePwdActivity.start(this);
                break;
            case R.id.fl_device_manager:
                // 设备管理
                DeviceManagerActivity.start(this);
                break;
            case R.id.fl_share_manager:
                // 分享管理
                ShareManagerActivity.launch(this);
                break;
            case R.id.fl_logout:
                // Logout asks for confirmation first. The dialog cannot be cancelled by tapping
                // outside, and No simply closes it.
                MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                builder.title(R.string.warning);
                builder.content(R.string.sure_to_logout);
                builder.cancelable(false);
                builder.positiveText(R.string.yes);
                builder.negativeText(R.string.no);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        UserInfo userInfo = UserInfoMagDao.getUserInfo();
                        // With no stored user the confirmation does nothing: no dialog, no
                        // deletions and no request.
                        if (userInfo != null) {
                            // The username must be read before deletUserInfo removes the record,
                            // because reload needs it afterwards.
                            username = userInfo.getUsername();
                            UserInfoMagDao.deletUserInfo();
                            ShareDeviceInfoMagDao.deletAllShareDeviceInfo();
                            GroupInfoMagDao.deletAllGroupInfo();
                            showLoadingDialog();
                            // 删除所有的设备
                            List<Device> deviceList = DeviceMagDao.getCloudDevices();
                            // 当前用户退出 删除所有的
                            RequestTasks.deleteDevices(PersonInfoActivity.this, deviceList);
                        }
                    }
                });
                builder.show();
                break;
        }
    }

    @Override
    protected int getNavId() {
        return R.id.nav_person_info;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_person_info;
    }


    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.about_me);
        // The labels are filled once, during view setup. With no stored user they keep whatever
        // the layout sets.
        UserInfo userInfo = UserInfoMagDao.getUserInfo();
        if (userInfo != null) {
            mTvUsernameDetail.setText(userInfo.getNickname());
            mTvEmailDetail.setText(userInfo.getEmail());
        }
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }
}
