/*
 * Settings screen that shows a summary line or a switch for each stored preference and opens a
 * separate screen for the rows that need one. initData sets the title and attaches switch
 * listeners that write each change straight to Settings. The stream-info switch also posts update
 * events through EventBus for live and playback views. onResume rereads every value from Settings,
 * so values changed elsewhere appear on return, and it posts a playback-block event. Opening and
 * closing the screen run without transition animation.
 */
package com.dalverix.mvms.ui.setting.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.setting.about.AboutActivity;
import com.dalverix.mvms.ui.setting.help.HelpActivity;
import com.dalverix.mvms.ui.setting.password.PasswordControlActivity;
import com.dalverix.mvms.ui.setting.radio.ImageRatioActivity;
import com.dalverix.mvms.ui.setting.radio.LastPlayActivity;
import com.dalverix.mvms.ui.setting.radio.PerformanceActivity;
import com.dalverix.mvms.util.Settings;

import org.greenrobot.eventbus.EventBus;

/**
 * 系统设置页面
 */
public class SettingActivity extends BaseDrawerActivity{
    @BindView(R.id.fl_password_protection)
    FrameLayout mFlPasswordProtection;
    @BindView(R.id.tv_password_protection_detail)
    TextView mTvPasswordProtectionDetail;
    @BindView(R.id.fl_live_view_performance)
    FrameLayout mFlLiveViewPerformance;
    @BindView(R.id.tv_live_view_performance_detail)
    TextView mTvLiveViewPerformanceDetail;
    @BindView(R.id.fl_remember_last_play)
    FrameLayout mFlRememberLastPlay;
    @BindView(R.id.tv_remember_last_play_detail)
    TextView mTvRememberLastPlayDetail;
    @BindView(R.id.fl_image_ratio)
    FrameLayout mFlImageRatio;
    @BindView(R.id.tv_image_ratio_detail)
    TextView mTvImageRatioDetail;
    @BindView(R.id.sc_show_stream_info)
    SwitchCompat mScShowStreamInfo;
    @BindView(R.id.sc_alarm_playback)
    SwitchCompat mScAlarmVideo;
    @BindView(R.id.sc_bandwidth_save_mode)
    SwitchCompat mScBandwidthSaveMode;
    @BindView(R.id.fl_help)
    FrameLayout mFlHelp;
    @BindView(R.id.fl_about)
    FrameLayout mFlAbout;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.sc_net_reminder)
    SwitchCompat mScNetReminder;

    /**
     * The context must be an Activity; otherwise the cast throws ClassCastException after the
     * activity has already been started. Passing 0, 0 disables the transition animations.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_system);

        // Each switch listener persists the new state immediately; there is no separate save step.
        mScNetReminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setNetworkReminder(isChecked);
            }
        });

        // The setting is written before the two events are posted, so any subscriber that reads
        // Settings in response already sees the new value.
        mScShowStreamInfo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setShowStreamInfo(isChecked);
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_SHOW_STREAM));
                EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_UPDATE_SHOW_STREAM));
            }
        });

        mScAlarmVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                Settings.setAlarmVideo(b);
            }
        });
        mScBandwidthSaveMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Settings.setFluentSwitchMode(isChecked);
            }
        });
    }

    @Override
    protected void initListener() {
    }

    /**
     * Runs on every return to this screen, so the summaries reflect values that other screens may
     * have changed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (Settings.isPwdProtectionOn()) {
            mTvPasswordProtectionDetail.setText(R.string.turn_on);
        } else {
            mTvPasswordProtectionDetail.setText(R.string.turn_off);
        }
        // Performance levels 0, 1 and 2 map to the least-delay, balance and fluency strings, so a
        // stored 1 shows the balance string. Any other value leaves the text as it was.
        switch (Settings.getPerformance()) {
            case 0:
                mTvLiveViewPerformanceDetail.setText(R.string.least_delay);
                break;
            case 1:
                mTvLiveViewPerformanceDetail.setText(R.string.balance);
                break;
            case 2:
                mTvLiveViewPerformanceDetail.setText(R.string.fluency);
                break;
            default:
                break;
        }

        // Same style of mapping for 0, 1 and 2. There is no default branch, so an unexpected value
        // also leaves the previous text.
        switch (Settings.getRememberLastPlay()) {
            case 0:
                mTvRememberLastPlayDetail.setText(R.string.always);
                break;
            case 1:
                mTvRememberLastPlayDetail.setText(R.string.never);
                break;
            case 2:
                mTvRememberLastPlayDetail.setText(R.string.ask);
                break;
        }

        // true shows the original-ratio label and false shows the resize label.
        if(Settings.isImageRatio()) {
            mTvImageRatioDetail.setText(R.string.image_ratio_original);
        }else {
            mTvImageRatioDetail.setText(R.string.image_ratio_resize);
        }

        // setChecked fires an attached OnCheckedChangeListener only when the state actually
        // changes. If the listeners from initData are already attached, this writes back the value
        // just read and, for stream info, posts both update events again.
        mScNetReminder.setChecked(Settings.isNetworkReminder());
        mScShowStreamInfo.setChecked(Settings.isShowStreamInfo());
        mScAlarmVideo.setChecked(Settings.isAlarmVideo());
        mScBandwidthSaveMode.setChecked(Settings.isFluentSwitchMode());
        // Posted on every resume with EVENT_REMOVE_OUT and -1, whether or not any setting changed.
        EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_OUT, -1));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_setting;
    }

    /**
     * Only the six row ids listed here are routed to this method, and each opens its own screen.
     * The binding class delivers these clicks through a debouncing listener.
     */
    @OnClick({R.id.fl_password_protection, R.id.fl_live_view_performance, R.id.fl_remember_last_play,
            R.id.fl_image_ratio, R.id.fl_help, R.id.fl_about})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.fl_password_protection:
                PasswordControlActivity.start(this);
                break;
            case R.id.fl_live_view_performance:
                PerformanceActivity.launch(this);
                break;
            case R.id.fl_remember_last_play:
                LastPlayActivity.launch(this);
                break;
            case R.id.fl_image_ratio:
                ImageRatioActivity.launch(this);
                break;
            case R.id.fl_help:
                HelpActivity.start(this);
                break;
            case R.id.fl_about:
                AboutActivity.start(this);
                break;
        }
    }

    @Override
    protected int getNavId() {
        return R.id.nav_system;
    }

    /**
     * Calling overridePendingTransition right after super.finish suppresses the exit animation,
     * matching the one suppressed in start.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
