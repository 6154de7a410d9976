/*
 * Second step of changing the account password. The user types a new password twice and can switch
 * each field between masked and plain text. On save the input is checked locally, a non-cancelable
 * progress dialog is shown, and RequestTasks.changePassword is sent with the stored old password.
 * showLogin then clears the local user, share and group records and asks
 * RequestTasks.deleteDevices to remove the cloud devices. A non-zero result or a missing user
 * record only hides the dialog. reload shows a warning whose OK button goes back to the live view
 * and opens login.
 */
package com.dalverix.mvms.ui.personinfo;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.view.RefreshView;
import com.dalverix.mvms.view.CloudLoginView;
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

public class ChangePwdConfirmActivity extends BaseSwipeBackActivity implements CloudLoginView, RefreshView {
    /**
     * Starts this screen with a plain intent that carries no extras, so everything the save needs
     * is read from UserInfoMagDao at that time.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, ChangePwdConfirmActivity.class);
        context.startActivity(starter);
    }

    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.et_confirm)
    CleanEditText mEtConfirm;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    /**
     * Created on first use and then reused. It is not cancelable, so it stays up until
     * dismissLoadingDialog runs from showLogin or reload.
     */
    private MaterialDialog loadingDialog;

    /**
     * Does nothing when no dialog has been built yet, so result callbacks can call it without
     * checking.
     */
    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The first call builds an indeterminate progress dialog with progress(true, 0). Later calls
     * show that same instance again instead of stacking a second one.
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
                // LiveViewActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in
                // the task, the screens above it (this one included) are finished. LoginActivity
                // is then opened on top of it, so leaving login lands on the live view.
                Intent liveIntent = new Intent(ChangePwdConfirmActivity.this, LiveViewActivity.class);
                liveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(liveIntent);
                Intent loginIntent = new Intent(ChangePwdConfirmActivity.this, LoginActivity.class);
                loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(loginIntent);
            }
        });
        builder.show();
    }

    @Override
    public void showLogin(CloudResponseInfo info) {
        // A ret of 0 counts as success. Any other value only hides the dialog and leaves local
        // data in place.
        if (info.getRet() == 0) {
            if (UserInfoMagDao.getUserInfo() != null) {
                // The user, share and group records are removed before the device deletion request
                // is sent, and the dialog is not dismissed on this path.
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

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_pwd_confirm;
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.change_password);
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
        // Clears focus from whichever field has it when the screen pauses; getCurrentFocus returns
        // null when nothing is focused, hence the check.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @BindView(R.id.btn_eye_pwd)
    ImageView mIvEyePwd;
    @BindView(R.id.btn_eye_confirm)
    ImageView mIvEyeConfirm;


    @OnClick({R.id.btn_eye_pwd, R.id.btn_eye_confirm, R.id.btn_save})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_eye_pwd:
                // The eye icon's selected state alone decides visibility: selected shows plain
                // text, unselected masks it.
                mIvEyePwd.setSelected(!mIvEyePwd.isSelected());
                if (mIvEyePwd.isSelected()) {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable pwdEt = mEtPassword.getText();
                // Changing the input type can move the caret, so it is put back after the last
                // character. For example, a 5-character entry gets the caret at 5.
                mEtPassword.setSelection(pwdEt.length());
                break;
            case R.id.btn_eye_confirm:
                mIvEyeConfirm.setSelected(!mIvEyeConfirm.isSelected());
                if (mIvEyeConfirm.isSelected()) {
                    mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable text = mEtConfirm.getText();
                mEtConfirm.setSelection(text.length());
                break;
            case R.id.btn_save:
                KeyboardUtils.hideKeyboard(this);
                // The checks run in a fixed order and stop at the first failure, each with its own
                // toast: both fields filled, minimum length, no leading or trailing spaces,
                // strength, and finally the two entries being equal.
                if (TextUtils.isEmpty(mEtPassword.getText()) || TextUtils.isEmpty(mEtConfirm.getText())) {
                    ToastUtils.showToastRes(R.string.password_can_not_empty);
                    return;
                }
                // Only the minimum length is enforced at this step: 7 characters stop here, 8 go
                // on to the next check.
                if (mEtPassword.getText().length() < 8) {
                    ToastUtils.showToastRes(R.string.password_must_between_8_32);
                    return;
                }
                if (!CommonUtils.isValidText(mEtPassword.getText().toString())) {
                    ToastUtils.showToastRes(R.string.password_cannot_begin_or_end_space);
                    return;
                }
                if (!CommonUtils.isStrongPassword(mEtPassword.getText().toString())) {
                    ToastUtils.showToastRes(R.string.password_must_contain);
                    return;
                }
                if (!mEtPassword.getText().toString().equals(mEtConfirm.getText().toString())) {
                    ToastUtils.showToastRes(R.string.password_not_match);
                    return;
                }
                // The old password sent with the request comes from the stored user record. With
                // no record, nothing is sent and no dialog appears.
                UserInfo userInfo = UserInfoMagDao.getUserInfo();
                if (userInfo != null) {
                    showLoadingDialog();
                    // 处理修改登录密码请求
                    RequestTasks.changePassword(this, userInfo.getPassword(), mEtPassword.getText().toString());
                }
                break;
        }
    }

}
