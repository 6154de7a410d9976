/*
 * Collects a username, an email and a password typed twice, checks them locally and registers the
 * account under a newly generated request id. On a zero ret, showList clears both password fields
 * and opens SignUpConfirmActivity with that id, the username and the email. Any other ret only
 * closes the progress dialog.
 */
package com.dalverix.mvms.ui.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudListView;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.widget.CleanEditText;

import java.util.UUID;

public class SignUpActivity extends BaseSwipeBackActivity implements CloudListView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_user_name)
    CleanEditText mEtUsername;
    @BindView(R.id.et_email)
    CleanEditText mEtEmail;
    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.et_confirm)
    CleanEditText mEtConfirm;
    @BindView(R.id.btn_eye_pwd)
    ImageView mIvEyePwd;
    @BindView(R.id.btn_eye_confirm)
    ImageView mIvEyeConfirm;
    private MaterialDialog progressDialog;
    /**
     * Id of the most recent registration attempt. It is null until the first submit and replaced
     * on each one, and it is passed to the confirmation screen so both screens refer to the same
     * request.
     */
    private String requestUuid;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_signup;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.sign_up);
    }

    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Builds one non-cancelable, indeterminate dialog on first use and reshows the same instance
     * on later calls.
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
    public void showList(CloudResponseInfo info) {
        // The dialog is closed whatever the result.
        dismissProgress();
        if (info.getRet() == 0) {
            // Only the password fields are cleared, so the username and email are still filled in
            // if the user comes back to this screen.
            mEtPassword.setText("");
            mEtConfirm.setText("");
            // The username and email are read from the fields when the response arrives.
            SignUpConfirmActivity.start(this, requestUuid, mEtUsername.getText().toString(), mEtEmail.getText().toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick({R.id.btn_eye_pwd, R.id.btn_eye_confirm, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_eye_pwd:
                // The eye icon's selected state records whether this field currently shows plain
                // text.
                mIvEyePwd.setSelected(!mIvEyePwd.isSelected());
                if (mIvEyePwd.isSelected()) {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etPwdable = mEtPassword.getText();
                // Changing the input type can move the cursor, so it is put back at the end of the
                // text.
                mEtPassword.setSelection(etPwdable.length());
                break;
            case R.id.btn_eye_confirm:
                mIvEyeConfirm.setSelected(!mIvEyeConfirm.isSelected());
                if (mIvEyeConfirm.isSelected()) {
                    mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                Editable etConfiable = mEtConfirm.getText();
                mEtConfirm.setSelection(etConfiable.length());
                break;
            case R.id.btn_next:
                KeyboardUtils.hideKeyboard(this);
                // All emptiness checks run before any format check. For example, with username "a
                // b" and an empty email, the empty-email message is shown, not the
                // letters-and-numbers one.
                if (TextUtils.isEmpty(mEtUsername.getText())) {
                    ToastUtils.showToastRes(R.string.username_can_not_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtEmail.getText())) {
                    ToastUtils.showToastRes(R.string.email_can_not_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtPassword.getText()) || TextUtils.isEmpty(mEtConfirm.getText())) {
                    ToastUtils.showToastRes(R.string.password_can_not_empty);
                    return;
                }
                // The username is checked only after all three fields are known to be non-empty.
                if (!CommonUtils.isAlphanumeric(mEtUsername.getText().toString())) {
                    ToastUtils.showToastRes(R.string.only_numbers_and_letters_allowed);
                    return;
                }
                if (!CommonUtils.isEmail(mEtEmail.getText().toString())) {
                    ToastUtils.showToastRes(R.string.invalid_email_address);
                    return;
                }
                // A 7-character password fails here; an 8-character one goes on to the space and
                // strength checks.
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
                // The two fields are compared as plain strings after the first one has passed
                // every rule above.
                if (!mEtPassword.getText().toString().equals(mEtConfirm.getText().toString())) {
                    ToastUtils.showToastRes(R.string.password_not_match);
                    return;
                }
                showProgress();
                // A new UUID is made on each submit, so a retry after a failed attempt is sent
                // under a different id.
                requestUuid = UUID.randomUUID().toString();
                RequestTasks.cloudRegister(this, requestUuid, mEtUsername.getText().toString(), mEtEmail.getText().toString(), mEtPassword.getText().toString());
                break;
        }
    }

    /**
     * Opens the sign-up screen from the given context.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, SignUpActivity.class));
    }
}
