/*
 * First step of changing the account email, run in one of two modes chosen by the "IsNew" extra.
 * With isNew false, the stored email is shown read-only and Next asks for a code for the current
 * account. With isNew true, the user types a new address and Next looks it up with getCloudUsers;
 * a successful showInfo result then either requests a code for that address or reports it as
 * taken. A successful showQuery or showBind opens ChangeEmailConfirmActivity with the same mode,
 * and showBind also passes the entered address. One non-cancelable progress dialog covers each
 * request and is closed by the callbacks.
 */
package com.dalverix.mvms.ui.personinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudBindView;
import com.dalverix.mvms.view.CloudInfoView;
import com.dalverix.mvms.view.CloudQueryView;
import com.dalverix.mvms.widget.CleanEditText;

public class ChangeEmailActivity extends BaseSwipeBackActivity implements CloudQueryView, CloudBindView, CloudInfoView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_email)
    CleanEditText mEtEmail;
    /**
     * Mode read from the intent in initView. False shows the current email read-only; true accepts
     * a new address. It is always assigned a primitive value, so it is never null.
     */
    private Boolean isNew = false;
    /**
     * Built on the first showProgress and reused after that, so dismissProgress has to tolerate
     * null before any request has run.
     */
    private MaterialDialog progressDialog;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_email;
    }

    /**
     * isNew is unboxed for putExtra, so it must not be null. It is stored under "IsNew", the same
     * key initView reads.
     */
    public static void start(Context context, Boolean isNew) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        intent.putExtra("IsNew", isNew);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    private void dismissProgress(){
        if(progressDialog != null) progressDialog.dismiss();
    }

    /**
     * cancelable(false) keeps the dialog over the screen until a callback calls dismissProgress.
     */
    private void showProgress() {
        if (progressDialog == null) {
            MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(this);
            progressDialog = materialDialog
                    .content(R.string.update_wait)
                    .progress(true, 0).cancelable(false)
                    .show();
        } else {
            progressDialog.show();
        }
    }

    @Override
    public void showBind(CloudResponseInfo cloudResponseInfo) {
        dismissProgress();

        if(cloudResponseInfo.getRet() == 0){
            ToastUtils.showToastRes(R.string.code_has_been_sent);
            ChangeEmailConfirmActivity.start(this, isNew, mEtEmail.getText().toString());
        }
    }

    @Override
    public void showQuery(CloudResponseInfo cloudResponseInfo) {
        dismissProgress();

        if(cloudResponseInfo.getRet() == 0){
            ToastUtils.showToastRes(R.string.code_has_been_sent);
            ChangeEmailConfirmActivity.start(this, isNew, "");
        }
    }

    @Override
    public void showInfo(CloudResponseInfo cloudResponseInfo) {
        if(cloudResponseInfo.getRet() == 0){
            // A non-empty result lets the verification code be sent to the entered address
            if (cloudResponseInfo.getLastDataArr().size() > 0) {
                RequestTasks.changeEmailCode(this, mEtEmail.getText().toString());
            } else {
                dismissProgress();
                ToastUtils.showToastRes(R.string.email_already_exists);
            }
        }else{
            dismissProgress();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Only the editable new-address mode clears focus; in the other mode initView makes the
        // field non-focusable.
        if (isNew && getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick(R.id.btn_next)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_next:
                KeyboardUtils.hideKeyboard(this);

                // The checks run empty first, then format. Each one stops with a toast before any
                // dialog or request.
                if (TextUtils.isEmpty(mEtEmail.getText())) {
                    ToastUtils.showToastRes(R.string.email_can_not_empty);
                    return;
                }

                if (!CommonUtils.isEmail(mEtEmail.getText().toString())) {
                    ToastUtils.showToastRes(R.string.invalid_email_address);
                    return;
                }

                showProgress();
                // Current-account mode ignores the field text and asks for a code with an empty
                // argument. New mode first looks up the typed address.
                if(!isNew){
                    RequestTasks.getUserCode(this, "");
                } else {
                    RequestTasks.getCloudUsers(this, mEtEmail.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.change_email);

        // This must be set before any callback runs, because the callbacks forward it to the
        // confirm screen.
        isNew = getIntent().getBooleanExtra("IsNew", false);
        if(!isNew){
            UserInfo userInfo = UserInfoMagDao.getUserInfo();

            mEtEmail.setEnabled(false);
            mEtEmail.setTextColor(Color.LTGRAY);
            mEtEmail.setFocusable(false);
            // When no user is stored, the field shows the literal text "null".
            String email = "null";
            if (userInfo != null) {
                email = userInfo.getEmail();
            }
            mEtEmail.setText(email);
        }
    }

    @Override
    protected void initListener() {

    }
}
