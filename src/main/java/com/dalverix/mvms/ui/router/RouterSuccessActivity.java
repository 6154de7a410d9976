/*
 * The final screen after devices are granted access. Finish posts EVENT_GO_DEVICE_SEETINGS, opens
 * the router screen and closes itself; the toolbar offers no back arrow.
 */
package com.dalverix.mvms.ui.router;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.local.event.RouterReturnEvent;
import com.dalverix.mvms.ui.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Last step of granting devices access through the router; Finish goes back to the router screen
 * on its device tab.
 */
public class RouterSuccessActivity extends BaseActivity {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    public static void start(Context context) {
        Intent intent = new Intent(context, RouterSuccessActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_router_success;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        // False leaves the toolbar without a back arrow, so Finish is the way out.
        setupToolbarWithTitleRes(mToolbar, false, R.string.nav_remote_maintenance);
    }

    @Override
    protected void initListener() {

    }

    @OnClick(R.id.btn_finish)
    public void onViewClicked(View view) {
        // A plain EventBus post reaches only subscribers already registered, so it is sent before
        // the router screen is started.
        EventBus.getDefault().post(new RouterReturnEvent(RouterReturnEvent.EVENT_GO_DEVICE_SEETINGS));
        RouterActivity.start(this);
        finish();
    }
}
