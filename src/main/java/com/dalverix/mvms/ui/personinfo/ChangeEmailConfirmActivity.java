/*
 * Second step of the email change: the user enters a verification code, which is submitted alone
 * for the current account or together with the new address when isNew is set. The code is typed
 * into one EditText, and a watcher copies its characters one per box into six TextViews. A
 * 60-second java.util.Timer counts down on a background thread and posts message 900 to
 * CountdownHandler. The handler updates the resend label on the main thread and enables resending
 * when the count reaches zero, and every successful resend restarts the countdown. The logout,
 * unbind and reload callbacks handle later steps: reopening ChangeEmailActivity in new mode,
 * clearing local account data, or returning to login.
 */
package com.dalverix.mvms.ui.personinfo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.ShareDeviceInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.login.LoginActivity;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.SimpleTextWatcher;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudBindView;
import com.dalverix.mvms.view.CloudLogoutView;
import com.dalverix.mvms.view.CloudQueryView;
import com.dalverix.mvms.view.CloudUnbindView;
import com.dalverix.mvms.view.RefreshView;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ChangeEmailConfirmActivity extends BaseSwipeBackActivity implements CloudQueryView, CloudBindView, CloudLogoutView, CloudUnbindView, RefreshView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.et_verity_code)
    EditText mEtVerityCode;
    @BindView(R.id.tv_code_1)
    TextView mTvCode1;
    @BindView(R.id.tv_code_2)
    TextView mTvCode2;
    @BindView(R.id.tv_code_3)
    TextView mTvCode3;
    @BindView(R.id.tv_code_4)
    TextView mTvCode4;
    @BindView(R.id.tv_code_5)
    TextView mTvCode5;
    @BindView(R.id.tv_code_6)
    TextView mTvCode6;
    @BindView(R.id.btn_verity_code)
    Button mBtnVerityCode;
    @BindView(R.id.tv_acquire_again)
    TextView mTvAcquireAgain;
    /**
     * Replaced on every startCountdown. Its task runs off the main thread, which is why UI updates
     * go through countdownHandler.
     */
    private Timer timer;
    /**
     * Seconds left before resending. It is set to 60 on start, decremented by the timer task and
     * zeroed by stopCountdown.
     */
    private int countdownSeconds;
    /**
     * Gates the resend label. It is false from startCountdown until the handler sees the count at
     * zero.
     */
    private boolean canResend;
    private Boolean isNew = false;
    private MaterialDialog progressDialog;
    /**
     * Address from the "NewEmail" extra. ChangeEmailActivity passes an empty string in
     * current-account mode.
     */
    private String newEmail;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_change_email_confirm;
    }

    public static void start(Context context, Boolean isNew, String newEmail) {
        Intent intent = new Intent(context, ChangeEmailConfirmActivity.class);
        intent.putExtra("IsNew", isNew);
        intent.putExtra("NewEmail", newEmail);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {

    }

    private void dismissProgress() {
        if (progressDialog != null) progressDialog.dismiss();
    }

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

    /**
     * Created during field initialization, so the Handler binds to the looper of the thread
     * constructing the activity.
     */
    private CountdownHandler countdownHandler = new CountdownHandler(new WeakReference<>(this));

    /**
     * Static and holding a WeakReference, so queued tick messages do not keep a finished activity
     * reachable. A message that arrives after the activity is collected is dropped.
     */
    static class CountdownHandler extends Handler {
        WeakReference<ChangeEmailConfirmActivity> activityRef;

        public CountdownHandler(WeakReference<ChangeEmailConfirmActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            ChangeEmailConfirmActivity changePwdConfirmActivity = activityRef.get();

            if (changePwdConfirmActivity != null) {
                switch (msg.what) {
                    // At zero the label turns blue and resending is allowed. Otherwise the label
                    // shows the seconds left, for example "(42s)" appended to the acquire-again
                    // text.
                    case 900:
                        if (changePwdConfirmActivity.countdownSeconds <= 0) {
                            changePwdConfirmActivity.canResend = true;
                            changePwdConfirmActivity.mTvAcquireAgain.setTextColor(Color.BLUE);
                            changePwdConfirmActivity.mTvAcquireAgain.setText(changePwdConfirmActivity.getString(R.string.acquire_again));
                        } else {
                            changePwdConfirmActivity.mTvAcquireAgain.setText((changePwdConfirmActivity.getString(R.string.acquire_again) + "(" + changePwdConfirmActivity.countdownSeconds + "s" + ")"));
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void showLogout(CloudResponseInfo cloudResponseInfo) {
        dismissProgress();

        if(cloudResponseInfo.getRet() == 0){
            ChangeEmailActivity.start(this, true);
        }
    }

    public void startCountdown() {
        // Any earlier timer is cancelled first so two tasks never decrement the same counter.
        // stopCountdown also zeroes the count, so the reset to 60 must come after it.
        stopCountdown();
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs at once and then every 1000 ms. The first tick takes 60 to 59; the
                // sixtieth reaches 0, posts the final message and cancels the timer from inside
                // its own task.
                countdownSeconds--;
                countdownHandler.sendEmptyMessage(900);
                if (countdownSeconds <= 0) {
                    stopCountdown();
                }
            }
        };
        countdownSeconds = 60;
        canResend = false;
        timer.schedule(task, 0, 1000);
        mTvAcquireAgain.setTextColor(Color.DKGRAY);
    }

    public void stopCountdown() {
        // Tolerates repeat calls and a timer that was never created. Zeroing the count makes any
        // later tick message show the resend state.
        if (timer != null) timer.cancel();
        countdownSeconds = 0;
    }

    @Override
    public void showUnbind(CloudResponseInfo cloudResponseInfo) {
        if (cloudResponseInfo.getRet() == 0) {
            if (UserInfoMagDao.getUserInfo() != null) {
                UserInfoMagDao.deletUserInfo();
                ShareDeviceInfoMagDao.deletAllShareDeviceInfo();
                GroupInfoMagDao.deletAllGroupInfo();

                RequestTasks.deleteDevices(this, DeviceMagDao.getCloudDevices());
            } else {
                dismissProgress();
            }
        } else {
            dismissProgress();
        }
    }

    @Override
    public void reload() {
        dismissProgress();
        MaterialDialog.Builder materialDialog = new MaterialDialog.Builder(ChangeEmailConfirmActivity.this);
        materialDialog.title(R.string.warning).content(R.string.account_infomation_has_changed).cancelable(false).positiveText(R.string.ok)
                .onPositive((dialog, which) -> {
                    Intent liveIntent = new Intent(ChangeEmailConfirmActivity.this, LiveViewActivity.class);
                    liveIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(liveIntent);

                    Intent homeIntent = new Intent(ChangeEmailConfirmActivity.this, LoginActivity.class);
                    homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(homeIntent);
                }).show();
    }

    @Override
    public void showBind(CloudResponseInfo cloudResponseInfo) {
        dismissProgress();

        if (cloudResponseInfo.getRet() == 0) {
            ToastUtils.showToastRes(R.string.code_has_been_sent);
            startCountdown();
        }
    }

    @Override
    public void showQuery(CloudResponseInfo cloudResponseInfo) {
        dismissProgress();

        if (cloudResponseInfo.getRet() == 0) {
            ToastUtils.showToastRes(R.string.code_has_been_sent);
            startCountdown();
        }
    }

    @Override
    public void onDestroy() {
        stopCountdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick({R.id.btn_verity_code, R.id.btn_next, R.id.tv_acquire_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_verity_code:
                // The six boxes only display the code. This button moves focus to the EditText
                // that actually holds the code and opens the keyboard for it.
                mEtVerityCode.setFocusable(true);
                mEtVerityCode.setFocusableInTouchMode(true);
                mEtVerityCode.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(mEtVerityCode, 0);
                break;
            case R.id.btn_next:
                KeyboardUtils.hideKeyboard(this);
                // Only emptiness is checked, so a code shorter than six characters is still
                // submitted.
                if (TextUtils.isEmpty(mEtVerityCode.getText())) {
                    ToastUtils.showToastRes(R.string.code_can_not_empty);
                    return;
                }

                showProgress();
                // Current-account mode confirms the code alone; new-address mode sends newEmail
                // with it.
                if(!isNew){
                    RequestTasks.confirmUserCode(this, mEtVerityCode.getText().toString());
                } else {
                    RequestTasks.confirmEmailChange(this, newEmail, mEtVerityCode.getText().toString());
                }
                break;
            case R.id.tv_acquire_again:
                // Taps are ignored while the countdown is running.
                if (!canResend) return;

                showProgress();
                // Resending repeats the first step's request: an empty argument for the current
                // account, or the new address otherwise.
                if(!isNew){
                    RequestTasks.getUserCode(this, "");
                } else {
                    RequestTasks.changeEmailCode(this, newEmail);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void initView() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.change_email);

        isNew = getIntent().getBooleanExtra("IsNew", false);
        newEmail = getIntent().getStringExtra("NewEmail");
        String email;
        // The tip names where the code went: the stored email (empty if no user is stored) or the
        // new address.
        if(!isNew){
            UserInfo userInfo = UserInfoMagDao.getUserInfo();

            email = "";
            if (userInfo != null) {
                email = userInfo.getEmail();
            }
        } else {
            email = newEmail;
        }
        mTvTip.setText(getString(R.string.verification_code_has_been_sent_to) + " " + email);
        mEtVerityCode.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

                if (s != null) {
                    // Box i shows character i-1 when the text is long enough and is cleared
                    // otherwise. For example, "123" fills boxes 1 to 3 and blanks 4 to 6, and
                    // characters past the sixth are not shown.
                    if (s.toString().length() >= 1) {
                        mTvCode1.setText(s.toString().substring(0, 1));
                    } else {
                        mTvCode1.setText("");
                    }
                    if (s.toString().length() >= 2) {
                        mTvCode2.setText(s.toString().substring(1, 2));
                    } else {
                        mTvCode2.setText("");
                    }
                    if (s.toString().length() >= 3) {
                        mTvCode3.setText(s.toString().substring(2, 3));
                    } else {
                        mTvCode3.setText("");
                    }
                    if (s.toString().length() >= 4) {
                        mTvCode4.setText(s.toString().substring(3, 4));
                    } else {
                        mTvCode4.setText("");
                    }
                    if (s.toString().length() >= 5) {
                        mTvCode5.setText(s.toString().substring(4, 5));
                    } else {
                        mTvCode5.setText("");
                    }
                    if (s.toString().length() >= 6) {
                        mTvCode6.setText(s.toString().substring(5, 6));
                    } else {
                        mTvCode6.setText("");
                    }
                } else {
                    mTvCode1.setText("");
                    mTvCode2.setText("");
                    mTvCode3.setText("");
                    mTvCode4.setText("");
                    mTvCode5.setText("");
                    mTvCode6.setText("");
                }
            }
        });

        // The screen opens after a code has been sent, so resending is locked for the first 60
        // seconds.
        startCountdown();
    }

    @Override
    protected void initListener() {

    }
}
