/*
 * Lets the user pick camera channels for live view and returns the choice to the calling activity
 * as a result. The caller passes its current camera list and a fromAdd flag in a bundle.
 * initToolbar reads them and sets up the channel adapter and pull-to-refresh, and initData loads
 * devices through DeviceMagDao, passing itself as the DataCallback whose onDataLoaded fills the
 * adapter. Main-thread EventBus events redraw the list, reload it after a refresh and update the
 * play count. Play finishes with either one channel (fromAdd) or the whole selected list under the
 * same result key.
 */
package com.dalverix.mvms.ui.live;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dl7.recycler.e.c_2;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.ChannelAdapter;
import com.dalverix.mvms.callback.DataCallback;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.UserInfoMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AlarmEvent;
import com.dalverix.mvms.local.event.CloudEvent;
import com.dalverix.mvms.local.event.DeviceEvent;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.utils.CloudHelper;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.utils.ScreenUtils;
import com.dalverix.mvms.utils.ToastUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveChannelActivity extends BaseActivity implements DataCallback<List<c_2>> {
    @BindView(R.id.refresh_header)
    ClassicsHeader mRefreshHeader;
    @BindView(R.id.refresh_Layout)
    SmartRefreshLayout mRefreshLayout;
    @BindView(R.id.rv_device_list)
    RecyclerView mRvDeviceList;
    @BindView(R.id.tv_play)
    TextView mTvPlay;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    /**
     * True when opened to add one channel: selection then starts empty and play returns a single
     * channel.
     */
    private boolean mFromAdd = false;
    /**
     * Cameras the caller already shows; null when the bundle is absent.
     */
    private List<LiveViewInfo> mCameraList;
    private ChannelAdapter mChannelAdapter;
    /**
     * Lets refreshDevices start only one sync until a refresh-end event, a cloud error code or
     * onPause sets it true again.
     */
    private boolean mNeedLoad = true;

    /**
     * The caller gets the choice in onActivityResult for requestCode; the list and the flag travel
     * inside one bundle under CameraFromLiveViewBundle.
     */
    public static void start(Activity activity, int requestCode, ArrayList<LiveViewInfo> list, boolean fromAdd) {
        Bundle b = new Bundle();
        Intent intent = new Intent(activity, LiveChannelActivity.class);
        b.putBoolean("LiveFromAdd", fromAdd);
        b.putParcelableArrayList("LiveCameraList", list);
        intent.putExtra("CameraFromLiveViewBundle", b);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_live_channel;
    }

    @Override
    protected void initToolbar() {
        // Without the bundle, mFromAdd keeps its default of false.
        if (getIntent().getBundleExtra("CameraFromLiveViewBundle") == null) {
            mCameraList = null;
        } else {
            mCameraList = getIntent().getBundleExtra("CameraFromLiveViewBundle")
                    .getParcelableArrayList("LiveCameraList");
            mFromAdd = getIntent().getBundleExtra("CameraFromLiveViewBundle").getBoolean("LiveFromAdd", false);
        }
        setupToolbar(mToolbar, true, R.string.channel_list);
        mChannelAdapter = new ChannelAdapter();
        com.dl7.recycler.f.a.a(this, mRvDeviceList, true, mChannelAdapter);
        mChannelAdapter.L(mRvDeviceList);
        // The listener's b callback calls refreshDevices on each pull.
        mRefreshLayout.N(new com.scwang.smartrefresh.layout.d.c_2() {
            @Override
            public void b(h refreshLayout) {
                refreshDevices();
            }
        });
    }

    @Override
    protected void initData() {
        int eliteSum = 0;
        // With a non-empty caller list, the DAO's returned number becomes the initial selection
        // count; otherwise the other overload is used and the count stays 0.
        if (mCameraList != null && mCameraList.size() > 0) {
            eliteSum = DeviceMagDao.getDeviceListForLiveView(this, mCameraList, mFromAdd);
        } else {
            DeviceMagDao.getDeviceListForLiveView(this, true);
        }
        // a single-channel pick starts with nothing selected
        if (mFromAdd) {
            eliteSum = 0;
        }
        // The same count seeds both the adapter selection and the play label, e.g. 3 enables the
        // button and shows the channel_play text followed by (3).
        mChannelAdapter.initSelection(eliteSum, mFromAdd);
        updatePlayButton(eliteSum);
    }

    @Override
    protected void initListener() {

    }

    @Override
    public void onDataLoaded(List<c_2> list) {
        // An empty list hides the refresh layout, but the adapter still receives the empty list.
        if (list.size() == 0) {
            mRefreshLayout.K(false);
            mRefreshLayout.setVisibility(View.INVISIBLE);
        }
        mChannelAdapter.Q0(list);
        // Selection and expand state are reapplied after the new list is set.
        mChannelAdapter.updateSelection();
        mChannelAdapter.updateExpandState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent e) {
        // Type 10 ends a refresh: loading is re-enabled and initData reloads the list and
        // selection. Types 1, 3 and 8 only call the adapter's h; type 2 also resets the event
        // device's information action type to 0.
        switch (e.eventType) {
            case 10:
                LogUtils.d("[LiveChannelActivity] [CPT] handle refresh end");
                mNeedLoad = true;
                initData();
                break;
            case 3:
            case 8:
            case 1:
                mChannelAdapter.h();
                break;
            case 2:
                mChannelAdapter.h();
                e.device.setGetDeviceInformationActionType(0);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CloudEvent e) {
        switch (e.eventType) {
            case 16:
                // For type 16, any return code other than -10 and -11 refreshes the local device
                // list; those two codes re-enable loading and go to CloudHelper's error handler.
                if (e.responseInfo.getRet() != -11 && e.responseInfo.getRet() != -10) {
                    DeviceHelper.getInstance().refreshDeviceList();
                } else {
                    mNeedLoad = true;
                    CloudHelper.getInstance().handleResponseError(this, e.responseInfo);
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AlarmEvent e) {
        switch (e.eventType) {
            case 7:
                // Type 7 carries the new selection count in value, e.g. 2 shows (2) on the play
                // button.
                updatePlayButton(e.value);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen re-enables loading, so the next pull can sync again.
        mNeedLoad = true;
        if (mRefreshLayout.D()) {
            mRefreshLayout.w(true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after every pause, and EventBus throws on a second register, so the
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @OnClick(R.id.tv_play)
    public void onViewClicked() {
        LogUtils.d("[LiveChannelActivity] play click");
        // Rapid repeat taps that ScreenUtils.isFastClick reports are ignored.
        if (ScreenUtils.isFastClick()) {
            return;
        }
        confirmPlay();
    }

    private void confirmPlay() {
        ArrayList<LiveViewInfo> cameraList = mChannelAdapter.getSelectedChannels();
        // With nothing selected, a toast appears and the screen stays open.
        if (cameraList.size() == 0) {
            ToastUtils.show(R.string.live_no_device_play);
        } else {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            if (mFromAdd) {
                LogUtils.d("[LiveChannelActivity] play single");
                // In add mode the selected list can be non-empty while no single channel is
                // chosen; the selection is then cleared, the adapter's h is called and the screen
                // stays open.
                if (mChannelAdapter.getSelectedChannel() == null) {
                    ToastUtils.show(R.string.live_no_device_play);
                    mChannelAdapter.clearSelection();
                    mChannelAdapter.h();
                    return;
                }
                // Both modes use the key ResultKeyChannel, holding one Parcelable in add mode and
                // an ArrayList otherwise, so the receiver must know which mode it started.
                bundle.putParcelable("ResultKeyChannel", mChannelAdapter.getSelectedChannel());
            } else {
                LogUtils.d("[LiveChannelActivity] play multi, sum = " + cameraList.size());
                bundle.putParcelableArrayList("ResultKeyChannel", cameraList);
            }
            intent.putExtra("ResultLiveViewAddBundle", bundle);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void refreshDevices() {
        LogUtils.d("[LiveChannelActivity] [CPT] handle refresh start");
        String lastUpdateTime = getString(R.string.channel_update_device);
        mRefreshHeader.z(lastUpdateTime);
        // After 2000 ms the runnable calls w(true) on the refresh layout, whether or not the sync
        // has finished.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRefreshLayout.w(true);
            }
        }, 2000);
        if (mNeedLoad) {
            mNeedLoad = false;
            // Logged-in users sync the device list from the cloud; otherwise the local device list
            // is refreshed.
            if (UserInfoMagDao.isLogin()) {
                CloudHelper.getInstance().syncDeviceList(0);
            } else {
                DeviceHelper.getInstance().refreshDeviceList();
            }
        }
    }

    private void updatePlayButton(int num) {
        // Zero disables the button, but the label always shows the count, e.g. 0 gives the
        // channel_play text followed by (0).
        mTvPlay.setEnabled(num != 0);
        String playString = getString(R.string.channel_play) + "(" + num + ")";
        mTvPlay.setText(playString);
    }
}
