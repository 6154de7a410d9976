package com.dalverix.mvms.ui.setting.password;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.widget.PwdEditLayout;

/**
 * The app password's 4-digit input. Modes: 0 sets a new password (typed twice) and turns the
 * protection on, 1 checks the password and turns it off, 2 unlocks the app, 3 checks the old
 * password and then sets a new one.
 */
public class PasswordInputActivity extends BaseActivity implements PwdEditLayout.PwdInputListener {
    public static final int MODE_SET = 0;
    public static final int MODE_TURN_OFF = 1;
    public static final int MODE_UNLOCK = 2;
    public static final int MODE_CHANGE = 3;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_pwd_tip)
    TextView mTvTip;
    @BindView(R.id.et_pwd)
    PwdEditLayout mEtPwd;

    private int mode;
    /** The old password has been checked (mode 3). */
    private boolean oldChecked;
    /** The new password's first entry, waiting for the second one. */
    private String firstEntry;

    public static void start(Context context, int mode) {
        Intent intent = new Intent(context, PasswordInputActivity.class);
        intent.putExtra("PwdMode", mode);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_password_input;
    }

    @Override
    protected void initView() {
        mode = getIntent().getIntExtra("PwdMode", MODE_UNLOCK);
        setupToolbarWithTitleRes(mToolbar, mode != MODE_UNLOCK,
                mode == MODE_CHANGE ? R.string.change_password : R.string.label_password_protection);
        if (mode == MODE_SET) {
            mTvTip.setText(R.string.pwd_enter_new);
        } else if (mode == MODE_CHANGE) {
            mTvTip.setText(R.string.pwd_enter_old);
        } else {
            mTvTip.setText(R.string.pwd_enter);
        }
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        mEtPwd.setPwdListener(this);
    }

    @Override
    public void onInputComplete(String pwd) {
        if (mode == MODE_SET || (mode == MODE_CHANGE && oldChecked)) {
            setNew(pwd);
        } else if (!pwd.equals(Settings.getPassword())) {
            mTvTip.setText(R.string.incorrect_password);
            ToastUtils.showToastRes(R.string.incorrect_password);
        } else if (mode == MODE_UNLOCK) {
            Settings.setLocked(false);
            finish();
        } else if (mode == MODE_TURN_OFF) {
            Settings.setPwdProtectionOn(false);
            Settings.setPassword("");
            finish();
        } else {
            oldChecked = true;
            mTvTip.setText(R.string.pwd_enter_new);
        }
    }

    private void setNew(String pwd) {
        if (firstEntry == null) {
            firstEntry = pwd;
            mTvTip.setText(R.string.pwd_enter_again);
        } else if (firstEntry.equals(pwd)) {
            Settings.setPassword(pwd);
            Settings.setPwdProtectionOn(true);
            // the one who set it is in the app: it stays open until the next start
            Settings.setLocked(false);
            ToastUtils.showToastRes(R.string.pwd_set);
            finish();
        } else {
            firstEntry = null;
            mTvTip.setText(R.string.password_not_match);
            ToastUtils.showToastRes(R.string.password_not_match);
        }
    }

    @Override
    public void onBackPressed() {
        if (mode == MODE_UNLOCK) {
            // the lock is not passed by Back: the app goes to the background instead
            moveTaskToBack(true);
        } else {
            super.onBackPressed();
        }
    }
}
