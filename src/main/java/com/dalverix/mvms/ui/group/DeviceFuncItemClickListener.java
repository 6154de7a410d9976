/*
 * Turns a tap on one entry of a device's action popup into an action: live view, the edit or share
 * screen, a speed-test confirmation, deletion, or a confirmation to remove the device from its
 * group. The entry is found by taking the label at the tapped position in funcNames and comparing
 * it with localized strings. GroupTreeItemClickListener builds that list from the same string
 * resources, so the two must stay in step. Confirmation callbacks receive this listener and read
 * treeListener and deviceNode from it.
 */
package com.dalverix.mvms.ui.group;

import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.ui.live.main.LiveViewActivity;
import com.dalverix.mvms.ui.manager.edit.DeviceEditActivity;
import com.dalverix.mvms.ui.sharing.ShareDeviceEditActivity;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.ToastUtils;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.List;

class DeviceFuncItemClickListener implements BaseQuickAdapter.OnItemChildClickListener {
    final GroupTreeItemClickListener treeListener;
    /**
     * Labels in the same order as the popup rows, so the adapter position indexes straight into
     * this list.
     */
    final List funcNames;
    final DeviceGroupItem deviceNode;

    DeviceFuncItemClickListener(GroupTreeItemClickListener listener, List list, DeviceGroupItem item) {
        treeListener = listener;
        funcNames = list;
        deviceNode = item;
    }

    @Override public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        // Only taps on the row's frame view act; taps on other child views of the row are ignored.
        if (view.getId() != R.id.fl_item_view) {
            return;
        }
        // The popup closes first, whichever action follows.
        if (treeListener.activity.funcPopup != null) {
            treeListener.activity.funcPopup.dismiss();
        }
        String funcName = (String) funcNames.get(position);
        if (funcName.equals(treeListener.activity.getString(R.string.channel_play))) {
            // For types 9 and 10, live view opens only when at least one IpCamera row has this
            // device's id as DevId; otherwise a toast is shown and this screen stays open.
            boolean isNvr = deviceNode.device.getType() == 9 || deviceNode.device.getType() == 10;
            if (isNvr) {
                QueryBuilder<IpCamera> query = DaoProvide.getIpCameraDao().queryBuilder();
                query.where(IpCameraDao.Properties.DevId.eq(deviceNode.device.getId()));
                if (query.count() > 0) {
                    LiveViewActivity.launch(treeListener.activity, deviceNode.device);
                    // The group screen finishes after launching live view, so Back does not return
                    // to it.
                    treeListener.activity.finish();
                } else {
                    ToastUtils.showToastRes(R.string.channel_no_camera_in_nvr);
                }
            } else {
                LiveViewActivity.launch(treeListener.activity, deviceNode.device);
                treeListener.activity.finish();
            }
        } else if (funcName.equals(treeListener.activity.getString(R.string.edit))) {
            DeviceEditActivity.launch(treeListener.activity, deviceNode.device, 1);
        } else if (funcName.equals(treeListener.activity.getString(R.string.share))) {
            // The share record takes the device's register code, name, user name and user id, with
            // the current time in milliseconds as text in the first field; every remaining field
            // is an empty string or 0.
            ShareDeviceInfo info = new ShareDeviceInfo(String.valueOf(System.currentTimeMillis()), deviceNode.device.getRegisterCode(),
                    deviceNode.device.getDevName(), "", deviceNode.device.getUserName(), "", "", "", deviceNode.device.getUserId(),
                    "", "", "", "", "", 0);
            ShareDeviceEditActivity.launch(treeListener.activity, 1, info);
        } else if (funcName.equals(treeListener.activity.getString(R.string.speed_test))) {
            // Rapid repeated taps are dropped before a second confirmation dialog can be built.
            if (CommonUtils.isFastDoubleClick()) return;
            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(treeListener.activity);
            alertBuilder.title(treeListener.activity.getString(R.string.warning));
            alertBuilder.content(treeListener.activity.getString(R.string.to_continue_speed_test));
            alertBuilder.cancelable(false);
            alertBuilder.positiveText(R.string.yes);
            alertBuilder.negativeText(R.string.no);
            // The test starts only from the Yes button, and the dialog cannot be cancelled by Back
            // or an outside tap.
            alertBuilder.onPositive(new DeviceSpeedTestConfirmListener(this));
            alertBuilder.show();
        } else if (funcName.equals(treeListener.activity.getString(R.string.delete))) {
            treeListener.activity.confirmDeleteDevice(deviceNode.device);
        } else if (funcName.equals(treeListener.activity.getString(R.string.remove_from_group))) {
            MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(treeListener.activity);
            alertBuilder.title(R.string.warning);
            alertBuilder.content(R.string.sure_to_remove_device_from_group);
            alertBuilder.cancelable(false);
            alertBuilder.negativeText(R.string.cancel);
            alertBuilder.positiveText(R.string.ok);
            alertBuilder.onPositive(new DeviceRemoveFromGroupConfirmListener(this));
            alertBuilder.show();
        }
    }
}
