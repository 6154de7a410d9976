/*
 * Caches ShareDeviceInfo rows in memory and builds the two-section share tree that the device list
 * view shows. init() must run first to fill the list. Add, delete and update change the table and
 * the list together. The tree builder joins each share with DeviceMagDao's device lookup and with
 * IP camera rows read straight from the database.
 */
package com.dalverix.mvms.local.DAO;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.SectionTitleItem;
import com.dalverix.mvms.adapter.item.ShareItem;
import com.dalverix.mvms.view.DeviceListView;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.ShareDeviceInfo;
import com.dalverix.mvms.local.table.ShareDeviceInfoDao;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class ShareDeviceInfoMagDao {

    private static List<ShareDeviceInfo> sShareDeviceInfoList;

    private ShareDeviceInfoMagDao() {
        throw new AssertionError();
    }

    public static void init() {
        sShareDeviceInfoList = DaoProvide.getShareDeviceInfoDao().queryBuilder().list();
    }

    public static long addShareDeviceInfo(ShareDeviceInfo item) {
        long result = DaoProvide.getShareDeviceInfoDao().insert(item);
        sShareDeviceInfoList.add(item);
        return result;
    }

    public static void deletAllShareDeviceInfo() {
        DaoProvide.getShareDeviceInfoDao().queryBuilder().buildDelete().executeDeleteWithoutDetachingEntities();
        DaoProvide.getShareDeviceInfoDao().deleteAll();
        sShareDeviceInfoList.clear();
    }

    public static void deleteShareDeviceInfo(ShareDeviceInfo item) {
        // Unboxing the id requires a stored row, and the id pins the delete query to that single
        // row.
        long itemId = item.getId();
        QueryBuilder<ShareDeviceInfo> builder = DaoProvide.getShareDeviceInfoDao().queryBuilder();
        builder.where(ShareDeviceInfoDao.Properties.Id.eq(itemId));
        builder.buildDelete().executeDeleteWithoutDetachingEntities();
        DaoProvide.getShareDeviceInfoDao().delete(item);
        sShareDeviceInfoList.remove(item);
    }

    /**
     * Only items equal to a cached entry are written; unlike the group variant the row id is not
     * copied over, so the item must already carry its own id. Replacing at the same index keeps
     * list order.
     */
    public static void updateShareDeviceInfo(ShareDeviceInfo item) {
        int index = sShareDeviceInfoList.indexOf(item);
        if (index != -1) {
            DaoProvide.getShareDeviceInfoDao().update(item);
            sShareDeviceInfoList.remove(index);
            sShareDeviceInfoList.add(index, item);
        }
    }

    /**
     * Returns the first cached share with this registration code, or null; a cached item whose
     * code is null would throw.
     */
    public static ShareDeviceInfo getShareDeviceInfo(String registCode) {
        for (ShareDeviceInfo item : sShareDeviceInfoList) {
            if (item.getRegistCode().equals(registCode)) return item;
        }
        return null;
    }

    /**
     * Builds the whole tree in one pass on the calling thread, including database queries, then
     * hands it to the view.
     */
    public static void getShareDeviceList(DeviceListView deviceListView) {

        List group = new ArrayList<>();

        // Section headers are expandable items whose children are ShareItems, and each ShareItem
        // may in turn hold CameraItems.
        AbstractExpandableItem mShareToMe = new SectionTitleItem(0, DalverixApplication.getAppContext().getString(R.string.devices_shared_to_me));
        group.add(mShareToMe);

        for (ShareDeviceInfo item : sShareDeviceInfoList) {
            // Share type 1 goes under the shared-to-me section; type 2 goes under the
            // shared-to-others section in the second loop below.
            if (item.getShareType() == 1) {
                ShareItem shareItem = new ShareItem(item);
                mShareToMe.addSubItem(shareItem);
                Device device = DeviceMagDao.getDevice(item.getRegistCode());
                // When no local device matches the registration code, the share is still listed
                // but gets no camera children.
                if (device != null) {
                    // Only devices of type 9 or 10 get camera children; for any other type the
                    // share stays a leaf.
                    boolean isMSNVR = (device.getType() == 9 || device.getType() == 10);
                    if (isMSNVR) {
                        QueryBuilder<IpCamera> builder = DaoProvide.getIpCameraDao().queryBuilder();
                        builder.where(IpCameraDao.Properties.DevId.eq(device.getId()));
                        List<IpCamera> cameras = builder.list();
                        for (IpCamera ipCamera : cameras) {
                            // Only cameras with bit 4 set in their permission value are listed.
                            // For example, 19 & 16 = 16 keeps the camera, and 15 & 16 = 0 skips
                            // it. The masked result is either 0 or 16, so the <= 0 test is the
                            // same as == 0.
                            if ((ipCamera.getPermission() & (1 << 4)) <= 0) continue;
                            CameraItem cameraItem = new CameraItem(ipCamera);
                            shareItem.addSubItem(cameraItem);
                        }
                    }
                }
            }
        }

        AbstractExpandableItem mShareToOther = new SectionTitleItem(0, DalverixApplication.getAppContext().getString(R.string.devices_shared_to_others));
        group.add(mShareToOther);

        for (ShareDeviceInfo item : sShareDeviceInfoList) {
            if (item.getShareType() == 2) {
                ShareItem shareItem = new ShareItem(item);
                mShareToOther.addSubItem(shareItem);
                Device device = DeviceMagDao.getDevice(item.getRegistCode());
                if (device != null) {
                    boolean isMSNVR = (device.getType() == 9 || device.getType() == 10);
                    if (isMSNVR) {
                        QueryBuilder<IpCamera> builder = DaoProvide.getIpCameraDao().queryBuilder();
                        builder.where(IpCameraDao.Properties.DevId.eq(device.getId()));
                        List<IpCamera> cameras = builder.list();
                        for (IpCamera ipCamera : cameras) {
                            if ((ipCamera.getPermission() & (1 << 4)) <= 0) continue;
                            CameraItem cameraItem = new CameraItem(ipCamera);
                            shareItem.addSubItem(cameraItem);
                        }
                    }
                }

            }
        }

        // The list is raw-typed and holds the two section items, in order: shared to me, then
        // shared to others.
        deviceListView.showDeviceList(group);
    }

    /**
     * Filters for type 2 into a new list, keeping cache order; the result is empty, not null, when
     * none match.
     */
    public static List<ShareDeviceInfo> getShareByMeDevices() {
        List<ShareDeviceInfo> shareByMeDevices = new ArrayList<>();
        for (ShareDeviceInfo shareDeviceInfo : sShareDeviceInfoList) {
            if (shareDeviceInfo.getShareType() == 2) {
                shareByMeDevices.add(shareDeviceInfo);
            }
        }
        return shareByMeDevices;
    }

    /**
     * Same filter for type 1 into a new list.
     */
    public static List<ShareDeviceInfo> getShareToMeDevices() {
        List<ShareDeviceInfo> shareToMeDevices = new ArrayList<>();
        for (ShareDeviceInfo shareDeviceInfo : sShareDeviceInfoList) {
            if (shareDeviceInfo.getShareType() == 1) {
                shareToMeDevices.add(shareDeviceInfo);
            }
        }
        return shareToMeDevices;
    }

    /**
     * The first entry whose registration code and target user both match wins; a cached entry with
     * a null code or target user would throw.
     */
    public static ShareDeviceInfo getShareDeviceInfo(String registCode, String touserid) {
        for (ShareDeviceInfo item : sShareDeviceInfoList) {
            String shareRegistCode = item.getRegistCode();
            String shareTouser = item.getTouserid();
            if (shareRegistCode.equals(registCode) && shareTouser.equals(touserid)) return item;
        }
        return null;
    }

}
