/*
 * Screen for changing the account's user name, which is kept as the nickname of the stored user.
 * Save in the menu checks that the entry is non-empty and alphanumeric, shows a non-cancelable
 * progress dialog and queries RequestTasks.getCloudUsers with the name. showInfo decides from that
 * answer whether to send RequestTasks.changeNickname. On a zero result with a stored user,
 * showPassword deletes the local user, share and group records and requests removal of the cloud
 * devices. reload hides the dialog and shows a warning that leads back to the live view and the
 * login screen.
 */
package com.dalverix.mvms.ui.personinfo;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.view.RefreshView;
import com.dalverix.mvms.view.CloudInfoView;
import com.dalverix.mvms.view.CloudPasswordView;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.login.LoginActivity;
import com.dalverix.mvms.widget.CleanEditText;

public class NicknameActivity extends BaseSwipeBackActivity implements CloudInfoView, CloudPasswordView, RefreshView {

    public static void start(Context context) {
        Intent starter = new Intent(context, NicknameActivity.class);
        context.startActivity(starter);
    }

    @BindView(R.id.et_user_name)
    CleanEditText mEtUsername;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * A single progress dialog, reused by the save request and the result callbacks; only
     * dismissLoadingDialog hides it.
     */
    private MaterialDialog loadingDialog;

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The first call builds and shows the dialog; later calls show the same instance again.
     */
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
        dismissLoadingDialog();
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.warning);
        builder.content(R.string.account_infomation_has_changed);
        builder.cancelable(false);
        builder.positiveText(R.string.ok);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Clears the stack down to the live view, then opens login above it, so backing
                // out of login returns to the live view.
                Intent liveIntent = new Intent(NicknameActivity.this, LiveViewActivity.class);
                liveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(liveIntent);
                Intent loginIntent = new Intent(NicknameActivity.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            }
        });
        builder.show();
    }

    @Override
    public void showInfo(CloudResponseInfo info) {
        // A non-zero ret only hides the dialog, without a message.
        if (info.getRet() == 0) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            // Stays empty when no user record exists, so the comparison below then uses an empty
            // current name.
            String result = "";
            if (userInfo != null) {
                result = userInfo.getNickname();
            }
            // The change request is sent when the lookup returned at least one entry, or when the
            // typed name equals the current nickname. For example, an empty result list with a new
            // name ends here with the already-exists toast and no request.
            if (info.getLastDataArr().size() > 0 || mEtUsername.getText().toString().equals(result)) {
                RequestTasks.changeNickname(this, mEtUsername.getText().toString());
            } else {
                dismissLoadingDialog();
                ToastUtils.showToastRes(R.string.username_already_exists);
            }
        } else {
            dismissLoadingDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_edit, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each validation failure returns true, which consumes the click without passing it to the
        // superclass.
        if (item.getItemId() == R.id.menu_save) {
            KeyboardUtils.hideKeyboard(this);
            if (TextUtils.isEmpty(mEtUsername.getText())) {
                ToastUtils.showToastRes(R.string.username_can_not_empty);
                return true;
            }
            if (!CommonUtils.isAlphanumeric(mEtUsername.getText().toString())) {
                ToastUtils.showToastRes(R.string.only_numbers_and_letters_allowed);
                return true;
            }
            // The dialog is shown before the lookup so it covers the wait for showInfo, which
            // dismisses it on the failure paths.
            showLoadingDialog();
            RequestTasks.getCloudUsers(this, mEtUsername.getText().toString());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_nickname;
    }


    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.username);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @Override
    public void showPassword(CloudResponseInfo info) {
        // Same handling as the password screen's result. Success with a stored user wipes local
        // account data and requests cloud device deletion, leaving the dialog up; every other case
        // only dismisses it.
        if (info.getRet() == 0) {
            if (UserInfoMagDao.getUserInfo() != null) {
                UserInfoMagDao.deletUserInfo();
                ShareDeviceInfoMagDao.deletAllShareDeviceInfo();
                GroupInfoMagDao.deletAllGroupInfo();
                RequestTasks.deleteDevices(this, DeviceMagDao.getCloudDevices());
            } else {
                dismissLoadingDialog();
            }
        } else {
            dismissLoadingDialog();
        }
    }
}
