/*
 * Lets a user who has already been sent a reset code enter that code and a new password twice,
 * then submits them together with the email passed in through launch. A Timer fires once a second
 * on its own thread, lowers countdownSeconds and posts message 900 to ResendCountdownHandler. That
 * handler updates the resend label and re-enables resending when the count reaches zero. Resend
 * and submit requests go through RequestTasks with this activity as the view. showSendCode and
 * showBindCheck then close the shared progress dialog and act only on a zero ret.
 */
package com.dalverix.mvms.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.CloudBindCheckView;
import com.dalverix.mvms.view.CloudSendCodeView;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.ui.base.BaseSwipeBackActivity;
import com.dalverix.mvms.widget.CleanEditText;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ForgotChangePwdActivity extends BaseSwipeBackActivity implements CloudSendCodeView, CloudBindCheckView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.et_verity_code)
    CleanEditText mEtVerityCode;
    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.et_confirm)
    CleanEditText mEtConfirm;
    @BindView(R.id.tv_acquire_again)
    TextView mTvAcquireAgain;
    @BindView(R.id.btn_eye_pwd)
    ImageView mIvEyePwd;
    @BindView(R.id.btn_eye_confirm)
    ImageView mIvEyeConfirm;
    private String email;

    /**
     * Gates the resend label: false while a countdown runs, and set true only by the handler once
     * the count reaches zero.
     */
    private boolean canResend;
    /**
     * Seconds left before resending is allowed; lowered by the timer thread and read by the
     * handler when it redraws the label.
     */
    private int countdownSeconds;
    private Timer timer;
    /**
     * Built when the activity is constructed, so the no-argument Handler constructor binds it to
     * that thread's looper, and label updates run there rather than on the timer thread.
     */
    private ResendCountdownHandler resendHandler = new ResendCountdownHandler(new WeakReference<>(this));
    private MaterialDialog progressDialog;

    static class ResendCountdownHandler extends Handler {
        /**
         * Held weakly so queued tick messages do not keep a destroyed activity reachable;
         * handleMessage returns early once the reference is cleared.
         */
        WeakReference<ForgotChangePwdActivity> activityRef;

        public ResendCountdownHandler(WeakReference<ForgotChangePwdActivity> activityRef) {
            this.activityRef = activityRef;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            ForgotChangePwdActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // countdown tick of the "acquire again" button
                case 900:
                    // Example: after startCountdown sets 60, the ticks show 59s down to 1s; the
                    // sixtieth tick leaves 0, which restores the blue, plain label and allows a
                    // resend.
                    if (activity.countdownSeconds <= 0) {
                        activity.canResend = true;
                        activity.mTvAcquireAgain.setTextColor(Color.BLUE);
                        activity.mTvAcquireAgain.setText(activity.getString(R.string.acquire_again));
                    } else {
                        activity.mTvAcquireAgain.setText(activity.getString(R.string.acquire_again) + "(" + activity.countdownSeconds + "s)");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_forgot_change;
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
        // Must use the same extra key that launch writes; if the extra is absent the email is
        // null.
        email = getIntent().getStringExtra("SignUpEmail");
        // ForgotPasswordActivity opens this screen only after a code was sent, so resending starts
        // out locked behind a countdown.
        startCountdown();
    }

    /**
     * The null check lets the response callbacks call this even if showProgress never created the
     * dialog.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Creates one non-cancelable, indeterminate dialog on first use and reshows that same instance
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

    public void startCountdown() {
        // A cancelled Timer cannot be scheduled again, so any running one is cancelled and a new
        // Timer is made; this also keeps two countdowns from lowering the same counter.
        stopCountdown();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                countdownSeconds--;
                resendHandler.sendEmptyMessage(900);
                if (countdownSeconds <= 0) {
                    stopCountdown();
                }
            }
        };
        // Set before schedule because, with zero delay, the first tick may run at once and would
        // otherwise lower the 0 left by stopCountdown.
        countdownSeconds = 60;
        canResend = false;
        timer.schedule(timerTask, 0, 1000);
        // Grey marks the label as unavailable until the handler turns it blue again.
        mTvAcquireAgain.setTextColor(Color.DKGRAY);
    }

    public void stopCountdown() {
        if (timer != null) {
            // Cancelling drops all remaining ticks, though a tick already running still finishes.
            timer.cancel();
        }
        countdownSeconds = 0;
    }

    @Override
    public void showBindCheck(CloudResponseInfo info) {
        dismissProgress();
        if (info.getRet() == 0) {
            ToastUtils.showToastRes(R.string.password_modified_successfully);
            Intent intent = new Intent(ForgotChangePwdActivity.this, LoginActivity.class);
            // If LoginActivity is already on the back stack, CLEAR_TOP finishes every activity
            // above it, including this one and the email screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    public void showSendCode(CloudResponseInfo info) {
        dismissProgress();
        // The countdown restarts only on success, so after a failed resend canResend stays true
        // and the user can tap again.
        if (info.getRet() == 0) {
            ToastUtils.showToastRes(R.string.code_has_been_sent);
            startCountdown();
        }
    }

    @Override
    public void onDestroy() {
        // Stops the timer so no ticks are posted after the activity is gone.
        stopCountdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops focus from the focused field when the screen is paused.
        if (getCurrentFocus() != null) {
            getCurrentFocus().clearFocus();
        }
    }

    @OnClick({R.id.tv_acquire_again, R.id.btn_eye_pwd, R.id.btn_eye_confirm, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_acquire_again:
                // Taps are ignored while a countdown is running.
                if (!canResend)
                    return;
                showProgress();
                RequestTasks.forgotCode(this, email);
                break;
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
                // Checks run in order and the first failure shows its message and stops; an empty
                // code is reported even when the passwords are empty too.
                if (TextUtils.isEmpty(mEtVerityCode.getText())) {
                    ToastUtils.showToastRes(R.string.code_can_not_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtPassword.getText()) || TextUtils.isEmpty(mEtConfirm.getText())) {
                    ToastUtils.showToastRes(R.string.password_can_not_empty);
                    return;
                }
                // Length counts characters: a 7-character password is rejected here and an
                // 8-character one moves on to the next check.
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
                // The two fields are compared as plain strings only after the first one has passed
                // every rule above.
                if (!mEtPassword.getText().toString().equals(mEtConfirm.getText().toString())) {
                    ToastUtils.showToastRes(R.string.password_not_match);
                    return;
                }
                showProgress();
                // Sends the email from the intent, the typed code and the new password;
                // showBindCheck handles the outcome.
                RequestTasks.forgotConfirm(this, email, mEtVerityCode.getText().toString(), mEtPassword.getText().toString());
                break;
        }
    }

    /**
     * Stores the email under the key that initView reads back.
     */
    public static void launch(Context context, String email) {
        Intent i = new Intent(context, ForgotChangePwdActivity.class);
        i.putExtra("SignUpEmail", email);
        context.startActivity(i);
    }
}
