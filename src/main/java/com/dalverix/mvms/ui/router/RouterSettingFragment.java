/*
 * Logs in to the router with the typed credentials and then shows and changes how its links carry
 * traffic. A failed login posts EVENT_NO_ROUTER; a good one stores the status in routerInfo, posts
 * EVENT_SEARCH_ROUTER and asks for the failover info. showRouterInfo renders one row each for WAN,
 * SIM 1 and SIM 2, sets the failover spinner and enables port to WAN. Failover and port-to-WAN
 * writes toast their outcome and read the failover info again, keeping the loading dialog up; WAN
 * and cellular settings are read first, and a confirmation dialog sends the same object back on
 * Save. returnType and routerInfo are public and outlive the view, so onCreateView can redraw a
 * stored status without a new login.
 */
package com.dalverix.mvms.ui.router;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.NetworkStatusAdapter;
import com.dalverix.mvms.local.event.RouterReturnEvent;
import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.local.table.RouterSimInfo;
import com.dalverix.mvms.local.table.RouterWanInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.RouterConfigView;
import com.dalverix.mvms.view.RouterInfoView;
import com.dalverix.mvms.view.RouterRebootView;
import com.dalverix.mvms.view.RouterSettingsView;
import com.dalverix.mvms.view.RouterSimStatusView;
import com.dalverix.mvms.view.RouterSimView;
import com.dalverix.mvms.view.RouterWanStatusView;
import com.dalverix.mvms.view.RouterWanView;
import com.dalverix.mvms.widget.CleanEditText;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.angmarch.views.NiceSpinner;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Router tab: logs in to the router, then shows which link (WAN, SIM 1, SIM 2) carries the
 * traffic, and sets link failover, the port to WAN and the WAN and cellular settings.
 */
public class RouterSettingFragment extends RxFragment implements LifecycleBinder, RouterConfigView, RouterInfoView,
        RouterSettingsView, RouterRebootView, RouterWanView, RouterWanStatusView, RouterSimView, RouterSimStatusView {

    @BindView(R.id.et_user_name)
    CleanEditText mEtUsername;
    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.btn_login)
    Button mBtLogin;
    @BindView(R.id.ll_content)
    LinearLayout mLlContent;
    @BindView(R.id.rv_network_status)
    RecyclerView mRvNetworkStatus;
    @BindView(R.id.tv_modem_status)
    TextView mTvModemStatus;
    @BindView(R.id.sp_failover)
    NiceSpinner mSpFailover;
    /**
     * Enabled only while the router reports getIsChangeToWan() as 0.
     */
    @BindView(R.id.btn_port_to_wan)
    Button mBtPortToWan;

    /** One of RouterReturnEvent's EVENT_ values, last reported to the router screen. */
    public int returnType = RouterReturnEvent.EVENT_SEARCH_ROUTER;
    /** The router's last status; null until a login succeeds. */
    public RouterResponseInfo routerInfo;

    /**
     * Released in onDestroyView; after that the bound view fields are null.
     */
    private Unbinder unbinder;
    private NetworkStatusAdapter statusAdapter;
    /**
     * Created on first use and reused; cancelable false keeps Back from closing it.
     */
    private MaterialDialog loadingDialog;

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_router_setting, container, false);
        unbinder = ButterKnife.bind(this, view);
        statusAdapter = new NetworkStatusAdapter(R.layout.adapter_network_status);
        RecyclerViewHelper.initRecyclerViewV(getActivity(), mRvNetworkStatus, true, statusAdapter);
        // The spinner index is the failover type sent to the router: 0 WAN, 1 SIM 1, 2 SIM 2.
        mSpFailover.attachDataSource(Arrays.asList(getString(R.string.router_wan),
                getString(R.string.router_sim1), getString(R.string.router_sim2)));
        // routerInfo survives the view being destroyed and recreated, so a stored status is shown
        // again at once.
        mLlContent.setVisibility(routerInfo != null ? View.VISIBLE : View.GONE);
        if (routerInfo != null) {
            showRouterInfo(routerInfo);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoadingDialog();
        unbinder.unbind();
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.content(R.string.update_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            loadingDialog = builder.show();
        } else {
            loadingDialog.show();
        }
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * returnType is set before posting, so it always equals the last event this fragment posted;
     * EventBus delivers the plain post only to subscribers registered at that moment.
     */
    private void postReturn(int type) {
        returnType = type;
        EventBus.getDefault().post(new RouterReturnEvent(type));
    }

    @OnClick({R.id.btn_login, R.id.btn_failover, R.id.btn_port_to_wan, R.id.btn_wan_settings, R.id.btn_sim_settings})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_login: {
                // The keyboard is hidden first, even when a check below then stops the login.
                KeyboardUtils.hideKeyboard(getActivity());
                // TextUtils.isEmpty treats null and zero length as empty, so a value of only
                // spaces passes this check.
                if (TextUtils.isEmpty(mEtUsername.getText())) {
                    ToastUtils.showToastRes(R.string.username_can_not_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    ToastUtils.showToastRes(R.string.password_can_not_empty);
                    return;
                }
                showLoadingDialog();
                String username = mEtUsername.getText().toString();
                RequestTasks.routerLogin(this, username, mEtPassword.getText().toString(), username);
                break;
            }
            case R.id.btn_failover:
                showLoadingDialog();
                // Sends 0 for WAN, 1 for SIM 1 or 2 for SIM 2, following the order given to the
                // spinner.
                RequestTasks.setRouterFailoverInfo(this, mSpFailover.getSelectedIndex());
                break;
            case R.id.btn_port_to_wan:
                showLoadingDialog();
                RequestTasks.setRouterPortToWan(this);
                break;
            case R.id.btn_wan_settings:
                showLoadingDialog();
                RequestTasks.getRouterWanInfo(this);
                break;
            case R.id.btn_sim_settings:
                showLoadingDialog();
                RequestTasks.getRouterCellularInfo(this);
                break;
            default:
                break;
        }
    }

    /**
     * A failed login reports that no router is reachable; a good one reports the router found and
     * reads its status.
     */
    @Override
    public void showRouterConfig(RouterResponseInfo responseInfo) {
        // On failure the dialog is dismissed here; on success it stays up for the failover request
        // that follows.
        if (responseInfo.getRet() < 0) {
            dismissLoadingDialog();
            ToastUtils.showToastRes(R.string.invalid_username_or_password);
            postReturn(RouterReturnEvent.EVENT_NO_ROUTER);
            return;
        }
        // Stored before any reply renders it, so the status is kept even if the view is gone.
        routerInfo = responseInfo;
        postReturn(RouterReturnEvent.EVENT_SEARCH_ROUTER);
        RequestTasks.getRouterFailoverInfo(this);
    }

    @Override
    public void showRouterInfo(RouterResponseInfo responseInfo) {
        dismissLoadingDialog();
        // A failed read leaves the previously stored routerInfo in place.
        if (responseInfo.getRet() < 0) {
            ToastUtils.showToastRes(R.string.failed_to_send_request);
            return;
        }
        routerInfo = responseInfo;
        // After onDestroyView the bound views are null, so a late reply is stored but not drawn;
        // onCreateView draws it later.
        if (mLlContent == null) {
            return;
        }
        mLlContent.setVisibility(View.VISIBLE);
        List<Map<String, String>> status = new ArrayList<>();
        // WAN shows as active only when it both exists and is current; wanExist 0 with wanCurrent
        // 1 shows it off.
        status.add(networkStatus(getString(R.string.router_wan), responseInfo.getWanExist() == 1 && responseInfo.getWanCurrent() == 1));
        status.add(networkStatus(getString(R.string.router_sim1), responseInfo.getSim1Current() == 1));
        status.add(networkStatus(getString(R.string.router_sim2), responseInfo.getSim2Current() == 1));
        statusAdapter.setNewData(status);
        mTvModemStatus.setText(responseInfo.getModemStatus());
        // SIM 2 wins over SIM 1, which wins over WAN: with both SIM flags at 1 the index is 2, and
        // with neither it is 0 even when no WAN exists.
        mSpFailover.setSelectedIndex(responseInfo.getSim2Current() == 1 ? 2 : responseInfo.getSim1Current() == 1 ? 1 : 0);
        // Any value other than 0 disables the button.
        mBtPortToWan.setEnabled(responseInfo.getIsChangeToWan() == 0);
    }

    /**
     * Each row is a map with keys network and status, where status is "1" for an active link and
     * "0" otherwise.
     */
    private Map<String, String> networkStatus(String network, boolean on) {
        Map<String, String> item = new HashMap<>();
        item.put("network", network);
        item.put("status", on ? "1" : "0");
        return item;
    }

    @Override
    public void showRouterSettings(RouterResponseInfo responseInfo) {
        // Only a failure dismisses the dialog here; on success it stays up for the failover read.
        if (responseInfo.getRet() < 0) {
            dismissLoadingDialog();
            ToastUtils.showToastRes(R.string.setting_fail);
            return;
        }
        ToastUtils.showToastRes(R.string.setting_success);
        RequestTasks.getRouterFailoverInfo(this);
    }

    /**
     * Once the port serves as WAN the router is set up, and the router screen is told to go on to
     * the device tab.
     */
    @Override
    public void showReboot(RouterResponseInfo responseInfo) {
        if (responseInfo.getRet() < 0) {
            dismissLoadingDialog();
            ToastUtils.showToastRes(R.string.setting_fail);
            return;
        }
        ToastUtils.showToastRes(R.string.setting_success);
        // The event goes out before the status is read again, and returnType records it.
        postReturn(RouterReturnEvent.EVENT_GO_DEVICE_SEETINGS);
        RequestTasks.getRouterFailoverInfo(this);
    }

    /**
     * Once the router's WAN settings are read, Save writes them back to it.
     */
    @Override
    public void showWan(final RouterWanInfo routerWanInfo) {
        // The object read from the router is the one written back on Save; this screen does not
        // change its fields.
        confirmSave(routerWanInfo.getRet(), R.string.wan_settings,
                () -> RequestTasks.setRouterWanInfo(RouterSettingFragment.this, routerWanInfo));
    }

    @Override
    public void showWanStatus(RouterWanInfo routerWanInfo) {
        dismissLoadingDialog();
        // Any ret of 0 or above counts as success.
        ToastUtils.showToastRes(routerWanInfo.getRet() < 0 ? R.string.setting_fail : R.string.setting_success);
    }

    /**
     * Once the router's cellular settings are read, Save writes them back to it.
     */
    @Override
    public void showSim(final RouterSimInfo routerSimInfo) {
        confirmSave(routerSimInfo.getRet(), R.string.router_cellular_settings,
                () -> RequestTasks.setRouterCellularInfo(RouterSettingFragment.this, routerSimInfo));
    }

    /**
     * After a read (ret below 0 is a failed request), asks to apply the settings; Save runs the write.
     */
    private void confirmSave(int ret, int title, final Runnable save) {
        // The loading dialog from the read is closed before the confirmation appears, and a failed
        // read shows no confirmation.
        dismissLoadingDialog();
        if (ret < 0) {
            ToastUtils.showToastRes(R.string.failed_to_send_request);
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);
        builder.content(R.string.router_apply_settings);
        builder.positiveText(R.string.save);
        builder.negativeText(R.string.cancel);
        // Cancel has no callback and only closes the dialog; Save shows the loading dialog again
        // before starting the write.
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                showLoadingDialog();
                save.run();
            }
        });
        builder.show();
    }

    @Override
    public void showSimStatus(RouterSimInfo simInfo) {
        dismissLoadingDialog();
        // As with the WAN write, a ret of 0 or above is reported as success.
        ToastUtils.showToastRes(simInfo.getRet() < 0 ? R.string.setting_fail : R.string.setting_success);
    }
}
