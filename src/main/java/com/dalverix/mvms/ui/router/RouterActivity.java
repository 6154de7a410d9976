/*
 * Hosts a two-page ViewPager with a router settings fragment and a device settings fragment, under
 * a NavitationLayout tab bar whose indicator line is sized from the screen width. initData builds
 * both fragments, wires up the tabs and registers with EventBus. Each RouterReturnEvent then
 * copies router state from the router fragment into the device fragment. onResume may switch to
 * the device page based on that state. The fragments already exist when any event arrives because
 * registration is the last step of initData, and onDestroy unregisters.
 */
package com.dalverix.mvms.ui.router;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.dalverix.mvms.R;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.local.event.RouterReturnEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.navigationbar.NavitationLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RouterActivity extends BaseDrawerActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.bar)
    NavitationLayout navitationLayout;
    @BindView(R.id.viewpager)
    ViewPager viewPager;

    /**
     * Created in initData; onEventMainThread writes its routerOnline, routerConfigured and
     * routerInfo fields directly.
     */
    private DeviceSettingFragment deviceFragment;
    /**
     * Page 0 of the pager; its returnType field is set by each handled event and read in onResume.
     */
    private RouterSettingFragment routerFragment;
    /**
     * Filled in initData and read again in onConfigurationChanged, which divides by its length, so
     * it must hold at least one title.
     */
    private String[] tabTitles;

    /**
     * The context is cast to Activity to turn off the transition animation, so callers must pass
     * an Activity; any other Context throws after the activity has already been started.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RouterActivity.class);
        context.startActivity(intent);
        Activity activity = (Activity) context;
        activity.overridePendingTransition(0, 0);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recomputes the indicator width from the new screen width with the same formula as
        // initData, and keeps the indicator under the page currently shown.
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float dwidth = DensityUtil.px2dp(RouterActivity.this, outMetrics.widthPixels);
        // Width in dp minus 100 per tab, split per tab and halved; for example 360 dp with two
        // tabs gives (360 - 200) / 2 / 2 = 40, and a screen narrower than 100 dp per tab gives a
        // negative value.
        int width = (int) (dwidth - tabTitles.length * 100);
        width = width / tabTitles.length / 2;
        navitationLayout.resetNavLine(RouterActivity.this, width, viewPager.getCurrentItem());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The guard lets onDestroy run even if initData never reached registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, so the fragment fields are written on the same thread as the
     * rest of the UI code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RouterReturnEvent event) {
        // Type 1 marks the router online and configured and copies routerInfo. Type 0 marks it
        // online and copies routerInfo but leaves routerConfigured as it was. Type 2 marks it
        // offline and unconfigured without touching routerInfo. Other values are ignored.
        switch (event.returnType) {
            case 1: {
                routerFragment.returnType = 1;
                deviceFragment.routerOnline = true;
                deviceFragment.routerConfigured = true;
                deviceFragment.routerInfo = routerFragment.routerInfo;
                break;
            }
            case 0: {
                routerFragment.returnType = 0;
                deviceFragment.routerOnline = true;
                deviceFragment.routerInfo = routerFragment.routerInfo;
                break;
            }
            case 2: {
                routerFragment.returnType = 2;
                deviceFragment.routerOnline = false;
                deviceFragment.routerConfigured = false;
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Acts only when the router page is showing and a type-1 result is pending; the flag is
        // reset to 0 first, so the switch to the device page happens once per event rather than on
        // every resume.
        if (viewPager.getCurrentItem() == 0) {
            if (routerFragment.returnType == 1) {
                routerFragment.returnType = 0;
                viewPager.setCurrentItem(1);
            }
        }
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_remote_maintenance);
        List<Fragment> fragments = new ArrayList<Fragment>();
        routerFragment = new RouterSettingFragment();
        deviceFragment = new DeviceSettingFragment();
        fragments.add(routerFragment);
        fragments.add(deviceFragment);
        RouterPagerAdapter adapter = new RouterPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // The title order matches the fragment order, router first, so each tab label lines up
        // with its page.
        tabTitles = new String[]{getResources().getString(R.string.router), getResources().getString(R.string.my_devices)};

        navitationLayout.setViewPager(this, tabTitles, viewPager, R.color.gray,
                R.color.router_blue, 15, 15, 0, true);
        navitationLayout.setBgLine(this, 1, R.color.text_inactivate);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        float dwidth = DensityUtil.px2dp(RouterActivity.this, outMetrics.widthPixels);
        int width = (int) (dwidth - tabTitles.length * 100);
        width = width / tabTitles.length / 2;
        // Uses the computed width and starts the indicator at page 0, matching the pager's initial
        // page.
        navitationLayout.setNavLine(this, 3, R.color.router_blue, width, 0);

        // Registration comes last so routerFragment and deviceFragment are assigned before any
        // event can be delivered.
        if (!EventBus.getDefault().isRegistered(this)) { // 注册 eventbus
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_router;
    }

    @Override
    protected int getNavId() {
        return R.id.nav_router;
    }
}
