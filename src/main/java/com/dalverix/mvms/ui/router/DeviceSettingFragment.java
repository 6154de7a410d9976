/*
 * Lists the devices that currently have access through the router and lets the user change that
 * access. onResume shows either the offline notice or the content, depending on routerOnline, and
 * when online requests the access list; showRouterStatus then fills the adapter with those
 * devices. A row's switch requests removal of that device's MAC, and Add device requests
 * discovery, whose reply showRouterAction matches against the listed devices before opening the
 * selection screen. One reusable, non-cancelable loading dialog covers each request, and
 * showRouterStatus and showRouterAction dismiss it.
 */
package com.dalverix.mvms.ui.router;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.RouterDeviceAdapter;
import com.dalverix.mvms.local.table.RouterDeviceInfo;
import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.ui.base.LifecycleBinder;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.RouterActionView;
import com.dalverix.mvms.view.RouterStatusView;
import com.dalverix.mvms.view.RouterView;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Device tab: the devices behind the router that have access. A row opens its network settings,
 * its switch takes the access away, and Add device lists what the router discovers.
 */
public class DeviceSettingFragment extends RxFragment implements LifecycleBinder, RouterActionView, RouterStatusView, RouterView {

    @BindView(R.id.tv_router_offline)
    TextView mTvRouterOffline;
    @BindView(R.id.ll_content)
    LinearLayout mLlContent;
    @BindView(R.id.rv_device_list)
    RecyclerView mRvDeviceList;

    /** The router's status as the router tab last read it. */
    public RouterResponseInfo routerInfo;
    /** True once the router is set up (port to WAN done or devices granted access). */
    public boolean routerConfigured = false;
    /** True while the router tab is logged in to a router. */
    public boolean routerOnline = false;

    /**
     * Released in onDestroyView, which clears the views bound in onCreateView.
     */
    private Unbinder unbinder;
    /**
     * Holds the access list; showRouterAction also reads its data to mark discovered devices that
     * already have access.
     */
    private RouterDeviceAdapter deviceAdapter;
    /**
     * Created on first use and then reused, so one dialog instance serves every request of this
     * fragment.
     */
    private MaterialDialog loadingDialog;

    /**
     * Exposes RxFragment's lifecycle transformer through LifecycleBinder; a stream composed with
     * it ends at the lifecycle event that matches the one it was bound in.
     */
    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_device_setting, container, false);
        // Binding must come before the adapter setup, which uses the bound RecyclerView.
        unbinder = ButterKnife.bind(this, view);
        deviceAdapter = new RouterDeviceAdapter(R.layout.adapter_router_device);
        RecyclerViewHelper.initRecyclerViewV(getActivity(), mRvDeviceList, true, deviceAdapter);
        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // A position with no item is ignored rather than acted on.
                RouterDeviceInfo info = deviceAdapter.getItem(position);
                if (info == null) {
                    return;
                }
                if (view.getId() == R.id.ll_node) {
                    // The edit screen gets a copy of the whole current list, so later changes to
                    // the adapter's list do not reach what was passed.
                    RouterEditDeviceActivity.start(getActivity(), info, new ArrayList<>(deviceAdapter.getData()));
                } else if (view.getId() == R.id.sc_access) {
                    showLoadingDialog();
                    // Only the tapped device's MAC is sent, as a one-element array; the row stays
                    // in the list here.
                    RequestTasks.deleteRouterAccessDevices(DeviceSettingFragment.this, new String[]{info.getMacaddress()});
                }
            }
        });
        return view;
    }

    /**
     * Each time the tab comes into view the access list is read again, when a router is online.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The offline notice and the content are never visible together.
        mTvRouterOffline.setVisibility(routerOnline ? View.GONE : View.VISIBLE);
        mLlContent.setVisibility(routerOnline ? View.VISIBLE : View.GONE);
        if (routerOnline) {
            showLoadingDialog();
            RequestTasks.getRouterAccessDevices(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The dialog is dismissed before unbinding, so it is not left showing once the view is
        // gone.
        dismissLoadingDialog();
        unbinder.unbind();
    }

    private void showLoadingDialog() {
        // Indeterminate progress with cancelable false means Back cannot close it; only a dismiss
        // call does.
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
        // Does nothing when no dialog has been shown yet.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @OnClick({R.id.btn_add_device, R.id.iv_help})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_add_device:
                showLoadingDialog();
                RequestTasks.getRouterDiscoveryDevices(this);
                break;
            case R.id.iv_help:
                RouterHelpActivity.start(getActivity());
                break;
            default:
                break;
        }
    }

    /**
     * The devices with access are listed with their switches on.
     */
    @Override
    public void showRouterStatus(RouterResponseInfo responseInfo) {
        dismissLoadingDialog();
        // A fresh list is built each time, so a reply with a null access array yields an empty
        // list and clears the rows.
        List<RouterDeviceInfo> devices = new ArrayList<>();
        if (responseInfo.getAccessDevicesArr() != null) {
            for (RouterDeviceInfo info : responseInfo.getAccessDevicesArr()) {
                // Select 1 shows the device's switch as on, since every device in this reply has
                // access.
                info.setSelect(1);
                devices.add(info);
            }
        }
        // deviceAdapter is null until onCreateView has run; a reply before then is dropped.
        if (deviceAdapter != null) {
            deviceAdapter.setNewData(devices);
        }
    }

    /**
     * The discovered devices go to the selection screen, those listed here marked as selected;
     * with none found, nothing opens.
     */
    @Override
    public void showRouterAction(RouterResponseInfo responseInfo) {
        dismissLoadingDialog();
        if (responseInfo.getDevicesArr() == null || responseInfo.getDevicesArr().size() == 0) {
            ToastUtils.showToastRes(R.string.no_device_connected_success);
            return;
        }
        // Each discovered device is compared by MAC with every listed one; with 3 discovered and 2
        // listed that is 6 comparisons. A match sets select to 1, and an unmatched device keeps
        // whatever select value it arrived with.
        for (RouterDeviceInfo info : responseInfo.getDevicesArr()) {
            for (RouterDeviceInfo access : deviceAdapter.getData()) {
                if (access.getMacaddress().equals(info.getMacaddress())) {
                    info.setSelect(1);
                }
            }
        }
        RouterDeviceSelectActivity.start(getActivity(), responseInfo.getDevicesArr());
    }

    @Override
    public void showRouterResponse(RouterResponseInfo responseInfo) {
        // Only a failure is reported; a ret of 0 or above shows nothing.
        if (responseInfo.getRet() < 0) {
            ToastUtils.showToastRes(R.string.setting_fail);
        }
    }

    @Override
    public void reloadRouter() {
        // Reloads the access list without showing the loading dialog.
        RequestTasks.getRouterAccessDevices(this);
    }
}
