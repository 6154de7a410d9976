package com.dalverix.mvms.ui.live.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.local.DAO.DaoProvide;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.IpCameraDao;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.live.channel.LiveChannelActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView, View.OnClickListener {
    private static long lastActionTimeMs = 0;

    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;

    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    LiveViewPagerAdapter livePresenter;

    private FrameLayout smartStreamLayout;
    private RecyclerView channelRecyclerView;
    private StreamValueAdapter channelAdapter;
    private OrientationEventListener orientationListener;
    private ImageView audioToggleIcon;
    private Thread workerThread;
    private int viewMode = 1;

    int currentPage = 0;
    boolean mIsPlaying = false;

    Lock channelLock = new ReentrantLock();

    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();

    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getBundleExtra("LivePlayKeyBundle");
        Device device = null;
        if (null != bundle) {
            device = bundle.getParcelable("LivePlayKey");
        }
        // An intent without a bundle or device leaves the current view unchanged.
        if (null == device) {
            return;
        }
        List<LiveViewInfo> infos = new ArrayList<>();

        // These device types get one entry per stored IP camera; any other type becomes a single
        // entry with channel -1.
        if (device.getType() == 3
                || device.getType() == 4
                || device.getType() == 6
                || device.getType() == 9
                || device.getType() == 10) {
            long devId = device.getId();
            List<IpCamera> ipCameras = DaoProvide.getIpCameraDao().queryBuilder().where(IpCameraDao.Properties.DevId.a(devId)).m();
            for (int i = 0; i < ipCameras.size(); i++) {
                // Reset on each pass so channel names do not pile up.
                String name = device.getDevName();
                // only channels with live view permission are added
                if ((ipCameras.get(i).getPermission() & 0x10) > 0) {
                    name = name + "-" + ipCameras.get(i).getName();
                    // The index is the position in the query result, not among added channels, so
                    // it can skip numbers when channels lack permission.
                    infos.add(new LiveViewInfo(ipCameras.get(i).getDevId(),
                            ipCameras.get(i).getChanId(), name, i));
                }
            }
        } else {
            long devId = device.getId();
            infos.add(new LiveViewInfo((int) devId, -1, device.getDevName(), 0));
        }

        livePresenter.setInfos(infos);
        mTvPageGuide.setText("1" + "/" + livePresenter.getCount());
        mTvFullPageGuide.setText("1" + "/" + livePresenter.getCount());
        currentPage = 0;
        mIsPlaying = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (livePresenter.currentGroup.getIsDrag()) {
            livePresenter.currentGroup.endDrag();
        }

        if (item.getItemId() == R.id.menu_channel) {
            // Quick repeated taps are consumed so a second channel screen is not started.
            if (isFastClick()) {
                return true;
            }
            ArrayList<LiveViewInfo> data = livePresenter.getValidList();
            if (data.size() > 0) {
                LiveChannelActivity.startForPlayingNow(this, 517, data, false);
            } else {
                LiveChannelActivity.startForAdd(this, 517, false);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // lastActionTimeMs is static, so a resume of any instance of this activity counts. An
        // interval of 0 (same millisecond) or a negative one does not skip the pause.
        long lastActionInterval = System.currentTimeMillis() - lastActionTimeMs;

        // a pause right after a resume is ignored
        if (0 < lastActionInterval && lastActionInterval < 50) {
            return;
        }

        if (null != livePresenter.currentGroup && livePresenter.currentGroup.getIsDrag()) {
            livePresenter.currentGroup.endDrag();
        }
        if (audioToggleIcon.isSelected()) {
            LastPlayInfo lastPlayInfo = new LastPlayInfo(livePresenter.getMode(), livePresenter.getValidInfos());
            // A saved view mode of 1 is replaced by the presenter's last mode before it is stored.
            if (lastPlayInfo.viewMode == 1) {
                lastPlayInfo.viewMode = livePresenter.getLastMode();
            }
            Settings.setLastPlay(JSON.toJSONString(lastPlayInfo));
        }
        // Carries the audio toggle state into onResume, which restarts playback only when this is
        // true. onNewIntent also sets it true so a newly chosen device starts playing.
        mIsPlaying = audioToggleIcon.isSelected();
        if (livePresenter.hasValidItem()) {
            setAudioEnabled(false);
            livePresenter.stopAllDevices();
            // Unused streams are stopped while holding channelLock, only after audio is off and
            // all devices are stopped.
            channelLock.lock();
            stopUnusedStreams();
            channelLock.unlock();
        }
        orientationListener.disable();
        resetLiveView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lastActionTimeMs = System.currentTimeMillis();
        orientationListener.enable();
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.onLandscape();
        }
        if (livePresenter.hasValidItem() && mIsPlaying) {
            startPlayback(currentPage);
        }
        // Cleared after each resume, so a later resume plays only if a pause or new intent sets it
        // again.
        mIsPlaying = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Screen stays on only while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
