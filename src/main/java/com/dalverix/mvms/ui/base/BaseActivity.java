/*
 * Base screen for the app's activities. onCreate inflates the layout from getLayoutResId, binds
 * ButterKnife views, then runs initView, initData and initListener in that order, so each hook can
 * use bound views. It also supplies RxLifecycle binding through bindLifecycle, unregisters from
 * the default EventBus on destroy, and treats the toolbar home button as finish. On resume it
 * opens the password screen when Settings reports the app locked with protection on.
 */
package com.dalverix.mvms.ui.base;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.dalverix.mvms.R;
import com.dalverix.mvms.ui.setting.password.PasswordInputActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.Settings;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

public abstract class BaseActivity extends RxAppCompatActivity implements LifecycleBinder{

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        // Delegates to RxLifecycle, which ends the sequence at the lifecycle event opposite the
        // one in which it was subscribed, for example onPause for a subscription made in onResume.
        return bindToLifecycle();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        //初始化 ButterKnife
        ButterKnife.bind(this);
        initView();
        initData();
        initListener();
        AppUtils.logInfo(this, null);
    }

    @Override
    protected void onDestroy() {
        // Subclasses may register themselves. The check lets those that never registered skip
        // unregistering.
        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this))
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        super.onDestroy();
        AppUtils.logInfo(this, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up is treated as back and closes this screen. BaseDrawerActivity overrides this
                // to open its drawer instead.
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // The gate skips PasswordInputActivity, which would otherwise relaunch itself on every
        // resume, and SplashActivity. It matches by simple class name, so renaming either class
        // removes its exemption.
        if (!"PasswordInputActivity".equals(getClass().getSimpleName())
                && Settings.isLocked() && Settings.isPwdProtectionOn()
                && !"SplashActivity".equals(getClass().getSimpleName())) {
            PasswordInputActivity.start(this, 2);
        }
        super.onResume();
        AppUtils.logInfo(this, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.logInfo(this, null);
    }

    /**
     * 获取布局文件
     *
     * @return 布局文件
     */
    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * 初始化控件
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 初始化监听
     */
    protected abstract void initListener();

    protected void setupToolbarWithTitleRes(Toolbar toolbar, boolean backButton, int title) {
        setupToolbar(toolbar, backButton, getString(title));
    }

    protected void setupToolbar(Toolbar toolbar, boolean backButton, String title) {
        setSupportActionBar(toolbar);
        // A custom toolbar_title view receives the text and the built-in title is hidden, so the
        // title is not shown twice. Without that view, the Toolbar's own title is used.
        TextView tvTitle = toolbar.findViewById(R.id.toolbar_title);
        if (tvTitle != null) {
            tvTitle.setText(title);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            toolbar.setTitle(title);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(backButton);
    }
}
