/*
 * Lets the user choose which discovered router devices get shared access, then submits that choice
 * through RequestTasks, which reports back through the view interfaces this activity implements.
 * Two lists are kept: devices holds the state received from the router, with isSelect set on
 * devices that already have access. selectableDevices holds clones of those entries that back the
 * list rows; their isSelect is what gets sent. Sending compares the two lists: if any device had
 * access before, a delete of the old set is requested, otherwise the new set is sent directly. A
 * loading dialog covers the requests and is closed in the callbacks.
 */
package com.dalverix.mvms.ui.router;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.RouterDeviceSelectAdapter;
import com.dalverix.mvms.adapter.item.PlaceholderItem;
import com.dalverix.mvms.adapter.item.RouterItem;
import com.dalverix.mvms.view.RouterActionView;
import com.dalverix.mvms.view.RouterControlView;
import com.dalverix.mvms.view.RouterStatusView;
import com.dalverix.mvms.view.RouterView;
import com.dalverix.mvms.util.NetworkUtils;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.local.event.RouterReturnEvent;
import com.dalverix.mvms.local.table.RouterDeviceInfo;
import com.dalverix.mvms.local.table.RouterResponseInfo;
import com.dalverix.mvms.ui.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class RouterDeviceSelectActivity extends BaseActivity implements RouterActionView, RouterStatusView, RouterControlView, RouterView {

    @BindView(R.id.iv_refresh)
    ImageView mIvRefresh;
    @BindView(R.id.rv_device_list)
    RecyclerView mRvDeviceList;
    @BindView(R.id.btn_next)
    Button mBtNext;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.tv_skip)
    TextView mTvSkip;
    @BindView(R.id.btn_cancel)
    Button mBtCancel;

    private RouterDeviceSelectAdapter deviceAdapter;
    /**
     * State as reported: taken from the intent at first, then replaced by sorted discovery
     * results; isSelect == 1 marks devices that the access list already contained.
     */
    private List<RouterDeviceInfo> devices;
    /**
     * Rebuilt by cloning each entry of devices in initData and showRouterStatus; sending reads the
     * new selection from here and the previous access set from devices.
     */
    private List<RouterDeviceInfo> selectableDevices;
    /**
     * Built once on first use and reused afterwards; the user cannot cancel it, so it stays up
     * until a callback dismisses it.
     */
    private MaterialDialog loadingDialog;

    /**
     * Returns true when Wi-Fi is not connected, or when the BSSID is empty, 8 characters or
     * shorter, or its first 8 characters differ from the fixed prefix; only a longer BSSID that
     * starts with that prefix returns false.
     */
    private boolean isNotConnectedToDeviceWifi() {
        if (!NetworkUtils.isWifiConnected(DalverixApplication.getAppContext())) {//连接的是否为wifi
            return true;
        }
        WifiManager mWifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo info = mWifiManager.getConnectionInfo();
        String ssid = info.getBSSID();
        if (TextUtils.isEmpty(ssid))
            return true;
        if (ssid.length() > 8) {
            return !ssid.substring(0, 8).equals("24:e1:24");
        } else {
            return true;
        }
    }
    
    /**
     * The list is cast to ArrayList to put it in the bundle, so callers must pass an ArrayList;
     * initData reads it back under the same key.
     */
    public static void start(Context context, List<RouterDeviceInfo> devices) {
        Intent intent = new Intent(context, RouterDeviceSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("Router_Device_Arr", (ArrayList<? extends Parcelable>) devices);
        intent.putExtras(bundle);

        context.startActivity(intent);
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    /**
     * Splits the devices into those whose type is exactly "IPC" and all the others. Each group is
     * ordered with CommonUtils.compareVersion applied to the IP address strings, and the IPC group
     * comes first in the result. The input list itself is not reordered.
     */
    private List<RouterDeviceInfo> sortDevices(List<RouterDeviceInfo> devices) {
        List<RouterDeviceInfo> ipcDeviceList = new ArrayList<>();
        List<RouterDeviceInfo> otherDeviceList = new ArrayList<>();
        for (RouterDeviceInfo info: devices) {
            if (info.getDevicetype().equals("IPC")) {
                ipcDeviceList.add(info);
            } else {
                otherDeviceList.add(info);
            }
        }

        Collections.sort(ipcDeviceList, new Comparator<RouterDeviceInfo>() {
            @Override
            public int compare(RouterDeviceInfo o1, RouterDeviceInfo o2) {
                return CommonUtils.compareVersion(o1.getIpaddress(), o2.getIpaddress());
            }
        });
        Collections.sort(otherDeviceList, new Comparator<RouterDeviceInfo>() {
            @Override
            public int compare(RouterDeviceInfo o1, RouterDeviceInfo o2) {
                return CommonUtils.compareVersion(o1.getIpaddress(), o2.getIpaddress());
            }
        });
        List<RouterDeviceInfo> sortedDevices = new ArrayList<>();
        sortedDevices.addAll(ipcDeviceList);
        sortedDevices.addAll(otherDeviceList);

        return sortedDevices;
    }

    /**
     * Row 0 is always a PlaceholderItem that carries the select-all state; device rows follow in
     * selectableDevices order.
     */
    private void refreshDeviceList() {
        List<MultiItemEntity> newData = new ArrayList<>();
        newData.add(new PlaceholderItem());
        for (RouterDeviceInfo info: selectableDevices) {
            newData.add(new RouterItem(info));
        }
        deviceAdapter.setNewData(newData);
        updateSelectAllState();
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
    
    private void showLoadingDialog() {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder;
            builder = new MaterialDialog.Builder(RouterDeviceSelectActivity.this);
            builder.content(R.string.update_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            loadingDialog = builder.show();
        } else {
            loadingDialog.show();
        }
    }

    /**
     * Computes select-all over every selectable device, not just the rows currently shown, and
     * writes it into the placeholder row. With no devices the loop finds nothing unselected, so
     * select-all reads true.
     */
    public void updateSelectAllState() {
        boolean isSelectAll = true;
        for (RouterDeviceInfo info: selectableDevices) {
            if (info.isSelect() == 0) {
                isSelectAll = false;
                break;
            }
        }
        for (MultiItemEntity item: deviceAdapter.getData()) {
            if (item instanceof PlaceholderItem) {
                ((PlaceholderItem)item).selected = isSelectAll;
            }
        }
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Only closes the loading dialog; the list is left as it is.
     */
    @Override
    public void reloadRouter() {
        dismissLoadingDialog();
    }

    @Override
    public void hideRouter() {
        dismissLoadingDialog();
    }

    /**
     * Keeps devices whose name or IP contains the text, case-sensitively. An empty string matches
     * every device and gives the same rows as refreshDeviceList.
     */
    public void filterDevices(String text) {
        List<MultiItemEntity> newData = new ArrayList<>();
        newData.add(new PlaceholderItem());
        for (RouterDeviceInfo info: selectableDevices) {
            if (info.getDevicename().contains(text) || info.getIpaddress().contains(text)) {
                newData.add(new RouterItem(info));
            }
        }
        deviceAdapter.setNewData(newData);
        updateSelectAllState();
    }

    @Override
    public void showRouterResult(RouterResponseInfo response) {
        dismissLoadingDialog();
        // A negative ret counts as failure; zero or any positive value opens the success screen.
        if (response.getRet() < 0) {
            ToastUtils.showToastRes(R.string.failed_to_send_request);
        } else {
            RouterSuccessActivity.start(this);
        }
    }

    @Override
    public void showRouterAction(RouterResponseInfo response) {
        // A non-empty discovery result is stored sorted, then the current access list is requested
        // so showRouterStatus can mark devices that are already shared. An empty result stops the
        // loading dialog. If the phone is then not on the device Wi-Fi, it posts type 2 so
        // RouterActivity marks the router offline, and returns to that screen.
        if (response.getDevicesArr() != null && response.getDevicesArr().size() > 0) {
            devices = sortDevices(response.getDevicesArr());

            RequestTasks.getRouterAccessDevices(this);
        } else {
            dismissLoadingDialog();
            if (isNotConnectedToDeviceWifi()) {
                EventBus.getDefault().post(new RouterReturnEvent(2));
                RouterActivity.start(this);
            }
        }
    }

    /**
     * Sends every MAC selected in selectableDevices as the new access list; the response contents
     * are not read.
     */
    @Override
    public void showRouterResponse(RouterResponseInfo response) {
        List<String> siteMacs = new ArrayList<>();
        for (RouterDeviceInfo info: selectableDevices) {
            if (info.isSelect() == 1) {
                siteMacs.add(info.getMacaddress());
            }
        }
        RequestTasks.setRouterAccessDevices(this,
                (String[])siteMacs.toArray(new String[siteMacs.size()]));
    }

    @Override
    public void showRouterStatus(RouterResponseInfo response) {
        dismissLoadingDialog();
        // Each MAC in the access list sets isSelect to 1 on the matching device. Flags that are
        // already set stay set, and MACs with no matching device are skipped.
        if (response.getAccessDevicesArr() != null && response.getAccessDevicesArr().size() > 0) {
            for (RouterDeviceInfo accessInfo: response.getAccessDevicesArr()) {
                for (RouterDeviceInfo info: devices) {
                    if (accessInfo.getMacaddress().equals(info.getMacaddress())) {
                        info.setSelect(1);
                        break;
                    }
                }
            }
        }
        // The clones are taken after marking, so the rows start with the shared devices already
        // selected.
        selectableDevices = new ArrayList<>();
        for (RouterDeviceInfo info: devices) {
            RouterDeviceInfo newInfo = (RouterDeviceInfo) info.clone();
            selectableDevices.add(newInfo);
        }

        refreshDeviceList();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // A press-down that reaches the activity, outside any view that consumes it, hides the
        // keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            KeyboardUtils.hideKeyboard(this);
        }
        return super.onTouchEvent(event);
    }

    @OnClick({R.id.btn_next, R.id.tv_skip, R.id.iv_refresh, R.id.btn_cancel})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel:
                // Cancel returns to RouterActivity without sending anything.
                RouterActivity.start(this);
                break;
            case R.id.btn_next: {
                List<String> siteMacs = new ArrayList<>();
                for (RouterDeviceInfo info: selectableDevices) {
                    if (info.isSelect() == 1) {
                        siteMacs.add(info.getMacaddress());
                    }
                }
                // At least one device must be selected; otherwise a toast is shown and no request
                // is made.
                if (siteMacs.size() == 0) {
                    ToastUtils.showToastRes(R.string.please_select_at_least_one_device);
                    return;
                }
                List<String> siteOldMacs = new ArrayList<>();
                for (RouterDeviceInfo info: devices) {
                    if (info.isSelect() == 1) {
                        siteOldMacs.add(info.getMacaddress());
                    }
                }
                showLoadingDialog();
                // If any device had access before, only a delete of that old set is requested
                // here. For example, old {A} and new {A, B} sends a delete for A, not a set. With
                // no previous access the new set is sent directly.
                if (siteOldMacs.size() > 0) {
                    RequestTasks.deleteRouterAccessDevices(this,
                            (String[])siteOldMacs.toArray(new String[siteOldMacs.size()]));
                } else {
                    RequestTasks.setRouterAccessDevices(this,
                            (String[])siteMacs.toArray(new String[siteMacs.size()]));
                }
                break;
            }
            case R.id.iv_refresh:
                // Clears the adapter's search before a fresh discovery, whose result arrives in
                // showRouterAction.
                deviceAdapter.clearSearch();
                showLoadingDialog();
                RequestTasks.getRouterDiscoveryDevices(this);
                break;
            case R.id.tv_skip:
                // Skip goes to the success screen without changing access.
                RouterSuccessActivity.start(this);
                break;

            default:
                break;
        }
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.select_sharing_devices);

        devices = new ArrayList<>();
        selectableDevices = new ArrayList<>();
        // Without extras both lists stay empty and the list shows only the placeholder row.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            List<RouterDeviceInfo> deviceList = bundle.getParcelableArrayList("Router_Device_Arr");
            if (deviceList != null) {
                // devices keeps the intent's list in its given order; only later discovery results
                // pass through sortDevices.
                devices = deviceList;
                for (RouterDeviceInfo info: deviceList) {
                    RouterDeviceInfo newInfo = (RouterDeviceInfo) info.clone();
                    selectableDevices.add(newInfo);
                }
            }
        }

        deviceAdapter = new RouterDeviceSelectAdapter();
        RecyclerViewHelper.initRecyclerViewV(this, mRvDeviceList, true, deviceAdapter);
        deviceAdapter.bindToRecyclerView(mRvDeviceList);

        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int i) {
                // Negative positions are ignored; other child clicks only hide the keyboard.
                if(i < 0) {
                    return;
                }
                KeyboardUtils.hideKeyboard(RouterDeviceSelectActivity.this);
            }
        });

        refreshDeviceList();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_router_device_select;
    }

}
