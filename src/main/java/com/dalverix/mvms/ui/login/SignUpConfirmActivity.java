/*
 * Drives the second step of sign-up: the user types the verification code sent to their email and
 * submits it with the sign-up uuid and username taken from the launching intent. A 60-second
 * countdown runs on a Timer thread and reports to the UI through a handler. It keeps the "acquire
 * again" link disabled until it reaches zero. Both network requests show a blocking wait dialog,
 * and the two view callbacks dismiss it before acting on the response's return code.
 */
package com.dalverix.mvms.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.view.CloudDeviceView;
import com.dalverix.mvms.view.CloudSyncView;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.widget.CleanEditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Description：注册验证码确认界面
 */
public class SignUpConfirmActivity extends BaseSwipeBackActivity implements CloudSyncView, CloudDeviceView {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_tip)
    TextView mTvTip;
    @BindView(R.id.et_verity_code)
    CleanEditText mEtVerityCode;
    @BindView(R.id.tv_acquire_again)
    TextView mTvAcquireAgain;

    /**
     * Created on the first showWaitDialog call and reused afterwards, so the activity keeps a
     * single dialog instance.
     */
    private MaterialDialog waitDialog;
    private String signUpUuid;
    private String signUpUsername;
    /**
     * Gates the resend click; false from startCountdown until the handler sees countdown at or
     * below zero.
     */
    private boolean canResend;
    private Timer timer;
    /**
     * Seconds left before a resend is allowed; decremented on the Timer thread and read by the
     * handler.
     */
    private int countdown;

    /**
     * Holds the activity only weakly, so pending messages don't keep a destroyed activity from
     * being collected.
     */
    private ConfirmHandler handler = new ConfirmHandler(new WeakReference<>(this));

    static class ConfirmHandler extends Handler {
        WeakReference<SignUpConfirmActivity> activityRef;

        public ConfirmHandler(WeakReference<SignUpConfirmActivity> activityRef) {
            this.activityRef = activityRef;
        }

        /**
         * Each message with what 900 refreshes the resend label. While time remains it shows the
         * remaining seconds in brackets; once countdown is zero or less it enables resend and
         * turns the label blue.
         */
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            SignUpConfirmActivity activity = activityRef.get();
            // Skips the message if the activity has already been collected.
            if (activity != null) {
                if (msg.what == 900) {
                    if (activity.countdown <= 0) {
                        activity.canResend = true;
                        activity.mTvAcquireAgain.setTextColor(Color.BLUE);
                        activity.mTvAcquireAgain.setText(activity.getString(R.string.acquire_again));
                    } else {
                        activity.mTvAcquireAgain.setText(activity.getString(R.string.acquire_again) + "(" + activity.countdown + "s)");
                    }
                }
            }
        }
    }

    /**
     * The extra keys used here must match the ones read back in initData.
     */
    public static void start(Context context,String uuid, String username, String email) {
        Intent intent = new Intent(context, SignUpConfirmActivity.class);
        intent.putExtra("SignUpUuid", uuid);
        intent.putExtra("SignUpUsername", username);
        intent.putExtra("SignUpEmail", email);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_signup_confirm;
    }

    @Override
    protected void initView() {

    }

    private void dismissWaitDialog() {
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    /**
     * The dialog is non-cancelable with an indeterminate spinner, so the user can't dismiss it;
     * only the response callbacks close it.
     */
    private void showWaitDialog() {
        if (waitDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.update_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            waitDialog = builder.show();
        } else {
            waitDialog.show();
        }
    }
    /**
     * The task runs at once and then every second. The first tick lowers 60 to 59, so the label
     * first reads "(59s)". The sixtieth tick, about 59 seconds in, reaches 0, enables resend and
     * cancels the timer.
     */
    public void startCountdown() {
        // Cancels any earlier timer so a resend doesn't leave two tasks decrementing the same
        // counter.
        stopCountdown();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {
                countdown--;
                // 900 is the what code the handler checks for; the label is changed there rather
                // than on this Timer thread.
                handler.sendEmptyMessage(900);
                if (countdown <= 0) {
                    stopCountdown();
                }
            }
        };
        countdown = 60;
        canResend = false;
        timer.schedule(timerTask, 0, 1000);
        // Grey marks the link as disabled until the handler switches it to blue.
        mTvAcquireAgain.setTextColor(Color.DKGRAY);
    }

    /**
     * Also called from the timer task itself once the count runs out; forcing countdown to zero
     * makes any tick message handled afterwards show the enabled state.
     */
    public void stopCountdown() {
        if (timer != null) {
            timer.cancel();
        }
        countdown = 0;
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void showDevices(CloudResponseInfo info) {
        dismissWaitDialog();
        // A nonzero ret only closes the dialog; no message is shown and the user stays on this
        // screen.
        if (info.getRet() == 0) {
            ToastUtils.showToastRes(R.string.registered_successfully);
            Intent intent = new Intent(SignUpConfirmActivity.this, LoginActivity.class);
            // If a LoginActivity is already in the task, CLEAR_TOP finishes the activities above
            // it, this screen included, instead of stacking a new login screen on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void showSync(CloudResponseInfo info) {
        dismissWaitDialog();
        if (info.getRet() == 0) {
            ToastUtils.showToastRes(R.string.code_has_been_sent);
            // Restarts the 60-second wait, disabling resend again.
            startCountdown();
        }
    }


    @Override
    public void onDestroy() {
        // Stops the timer so no further ticks are posted to the handler once the screen is gone.
        stopCountdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != getCurrentFocus()) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick({R.id.btn_register, R.id.tv_acquire_again})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_register:
                KeyboardUtils.hideKeyboard(this);
                // An empty code is rejected locally, before any dialog or request.
                if (TextUtils.isEmpty(mEtVerityCode.getText())) {
                    ToastUtils.showToastRes(R.string.code_can_not_empty);
                    return;
                }
                showWaitDialog();
                RequestTasks.cloudRegisterConfirm(this, signUpUuid, signUpUsername, mEtVerityCode.getText().toString());
                break;
            case R.id.tv_acquire_again:
                // Clicks during the countdown are ignored without feedback.
                if (!canResend) {
                    return;
                }
                showWaitDialog();
                RequestTasks.cloudRegisterCode(this, signUpUuid);
                break;
            default:
        }
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.sign_up);
        signUpUuid = getIntent().getStringExtra("SignUpUuid");
        signUpUsername = getIntent().getStringExtra("SignUpUsername");
        String email = getIntent().getStringExtra("SignUpEmail");
        mTvTip.setText(getString(R.string.verification_code_has_been_sent_to) + " " + email);
        // Starts the wait at once, matching the tip that a code has already been sent.
        startCountdown();
    }

}
