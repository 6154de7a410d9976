/*
 * Drives a form whose visible fields follow the selected device type. initData fills the type and
 * group spinners, then either loads the stored device into the form or sets defaults, and
 * selectType shows the fields for a type. saveDevice runs checkInput and then sends the device
 * through RequestTasks. Cloud saves go to addCloudDevice or updateCloudDevice and are answered in
 * showDevice or showDeviceDetail; other types go to editDevice and are answered in onSuccess. Both
 * routes end in finishWithDevice. Scans from the QR icons return through onActivityResult to
 * applyScanResult.
 */
package com.dalverix.mvms.ui.manager.edit;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.GroupInfoMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.Constants;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.DeviceDetailView;
import com.dalverix.mvms.view.DeviceView;
import com.dalverix.mvms.view.LoadView;
import com.dalverix.mvms.widget.CharSplittedEditText;

import org.angmarch.views.NiceSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Adds a device or edits one: by IP address and port, by MAC (P2P), by DDNS domain, or, when
 * logged in, by cloud register code with a group. The QR icons fill the MAC or the register code
 * from the camera's scanner. The result carries the saved device back to the caller.
 */
public class DeviceEditActivity extends BaseActivity implements LoadView<Device>, DeviceView, DeviceDetailView {

    /** The device types of the type spinner, in its order; the cloud entry (7) only when logged in. */
    private static final int[] TYPES = {1, 2, 5, 3, 4, 6, 7};
    /**
     * Parallel to TYPES: index i names TYPES[i], so both arrays must keep the same order and
     * length.
     */
    private static final int[] TYPE_NAMES = {R.string.camera_type_ipc_ip, R.string.camera_type_ipc_p2p,
            R.string.camera_type_ipc_ddns, R.string.camera_type_nvr_ip, R.string.camera_type_nvr_p2p,
            R.string.camera_type_nvr_ddns, R.string.camera_type_cloud};
    /** The scanner's intent and the extra its text comes back in. */
    private static final String SCAN_ACTION = "com.google.zxing.client.android.SCAN";
    private static final String SCAN_RESULT = "SCAN_RESULT";

    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.fl_camera_type)
    FrameLayout mFlCameraType;
    @BindView(R.id.sp_camera_type)
    NiceSpinner mSpCameraType;
    @BindView(R.id.fl_ip_address)
    FrameLayout mFlIpAddress;
    @BindView(R.id.fl_port)
    FrameLayout mFlPort;
    @BindView(R.id.fl_mac)
    FrameLayout mFlMac;
    @BindView(R.id.et_device_name)
    EditText mEtDeviceName;
    @BindView(R.id.et_ip_addr)
    EditText mEtIpAddr;
    @BindView(R.id.et_macaddr)
    CharSplittedEditText mEtMacAddr;
    @BindView(R.id.et_port)
    EditText mEtPort;
    @BindView(R.id.fl_user_name)
    FrameLayout mFlUserName;
    @BindView(R.id.et_user_name)
    EditText mEtUserName;
    @BindView(R.id.fl_password)
    FrameLayout mFlPassword;
    @BindView(R.id.et_password)
    EditText mEtPassword;
    @BindView(R.id.btn_eye_pwd)
    ImageView mIvEyePwd;
    @BindView(R.id.et_domain_name)
    EditText mEtDomainName;
    @BindView(R.id.fl_domain_name)
    FrameLayout mFlDomainName;
    @BindView(R.id.fl_register_code)
    FrameLayout mFlRegisterCode;
    @BindView(R.id.et_register_code)
    EditText mEtRegisterCode;
    @BindView(R.id.fl_group)
    FrameLayout mFlGroup;
    @BindView(R.id.sp_group)
    NiceSpinner mSpGroup;

    /** The device being edited, or null when adding. */
    private Device oldDevice;
    /**
     * One of TYPES, changed only by selectType; checkInput, addressOfForm and saveDevice all
     * branch on it.
     */
    private int type = 1;
    /**
     * Stored groups in spinner order; spinner index 0 is the default entry, so group i sits at
     * spinner index i + 1.
     */
    private final List<GroupInfo> groups = new ArrayList<>();
    private boolean passwordShown = false;
    /** Which field the running scan fills: the MAC icon's or the register code icon's. */
    private boolean scanForMac = true;
    /**
     * Built on first use and reused; shown while a cloud request runs and closed by hideLoading.
     */
    private MaterialDialog loadingDialog;

    /**
     * Opens the form for a result; a null device adds a new one.
     */
    public static void launch(Activity activity, Device device, int requestCode) {
        Intent intent = new Intent(activity, DeviceEditActivity.class);
        if (device != null) {
            // A device goes into the extra only when editing; initData reads a missing extra as
            // null and opens in add mode.
            intent.putExtra(Constants.RESULT_KEY_DEVICE, device);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_device_edit;
    }

    @Override
    protected void initView() {
        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    protected void initData() {
        oldDevice = getIntent().getParcelableExtra(Constants.RESULT_KEY_DEVICE);
        setupToolbarWithTitleRes(mToolbar, true, oldDevice == null ? R.string.add_device : R.string.edit_device);

        // The cloud type is offered only when logged in and AppUtils.isPrimaryFlavor() is true.
        boolean cloud = UserInfoMagDao.isLogin() && AppUtils.isPrimaryFlavor();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < TYPES.length; i++) {
            // Type 7 is the only entry that can be left out, and it is last, so spinner positions
            // still match TYPES indexes. It stays when editing a stored cloud or shared device
            // even while logged out.
            if (TYPES[i] != 7 || cloud || (oldDevice != null && isCloudType(oldDevice.getType()))) {
                names.add(getString(TYPE_NAMES[i]));
            }
        }
        mSpCameraType.attachDataSource(names);

        List<String> groupNames = new ArrayList<>();
        groupNames.add(getString(R.string.ms_default));
        // Cleared first so the list cannot collect duplicates if initData runs again.
        groups.clear();
        groups.addAll(GroupInfoMagDao.getGroupList());
        for (GroupInfo group : groups) {
            groupNames.add(group.getGroupName());
        }
        mSpGroup.attachDataSource(groupNames);

        if (oldDevice != null) {
            showDeviceFields(oldDevice);
        } else {
            // Defaults for a new device: port 80, user admin and type 1, the first spinner entry.
            mEtPort.setText("80");
            mEtUserName.setText("admin");
            selectType(1);
        }
    }

    @Override
    protected void initListener() {
        mSpCameraType.addOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes TYPES directly, which works because only the final entry can be
                // missing from the spinner.
                selectType(TYPES[position]);
            }
        });
    }

    private static boolean isCloudType(int type) {
        return type == 7 || type == 8 || type == 9 || type == 10;
    }

    private void showDeviceFields(Device device) {
        mEtDeviceName.setText(device.getDevName());
        mEtUserName.setText(device.getUserName());
        mEtPassword.setText(device.getPassword());
        mEtPort.setText(String.valueOf(device.getPort()));
        int deviceType = device.getType();
        // The stored address goes to a different input per type: the MAC input for 2 and 4, the
        // domain input for 5 and 6, the register code input for cloud types, and the IP input for
        // the rest.
        if (deviceType == 2 || deviceType == 4) {
            mEtMacAddr.setText(device.getAddr());
        } else if (deviceType == 5 || deviceType == 6) {
            mEtDomainName.setText(device.getAddr());
        } else if (isCloudType(deviceType)) {
            mEtRegisterCode.setText(device.getRegisterCode());
            // When no group matches, the group spinner stays on the default entry.
            for (int i = 0; i < groups.size(); i++) {
                if (groups.get(i).getGroupId().equals(device.getGroupId())) {
                    mSpGroup.setSelectedIndex(i + 1);
                }
            }
        } else {
            mEtIpAddr.setText(device.getAddr());
        }
        // the way a device is reached is fixed once it is stored
        mSpCameraType.setEnabled(false);
        mEtRegisterCode.setEnabled(false);
        // Types 8, 9 and 10 are shown as 7, the only cloud entry in TYPES, so saveDevice takes the
        // cloud path for them too.
        selectType(isCloudType(deviceType) ? 7 : deviceType);
    }

    /** Shows the fields the device type needs and hides the others. */
    private void selectType(int newType) {
        type = newType;
        // When no entry matches, the spinner selection is left unchanged.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i] == newType) {
                mSpCameraType.setSelectedIndex(i);
            }
        }
        boolean byIp = newType == 1 || newType == 3;
        boolean byMac = newType == 2 || newType == 4;
        boolean byDomain = newType == 5 || newType == 6;
        boolean byCloud = newType == 7;
        mFlIpAddress.setVisibility(byIp ? View.VISIBLE : View.GONE);
        // MAC types have no port field and are saved with port 0.
        mFlPort.setVisibility(byIp || byDomain ? View.VISIBLE : View.GONE);
        mFlMac.setVisibility(byMac ? View.VISIBLE : View.GONE);
        mFlDomainName.setVisibility(byDomain ? View.VISIBLE : View.GONE);
        mFlRegisterCode.setVisibility(byCloud ? View.VISIBLE : View.GONE);
        mFlGroup.setVisibility(byCloud ? View.VISIBLE : View.GONE);
        // A new cloud device is built with user admin, which is why its user field is hidden.
        mFlUserName.setVisibility(byCloud ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.device_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            AppUtils.logInfo(this, "save device");
            saveDevice();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @OnClick({R.id.btn_eye_pwd, R.id.qr_mac_iv, R.id.qr_code_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_eye_pwd:
                passwordShown = !passwordShown;
                // HideReturnsTransformationMethod shows the text in plain form; the cursor is set
                // back to the end after the switch.
                mEtPassword.setTransformationMethod(passwordShown ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                mEtPassword.setSelection(mEtPassword.getText().length());
                mIvEyePwd.setSelected(passwordShown);
                break;
            case R.id.qr_mac_iv:
            case R.id.qr_code_iv:
                // Both icons share one request code, so this flag tells applyScanResult which
                // field to fill.
                scanForMac = view.getId() == R.id.qr_mac_iv;
                try {
                    // With no app handling the scan intent, startActivityForResult throws
                    // ActivityNotFoundException, which is shown as not supported.
                    startActivityForResult(new Intent(SCAN_ACTION), Constants.SCANNING_REQUEST_CODE);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.showToastRes(R.string.not_support);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Canceled scans and other request codes are ignored.
        if (requestCode == Constants.SCANNING_REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            applyScanResult(data.getStringExtra(SCAN_RESULT));
        }
    }

    /**
     * A device's QR code holds its register code after "registcode=", or its MAC (starting with
     * one of the makers' prefixes) with "devicetype=0" for a camera or "devicetype=1" for a
     * recorder.
     */
    void applyScanResult(String text) {
        if (text == null) {
            return;
        }
        // The register code branch runs only for the code icon. The code is the text after the
        // marker, up to the next '&' or the end: "...registcode=ABC123&devicetype=0" gives
        // "ABC123".
        int codeAt = text.indexOf(Constants.QR_CODE_CLOUD_SUFFIX);
        if (codeAt >= 0 && !scanForMac) {
            String code = text.substring(codeAt + Constants.QR_CODE_CLOUD_SUFFIX.length());
            int end = code.indexOf('&');
            mEtRegisterCode.setText(end >= 0 ? code.substring(0, end) : code);
            return;
        }
        // Locale.US gives locale-independent upper-casing. The prefixes are searched in the
        // upper-cased copy and the MAC is cut from it, so the MAC is stored in upper case; the
        // type markers are checked in the original text.
        String upper = text.toUpperCase(Locale.US);
        int macAt = upper.indexOf(Constants.QR_CODE_PREFIX);
        if (macAt < 0) {
            macAt = upper.indexOf(Constants.QR_CODE_PREFIX_GLOVIEWPRO);
        }
        // Needs MAC_LENGTH characters from the prefix onward. The recorder marker is checked
        // before the camera marker, and with neither the current type stays. Short text, and a
        // code-icon scan without the register marker, both end in the invalid toast.
        if (scanForMac && macAt >= 0 && upper.length() >= macAt + Constants.MAC_LENGTH) {
            if (text.contains(Constants.QR_CODE_NVR_SUFFIX)) {
                selectType(4);
            } else if (text.contains(Constants.QR_CODE_IPC_SUFFIX)) {
                selectType(2);
            }
            mEtMacAddr.setText(upper.substring(macAt, macAt + Constants.MAC_LENGTH));
            return;
        }
        ToastUtils.showToastRes(R.string.invalid_qr_code);
    }

    /**
     * Checks the form in order; the first failing field shows its message and nothing is saved.
     * Returns the message id, or 0 when the form is complete.
     */
    int checkInput() {
        String name = mEtDeviceName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return R.string.device_name_cannot_empty;
        }
        // The checks run in a fixed order: name, then the address field of the type, then port,
        // user name and password.
        if (type == 7) {
            if (TextUtils.isEmpty(mEtRegisterCode.getText().toString().trim())) {
                return R.string.code_can_not_empty;
            }
        } else if (type == 2 || type == 4) {
            // Separators are stripped before the check, so a MAC typed with or without them passes
            // when exactly MAC_LENGTH hex characters remain.
            String mac = CommonUtils.stripMacSeparators(mEtMacAddr.getText().toString().trim());
            if (mac.length() != Constants.MAC_LENGTH || !mac.matches("[0-9A-Fa-f]+")) {
                return R.string.invalid_mac_address;
            }
        } else {
            if (type == 5 || type == 6) {
                if (TextUtils.isEmpty(mEtDomainName.getText().toString().trim())) {
                    return R.string.domain_name_cannot_be_empty;
                }
            } else {
                String ip = mEtIpAddr.getText().toString().trim();
                if (TextUtils.isEmpty(ip)) {
                    return R.string.ip_address_cannot_be_empty;
                }
                // Accepts either a numeric address or a host name matched by Patterns.DOMAIN_NAME.
                if (!CommonUtils.isIpAddress(ip) && !Patterns.DOMAIN_NAME.matcher(ip).matches()) {
                    return R.string.invalid_ip_address;
                }
            }
            // Only IP and domain types reach this check; text that is not a number parses as -1
            // and fails the range.
            int port = parsePort();
            if (port < 1 || port > 65535) {
                return R.string.invalid_port;
            }
        }
        // Cloud skips the user name because its field is hidden. The password is required for
        // every type and is not trimmed, so a password of only spaces passes.
        if (type != 7 && TextUtils.isEmpty(mEtUserName.getText().toString().trim())) {
            return R.string.username_can_not_empty;
        }
        if (TextUtils.isEmpty(mEtPassword.getText().toString())) {
            return R.string.password_can_not_empty;
        }
        return 0;
    }

    /**
     * Returns -1 for empty text, text that is not a number, or a number beyond int range, and
     * checkInput rejects -1 as out of range.
     */
    private int parsePort() {
        try {
            return Integer.parseInt(mEtPort.getText().toString().trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private String addressOfForm() {
        if (type == 2 || type == 4) {
            // Separators are stripped and letters upper-cased, so the same MAC is always stored in
            // one form.
            return CommonUtils.stripMacSeparators(mEtMacAddr.getText().toString().trim()).toUpperCase(Locale.US);
        } else if (type == 5 || type == 6) {
            return mEtDomainName.getText().toString().trim();
        }
        return mEtIpAddr.getText().toString().trim();
    }

    private void saveDevice() {
        int message = checkInput();
        if (message != 0) {
            ToastUtils.showToastRes(message);
            return;
        }
        String name = mEtDeviceName.getText().toString().trim();
        String password = mEtPassword.getText().toString();
        int groupIndex = mSpGroup.getSelectedIndex();
        // Index 0 (the default entry) or an index past the list gives an empty group id; any other
        // index i maps to groups.get(i - 1), e.g. index 2 picks the second stored group.
        String groupId = groupIndex > 0 && groupIndex <= groups.size() ? groups.get(groupIndex - 1).getGroupId() : "";
        if (type == 7) {
            // The dialog stays up until showDevice or showDeviceDetail calls hideLoading.
            showLoading();
            if (oldDevice == null) {
                Device device = new Device(null, name, 7, "", 0, "admin", password, "", "", false,
                        Constants.DEFAULT_ALL_PERMISSION, mEtRegisterCode.getText().toString().trim(), groupId, "");
                RequestTasks.addCloudDevice(this, device, Constants.DEFAULT_ALL_PERMISSION);
            } else {
                // The stored device is cloned, and only name, password and group change; the old
                // group id is passed separately beside it.
                Device device = (Device) oldDevice.clone();
                device.setDevName(name);
                device.setPassword(password);
                device.setGroupId(groupId);
                RequestTasks.updateCloudDevice(this, device, oldDevice.getGroupId(), 0);
            }
            return;
        }
        String addr = addressOfForm();
        int port = type == 2 || type == 4 ? 0 : parsePort();
        String user = mEtUserName.getText().toString().trim();
        if (oldDevice == null) {
            // Only new devices that are not MAC types are checked for a duplicate address and
            // port; blockingGet waits on the calling thread for the lookup.
            if (type != 2 && type != 4 && DeviceMagDao.isAddressExist(addr, port).blockingGet()) {
                ToastUtils.showToastRes(R.string.device_address_exists);
                return;
            }
            Device device = new Device(null, name, type, addr, port, user, password, type == 2 || type == 4 ? addr : "",
                    "", false, Constants.DEFAULT_ALL_PERMISSION, "", "", "");
            RequestTasks.editDevice(this, null, device, false, false);
        } else {
            // Cloning keeps oldDevice unchanged, so editDevice receives both the old and the new
            // values.
            Device device = (Device) oldDevice.clone();
            device.setDevName(name);
            device.setAddr(addr);
            device.setPort(port);
            device.setUserName(user);
            device.setPassword(password);
            if (type == 2 || type == 4) {
                device.setMacAddr(addr);
            }
            RequestTasks.editDevice(this, oldDevice, device, true, false);
        }
    }

    private void finishWithDevice(Device device) {
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable(Constants.RESULT_KEY_DEVICE, device);
        // The caller learns from this flag whether a device was edited or added; the device and
        // the flag travel in one bundle under RESULT_KEY_ADD_OR_EDIT_BUNDLE.
        bundle.putBoolean(Constants.RESULT_KEY_EDIT_MODE, oldDevice != null);
        data.putExtra(Constants.RESULT_KEY_ADD_OR_EDIT_BUNDLE, bundle);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(R.string.connecting_device);
            builder.progress(true, 0);
            builder.cancelable(false);
            loadingDialog = builder.build();
        }
        loadingDialog.show();
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onError(Throwable e) {
        // A null error shows nothing.
        if (e != null) {
            ToastUtils.showToast(e.getMessage());
        }
    }

    @Override
    public void onSuccess(Device device) {
        finishWithDevice(device);
    }

    /** The cloud's answer to an added device; errors are shown by RequestTasks. */
    @Override
    public void showDevice(Device device) {
        hideLoading();
        // A nonzero ret leaves the form open with the dialog closed, so the user can correct it
        // and save again.
        if (device.getRet() == 0) {
            finishWithDevice(device);
        }
    }

    /** The cloud's answer to an edited device; errors are shown by RequestTasks. */
    @Override
    public void showDeviceDetail(Device device) {
        hideLoading();
        if (device.getRet() == 0) {
            finishWithDevice(device);
        }
    }
}
