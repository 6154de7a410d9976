/*
 * Signs the user in to the cloud and prepares the app before opening live view. The login button
 * checks that both fields are filled and calls cloudLogin. After that, each success callback
 * starts the next step. showStatus hands the tokens to the native layer and asks for the region's
 * URL. showUpdate passes them again with that URL, stores a UserInfo row and starts a data sync.
 * onPageChanged connects the cloud devices and opens LiveViewActivity. One progress dialog covers
 * the whole chain, and a non-zero ret in showStatus or showUpdate closes it with no message.
 */
package com.dalverix.mvms.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudStatusView;
import com.dalverix.mvms.view.CloudUpdateView;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.widget.CleanEditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements CloudStatusView, CloudUpdateView, PageChangeView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_user_name)
    CleanEditText mEtUsername;
    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.btn_eye)
    ImageView mIvEye;
    @BindView(R.id.btn_login)
    Button mBtLogin;
    @BindView(R.id.btn_forgot_pwd)
    Button mBtForgotPasspord;
    @BindView(R.id.btn_sign_up)
    Button mBtSignUp;
    private MaterialDialog progressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_login;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.login_low);
        // Clears the show-login setting each time this screen's views are set up.
        Settings.setShowLogin(false);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one non-cancelable, indeterminate dialog on first use and reuses it, so it can stay
     * open across the several requests of a login.
     */
    private void showProgress() {
        if (progressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.update_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            progressDialog = builder.show();
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void onPageChanged(int taskId, int ret) {
        dismissProgress();
        List<Device> cloudDevices = new ArrayList<>();
        // Keeps only devices whose type is 7, 8, 9 or 10; for example, a type 6 or type 11 device
        // is not passed to connectDevices.
        for (Device device : DeviceMagDao.getDeviceList()) {
            // cloud device types
            if (device.getType() == 7
                    || device.getType() == 8
                    || device.getType() == 9
                    || device.getType() == 10) {
                cloudDevices.add(device);
            }
        }
        //sync device
        DeviceConnectManager.getInstance().connectDevices(cloudDevices, true, false);
        Intent intent = new Intent(LoginActivity.this, LiveViewActivity.class);
        // If LiveViewActivity is already on the back stack, CLEAR_TOP finishes every activity
        // above it, including this login screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    public void showStatus(CloudResponseInfo info) {
        if (info.getRet() == 0) {
            // No URL is known yet at this step, so an empty string is passed; showUpdate repeats
            // the call with info.getUrl().
            MsNdkCtrl.cloudSetUserInfo(info.getUsername(), info.getToken(), info.getRefreshToken(), info.getRegion(), "");
            // The dialog is left open while the region URL request runs.
            RequestTasks.getSubUrl(this, info.getRegion(), info);
        } else {
            dismissProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick({R.id.btn_eye, R.id.btn_login, R.id.btn_forgot_pwd, R.id.btn_sign_up})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_eye:
                mIvEye.setSelected(!mIvEye.isSelected());
                // The eye icon's selected state records whether the password is shown in plain
                // text.
                if (mIvEye.isSelected()) {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etable = mEtPassword.getText();
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                mEtPassword.setSelection(etable.length());
                break;
            case R.id.btn_login:
                KeyboardUtils.hideKeyboard(this);
                // Only emptiness is checked before the credentials are sent; the username is
                // checked first.
                if (TextUtils.isEmpty(mEtUsername.getText())) {
                    ToastUtils.showToastRes(R.string.username_can_not_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    ToastUtils.showToastRes(R.string.password_can_not_empty);
                    return;
                }
                //login cloud
                showProgress();
                RequestTasks.cloudLogin(this, mEtUsername.getText().toString(), mEtPassword.getText().toString());
                break;
            case R.id.btn_forgot_pwd:
                // Opens the password reset flow, starting with the email step.
                ForgotPasswordActivity.launch(this);
                break;
            case R.id.btn_sign_up:
                SignUpActivity.launch(this);
                break;
        }
    }

    @Override
    public void showUpdate(CloudResponseInfo info) {
        if (info.getRet() == 0) {
            MsNdkCtrl.cloudSetUserInfo(info.getUsername(), info.getToken(), info.getRefreshToken(), info.getRegion(), info.getUrl());
            //save to DB
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
            Date currentData = new Date(System.currentTimeMillis());
            // The formatted login time is stored as the last field of the row.
            UserInfo userInfo = new UserInfo(null, info.getUsername(), info.getNickname(), info.getEmail(), info.getPassword(), info.getToken(),
                    info.getRefreshToken(), info.getRegion(), info.getUrl(), sdf.format(currentData));
            UserInfoMagDao.addUserInfo(userInfo);
            // The dialog stays open until onPageChanged closes it.
            RequestTasks.syncCloudData(this, userInfo.getUsername(), 0);
        } else {
            dismissProgress();
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }
}
