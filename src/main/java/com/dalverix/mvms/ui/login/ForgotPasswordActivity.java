/*
 * Handles the first step of a password reset. It checks the entered email, looks up a cloud user
 * with it and, on a match, requests a reset code, then opens ForgotChangePwdActivity with the same
 * email. The progress dialog opened on submit stays up through both the lookup and the code
 * request. showDelete closes it on a miss or an error, and showSendCode closes it otherwise.
 */
package com.dalverix.mvms.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudDeleteView;
import com.dalverix.mvms.view.CloudSendCodeView;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.widget.CleanEditText;

public class ForgotPasswordActivity extends BaseSwipeBackActivity implements CloudDeleteView, CloudSendCodeView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_email)
    CleanEditText mEtEmail;
    private MaterialDialog progressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgot_pwd;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.forgot_pwd);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one non-cancelable, indeterminate dialog on first use and reuses it on later calls.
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
    public void showSendCode(CloudResponseInfo info) {
        dismissProgress();
        if (info.getRet() == 0) {
            // The email is read from the field when the response arrives, not when the request was
            // sent.
            ForgotChangePwdActivity.launch(this, mEtEmail.getText().toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked(View view) {
        if (view.getId() == R.id.btn_next) {
            KeyboardUtils.hideKeyboard(this);
            // Emptiness is checked before format, so an empty field gets its own message instead
            // of the invalid-address one.
            if (TextUtils.isEmpty(mEtEmail.getText())) {
                ToastUtils.showToastRes(R.string.email_can_not_empty);
                return;
            }
            if (!CommonUtils.isEmail(mEtEmail.getText().toString())) {
                ToastUtils.showToastRes(R.string.invalid_email_address);
                return;
            }
            showProgress();
            // The dialog is shown before the lookup starts, and it stays open if the lookup leads
            // to a code request.
            RequestTasks.getCloudUser(this, mEtEmail.getText().toString());
        }
    }

    @Override
    public void showDelete(CloudResponseInfo info) {
        // Lookup result: a zero ret with a non-empty last data array means a user was found, so a
        // code is requested and the dialog stays up. An empty array closes the dialog and shows
        // the user_does_not_exist message. A non-zero ret closes it with no message.
        if (info.getRet() == 0) {
            if (info.getLastDataArr().size() > 0) {
                //verify code
                RequestTasks.forgotCode(this, mEtEmail.getText().toString());
            } else {
                dismissProgress();
                ToastUtils.showToastRes(R.string.user_does_not_exist);
            }
        } else {
            dismissProgress();
        }
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, ForgotPasswordActivity.class));
    }
}
