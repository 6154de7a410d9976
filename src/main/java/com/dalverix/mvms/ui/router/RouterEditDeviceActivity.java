/*
 * Edits a router device's login and network settings and saves them with
 * RequestTasks.setRouterDeviceInfo, whose result arrives in showRouterDevice. initData unpacks the
 * device and the full device list from a nested bundle. It keeps the original for comparison and a
 * clone to send, and pre-fills only the IP address, netmask and gateway. Saving runs the field
 * checks in a fixed order and stops at the first failure with a toast. It then copies the inputs
 * onto the clone and shows a loading dialog until the reply comes back.
 */
package com.dalverix.mvms.ui.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.view.RouterDeviceView;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.KeyboardUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.local.table.RouterDeviceInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.widget.CleanEditText;

import java.util.ArrayList;
import java.util.List;

public class RouterEditDeviceActivity extends BaseActivity implements RouterDeviceView {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.sv_content)
    ScrollView mSvContent;
    @BindView(R.id.et_user_name)
    CleanEditText mEtUsername;
    @BindView(R.id.et_password)
    CleanEditText mEtPassword;
    @BindView(R.id.btn_eye)
    ImageView mIvEye;
    @BindView(R.id.et_ip_address)
    CleanEditText mEtIpAddress;
    @BindView(R.id.et_netmask)
    CleanEditText mEtNetmask;
    @BindView(R.id.et_gateway)
    CleanEditText mEtGateway;
    @BindView(R.id.btn_save)
    Button mBtSave;

    /**
     * Values as received; it supplies the MAC sent with the edit and the IP that hasIpConflict
     * ignores.
     */
    private RouterDeviceInfo originalDevice;
    /**
     * Clone of originalDevice that receives the form values and is sent; any field not set from
     * the form keeps its cloned value.
     */
    private RouterDeviceInfo editedDevice;
    /**
     * Other devices, used only for the IP conflict check; empty when none were passed in.
     */
    private List<RouterDeviceInfo> existingDevices;

    private MaterialDialog loadingDialog;

    private boolean hasIpConflict() {
        boolean hasConflict = false;
        for (RouterDeviceInfo info: existingDevices) {
            if (!info.getIpaddress().equals(originalDevice.getIpaddress()) &&
                    info.getIpaddress().equals(mEtIpAddress.getText().toString())) {
                hasConflict = true;
                break;
            }
        }
        return hasConflict;
    }

    /**
     * Both values go into an inner bundle under Router_Device_Info_Bundle, which initData reads
     * back with getBundleExtra; arrDevices must be an ArrayList for the cast.
     */
    public static void start(Context context, RouterDeviceInfo deviceInfo, List<RouterDeviceInfo> arrDevices) {
        Intent intent = new Intent(context, RouterEditDeviceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("Router_Device_Info", deviceInfo);
        bundle.putParcelableArrayList("Router_Device_Arr", (ArrayList<? extends Parcelable>) arrDevices);
        intent.putExtra("Router_Device_Info_Bundle", bundle);

        context.startActivity(intent);
    }

    private void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void showLoadingDialog() {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder;
            builder = new MaterialDialog.Builder(RouterEditDeviceActivity.this);
            builder.content(R.string.update_wait);
            builder.progress(true, 0);
            builder.cancelable(false);
            loadingDialog = builder.show();
        } else {
            loadingDialog.show();
        }
    }

    @Override
    public void showRouterDevice(RouterDeviceInfo deviceInfo) {
        dismissLoadingDialog();
        // A ret of -1 shows the invalid username or password message, and any other negative value
        // shows the generic save failure. Zero or more shows success and returns to
        // RouterActivity.
        if (deviceInfo.getRet() < 0) {
            if (deviceInfo.getRet() == -1) {
                ToastUtils.showToastRes(R.string.invalid_username_or_password);
            } else {
                ToastUtils.showToastRes(R.string.save_failed);
            }
        } else {
            ToastUtils.showToastRes(R.string.save_success);

            RouterActivity.start(RouterEditDeviceActivity.this);
        }
    }

    @OnClick({R.id.btn_save, R.id.btn_eye})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_save: {
                KeyboardUtils.hideKeyboard(this);

                // Checks run in this order: all five fields are non-empty, then the IP, netmask
                // and gateway pass CommonUtils.isIpAddress, then the IP does not conflict. Only
                // the first failing check is reported.
                if (TextUtils.isEmpty(mEtUsername.getText())) {
                    ToastUtils.showToastRes(R.string.username_can_not_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtPassword.getText())) {
                    ToastUtils.showToastRes(R.string.password_can_not_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtIpAddress.getText())) {
                    ToastUtils.showToastRes(R.string.ip_address_cannot_be_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtNetmask.getText())) {
                    ToastUtils.showToastRes(R.string.netmask_cannot_be_empty);
                    return;
                }
                if (TextUtils.isEmpty(mEtGateway.getText())) {
                    ToastUtils.showToastRes(R.string.gateway_cannot_be_empty);
                    return;
                }

                if (!CommonUtils.isIpAddress(mEtIpAddress.getText().toString())) {
                    ToastUtils.showToastRes(R.string.invalid_ip_address);
                    return;
                }
                if (!CommonUtils.isIpAddress(mEtNetmask.getText().toString())) {
                    ToastUtils.showToastRes(R.string.invalid_netmask);
                    return;
                }
                if (!CommonUtils.isIpAddress(mEtGateway.getText().toString())) {
                    ToastUtils.showToastRes(R.string.invalid_gateway);
                    return;
                }
                if (hasIpConflict()) {
                    ToastUtils.showToastRes(R.string.ip_conflict);
                    return;
                }

                // Shown before the request and dismissed in showRouterDevice whatever the result.
                showLoadingDialog();

                // The MAC always comes from the original device, since the form has no MAC field.
                editedDevice.setMacaddress(originalDevice.getMacaddress());
                editedDevice.setUsername(mEtUsername.getText().toString());
                editedDevice.setPassword(mEtPassword.getText().toString());
                editedDevice.setIpaddress(mEtIpAddress.getText().toString());
                editedDevice.setNetmask(mEtNetmask.getText().toString());
                editedDevice.setGateway(mEtGateway.getText().toString());
                RequestTasks.setRouterDeviceInfo(this, editedDevice);

                break;
            }
            case R.id.btn_eye:
                // The selected state of the eye icon tracks whether the password is shown in plain
                // text.
                mIvEye.setSelected(!mIvEye.isSelected());
                if (mIvEye.isSelected()) {
                    // The visible form combines TYPE_CLASS_TEXT with the visible variation, while
                    // the hidden form combines TYPE_CLASS_TEXT with TYPE_TEXT_VARIATION_PASSWORD.
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtPassword.setInputType(InputType.TYPE_CLASS_TEXT |
                            InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }

                // Puts the caret after the last character once the input type has changed.
                Editable etable = mEtPassword.getText();
                int position = etable.length();
                mEtPassword.setSelection(position);
                break;

            default:
                break;
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.edit_device);
        // Returns false so the scroll view still handles the touch; a press-down only hides the
        // keyboard along the way.
        mSvContent.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    KeyboardUtils.hideKeyboard(RouterEditDeviceActivity.this);
                }
                return false;
            }
        });

        Bundle bundle = getIntent().getBundleExtra("Router_Device_Info_Bundle");
        if (bundle != null) {
            RouterDeviceInfo deviceInfo = bundle.getParcelable("Router_Device_Info");
            originalDevice = deviceInfo;
            editedDevice = (RouterDeviceInfo) deviceInfo.clone();

            List<RouterDeviceInfo> deviceInfos = bundle.getParcelableArrayList("Router_Device_Arr");
            existingDevices = deviceInfos;
        }

        // Without the bundle, new empty RouterDeviceInfo objects are used, so later reads of
        // originalDevice and editedDevice always have an object.
        if (originalDevice == null) {
            originalDevice = new RouterDeviceInfo();
            editedDevice = new RouterDeviceInfo();
        }
        if (existingDevices == null) {
            existingDevices = new ArrayList<>();
        }

        // Only the network fields are pre-filled; username and password start blank and must be
        // typed on every edit.
        mEtIpAddress.setText(originalDevice.getIpaddress());
        mEtNetmask.setText(originalDevice.getNetmask());
        mEtGateway.setText(originalDevice.getGateway());
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_router_edit_device;
    }

}
