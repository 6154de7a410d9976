/*
 * First step of a password change: the user types the current password, which must match the
 * password stored in the local UserInfo before ChangePwdConfirmActivity opens. An eye button
 * switches the field between visible and masked text. A text watcher greys the Next button's text
 * while the field is empty.
 */
package com.dalverix.mvms.ui.personinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.widget.CleanEditText;

public class ChangePwdActivity extends BaseSwipeBackActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.btn_eye_pwd)
    ImageView mIvEyePwd;
    @BindView(R.id.btn_next)
    Button mBtnNext;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_pwd;
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangePwdActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick({R.id.btn_next, R.id.btn_eye_pwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_eye_pwd:
                // The ImageView's selected state is the toggle: selected means visible text,
                // unselected means masked.
                mIvEyePwd.setSelected(!mIvEyePwd.isSelected());

                if (mIvEyePwd.isSelected()) {
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    mEtPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }

                // Puts the cursor back at the end of the text after the input type change.
                Editable etable = mEtPassword.getText();
                mEtPassword.setSelection(etable.length());
                break;
            case R.id.btn_next:
                KeyboardUtils.hideKeyboard(this);

                // An empty field returns without a toast; the grey button text from the watcher is
                // the only hint.
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    return;
                }

                UserInfo userInfo = UserInfoMagDao.getUserInfo();
                if (userInfo != null) {
                    // The typed text is compared with the stored password as a plain string. On a
                    // match the field is cleared before moving on, so it is blank if the user
                    // comes back.
                    if (userInfo.getPassword().equals(mEtPassword.getText().toString())) {
                        mEtPassword.setText("");
                        ChangePwdConfirmActivity.start(this);
                    } else {
                        ToastUtils.showToastRes(R.string.invalid_password);
                    }
                } else {
                    // With no stored user the same invalid-password toast is shown, so the two
                    // cases look identical to the user.
                    ToastUtils.showToastRes(R.string.invalid_password);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.change_password);
        mEtPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This changes only the colour. The button stays clickable, and the empty check in
                // onViewClicked is what stops an empty submit.
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    mBtnNext.setTextColor(Color.LTGRAY);
                } else {
                    mBtnNext.setTextColor(Color.BLACK);
                }
            }
        });
    }

    @Override
    protected void initListener() {

    }
}
