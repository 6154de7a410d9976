/*
 * Shows stored alarm records for a user-chosen set of devices and lets the user delete them or
 * open a playback search for one alarm. reloadAlarms runs on every resume. It rebuilds a root
 * device node with one checked DeviceItem per listed device. It then queries all AlarmInfo rows,
 * ordered by descending TimeZone, and adds an AlarmItem for each row whose DevId matches a checked
 * device. rebuildAlarmList redoes only the alarm half, keeping the current check states; checkbox
 * taps, deletes and refresh events call it. Tapping an alarm title resolves its channels through
 * the IpCamera table and opens a dialog that can start PlaybackActivity for the minute before the
 * alarm.
 */
package com.dalverix.mvms.ui.alarm.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dl7.recycler.entity.MultiItemEntity;
import com.dl7.recycler.helper.RecyclerViewHelper;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.AlarmDetailAdapter;
import com.dalverix.mvms.adapter.AlarmDeviceNodeAdapter;
import com.dalverix.mvms.adapter.AlarmMessageAdapter;
import com.dalverix.mvms.adapter.item.AlarmItem;
import com.dalverix.mvms.adapter.item.DeviceItem;
import com.dalverix.mvms.adapter.item.GridHeaderItem;
import com.dalverix.mvms.adapter.item.HeaderItem;
import com.dalverix.mvms.adapter.item.NamedItem;
import com.dalverix.mvms.adapter.item.TextItem;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.PageChangeView;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.table.AlarmInfo;
import com.dalverix.mvms.local.table.AlarmInfoDao;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.alarm.AlarmDeviceActivity;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.playback.main.PlaybackActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.query.QueryBuilder;

/**
 * Implements PageChangeView so that onPageChanged can either reconnect devices or end the
 * pull-to-refresh animation.
 */
public class AlarmMessageActivity extends BaseDrawerActivity implements PageChangeView {

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;

    /**
     * deviceRecyclerView is created in code and becomes a header row of the message list, so the
     * device grid scrolls with the alarms. detailsRecyclerView is found inside the custom dialog
     * shown for alarms with more than four record channels.
     */
    RecyclerView deviceRecyclerView, detailsRecyclerView;

    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.rv_alarm_message_devicelist)
    RecyclerView mMessagerRv;

    private AlarmDeviceNodeAdapter deviceAdapter;
    private AlarmMessageAdapter messageAdapter;
    private AlarmDetailAdapter detailAdapter;

    /**
     * Holds the alarm dialog shown most recently, so onPause and onConfigurationChanged can
     * dismiss it.
     */
    private MaterialDialog currentDialog;
    /**
     * deviceNodes only ever holds rootNode and messageNodes only ever holds alarmGroup; both lists
     * are cleared and refilled before being handed to their adapters.
     */
    List<MultiItemEntity> deviceNodes = new ArrayList<>();
    List<MultiItemEntity> messageNodes = new ArrayList<>();
    /**
     * Besides its layout role, the span size of rootNode serves as the selection state of the root
     * node: 3 when every device is checked, 2 when some are, and 1 when none are.
     */
    GridHeaderItem rootNode = new GridHeaderItem(3);
    HeaderItem alarmGroup = new HeaderItem();

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_alarm_message;
    }

    @Override
    protected int getNavId() {
        return R.id.nav_alarm;
    }

    @Override
    protected void initData() {
        setupToolbarWithTitleRes(mToolbar, true, R.string.nav_alarm);
        messageAdapter = new AlarmMessageAdapter(this);
        deviceAdapter = new AlarmDeviceNodeAdapter();
        deviceRecyclerView = new RecyclerView(this);
        RecyclerViewHelper.initRecyclerViewV(this, deviceRecyclerView, true, deviceAdapter);
        // Because the device grid is a header, the alarm group sits at adapter position
        // getHeaderLayoutCount(), which the collapse and expand calls below depend on.
        messageAdapter.addHeaderView(deviceRecyclerView);
        RecyclerViewHelper.initRecyclerViewV(this, mMessagerRv, true, messageAdapter);
        messageAdapter.bindToRecyclerView(mMessagerRv);

        messageAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // The delete control removes, from the database, every alarm of every device
                // currently checked, not just the alarms in one row.
                if (view.getId() == R.id.alarm_message_iv_node_delete) {
                    // The confirm dialog only appears when alarmGroup.getChildren() has entries.
                    if (alarmGroup.getChildren() == null || alarmGroup.getChildren().size() == 0) return;
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(AlarmMessageActivity.this);
                    builder.title(R.string.warning);
                    builder.content(R.string.alarm_message_delete_warning);
                    builder.positiveText(R.string.yes);
                    builder.negativeText(R.string.no);
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Walks the devices by index; getSubItem(i) reads the same children
                            // list that getChildren returns, so the bounds match.
                            List<DeviceItem> deviceItemList = rootNode.getChildren();
                            if (deviceItemList == null) return;

                            AppUtils.logInfo(AlarmMessageActivity.this, "delete all alarm message, num = " + deviceItemList.size());
                            for (int i = 0; i < deviceItemList.size(); i++) {
                                DeviceItem item = rootNode.getSubItem(i);
                                if (item.getChecked()) {
                                    // A bulk delete per checked device id runs straight against
                                    // the AlarmInfo table. rebuildAlarmList then re-queries, so
                                    // the list reflects the deletion.
                                    QueryBuilder<AlarmInfo> query = DaoProvide.getAlarmInfoDao().queryBuilder();
                                    query.where(AlarmInfoDao.Properties.DevId.eq(item.getDevice().getId()));
                                    query.buildDelete().executeDeleteWithoutDetachingEntities();
                                }
                            }
                            rebuildAlarmList();
                        }
                    });
                    builder.show();
                } else if (view.getId() == R.id.alarm_message_fl_node_title) {
                    final AlarmItem item = (AlarmItem) adapter.getItem(position);
                    String alarmTile = item.getKey();
                    String alarmTime = getString(R.string.time) + " " +
                            DateUtils.formatTimestamp(item.getAlarm().getTime(), "yyyy/MM/dd HH:mm:ss");
                    String alarmEvent = getString(R.string.event) + " " + item.getAlarm().getType();
                    String alarmChans = item.getAlarm().getChan();
                    // chan and recodeChan are space-separated lists of one-based channel numbers;
                    // for example, "1 3" splits to ["1", "3"].
                    String[] chanArray = alarmChans.split(" ");
                    String recodeChans = item.getAlarm().getRecodeChan();
                    String[] recodeChanArray = recodeChans.split(" ");
                    String recodeType = item.getAlarm().getStreamType();

                    //play channels get
                    final ArrayList<LiveViewInfo> liveList = new ArrayList<>();
                    final Device device = DaoProvide.getDeviceDao().load((long) item.getAlarm().getDevId());
                    final SparseBooleanArray disPlayCheck = new SparseBooleanArray();
                    // The alarm time is stored in seconds. The search window runs from 60 seconds
                    // before the alarm up to the alarm itself; for a time of 1000, that is 940000
                    // to 1000000 ms.
                    long alarmMilis = item.getAlarm().getTime() * 1000L;
                    final long startTime = alarmMilis - 60000;
                    final long endTime = alarmMilis;
                    String playChannel = getString(R.string.playable) + " ";
                    //alarm channels get
                    String alarmChannel = getString(R.string.channel) + " ";

                    //names of the playable channels
                    List<String> chanNameList = new ArrayList<>();

                    // Channel resolution runs only for records whose appType is not 1. For appType
                    // 1, playChannel stays as the bare prefix and liveList gets one device-level
                    // entry later.
                    if (item.getAlarm().getAppType() != 1) {
                        Map<String, String> showMsgMap = new HashMap<>();
                        String chanMsg = "";
                        // New-format messages carry CRLF-separated lines. Only the first line
                        // containing "Channel" is used.
                        if (item.getAlarm().getIsNewMsg() == 1) {
                            String[] showMsgArray = item.getAlarm().getShowMsg().split("\\r\\n");
                            for (String msg : showMsgArray) {
                                if (msg.contains("Channel")) {
                                    //the channel message line
                                    chanMsg = msg.replace("Channel: ", "");
                                    // Names are paired with chanArray by position, and names
                                    // beyond the length of chanArray are dropped. For example,
                                    // chan "2 5" with "Channel: Door,Hall" gives {"2":"Door",
                                    // "5":"Hall"}.
                                    String[] chanMsgArray = chanMsg.split(",");

                                    for (int i = 0; i < chanMsgArray.length; i++) {
                                        if (i < chanArray.length) {
                                            showMsgMap.put(chanArray[i], chanMsgArray[i]);
                                        }
                                    }
                                    break;
                                }
                            }
                        }

                        // An NVR port list takes priority over channel names. For example, "alarm1
                        // alarm3" becomes "1 3" and then "Port1, Port3".
                        if (!TextUtils.isEmpty(item.getAlarm().getNvrPort())) {
                            String[] portArray = item.getAlarm().getNvrPort().replace("alarm", "").split(" ");
                            for (int i = 0; i < portArray.length; i++) {
                                if (!portArray[i].equals("")) {
                                    if (i == 0) {
                                        alarmChannel = alarmChannel.concat("Port" + portArray[i]);
                                    } else {
                                        alarmChannel = alarmChannel.concat(", Port" + portArray[i]);
                                    }
                                }
                            }
                        } else {
                            // chanMsg is non-empty only when a new-format message held a Channel
                            // line, so old-format records fall through to the camera lookup.
                            if (item.getAlarm().getIsNewMsg() == 1 && !TextUtils.isEmpty(chanMsg)) {
                                alarmChannel = alarmChannel.concat(chanMsg);
                            } else {
                                // Falls back to IpCamera names. Empty or non-numeric entries are
                                // skipped, and so are channels with no camera row.
                                List<String> alarmNameList = new ArrayList<>();

                                for (int i = 0; i < chanArray.length; i++) {
                                    if (chanArray[i].equals("")) continue;
                                    int chanId = 0;
                                    try {
                                        chanId = Integer.parseInt(chanArray[i]);
                                    } catch (Exception e) {
                                        continue;
                                    }
                                    IpCamera camera = null;
                                    QueryBuilder<IpCamera> queryBuilder = DaoProvide.getIpCameraDao().queryBuilder();
                                    // Camera rows store zero-based channel ids, hence chanId - 1;
                                    // only the first matching row is used.
                                    queryBuilder.where(IpCameraDao.Properties.DevId.eq(device.getId()), IpCameraDao.Properties.ChanId.eq(chanId - 1));
                                    List<IpCamera> cameraList = queryBuilder.build().list();
                                    if (cameraList != null && cameraList.size() > 0) {
                                        camera = cameraList.get(0);
                                    }
                                    if (camera != null)
                                        alarmNameList.add(camera.getName());
                                }

                                for (int i = 0; i < alarmNameList.size(); i++) {
                                    if (i != alarmNameList.size() - 1) {
                                        alarmChannel = alarmChannel.concat(alarmNameList.get(i) + ",");
                                    } else {
                                        alarmChannel = alarmChannel.concat(alarmNameList.get(i));
                                    }
                                }

                            }
                        }

                        // chanViewIdx counts only channels that resolved to a camera. This keeps
                        // LiveViewInfo indices, disPlayCheck keys and chanNameList positions
                        // aligned as 0..n-1.
                        int chanViewIdx = 0;
                        // Each playable channel goes through the same zero-based camera lookup.
                        // Unresolved channels are left out of liveList, disPlayCheck and
                        // chanNameList alike.
                        for (int i = 0; i < recodeChanArray.length; i++) {
                            if (recodeChanArray[i] == "") continue;
                            int v = 0;
                            try {
                                v = Integer.parseInt(recodeChanArray[i]);
                            } catch (Exception e) {
                                continue;
                            }

                            IpCamera camera = null;
                            QueryBuilder<IpCamera> queryBuilder = DaoProvide.getIpCameraDao().queryBuilder();
                            queryBuilder.where(IpCameraDao.Properties.DevId.eq(device.getId()), IpCameraDao.Properties.ChanId.eq(v - 1));
                            List<IpCamera> cameraList = queryBuilder.build().list();
                            if (cameraList != null && cameraList.size() > 0) {
                                camera = cameraList.get(0);
                            }
                            if (camera == null) continue;
                            String chConnectName = device.getDevName() + "-" + camera.getName();
                            disPlayCheck.put(chanViewIdx, false);
                            // The stream type is the digit at position v - 1 of streamType. For
                            // example, "010" with channel 2 gives '1' - '0' = 1; a null streamType
                            // gives 0.
                            LiveViewInfo info = new LiveViewInfo((int) device.getId().longValue(),
                                    camera.getChanId(),
                                    chConnectName,
                                    chanViewIdx++,
                                    recodeType == null ? 0 : recodeType.charAt(v - 1) - '0');
                            liveList.add(info);
                            // The display name prefers the name from the message, keyed by the raw
                            // channel string, and falls back to the camera's own name.
                            String chanMsgName = showMsgMap.get(recodeChanArray[i]);
                            if (chanMsgName != null) {
                                chanNameList.add(chanMsgName);
                            } else {
                                chanNameList.add(camera.getName());
                            }
                        }
                        // Joins the names with commas and no spaces after the "playable" prefix;
                        // an empty list leaves just the prefix.
                        for (int i = 0; i < chanNameList.size(); i++) {
                            if (i != chanNameList.size() - 1) {
                                playChannel = playChannel.concat(chanNameList.get(i) + ",");
                            } else {
                                playChannel = playChannel.concat(chanNameList.get(i));
                            }
                        }
                    }

                    //presentation dialog
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(AlarmMessageActivity.this);
                    builder.title(R.string.nav_alarm);

                    // For appType 1, playback is offered only when alarm video is enabled and the
                    // record flag is 1. The single entry uses channel -1 and index 0.
                    if (item.getAlarm().getAppType() == 1) {
                        if (Settings.isAlarmVideo() && item.getAlarm().getRecordon() == 1) {
                            //alarm record
                            liveList.add(new LiveViewInfo(item.getAlarm().getDevId(), -1, device.getDevName(), 0));
                            builder.content(alarmTile + "\n" +
                                    alarmEvent + "\n" +
                                    alarmTime + "\n" +
                                    playChannel + getString(R.string.yes));
                            builder.positiveText(R.string.channel_search);
                            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    PlaybackActivity.startAlarmPlayback(AlarmMessageActivity.this, device, liveList,
                                            startTime, endTime, false, item.getAlarm().getType(), item.getAlarm().getChan(),
                                            item.getAlarm().getIsNewMsg() == 1 ? item.getAlarm().getShowMsg() : "");
                                }
                            });
                            builder.neutralText(R.string.ok);
                            currentDialog = builder.show();
                        } else {
                            //no alarm record
                            builder.content(alarmTile + "\n" +
                                    alarmEvent + "\n" +
                                    alarmTime + "\n" +
                                    playChannel + getString(R.string.no));
                            builder.positiveText(R.string.ok);
                            currentDialog = builder.show();
                        }
                    } else {
                        // For other records, playback needs alarm video enabled, a type other than
                        // "video loss", and a non-empty record channel list.
                        if (Settings.isAlarmVideo() && !item.getAlarm().getType().equals("video loss") && !item.getAlarm().getRecodeChan().equals("")) {
                            // Counts raw split entries, including any that did not resolve to a
                            // camera. Up to four are listed as plain text; more open a selectable
                            // list.
                            if (recodeChanArray.length <= 4 && Settings.isAlarmVideo()) {
                                builder.content(alarmTile + "\n" +
                                        alarmEvent + "\n" +
                                        alarmTime + "\n" +
                                        alarmChannel + "\n" +
                                        playChannel);
                                builder.positiveText(R.string.channel_search);
                                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        AppUtils.logInfo(AlarmMessageActivity.this, "search playback, deviceType = " + device.getType());
                                        PlaybackActivity.startAlarmPlayback(AlarmMessageActivity.this, device, liveList,
                                                startTime, endTime, false, item.getAlarm().getType(), item.getAlarm().getChan(),
                                                item.getAlarm().getIsNewMsg() == 1 ? item.getAlarm().getShowMsg() : "");
                                    }
                                });
                                builder.neutralText(R.string.ok);
                                currentDialog = builder.show();
                            } else {
                                //show when items > 4
                                builder = new MaterialDialog.Builder(AlarmMessageActivity.this);
                                builder.title(R.string.nav_alarm);
                                // autoDismiss is off so that pressing search with nothing selected
                                // leaves the dialog open with a toast; both buttons dismiss it
                                // themselves.
                                builder.autoDismiss(false);
                                builder.customView(R.layout.dialog_alarm_details, true);
                                builder.positiveText(R.string.channel_search);
                                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (detailAdapter.countSelected() == 0) {
                                            ToastUtils.showToastRes(R.string.select_at_least_one_please);
                                            return;
                                        }
                                        // Marks each selected NamedItem in disPlayCheck. Its index
                                        // equals its position in liveList, because both come from
                                        // chanViewIdx and chanNameList order.
                                        List<MultiItemEntity> list = detailAdapter.getData();
                                        for (MultiItemEntity node : list) {
                                            if (node instanceof NamedItem) {
                                                NamedItem named = (NamedItem) node;
                                                if (named.isSelected()) {
                                                    disPlayCheck.put(named.getIndex(), true);
                                                }
                                            }
                                        }
                                        // Removes unselected entries from the end backwards, so
                                        // earlier removals don't shift the positions still to be
                                        // checked.
                                        for (int i = disPlayCheck.size() - 1; i >= 0; i--) {
                                            if (!disPlayCheck.get(i)) {
                                                liveList.remove(i);
                                            }
                                        }
                                        //recovery index
                                        for (int i = 0; i < liveList.size(); i++) {
                                            liveList.get(i).setIndex(i);
                                        }
                                        dialog.dismiss();
                                        PlaybackActivity.startAlarmPlayback(AlarmMessageActivity.this, device, liveList,
                                                startTime, endTime, false, item.getAlarm().getType(), item.getAlarm().getChan(),
                                                item.getAlarm().getIsNewMsg() == 1 ? item.getAlarm().getShowMsg() : "");
                                    }
                                });
                                builder.neutralText(R.string.ok);
                                builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                                currentDialog = builder.show();
                                //list init
                                View customView = currentDialog.getCustomView();
                                if (customView != null) {
                                    detailsRecyclerView = customView.findViewById(R.id.rv_message_details_list);
                                    detailAdapter = new AlarmDetailAdapter();
                                    RecyclerViewHelper.initRecyclerViewV(AlarmMessageActivity.this, detailsRecyclerView, false, detailAdapter);
                                    List<MultiItemEntity> details = new ArrayList<>();
                                    // The first row is a TextItem holding the summary. Each
                                    // NamedItem gets index i, matching chanNameList and the
                                    // LiveViewInfo index.
                                    details.add(new TextItem(alarmTile + "\n" +
                                            alarmEvent + "\n" + alarmTime + "\n" +
                                            alarmChannel + "\n" + getString(R.string.playable)));
                                    for (int i = 0; i < chanNameList.size(); i++) {
                                        String chan = chanNameList.get(i);
                                        details.add(new NamedItem(chan, i));
                                    }
                                    detailAdapter.setNewData(details);
                                }
                            }
                        } else {
                            //video loss or no alarm record
                            builder.content(alarmTile + "\n" +
                                    alarmEvent + "\n" +
                                    alarmTime + "\n" +
                                    alarmChannel + "\n" +
                                    getString(R.string.playable) + " " + getString(R.string.no));
                            builder.positiveText(R.string.ok);
                            currentDialog = builder.show();
                        }
                    }
                }
            }
        });

        // Any child click in the device grid toggles that node; position 0 is the root node.
        deviceAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                toggleNodeSelection(position);
            }
        });

        // Pull-to-refresh starts a sync or a reconnect. The refresh animation ends later in
        // onPageChanged or on the connect-done event.
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshDevices();
            }
        });

    }

    /**
     * When logged in, syncs cloud data for the stored username, or "" if no user info loads.
     * Otherwise reconnects every local device.
     */
    private void refreshDevices() {
        String text = getString(R.string.channel_update_device);
        mRefreshHeader.setLastUpdateText(text);
        if (UserInfoMagDao.isLogin()) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            RequestTasks.syncCloudData(this, userInfo != null ? userInfo.getUsername() : "", 0);
        } else {
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {
        // Only sets the inherited isLandscape flag to true and never clears it here.
        int orient = getResources().getConfiguration().orientation;
        if (orient == Configuration.ORIENTATION_LANDSCAPE) {
            isLandscape = true;
        }
    }

    /**
     * Position 0 is the root "all devices" node, and later positions map to rootNode.getSubItem(node - 1).
     * Tapping the root unchecks everything when all or some are checked, and checks everything
     * when none are.
     */
    private void toggleNodeSelection(int node) {
        // The root tap toggles by span size: states 3 and 2 become 1 and uncheck all, and state 1
        // becomes 3 and checks all.
        if (node == 0) {
            if (rootNode.getSpanSize() == 3 || rootNode.getSpanSize() == 2) {
                rootNode.setSpanSize(1);
            } else {
                rootNode.setSpanSize(3);
            }
            if (rootNode.getChildren() != null) {
                for (DeviceItem item : rootNode.getChildren()) {
                    item.setChecked(rootNode.getSpanSize() == 3 ? true : false);
                }
            }
        } else {
            // Forces state 1 so that rebuildAlarmList recomputes 3 or 2 from the real count. If
            // none are left checked, it stays 1.
            rootNode.setSpanSize(1);
            rootNode.getSubItem(node - 1).setChecked(
                    !rootNode.getSubItem(node - 1).getChecked());
        }
        // Rebuilds the alarms first, then redraws the device grid so that the checkboxes and root
        // state match.
        rebuildAlarmList();
        deviceAdapter.notifyDataSetChanged();
    }

    /**
     * Opens the screen with no transition animation; the cast requires the context to be an
     * Activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AlarmMessageActivity.class);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so new alarms appear and all device checks reset to checked.
        reloadAlarms();
    }

    private void reloadAlarms() {

        // Resets both trees and returns the root to the all-checked state before repopulating.
        deviceNodes.clear();
        messageNodes.clear();

        rootNode.clearSubItems();
        alarmGroup.clearSubItems();
        rootNode.setSpanSize(3);
        List<Device> devicList = new ArrayList<>();
        // Three passes over the device list fix the display order: types 7 and 9 first, then 8 and
        // 10, then 1, 5, 2, 3, 6 and 4, each in list order. Types not named are never shown.
        for (Device device : DeviceMagDao.getDeviceList()) {
            // In each pass, types 1, 2 and 5 are skipped when MsNdkCtrl.isIPCVersionHighThan75
            // returns 0 for their version.
            if ((device.getType() == 1 ||
                    device.getType() == 2 ||
                    device.getType() == 5) &&
                    MsNdkCtrl.isIPCVersionHighThan75(device.getVersion()) == 0) {
                continue;
            }
            if (device.getType() == 7 ||
                    device.getType() == 9) {
                devicList.add(device);
            }
        }
        for (Device device : DeviceMagDao.getDeviceList()) {
            if ((device.getType() == 1 ||
                    device.getType() == 2 ||
                    device.getType() == 5) &&
                    MsNdkCtrl.isIPCVersionHighThan75(device.getVersion()) == 0) {
                continue;
            }
            if (device.getType() == 8 ||
                    device.getType() == 10) {
                devicList.add(device);
            }
        }
        for (Device device : DeviceMagDao.getDeviceList()) {
            if ((device.getType() == 1 ||
                    device.getType() == 2 ||
                    device.getType() == 5) &&
                    MsNdkCtrl.isIPCVersionHighThan75(device.getVersion()) == 0) {
                continue;
            }
            if (device.getType() == 1 ||
                    device.getType() == 5 ||
                    device.getType() == 2 ||
                    device.getType() == 3 ||
                    device.getType() == 6 ||
                    device.getType() == 4) {
                devicList.add(device);
            }
        }
        for (int i = 0; i < devicList.size(); i++) {
            // Every device starts checked, matching the span size of 3 set above.
            DeviceItem node = new DeviceItem(devicList.get(i), Boolean.TRUE);
            rootNode.addSubItem(node);

        }
        QueryBuilder<AlarmInfo> query = DaoProvide.getAlarmInfoDao().queryBuilder();
        query.orderDesc(AlarmInfoDao.Properties.TimeZone);
        List<AlarmInfo> data = query.build().list();

        // Each alarm goes to the first checked device with a matching id. Alarms of unlisted
        // devices are not shown.
        for (int i = 0; i < data.size(); i++) {
            if (rootNode.getChildren() != null) {
                for (int j = 0; j < rootNode.getChildren().size(); j++) {
                    if (rootNode.getSubItem(j).getChecked()
                            && rootNode.getSubItem(j).getDevice().getId() == data.get(i).getDevId()) {
                        alarmGroup.addSubItem(new AlarmItem(rootNode.getSubItem(j).getDevice().getDevName(), data.get(i)));
                        break;
                    }
                }
            }
        }

        deviceNodes.add(rootNode);
        deviceAdapter.setNewData(deviceNodes);

        messageNodes.add(alarmGroup);
        messageAdapter.setNewData(messageNodes);

        // Collapsing and then expanding the alarm group at the header offset makes its new
        // children appear expanded; the device tree is collapsed and fully re-expanded the same
        // way.
        deviceAdapter.collapseAll(true);
        messageAdapter.collapse(messageAdapter.getHeaderLayoutCount());
        messageAdapter.expand(messageAdapter.getHeaderLayoutCount());
        deviceAdapter.expandAll();
        // With no listed devices, the refresh layout is hidden and pulling is disabled.
        if (rootNode.getChildren() == null || rootNode.getChildren().size() == 0) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setVisibility(View.INVISIBLE);
        } else {
            mRefreshLayout.setEnableRefresh(true);
            mRefreshLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scrolls the alarm list back to the top and closes any open alarm dialog when leaving the
        // screen.
        mMessagerRv.smoothScrollToPosition(0);
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onPageChanged(int dragDirection, int oldPage) {
        // A direction of 0 reconnects all devices; any other value just ends the refresh
        // animation.
        if (dragDirection == 0) {
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        } else {
            mRefreshLayout.finishRefresh(true);
        }
    }

    /**
     * Keeps the current device checks and updates only the root state and the alarm group.
     */
    public void rebuildAlarmList() {
        messageNodes.clear();

        alarmGroup.clearSubItems();
        if (rootNode.getChildren() != null) {
            int checkAll = 0;
            for (int i = 0; i < rootNode.getChildren().size(); i++) {
                if (rootNode.getSubItem(i).getChecked()) {
                    checkAll++;
                }
            }

            // With 4 devices, 4 checked gives state 3 and 2 checked gives state 2. With 0 checked,
            // the state is left as it was, which toggleNodeSelection has already set to 1.
            if (checkAll == rootNode.getChildren().size() && checkAll > 0) {
                rootNode.setSpanSize(3);
            } else if (checkAll != rootNode.getChildren().size() && checkAll > 0) {
                rootNode.setSpanSize(2);
            }

            // Uses the same query and matching as reloadAlarms, so both paths show the same order.
            QueryBuilder<AlarmInfo> query = DaoProvide.getAlarmInfoDao().queryBuilder();
            query.orderDesc(AlarmInfoDao.Properties.TimeZone);
            List<AlarmInfo> data = query.build().list();

            for (int i = 0; i < data.size(); i++) {
                for (int j = 0; j < rootNode.getChildren().size(); j++) {
                    if (rootNode.getSubItem(j).getChecked() && rootNode.getSubItem(j).getDevice().getId() == data.get(i).getDevId()) {
                        alarmGroup.addSubItem(new AlarmItem(rootNode.getSubItem(j).getDevice().getDevName(), data.get(i)));
                        break;
                    }
                }
            }
        }
        messageNodes.add(alarmGroup);
        messageAdapter.setNewData(messageNodes);
        messageAdapter.collapse(messageAdapter.getHeaderLayoutCount());
        messageAdapter.expand(messageAdapter.getHeaderLayoutCount());
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
            // Every touch-down closes any open swipe menu in the alarm list, before the event
            // reaches the views.
            case MotionEvent.ACTION_DOWN:
                messageAdapter.closeSwipeMenu();
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The dialog is dismissed rather than kept across a configuration change.
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this); // 注册EventBus
        }
        // Publishes this instance to the application. onDestroy clears it only if it is still this
        // instance, so a newer screen is not cleared by an older one.
        DalverixApplication.setAlarmMessageActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.alarm_manager, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (DalverixApplication.getAlarmMessageActivity() == this) {
            DalverixApplication.setAlarmMessageActivity(null);
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmEvent event) {
        // Alarm refresh events rebuild only the alarm list, keeping the user's device checks.
        if (event.eventType == AlarmEvent.EVENT_REFRESH_MESSAGE) {
            rebuildAlarmList();
        } else if (event.eventType == AlarmEvent.EVENT_CLOSE_NAV_BAR) {
            closeDrawer();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.alarm_manager) {
            // The menu's manager item opens AlarmDeviceActivity.
            AlarmDeviceActivity.start2(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        // A channel update only redraws the device grid. Connect-done ends the refresh and reloads
        // everything, which resets all device checks.
        if (event.eventType == ChannelEvent.EVENT_UPDATE_CHANNEL) {
            // update channel info
            deviceAdapter.notifyDataSetChanged();
        } else if (event.eventType == ChannelEvent.EVENT_DEVICES_CONNECT_DONE) {
            mRefreshLayout.finishRefresh(true);
            reloadAlarms();
        }
    }
}
