/*
 * Keeps an in-memory list of Device rows mirrored from the greenDAO device table and answers
 * lookups, type tests and list builds from it. init() must fill that list before the lookups, list
 * builders or connection methods run, since they all read sDeviceList. The add, delete and update
 * methods write to the database first and then patch the list so it follows the table. The list
 * builders join cached devices with IpCamera rows queried per device to make expandable adapter
 * items, handing them to a LoadView either through an RxJava chain or directly. The connection
 * methods walk the same list, read or set each device's connect flag, and call MsNdkCtrl and
 * DeviceConnectManager for native status, reconnects and disconnects.
 */
package com.dalverix.mvms.local.DAO;

import com.dl7.recycler.entity.AbstractExpandableItem;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.item.CameraItem;
import com.dalverix.mvms.adapter.item.CameraSlotItem;
import com.dalverix.mvms.adapter.item.DeviceGroupItem;
import com.dalverix.mvms.adapter.item.DeviceHeaderItem;
import com.dalverix.mvms.adapter.item.GroupItem;
import com.dalverix.mvms.adapter.item.GroupNameItem;
import com.dalverix.mvms.view.LoadView;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.GroupInfo;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.query.WhereCondition;

/**
 * Holds no instance state; every method and field is static and shares the sDeviceList cache and
 * the mCheckedCount counter, so all callers see the same data.
 */
public final class DeviceMagDao {

    /**
     * Cache of all device rows. Iteration works on a snapshot, so an add or remove from another
     * thread does not break a running loop. It stays null until init() or updateDevice() runs, and
     * those two replace the whole list rather than patching it.
     */
    private static CopyOnWriteArrayList<Device> sDeviceList;
    /**
     * Number of checked entries counted by the last call to a checked-list builder; reset to zero
     * at the start of each such call and returned at its end, so it means nothing between calls.
     */
    private static int mCheckedCount = 0;

    /**
     * Throwing here stops instances even through reflection, keeping the class purely static.
     */
    private DeviceMagDao() {
        throw new AssertionError();
    }

    /**
     * Loads every device row into a fresh cache; must run before any lookup or list builder, which
     * would otherwise fail on a null list.
     */
    public static void init() {
        sDeviceList = new CopyOnWriteArrayList<>(DaoProvide.getDeviceDao().queryBuilder().list());
    }

    /**
     * Same work as init(); use it after rows changed behind the cache so lookups see the table
     * again.
     */
    public static void updateDevice() {
        sDeviceList = new CopyOnWriteArrayList<>(DaoProvide.getDeviceDao().queryBuilder().list());
    }

    public static long addDevice(Device d) {
        // greenDAO's insert sets the new row key on d, so the cached object carries its id; the
        // returned value is that row id.
        long ret = DaoProvide.getDeviceDao().insert(d);
        // Added after the insert, so an insert that throws leaves the cache unchanged.
        sDeviceList.add(d);
        return ret;
    }

    public static void addDeviceList(List<Device> devices) {
        // Inserted in one transaction; the cache is extended only after the whole batch is
        // written, appending in the given order.
        DaoProvide.getDeviceDao().insertInTx(devices);
        sDeviceList.addAll(devices);
    }

    public static void deleteDevice(Device d) {
        // A device without an id has no stored row, so there is nothing to delete in the table or
        // the cache.
        if (null == d || null == d.getId()) return;
        // For types 3, 4, 6, 9 and 10, the IpCamera rows with this DevId are removed before the
        // device row.
        if (d.getType() == 3 || d.getType() == 4 || d.getType() == 6
                || d.getType() == 9 || d.getType() == 10) {
            final long devId = d.getId();
            // Bulk delete by query: removes the channel rows in the database without detaching
            // IpCamera objects already loaded in the session.
            DaoProvide.getIpCameraDao().queryBuilder()
                    .where(IpCameraDao.Properties.DevId.eq(devId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
        // Table row goes before the cache entry; remove matches by equals and drops the first
        // equal object only.
        DaoProvide.getDeviceDao().delete(d);
        sDeviceList.remove(d);
    }

    /**
     * Linear scan returning the first device whose register code equals reg exactly,
     * case-sensitive; null when none matches.
     */
    public static Device getDevice(String reg) {
        for (Device d : sDeviceList) {
            if (d.getRegisterCode().equals(reg)) return d;
        }
        return null;
    }

    /**
     * Match on row id: getId() is a Long that unboxes and widens for the comparison with the int.
     * Returns null when the id is not cached.
     */
    public static Device getDevice(int devId) {
        for (Device d : sDeviceList) {
            if (d.getId() == devId) return d;
        }
        return null;
    }

    /**
     * Covers only types 3, 4 and 6, so cloud NVRs (9, 10) answer false here although isNvrDevice
     * counts them; an id that is not cached also gives false.
     */
    public static boolean isDeviceNvr(int devId) {
        for (Device d : sDeviceList) {
            if (d.getId() == devId) {
                return (d.getType() == 4) ||
                        (d.getType() == 3)
                        || (d.getType() == 6);
            }
        }
        return false;
    }

    /**
     * True for the P2P IPC (2) and P2P NVR (4) types of the cached device with this id; false for
     * other types and for an unknown id.
     */
    public static boolean isDeviceP2p(int devId) {
        for (Device d : sDeviceList) {
            if (d.getId() == devId) {
                return (d.getType() == 4) ||
                        d.getType() == 2;
            }
        }
        return false;
    }

    /**
     * True for any cached type except 2. An unknown id also returns false, so false alone does not
     * prove the device is a P2P IPC.
     */
    public static boolean isNotDeviceIpcP2p(int devId) {
        for (Device d : sDeviceList) {
            if (d.getId() == devId) {
                return d.getType() != 2;
            }
        }
        return false;
    }

    /** IPC types: 1 ST, 2 P2P, 5 DDNS, 7 cloud, 8 cloud share. */
    public static boolean isIpcDevice(int type) {
        return type == 1 || type == 2 || type == 5 || type == 7 || type == 8;
    }

    /** NVR types: 3 ST, 4 P2P, 6 DDNS, 9 cloud, 10 cloud share. */
    public static boolean isNvrDevice(int type) {
        return type == 3 || type == 4 || type == 6 || type == 9 || type == 10;
    }

    /** Devices added by IP address (types 1 and 3); the others are reached through their MAC. */
    public static boolean isStDevice(int type) {
        return type == 1 || type == 3;
    }

    /** IPCs added on this phone, not through the cloud. */
    public static boolean isLocalIpcDevice(int type) {
        return type == 1 || type == 2 || type == 5;
    }

    /** Devices of the cloud account, own or shared (types 7 to 10). */
    public static boolean isCloudDevice(int type) {
        return type >= 7 && type <= 10;
    }

    /** The cloud account's own devices (types 7 and 9). */
    public static boolean isCloudCloudDevice(int type) {
        return type == 7 || type == 9;
    }

    /** Devices shared to the cloud account (types 8 and 10). */
    public static boolean isCloudShareDevice(int type) {
        return type == 8 || type == 10;
    }

    /** A model whose name says fisheye, in any case. */
    public static boolean isFisheyeDevice(String model) {
        // Lower-casing with Locale.ROOT keeps the match independent of the phone's language
        // setting; a null model gives false.
        return model != null && model.toLowerCase(Locale.ROOT).contains("fisheye");
    }

    /** The cached devices at this address and port. */
    public static List<Device> getDevices(String addr, int port) {
        // Address compares ignoring case and the port must match exactly; rows without an address
        // are skipped, and a null addr yields an empty list because equalsIgnoreCase(null) is
        // false.
        List<Device> devices = new ArrayList<>();
        for (Device d : sDeviceList) {
            if (d.getPort() == port && d.getAddr() != null && d.getAddr().equalsIgnoreCase(addr)) {
                devices.add(d);
            }
        }
        return devices;
    }

    /** The cached devices at this address, whatever their port. */
    public static List<Device> getDevicesByAddr(String addr) {
        // Same address test as getDevices(addr, port) without the port check, so one address can
        // yield several devices on different ports.
        List<Device> devices = new ArrayList<>();
        for (Device d : sDeviceList) {
            if (d.getAddr() != null && d.getAddr().equalsIgnoreCase(addr)) {
                devices.add(d);
            }
        }
        return devices;
    }

    /** The cached devices with this MAC address. */
    public static List<Device> getDevicesByMacAddr(String macAddr) {
        // MAC compares ignoring case; rows without a MAC, and a null argument, yield no matches.
        List<Device> devices = new ArrayList<>();
        for (Device d : sDeviceList) {
            if (d.getMacAddr() != null && d.getMacAddr().equalsIgnoreCase(macAddr)) {
                devices.add(d);
            }
        }
        return devices;
    }

    /**
     * Emits true when a device of any type outside 7 to 10 already has exactly this address,
     * case-sensitive, and this port. Example: a cached type 3 row with address A and port 9000
     * makes (A, 9000) true, while (A, 80), or the same pair on a type 9 row, gives false.
     */
    public static Single<Boolean> isAddressExist(final String addr, final int port) {
        // toArray copies the cache when the Single is built, so devices added after this call are
        // not seen by the check.
        return Observable.fromArray(sDeviceList.toArray())
                .map(new Function<Object, Device>() {
                    @Override
                    public Device apply(@NonNull Object o) throws Exception {
                        // toArray yields Object[], so each element is cast back to Device.
                        return (Device) o;
                    }
                })
                .toList()
                .map(new Function<List<Device>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull List<Device> devices) throws Exception {
                        for (Device d : devices) {
                            if (d.getType() != 7
                                    && d.getType() != 8
                                    && d.getType() != 9
                                    && d.getType() != 10
                                    && d.getAddr() != null
                                    && d.getAddr().equals(addr) && d.getPort() == port) {
                                return true;
                            }
                        }
                        return false;
                    }
                });
    }

    /**
     * Emits true when some cached device name equals name exactly, case-sensitive; with a null
     * argument it is true only if some cached device has a null name.
     */
    public static Single<Boolean> isDeviceNameExist(final String name) {
        return Observable.fromArray(sDeviceList.toArray())
                .map(new Function<Object, String>() {
                    @Override
                    public String apply(@NonNull Object o) throws Exception {
                        return ((Device) o).getDevName();
                    }
                })
                .toList()
                .map(new Function<List<String>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull List<String> names) throws Exception {
                        return names.contains(name);
                    }
                });
    }

    /**
     * Builds a flat device list for a LoadView: own cloud devices (7, 9), then shared ones (8,
     * 10), then local types 1 to 6, each group in cache order; any other type is left out. NVR
     * types get their channels as children. Items reach context.onSuccess as one list and any
     * failure reaches context.onError.
     */
    public static void getDeviceList(final LoadView context, final boolean isFromChannel) {
        List<Device> deviceList = new ArrayList<>();
        for (Device d : sDeviceList) {
            if ((d.getType() == 7 || d.getType() == 9)) {
                deviceList.add(d);
            }
        }
        for (Device d : sDeviceList) {
            if ((d.getType() == 8 || d.getType() == 10)) {
                deviceList.add(d);
            }
        }
        // Local types come last, mixed together in cache order.
        for (Device d : sDeviceList) {
            if (d.getType() == 1 || d.getType() == 5
                    || d.getType() == 2
                    || d.getType() == 3
                    || d.getType() == 6
                    || d.getType() == 4) {
                deviceList.add(d);
            }
        }

        Observable.fromArray(deviceList.toArray())
                .map(new Function<Object, MultiItemEntity>() {
                    @Override
                    public MultiItemEntity apply(@NonNull Object o) throws Exception {
                        Device d = (Device) o;
                        DeviceGroupItem item = new DeviceGroupItem(d);

                        // Only NVR types have channel rows; IPC items stay without children.
                        if (d.getType() == 3
                                || d.getType() == 4
                                || d.getType() == 6
                                || d.getType() == 9
                                || d.getType() == 10) {

                            // One IpCamera query per NVR, run inside the map step.
                            WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                            List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                                    .where(devIdCondition)
                                    .list();

                            for (IpCamera c : cameraList) {
                                // With isFromChannel false every channel is listed; with it true
                                // only channels whose permission has bit 0x10 set. Example: 0x30
                                // passes because 0x30 & 0x10 is 0x10, while 0x20 is dropped.
                                if (!isFromChannel || (c.getPermission() & 0x10) > 0) {
                                    item.addSubItem(new CameraItem(c));
                                }
                            }
                        }

                        return item;
                    }
                })
                .toList()
                .compose(context.bindLifecycle())
                .subscribe(new Consumer<List<MultiItemEntity>>() {
                    @Override
                    public void accept(List<MultiItemEntity> items) throws Exception {
                        context.onSuccess(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        context.onError(throwable);
                    }
                });
    }

    /**
     * Same ordering and item shape as getDeviceList(LoadView, boolean), but drops devices that
     * fail the filter below and lists only NVR channels with permission bit 0x20.
     */
    public static void getDeviceListForPb(final LoadView context) {
        List<Device> deviceList = new ArrayList<>();
        for (Device d : sDeviceList) {
            if (d.getType() == 7 || d.getType() == 9) {
                deviceList.add(d);
            }
        }
        for (Device d : sDeviceList) {
            if (d.getType() == 8 || d.getType() == 10) {
                deviceList.add(d);
            }
        }
        for (Device d : sDeviceList) {
            if (d.getType() == 1 || d.getType() == 5
                    || d.getType() == 2
                    || d.getType() == 3
                    || d.getType() == 6
                    || d.getType() == 4) {
                deviceList.add(d);
            }
        }

        Observable.fromArray(deviceList.toArray())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        Device d = (Device) o;
                        // Type 2 rows stay only when the native version check on their version
                        // returns nonzero.
                        if (d.getType() == 2) {
                            if (MsNdkCtrl.isIPCVersionHighThan75(d.getVersion()) == 0) {
                                return false;
                            }
                        }
                        // Types 1 and 5 need bit 0x20 in the device permission; the masked value
                        // is either 0 or 0x20, so <= 0 just means the bit is clear. Types other
                        // than 1, 2 and 5 pass unfiltered.
                        if (d.getType() == 1) {
                            if ((d.getPermission() & 0x20) <= 0) {
                                return false;
                            }
                        }
                        if (d.getType() == 5) {
                            if ((d.getPermission() & 0x20) <= 0) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .map(new Function<Object, MultiItemEntity>() {
                    @Override
                    public MultiItemEntity apply(@NonNull Object o) throws Exception {
                        Device d = (Device) o;
                        DeviceGroupItem item = new DeviceGroupItem(d);

                        if (d.getType() == 3
                                || d.getType() == 4
                                || d.getType() == 6
                                || d.getType() == 9
                                || d.getType() == 10) {

                            WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                            List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                                    .where(devIdCondition)
                                    .list();

                            for (IpCamera c : cameraList) {
                                // Channels without bit 0x20 are left out, so an NVR can appear
                                // with no children.
                                if ((c.getPermission() & 0x20) > 0) {
                                    item.addSubItem(new CameraItem(c));
                                }
                            }
                        }

                        return item;
                    }
                })
                .toList()
                .compose(context.bindLifecycle())
                .subscribe(new Consumer<List<MultiItemEntity>>() {
                    @Override
                    public void accept(List<MultiItemEntity> items) throws Exception {
                        context.onSuccess(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        context.onError(throwable);
                    }
                });
    }

    /**
     * Builds the live-view tree synchronously. With a logged-in user it adds a Default header
     * holding every cloud device, then one GroupItem per stored group with the cloud devices whose
     * group id matches, so a cloud device can appear twice. Local devices of types 1 to 6 follow
     * as top-level items. The mixed list goes to onSuccess on the calling thread; there is no
     * error callback, so an exception from a query reaches the caller.
     */
    public static void getDeviceListForLiveView(final LoadView context, final boolean showUsers) {
        // Raw List because it holds header, group and device items of different classes.
        List out = new ArrayList<>();

        if (UserInfoMagDao.isLogin()) {
            AbstractExpandableItem cloudGroup = new GroupNameItem(2,
                    DalverixApplication.getAppContext().getString(R.string.ms_default), new GroupInfo("Default", "", "Default", "", ""));
            out.add(cloudGroup);
            // Own cloud devices first, then shared ones, in the order getCloudDevices returns
            // them.
            List<Device> deviceList = getCloudDevices();
            for (Device d : deviceList) {
                AbstractExpandableItem<CameraItem> item = new DeviceGroupItem(d);
                cloudGroup.addSubItem(item);
                // Only cloud NVRs (9, 10) have channel rows; cloud IPCs (7, 8) stay childless.
                if (d.getType() == 9 || d.getType() == 10) {
                    WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                    List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                            .where(devIdCondition)
                            .list();
                    for (IpCamera c : cameraList) {
                        // Cloud channels are listed only when permission bit 0x10 is set.
                        if ((c.getPermission() & 0x10) > 0) {
                            item.addSubItem(new CameraItem(c));
                        }
                    }
                }
            }
            // Each group walks all cloud devices, so the work is groups times devices plus one
            // channel query per matching NVR.
            List<GroupInfo> gls = GroupInfoMagDao.getGroupList();
            for (GroupInfo g : gls) {
                AbstractExpandableItem groupItem = new GroupItem(2, g.getGroupName(), g);
                out.add(groupItem);
                for (Device d : deviceList) {
                    // Group ids are compared with equals, so the match is exact and
                    // case-sensitive.
                    if (d.getGroupId().equals(g.getGroupId())) {
                        // Group entries use header and slot item classes instead of the group and
                        // camera items used under Default.
                        AbstractExpandableItem<CameraSlotItem> deviceItem = new DeviceHeaderItem(d);
                        groupItem.addSubItem(deviceItem);
                        if (d.getType() == 9 || d.getType() == 10) {
                            WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                            List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                                    .where(devIdCondition)
                                    .list();
                            for (IpCamera c : cameraList) {
                                if ((c.getPermission() & 0x10) > 0) {
                                    deviceItem.addSubItem(new CameraSlotItem(c));
                                }
                            }
                        }
                    }
                }
            }
        }
        // getDeviceList() is the cache itself, so local devices appear in cache order; cloud types
        // fail the type test below because they were placed above.
        List<Device> deviceList = getDeviceList();
        for (Device d : deviceList) {
            if (d.getType() == 1
                    || d.getType() == 5
                    || d.getType() == 2
                    || d.getType() == 3
                    || d.getType() == 6
                    || d.getType() == 4) {
                AbstractExpandableItem<CameraItem> item = new DeviceGroupItem(d);
                // Only local NVR types load channels.
                if (d.getType() == 3
                        || d.getType() == 4
                        || d.getType() == 6) {
                    WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                    List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                            .where(devIdCondition)
                            .list();
                    for (IpCamera c : cameraList) {
                        // A channel is skipped only when its bit 0x10 is clear and showUsers is
                        // true. Example: permission 0x20 is still added when showUsers is false,
                        // and skipped when it is true.
                        if ((c.getPermission() & 0x10) <= 0 && showUsers)
                            continue;
                        item.addSubItem(new CameraItem(c));
                    }
                }
                out.add(item);
            }
        }
        context.onSuccess(out);
    }

    /**
     * Same tree as the other overload, but marks channels and devices found in checkedList and
     * returns how many checked entries were counted. A channel is checked when both its device id
     * and channel id match an entry; a device without channels is checked when its id matches.
     * With isFromAdd the marked channels get visible false and fully checked devices stay
     * collapsed.
     */
    public static int getDeviceListForLiveView(final LoadView context, final List<LiveViewInfo> checkedList, final boolean isFromAdd) {
        // Reset so the count reflects this call only.
        mCheckedCount = 0;
        List out = new ArrayList<>();

        if (UserInfoMagDao.isLogin()) {
            AbstractExpandableItem<DeviceGroupItem> cloudGroup = new GroupNameItem(2,
                    DalverixApplication.getAppContext().getString(R.string.ms_default), new GroupInfo("Default", "", "Default", "", ""));
            out.add(cloudGroup);
            List<Device> deviceList = getCloudDevices();
            for (Device d : deviceList) {
                DeviceGroupItem item = new DeviceGroupItem(d);
                cloudGroup.addSubItem(item);
                if (d.getType() == 9 || d.getType() == 10) {
                    WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                    List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                            .where(devIdCondition)
                            .list();
                    int itemCheckedCount = 0;
                    int itemItemCount = 0;
                    for (IpCamera c : cameraList) {
                        if ((c.getPermission() & 0x10) > 0) {
                            itemItemCount++;
                            CameraItem cItem = new CameraItem(c);
                            for (LiveViewInfo liveViewInfo : checkedList) {
                                // The break stops at the first matching entry, so duplicate
                                // entries in checkedList still count a channel once.
                                if ((c.getDevId() == liveViewInfo.getDevId() && c.getChanId() == liveViewInfo.getChanId())) {
                                    cItem.selected = true;
                                    cItem.visible = !isFromAdd;
                                    itemCheckedCount++;
                                    break;
                                }
                            }
                            item.addSubItem(cItem);
                        }
                    }
                    // Level 3 means every listed channel is checked, and level 2 means some are.
                    // For example, 4 rows with 3 carrying 0x10, 2 of them checked: level 2 and
                    // expanded. With all 3 checked: level 3, expanded only when not from add. A
                    // device with no listed channels keeps its default level.
                    if (itemItemCount > 0) {
                        if (itemCheckedCount == itemItemCount) {
                            item.level = 3;
                            item.expanded = !isFromAdd;
                        } else {
                            if (itemCheckedCount > 0) {
                                item.level = 2;
                                item.expanded = true;
                            }
                        }
                    }
                    // Only channels that passed the 0x10 test add to the total.
                    mCheckedCount += itemCheckedCount;
                } else {
                    // Cloud IPCs (7, 8) have no channels, so a checkedList entry with the same
                    // device id, whatever its channel, marks the whole device fully checked and
                    // counts one.
                    long devId = item.device.getId();
                    for (LiveViewInfo liveViewInfo : checkedList) {
                        if (devId == liveViewInfo.getDevId()) {
                            item.level = 3;
                            item.expanded = !isFromAdd;
                            mCheckedCount++;
                            break;
                        }
                    }
                }
            }
            // The group section mirrors Default with header and slot items but leaves
            // mCheckedCount unchanged, so a cloud device shown in both places is counted once.
            List<GroupInfo> gls = GroupInfoMagDao.getGroupList();
            for (GroupInfo g : gls) {
                AbstractExpandableItem<DeviceHeaderItem> groupItem = new GroupItem(2, g.getGroupName(), g);
                out.add(groupItem);
                for (Device d : deviceList) {
                    if (d.getGroupId().equals(g.getGroupId())) {
                        DeviceHeaderItem deviceItem = new DeviceHeaderItem(d);
                        groupItem.addSubItem(deviceItem);
                        if (d.getType() == 9 || d.getType() == 10) {
                            WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                            List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                                    .where(devIdCondition)
                                    .list();
                            int itemCheckedCount = 0;
                            int itemItemCount = 0;
                            for (IpCamera c : cameraList) {
                                if ((c.getPermission() & 0x10) > 0) {
                                    itemItemCount++;
                                    CameraSlotItem cItem = new CameraSlotItem(c);
                                    for (LiveViewInfo liveViewInfo : checkedList) {
                                        if ((c.getDevId() == liveViewInfo.getDevId() && c.getChanId() == liveViewInfo.getChanId())) {
                                            cItem.selected = true;
                                            cItem.visible = !isFromAdd;
                                            itemCheckedCount++;
                                            break;
                                        }
                                    }
                                    deviceItem.addSubItem(cItem);
                                }
                            }
                            // Same level rule as under Default, applied to the header item.
                            if (itemItemCount > 0) {
                                if (itemCheckedCount == itemItemCount) {
                                    deviceItem.level = 3;
                                    deviceItem.expanded = !isFromAdd;
                                } else {
                                    if (itemCheckedCount > 0) {
                                        deviceItem.level = 2;
                                        deviceItem.expanded = true;
                                    }
                                }
                            }
                        } else {
                            // No count here either; this device was already counted under Default.
                            long devId = deviceItem.device.getId();
                            for (LiveViewInfo liveViewInfo : checkedList) {
                                if (devId == liveViewInfo.getDevId()) {
                                    deviceItem.level = 3;
                                    deviceItem.expanded = !isFromAdd;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Local devices add to mCheckedCount just as the Default section does.
        List<Device> deviceList = getDeviceList();
        for (Device d : deviceList) {
            if (d.getType() == 1
                    || d.getType() == 5
                    || d.getType() == 2
                    || d.getType() == 3
                    || d.getType() == 6
                    || d.getType() == 4) {
                DeviceGroupItem item = new DeviceGroupItem(d);
                if (d.getType() == 3
                        || d.getType() == 4
                        || d.getType() == 6) {
                    WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                    List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                            .where(devIdCondition)
                            .list();
                    // ic counts checked channels and all counts channels with bit 0x10; unlike the
                    // showUsers overload, channels without the bit are skipped here in every case.
                    int ic = 0;
                    int all = 0;
                    for (IpCamera c : cameraList) {
                        if ((c.getPermission() & 0x10) <= 0)
                            continue;
                        all++;
                        CameraItem cItem = new CameraItem(c);
                        for (LiveViewInfo liveViewInfo : checkedList) {
                            if ((c.getDevId() == liveViewInfo.getDevId() && c.getChanId() == liveViewInfo.getChanId())) {
                                cItem.selected = true;
                                cItem.visible = !isFromAdd;
                                ic++;
                                break;
                            }
                        }
                        item.addSubItem(cItem);
                    }

                    // Example: 8 listed channels with 8 checked gives level 3; 8 listed with none
                    // checked leaves the item's default level and expansion.
                    if (all > 0) {
                        if (ic == all) {
                            item.level = 3;
                            item.expanded = !isFromAdd;
                        } else {
                            if (ic > 0) {
                                item.level = 2;
                                item.expanded = true;
                            }
                        }
                    }
                    mCheckedCount += ic;
                } else {
                    // Local IPCs (1, 2, 5) are matched by device id alone and count one.
                    long devId = item.device.getId();
                    for (LiveViewInfo liveViewInfo : checkedList) {
                        if (devId == liveViewInfo.getDevId()) {
                            item.level = 3;
                            item.expanded = !isFromAdd;
                            mCheckedCount++;
                            break;
                        }
                    }
                }
                out.add(item);
            }
        }
        // onSuccess runs before the return, so the view gets the items before the caller sees the
        // count.
        context.onSuccess(out);

        return mCheckedCount;
    }

    /**
     * Playback variant of the checked builder: filters and orders devices like
     * getDeviceListForPb(LoadView), lists NVR channels with bit 0x20, and marks checked channels
     * and devices as the checked live-view builder does.
     */
    public static int getDeviceListForPb(final LoadView context, final List<LiveViewInfo> checkedList, final boolean isFromAdd) {
        // Reset here, while the increments below happen inside the Rx map step.
        mCheckedCount = 0;
        List<Device> deviceList = new ArrayList<>();
        for (Device d : sDeviceList) {
            if (d.getType() == 7 || d.getType() == 9) {
                deviceList.add(d);
            }
        }
        for (Device d : sDeviceList) {
            if (d.getType() == 8 || d.getType() == 10) {
                deviceList.add(d);
            }
        }
        for (Device d : sDeviceList) {
            if (d.getType() == 1 || d.getType() == 5
                    || d.getType() == 2
                    || d.getType() == 3
                    || d.getType() == 6
                    || d.getType() == 4) {
                deviceList.add(d);
            }
        }

        Observable.fromArray(deviceList.toArray())
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        Device d = (Device) o;
                        if (d.getType() == 2) {
                            if (MsNdkCtrl.isIPCVersionHighThan75(d.getVersion()) == 0) {
                                return false;
                            }
                        }
                        if (d.getType() == 1) {
                            if ((d.getPermission() & 0x20) <= 0) {
                                return false;
                            }
                        }
                        if (d.getType() == 5) {
                            if ((d.getPermission() & 0x20) <= 0) {
                                return false;
                            }
                        }
                        return true;
                    }
                })
                .map(new Function<Object, MultiItemEntity>() {
                    @Override
                    public MultiItemEntity apply(@NonNull Object o) throws Exception {
                        Device d = (Device) o;
                        DeviceGroupItem item = new DeviceGroupItem(d);

                        if (d.getType() == 3
                                || d.getType() == 4
                                || d.getType() == 6
                                || d.getType() == 9
                                || d.getType() == 10) {

                            WhereCondition devIdCondition = IpCameraDao.Properties.DevId.eq(d.getId());
                            List<IpCamera> cameraList = DaoProvide.getIpCameraDao().queryBuilder()
                                    .where(devIdCondition)
                                    .list();
                            int ic = 0;
                            int all = 0;
                            for (IpCamera c : cameraList) {
                                if ((c.getPermission() & 0x20) > 0) {
                                    all++;
                                    CameraItem cItem = new CameraItem(c);
                                    for (LiveViewInfo liveViewInfo : checkedList) {
                                        if ((c.getDevId() == liveViewInfo.getDevId() && c.getChanId() == liveViewInfo.getChanId())) {
                                            cItem.selected = true;
                                            cItem.visible = !isFromAdd;
                                            ic++;
                                            break;
                                        }
                                    }
                                    item.addSubItem(cItem);
                                }
                            }

                            if (all > 0) {
                                if (ic == all) {
                                    item.level = 3;
                                    item.expanded = !isFromAdd;
                                } else {
                                    if (ic > 0) {
                                        item.level = 2;
                                        item.expanded = true;
                                    }
                                }
                            }

                            // Adds to the shared counter from inside the chain; the value returned
                            // at the end includes only items processed before subscribe returns.
                            mCheckedCount += ic;

                        } else {
                            // Devices without channels here are the IPC types that passed the
                            // filter and cloud IPCs; a matching device id checks the whole device.
                            long devId = item.device.getId();
                            for (LiveViewInfo liveViewInfo : checkedList) {
                                if (devId == liveViewInfo.getDevId()) {
                                    item.level = 3;
                                    item.expanded = !isFromAdd;
                                    mCheckedCount++;
                                    break;
                                }
                            }
                        }

                        return item;
                    }
                })
                .toList()
                .compose(context.bindLifecycle())
                .subscribe(new Consumer<List<MultiItemEntity>>() {
                    @Override
                    public void accept(List<MultiItemEntity> items) throws Exception {
                        context.onSuccess(items);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        context.onError(throwable);
                    }
                });
        return mCheckedCount;
    }

    /**
     * Returns the live cache, not a copy: changes a caller makes go straight into it, and the
     * reference goes stale once init() or updateDevice() replaces the list.
     */
    public static List<Device> getDeviceList() {
        return sDeviceList;
    }

    public static void updateDevice(Device d) {
        // indexOf matches by equals; a device not in the cache is neither written to the table nor
        // added.
        int pos = sDeviceList.indexOf(d);
        if(pos != -1) {
            DaoProvide.getDeviceDao().update(d);
            // Replacing at the same index keeps the order the builders list devices in.
            sDeviceList.remove(pos);
            sDeviceList.add(pos, d);
        }
    }

    /**
     * Own cloud devices (7, 9) first, then shared ones (8, 10), each in cache order; this is the
     * order used under the Default header.
     */
    public static List<Device> getCloudDevices(){
        List<Device> cloudDeviceList=new ArrayList<>();
        for(Device device:sDeviceList){
            if(device.getType() == 7
                    || device.getType() == 9) {
             cloudDeviceList.add(device);
            }
        }
        for(Device device:sDeviceList){
            if(device.getType() == 8
                    || device.getType() == 10) {
             cloudDeviceList.add(device);
            }
        }
        return cloudDeviceList;
    }

    /**
     * Only shared cloud devices, in cache order.
     */
    public static List<Device> getCloudShareDevices() {
        List<Device> cloudirectDevicdeList = new ArrayList<>();
        for (Device device : sDeviceList) {
            if (device.getType() == 8
                    || device.getType() == 10) {
                cloudirectDevicdeList.add(device);
            }
        }
        return cloudirectDevicdeList;
    }

    /**
     * Devices whose in-memory connect flag is false; it reads the flag and does not ask the native
     * layer.
     */
    public static List<Device> getDisconnectDevices() {
        List<Device> disconnectDevicdeList = new ArrayList<>();
        for (Device device : sDeviceList) {
            if (!device.getIsConnect()) {
                disconnectDevicdeList.add(device);
            }
        }
        return disconnectDevicdeList;
    }

    /**
     * Refreshes each cached device's connect flag from the native layer, then posts a channel
     * update and tries to reconnect disconnected devices. fromArray without a scheduler emits on
     * the calling thread, so the native status checks run there one by one.
     */
    public static void checkDeviceConnect(Set<Integer> camIdList){
        Observable.fromArray(sDeviceList.toArray())
        .map(new Function<Object, Device>() {
            @Override
            public Device apply(@NonNull Object o) {
                return (Device) o;
            }
        })
        .subscribe(new Observer<Device>() {

            @Override
            public void onSubscribe(@NonNull Disposable d) {

            }

            @Override
            public void onNext(@NonNull Device d) {
                // A native status of 1 means connected; any other value marks the device
                // disconnected.
                boolean isConnect = MsNdkCtrl.checkConnectStatus(d.getId().intValue()) == 1;
                d.setIsConnect(isConnect);
            }

            @Override
            public void onError(@NonNull Throwable e) {
            }

            @Override
            public void onComplete() {
                // Posted once every device has been polled and before any reconnect attempt, so
                // listeners see the fresh flags.
                EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_UPDATE_CHANNEL));
                // Automatic reconnection only for up to 30 devices
                if (sDeviceList.size() > 30) {
                    return;
                }
                // Collects reconnect candidates, skipping connected devices and those whose
                // reconnect count reached 3. Types 1 and 3 join only when the native isInitDevice
                // check returns 0; other types join without that check. Example: five devices with
                // two connected, one at count 3 and one type 3 whose check returns 1 leave one
                // candidate.
                List<Device> devices = new ArrayList<>();
                for (Device device : sDeviceList) {
                    if (device.getIsConnect() || device.getReConnectNum() >= 3) continue;
                    boolean isPrivateDev = (device.getType() == 1
                            || device.getType() == 3);
                    if (isPrivateDev) {
                        if (MsNdkCtrl.isInitDevice(device.getId().intValue()) == 0) {
                            devices.add(device);
                        }
                    } else {
                        devices.add(device);
                    }
                }

                // All candidates go to DeviceConnectManager in one call; nothing is called when
                // the list is empty.
                if (devices.size() > 0) {
                    DeviceConnectManager.getInstance().connectDevices(devices, false, false);
                }
            }
        });
    }

    /**
     * For each connected device of type 1 or 3, calls the native setUserOnline with its id; other
     * devices are left untouched.
     */
    public static void setUserOnline() {
        Observable.fromArray(sDeviceList.toArray())
                .map(new Function<Object, Device>() {
                    @Override
                    public Device apply(@NonNull Object o) {
                        return (Device) o;
                    }
                })
                .filter(new Predicate<Device>() {
                    @Override
                    public boolean test(@NonNull Device device) throws Exception {
                        return (device.getType() == 1
                                || device.getType() == 3) && device.getIsConnect();
                    }
                })
                .subscribe(new Observer<Device>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Device d) {
                        MsNdkCtrl.setUserOnline(d.getId().intValue());
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Calls the native disconnect for every cached device and clears its flag; unlike
     * clearConnectStatus it posts no channel event.
     */
    public static void disconnectAllDevice() {
        Observable.fromArray(sDeviceList.toArray())
                .map(new Function<Object, Device>() {
                    @Override
                    public Device apply(@NonNull Object o) {
                        return (Device) o;
                    }
                })
                .subscribe(new Observer<Device>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Device d) {
                        MsNdkCtrl.disconnectDevice(d.getId().intValue());
                        d.setIsConnect(false);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /**
     * Clears the flag of the first device with this id; Long.equals finds no match for a null
     * devId. The channel event is posted even when nothing matched.
     */
    public static void clearConnectStatus(Long devId) {
        for (Device device : sDeviceList) {
            if (device.getId().equals(devId)) {
                device.setIsConnect(false);
                break;
            }
        }
        EventBus.getDefault().post(new ChannelEvent(ChannelEvent.EVENT_UPDATE_CHANNEL));
    }

    /**
     * Sets every cached flag to false without calling the native layer or posting an event.
     */
    public static void setDisconnectStatusForAllDevice() {
        for (Device device : sDeviceList) {
            device.setIsConnect(false);
        }
    }
}
