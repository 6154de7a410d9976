/*
 * Acts as the launch screen. It shows a splash image, and sometimes a privacy policy with agree
 * and disagree buttons, then hands off to either the guide or the live view and finishes itself.
 * When the application reports push as enabled, initView clears that flag and runs the startup
 * work: it reconnects stored devices, checks how old the login is, fetches alarms missed while the
 * app was closed and schedules push setup. initListener either routes a notification click
 * straight to the live view or posts showPrivacyOrNext after a short delay, and that posted step
 * is skipped if initData has already finished a duplicate launch. CloudSettingsView.showSettings
 * updates the stored login time and starts a cloud sync.
 */
package com.dalverix.mvms.ui.home;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.table.CloudResponseInfo;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.view.CloudSettingsView;
import com.dalverix.mvms.view.PageChangeView;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends BaseActivity implements CloudSettingsView, PageChangeView {

    @BindView(R.id.iv_splash)
    ImageView mIvSplash;
    @BindView(R.id.ll_privacy)
    LinearLayout mLlPrivacy;
    @BindView(R.id.tv_agree)
    TextView mTvAgree;
    @BindView(R.id.tv_disagree)
    TextView mTvDisagree;
    /**
     * Created only in the privacy branch of showPrivacyOrNext, so it stays null when the policy is
     * not shown; onDestroy relies on that null check.
     */
    WebView webView;
    /**
     * Set on the first navigation away from the splash so that a repeated showPrivacyOrNext call
     * cannot start a second activity.
     */
    private boolean launched = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_splash;
    }

    /**
     * Either reveals the privacy panel and waits for a button click, or, once privacy has been
     * accepted, navigates on its own; both paths use the same first-enter logic as onViewClicked.
     */
    private void showPrivacyOrNext() {
        if (Settings.isShowPrivacy()) {
            mLlPrivacy.setVisibility(View.VISIBLE);
            mIvSplash.setVisibility(View.GONE);
            // Zero height with weight 1 lets the linear layout give the WebView whatever space its
            // other children leave.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1);
            // The WebView is built with the application context rather than the activity, and it
            // is inserted at index 0, ahead of the existing children.
            webView = new WebView(getApplicationContext());
            webView.setLayoutParams(params);
            mLlPrivacy.addView(webView, 0);
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("utf-8");
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setDisplayZoomControls(false);
            // The asset file name is read from a string resource, so each locale can point at its
            // own HTML page under assets/privacy.
            webView.loadUrl("file:///android_asset/privacy/" + getText(R.string.user_privacy_policy) + ".html");
        } else if (!launched){
            launched = true;
            // KeyFirstEnter defaults to true when absent, so a fresh install shows the guide once
            // and then writes the flag false; later launches go straight to the live view.
            if (SharedPrefs.getDefault().getBoolean("KeyFirstEnter", true)) {
                GuideActivity.start(this, true);
                SharedPrefs.getDefault().putBoolean("KeyFirstEnter", false);
            } else {
                startActivity(new Intent(this, LiveViewActivity.class));
            }
            // The exit animation is set right after starting the next activity, and finish removes
            // the splash so Back does not return to it.
            overridePendingTransition(R.anim.hold, R.anim.zoom_in_exit);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the splash image matching the orientation, using the same rule as initData: the
        // horizontal drawable in landscape, the vertical one otherwise.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIvSplash.setImageResource(isLandscape ? R.drawable.ic_splash_h : R.drawable.ic_splash_v);
    }

    @Override
    protected void onDestroy() {
        // The WebView is blanked, its history cleared and it is detached from its parent before
        // destroy, because a WebView should leave the view tree before it is destroyed; the field
        // is then nulled.
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        mLlPrivacy.setVisibility(View.VISIBLE);
        super.onDestroy();
    }

    @OnClick({R.id.tv_agree, R.id.tv_disagree})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_agree:
                // Agreeing saves the choice so later launches skip the panel, then performs the
                // same first-enter navigation as showPrivacyOrNext.
                Settings.setShowPrivacy(false);
                if (SharedPrefs.getDefault().getBoolean("KeyFirstEnter", true)) {
                    GuideActivity.start(this, true);
                    SharedPrefs.getDefault().putBoolean("KeyFirstEnter", false);
                } else {
                    startActivity(new Intent(this, LiveViewActivity.class));
                }
                overridePendingTransition(R.anim.hold, R.anim.zoom_in_exit);
                finish();
                break;
            case R.id.tv_disagree:
                // Disagreeing closes the splash without saving anything, so the panel appears
                // again on the next launch.
                finish();
                break;
        }
    }

    @Override
    protected void initView() {
        // The push-enabled flag is consumed here, so this startup block runs once each time the
        // application sets it.
        if (DalverixApplication.isPushEnabled()) {
            DalverixApplication.setPushEnabled(false);
            getWindow().setBackgroundDrawable(null);

            // Auto-reconnect is skipped entirely when more than 30 devices are stored.
            if (DeviceMagDao.getDeviceList().size() <= 30) {
                List<Device> devices = DeviceMagDao.getDisconnectDevices();
                List<Device> filteredDevices = new ArrayList<>();
                String lastPlayJson = Settings.getLastPlay();
                if (!TextUtils.isEmpty(lastPlayJson)) {
                    // The last-play record is stored as JSON, and the device IDs in its dataList
                    // entries decide which devices are reconnected first.
                    LastPlayInfo lastPlayInfo = JSON.parseObject(lastPlayJson, LastPlayInfo.class);
                    if (lastPlayInfo != null) {
                        if (lastPlayInfo.dataList != null && lastPlayInfo.dataList.size() > 0) {
                            for (Device device : devices) {
                                for (LiveViewInfo liveViewInfo : lastPlayInfo.dataList) {
                                    // Each disconnected device is kept once if any entry shares
                                    // its ID, and it gets a 3000 ms connect delay. For example,
                                    // with disconnected devices 1, 2 and 3 and last-play entries
                                    // for 2 and 3, only devices 2 and 3 are connected.
                                    if (device.getId().longValue() == liveViewInfo.getDevId()) {
                                        device.setDelayMillis(3000);
                                        filteredDevices.add(device);
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // If nothing matched, or there was no last-play record, every disconnected device
                // is connected instead.
                if (filteredDevices.size() > 0) {
                    DeviceConnectManager.getInstance().connectDevices(filteredDevices, false, true);
                } else {
                    DeviceConnectManager.getInstance().connectDevices(devices, false, true);
                }
            }
            //登录时间超过30天，需重新登录
            if (UserInfoMagDao.isLogin()) {
                // Both times are in seconds; 30 * 24 * 60 * 60 is 2,592,000.
                long nowTimeSeconds = System.currentTimeMillis() / 1000;
                UserInfo userInfo = UserInfoMagDao.getUserInfo();
                // A missing user record counts as a login time of 0, which always fails the 30-day
                // check below.
                long loginTimeSeconds = userInfo != null ? DateUtils.parseToSeconds(userInfo.getLogintime()) : 0;
                // For example, a login 31 days ago gives loginTime + 2,592,000 below now, so the
                // expired branch runs; at 29 days the token is refreshed instead.
                if (loginTimeSeconds + 30 * 24 * 60 * 60 <= nowTimeSeconds) {
                    CloudResponseInfo cloudResponseInfo = new CloudResponseInfo();
                    // A locally built response with code -10 is handed to the shared cloud error
                    // handler, as if the server had returned it.
                    cloudResponseInfo.setRet(-10);
                    cloudResponseInfo.setLastMessage("");
                    RequestTasks.handleCloudError(this, cloudResponseInfo);
                } else {
                    RequestTasks.refreshToken(this, "");
                }
            }

            long lastTerminateTime = DalverixApplication.getLastTerminateTime();
            long launchTime = DalverixApplication.getLaunchTime();
            // Alarms are fetched only when both timestamps are set and the launch comes after the
            // last termination. The fetch covers the span between the two times and only devices
            // with alarms switched on.
            if (lastTerminateTime > 0 && launchTime > 0 && launchTime > lastTerminateTime) {
                List<Device> deviceList = new ArrayList<>();
                for (Device device : DeviceMagDao.getDeviceList()) {
                    if (device.getAlarmOn()) {
                        deviceList.add(device);
                    }
                }
                if (deviceList.size() > 0) {
                    RequestTasks.fetchAlarmMessages(this, deviceList, lastTerminateTime, launchTime);
                }
            }
            // Push initialisation waits one second after startup.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DalverixApplication.initPush();
                }
            }, 1000);

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    //如果是旧版，启动5秒后转换推送
                    if (DalverixApplication.getPushType() != 2 &&
                            !SharedPrefs.getDefault().getBoolean("KeyChangePushForOldVersion", false)) {
                        // The flag is written before the request, so the conversion is tried at
                        // most once while the preference survives, even if the request fails.
                        SharedPrefs.getDefault().putBoolean("KeyChangePushForOldVersion", true);
                        RequestTasks.enableAlarmPush(SplashActivity.this, DeviceMagDao.getDeviceList());
                    }
                }
            }, 5000);
        }
    }

    @Override
    protected void initData() {
        // A launcher MAIN intent arriving while this activity is not the task root means the app's
        // task already exists, so finishing returns the user to it instead of restarting the flow.
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            if (intent != null) {
                String action = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && Intent.ACTION_MAIN.equals(action)) {
                    finish();
                    return;
                }
            }
        }
        boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        mIvSplash.setImageResource(isLandscape ? R.drawable.ic_splash_h : R.drawable.ic_splash_v);
    }

    @Override
    protected void initListener() {
        // A launch_xm_message_clicked extra sends the user straight to the live view and skips the
        // delayed splash navigation.
        if (getIntent().getStringExtra("launch_xm_message_clicked") != null) {
            Log.i("Push_Log", "launch for xm message clicked!");
            startActivity(new Intent(this, LiveViewActivity.class));
            return;
        }

        Bundle bundle = getIntent().
                getExtras();
        if (bundle != null) {
            String
                    title = bundle.getString("title");
            String
                    body = bundle.getString("body");
            String
                    content = bundle.getString("content");
            // Notification data needs title, body and content all non-empty; otherwise the normal
            // splash path runs.
            if (!TextUtils.isEmpty(body) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
                try {
                    startActivity(new Intent(this, LiveViewActivity.class));

                    Intent intent = new Intent();
                    intent.setAction("com.dalverix.mvms.intent.action.MESSAGE_CLICKED");
                    // The receiver class is looked up by name. If it cannot be found, the
                    // exception is logged and control falls through to the delayed splash
                    // navigation.
                    intent.setClass(DalverixApplication.getAppContext(), Class.forName("com.dalverix.mvms.ui.alarm.push.MSReceiver"));
                    // Title and body are joined with CRLF into one alarmTitle extra.
                    intent.putExtra("alarmTitle", title + "\r\n" + body);
                    intent.putExtra("alarmMessage", content);
                    DalverixApplication.getAppContext().sendBroadcast(intent);
                    return;
                } catch (ClassNotFoundException e) {
                    Log.i("Push_Log", "[Main] HW message clicked ==> com.dalverix.mvms.ui.alarm.push.MSReceiver类未找到!");
                }
            }
        }
        int
                loadDelay = 100;
        // Normally the next step runs after 100 ms; when AppUtils.needLongSplashDelay returns true
        // it waits 5000 ms.
        if (AppUtils.needLongSplashDelay()) {
            loadDelay = 5000;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Skipped when the activity is already finishing, for example after the
                // duplicate-launch check or a disagree click.
                if (!isFinishing()) showPrivacyOrNext();
            }
        }, loadDelay);
    }

    @Override
    public void showSettings(CloudResponseInfo cloudResp) {
        // Only a zero return code counts as success. The stored login time is reset to now, which
        // restarts the 30-day window checked in initView, and the stored username is passed as the
        // sync argument.
        if (cloudResp.getRet() == 0) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            String
                    lastSyncTime = "";
            if (userInfo != null) {
                lastSyncTime = userInfo.getUsername();
                userInfo.setLogintime(DateUtils.formatDateTime(System.currentTimeMillis()));
                UserInfoMagDao.updateUserInfo(userInfo);
            }

            RequestTasks.syncCloudData(this, lastSyncTime, 0);
        }
    }

    /**
     * Required by PageChangeView; this screen ignores page changes.
     */
    @Override
    public void onPageChanged(int pageIndex, int pageNum) {

    }
}
