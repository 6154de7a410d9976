/*
 * Lets the user pick cameras or channels from a device tree and returns the choice to the caller
 * as an activity result. Callers start it with startForPlayingNow or startForAdd, which pack the
 * mode flags and an optional camera list into a nested bundle that initData unpacks.
 * loadChannelCount passes this activity to DeviceMagDao.getDeviceListForLiveView, and the tree
 * data is delivered to onSuccess. EventBus ChannelEvents keep the play button count and the list
 * current. Pull-to-refresh syncs cloud data when logged in and reconnects stored devices
 * otherwise.
 */
package com.dalverix.mvms.ui.live.channel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.ChannelTreeAdapter;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.ChannelEvent;
import com.dalverix.mvms.local.table.UserInfo;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.LoadView;
import com.dalverix.mvms.view.PageChangeView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveChannelActivity extends BaseActivity implements LoadView<List<com.dl7.recycler.entity.MultiItemEntity>>, PageChangeView {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.rv_device_list)
    RecyclerView mRvDeviceList;
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.tv_play)
    TextView mTvPlay;

    private ChannelTreeAdapter adapter;
    /**
     * Cameras passed in by the caller; null when the intent carries no bundle.
     */
    private List<LiveViewInfo> cameraList;
    /**
     * fromAdd selects single-pick mode, where nothing is preselected and one channel is returned.
     */
    private boolean fromAdd = false;
    /**
     * The play button returns a selection directly only when playingNow and fromAdd are both true.
     */
    private boolean playingNow = false;
    /**
     * True from a pull-to-refresh until the connect-done event or an error code ends it.
     */
    private boolean channelUpdating = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check avoids a second register call, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * Opens the picker with the currently playing cameras and playingNow set true.
     */
    public static void startForPlayingNow(Activity context, int requestCode, ArrayList<LiveViewInfo> liveViewInfos, boolean fromAdd) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(context, LiveChannelActivity.class);
        bundle.putBoolean("LivePlayingNow", true);
        bundle.putBoolean("LiveFromAdd", fromAdd);
        bundle.putParcelableArrayList("LiveCameraList", liveViewInfos);
        intent.putExtra("CameraFromLiveViewBundle", bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Opens the picker with no camera list and playingNow false, so the play button posts a
     * BlockEvent instead of returning a result.
     */
    public static void startForAdd(Activity activity, int requestCode, boolean fromAdd) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent(activity, LiveChannelActivity.class);
        bundle.putBoolean("LiveFromAdd", fromAdd);
        bundle.putBoolean("LivePlayingNow", false);
        intent.putExtra("CameraFromLiveViewBundle", bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_live_channel;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        // Without the bundle, fromAdd and playingNow keep their false defaults; a bundle that
        // lacks LivePlayingNow reads it as true.
        if (getIntent().getBundleExtra("CameraFromLiveViewBundle") == null) {
            cameraList = null;
        } else {
            cameraList = getIntent().getBundleExtra("CameraFromLiveViewBundle").getParcelableArrayList("LiveCameraList");
            fromAdd = getIntent().getBundleExtra("CameraFromLiveViewBundle").getBoolean("LiveFromAdd", false);
            playingNow = getIntent().getBundleExtra("CameraFromLiveViewBundle").getBoolean("LivePlayingNow", true);
        }
        setupToolbarWithTitleRes(mToolbar, true, R.string.channel_list);
        adapter = new ChannelTreeAdapter();
        com.dl7.recycler.helper.RecyclerViewHelper.initRecyclerViewV(this, mRvDeviceList, true, adapter);
        adapter.bindToRecyclerView(mRvDeviceList);
        mRefreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshDevices();
            }
        });
    }

    /**
     * Logged-in users pull devices from the cloud, passing the stored username or an empty string;
     * otherwise all stored devices are reconnected locally.
     */
    private void refreshDevices() {
        channelUpdating = true;
        String label = getString(R.string.channel_update_device);
        mRefreshHeader.setLastUpdateText(label);
        if (UserInfoMagDao.isLogin()) {
            UserInfo userInfo = UserInfoMagDao.getUserInfo();
            RequestTasks.syncCloudData(this, userInfo != null ? userInfo.getUsername() : "", 0);
        } else {
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        }
    }

    @Override
    protected void initListener() {
        loadChannelCount();
    }

    /**
     * Zero selections disable the button, and the label shows the count, for example the play text
     * followed by (3).
     */
    private void updatePlayButton(int count) {
        if (count == 0) {
            mTvPlay.setEnabled(false);
        } else {
            mTvPlay.setEnabled(true);
        }
        String text = getString(R.string.channel_play) + "(" + count + ")";
        mTvPlay.setText(text);
    }

    /**
     * Static, so the last click time is shared by every instance of this screen.
     */
    private static long lastClickTime;

    private boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long timeD = currentTime - lastClickTime;
        lastClickTime = currentTime;
        // Each call records its time even when it reports a fast click. Taps at t, t+600 and
        // t+1200 ms reject the last two, since each is under 1000 ms after the one before. The
        // first click ever sees a large gap from 0 and passes.
        return 0 < timeD && timeD < 1000;
    }

    @OnClick(R.id.tv_play)
    public void onViewClicked() {
        AppUtils.logInfo(this, "play click");
        if (isFastClick()) {
            return;
        }
        if (playingNow && fromAdd) {
            playSelectedChannels();
        } else {
            EventBus.getDefault().post(new BlockEvent());
        }
    }

    private void loadChannelCount() {
        int count = 0;
        int deviceCount;
        // A non-empty camera list yields the preselected device count; otherwise the full list is
        // requested and nothing counts as selected.
        if (cameraList != null && cameraList.size() > 0) {
            deviceCount = DeviceMagDao.getDeviceListForLiveView(this, cameraList, fromAdd);
        } else {
            DeviceMagDao.getDeviceListForLiveView(this, true);
            deviceCount = 0;
        }
        // in single-add mode nothing is preselected
        if (!fromAdd) {
            count = deviceCount;
        }
        // For example, four cameras passed without fromAdd give a play button of (4); with fromAdd
        // it shows (0).
        adapter.setSingleSelectMode(count, fromAdd);
        updatePlayButton(count);
    }

    private void returnSelectedChannels(ArrayList<LiveViewInfo> selectedLiveViewInfos) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Single-pick mode returns one parcelable under ResultKeyChannel, and multi mode returns
        // an ArrayList under the same key, so the caller must read it according to the mode.
        if (fromAdd) {
            AppUtils.logInfo(this, "play single");
            LiveViewInfo liveViewInfo = adapter.findLiveView();
            // When no single channel is found, all checks are cleared and the screen stays open.
            if (liveViewInfo == null) {
                ToastUtils.showToastRes(R.string.live_no_device_play);
                adapter.uncheckAll();
                adapter.notifyDataSetChanged();
                return;
            }
            bundle.putParcelable("ResultKeyChannel", adapter.findLiveView());
        } else {
            AppUtils.logInfo(this, "play multi, sum = " + selectedLiveViewInfos.size());
            bundle.putParcelableArrayList("ResultKeyChannel", selectedLiveViewInfos);
        }
        intent.putExtra("ResultLiveViewAddBundle", bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void playSelectedChannels() {
        ArrayList<LiveViewInfo> selectedLiveViewInfos = adapter.getLiveViewInfos();
        // An empty selection only shows a toast and keeps the screen open.
        if (selectedLiveViewInfos.size() == 0) {
            ToastUtils.showToastRes(R.string.live_no_device_play);
        } else {
            returnSelectedChannels(selectedLiveViewInfos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChannelEvent event) {
        // EVENT_CHECKED_NUM carries the new selection count; EVENT_REMOVE_CAMERA returns the
        // current selection as if play had been pressed.
        if (event.eventType == ChannelEvent.EVENT_CHECKED_NUM) {
            updatePlayButton(event.count);
        } else if (event.eventType == ChannelEvent.EVENT_REMOVE_CAMERA) {
            playSelectedChannels();
        } else if (event.eventType == ChannelEvent.EVENT_UPDATE_CHANNEL) {
            adapter.notifyDataSetChanged();
        } else if (event.eventType == ChannelEvent.EVENT_DEVICES_CONNECT_DONE) {
            // Connect-done always closes the refresh header. After a pull-to-refresh it reloads
            // the tree and the selection count; otherwise it only redraws the rows.
            mRefreshLayout.finishRefresh(true);
            if (channelUpdating) {
                channelUpdating = false;
                loadChannelCount();
            } else {
                adapter.notifyDataSetChanged();
            }
        } else if (event.eventType == ChannelEvent.EVENT_DEVICES_GET_INFORMATION_DONE) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSuccess(List<com.dl7.recycler.entity.MultiItemEntity> data) {
        // An empty tree disables and hides the refresh layout, and the adapter still receives the
        // empty list.
        if (data.size() == 0) {
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.setVisibility(View.INVISIBLE);
        }
        adapter.setNewData(data);
        // Group states are recomputed from the newly set data.
        adapter.updateNvrGroupStates();
        adapter.updateCameraGroupStates();
    }

    @Override
    public void onError(Throwable e) {
        // A null error is ignored; otherwise it is logged and its message is shown as a toast.
        if (e != null) {
            com.orhanobut.logger.Logger.d(e.toString());
            ToastUtils.showToast(e.getMessage());
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onPageChanged(int messageType, int result) {
        // Codes -10 and -11 end the refresh at once. Any other value starts a reconnect of every
        // stored device, and the header stays open until the connect-done event arrives.
        if (messageType == -10 || messageType == -11) {
            channelUpdating = false;
            mRefreshLayout.finishRefresh(true);
        } else {
            DeviceConnectManager.getInstance().connectDevices(DeviceMagDao.getDeviceList(), false, false);
        }
    }
}
