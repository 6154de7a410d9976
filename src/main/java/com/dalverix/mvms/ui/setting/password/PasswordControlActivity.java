/*
 * Shows whether app password protection is on and opens the password input screen in the matching
 * mode. The switch state comes from Settings on every resume rather than from taps, so it changes
 * only after the input screen has stored a new setting. A tap opens MODE_TURN_OFF when protection
 * is on and MODE_SET when it is off; the change row, shown only while protection is on, opens
 * MODE_CHANGE.
 */
package com.dalverix.mvms.ui.setting.password;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.Settings;

/**
 * Password protection: turns the app password on (set it) or off (check it first), and changes it.
 */
public class PasswordControlActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.fl_password_switch)
    FrameLayout mFlPasswordSwitch;
    @BindView(R.id.sc_password)
    SwitchCompat mScPassword;
    @BindView(R.id.fl_change_pwd)
    FrameLayout mFlChangePwd;

    public static void start(Context context) {
        context.startActivity(new Intent(context, PasswordControlActivity.class));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_password_control;
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.label_password_protection);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on every resume, so returning from the input screen shows the stored state,
        // including after a cancelled or failed entry.
        boolean on = Settings.isPwdProtectionOn();
        mScPassword.setChecked(on);
        mFlChangePwd.setVisibility(on ? View.VISIBLE : View.GONE);
    }

    @OnClick({R.id.fl_password_switch, R.id.fl_change_pwd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_password_switch:
                // The switch is not toggled here; the mode is picked from the stored state, and
                // the input screen decides the result.
                PasswordInputActivity.start(this, Settings.isPwdProtectionOn()
                        ? PasswordInputActivity.MODE_TURN_OFF : PasswordInputActivity.MODE_SET);
                break;
            case R.id.fl_change_pwd:
                PasswordInputActivity.start(this, PasswordInputActivity.MODE_CHANGE);
                break;
            default:
                break;
        }
    }
}
