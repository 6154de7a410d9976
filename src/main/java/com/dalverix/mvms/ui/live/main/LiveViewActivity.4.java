package com.dalverix.mvms.ui.live.main;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.alibaba.fastjson.JSON;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.AlarmOutputAdapter;
import com.dalverix.mvms.adapter.FavoriteAdapter;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.DownloadHelper;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.SharedPrefs;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.AudioTalker;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView ,View.OnClickListener{

    //音频图片
    ImageView audioButton;
    ImageView fullAudioToggle;
    ImageView fullRecordIcon;
    ImageView audioIcon;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    LiveViewPagerAdapter livePresenter;
    private Thread workerThread;
    private ImageView ivModeSwitch, audioToggleIcon;
    private ImageView fullAudioIcon, fishEyeIcon, fullSnapshotIcon2;
    private TextView tvStreamInfo;
    private ImageView audioToggle;
    private SimpleButton simpleButton;

    private PopupWindow dropdownPopup = null;
    private PopupWindow streamPopup;
    private PopupWindow moreMenuPopup;
    private PopupWindow bottomPopup;
    private int viewMode = 1;

    private AudioTrack audioTrack;
    private StreamAdapterParam streamParam = null;
    private Lock streamLock = new ReentrantLock();
    private Handler handler;
    private Runnable pendingTask;

    private int audioSampleRate = 0;
    private int pendingStreamIndex = -1;
    private int firstChannel = -1;
    int currentWindow = -1;

    private FrameLayout errorTipLayout;
    private TextView infoText;
    private TextView resolutionText;//视频的分辩率
    private TextView bitRateText;//视频的码率
    private TextView iFrameText2;//IFrame
    private TextView smartStreamText;//视频智能流控
    private TextView frameRateText2;//帧率
    private FrameLayout smartStreamLayout, frameRateLayout;
    private AudioTalker loadingView;
    private RecyclerView channelRecyclerView;
    private StreamValueAdapter channelAdapter;

    int currentPage = 0;//目前设备的页面
    int currentChannel = -1;//目标设备所在通道

    private String pendingTitle = "";

    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();//网络监听

    private boolean stateFlag = false;

    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    private static long lastActionTimeMs;

    private void setSnapshotButtonsEnabled(int mode) {
        if (mode == 1) {
            audioButton.setClickable(true);
            audioButton.setAlpha(1.0f);
            audioIcon.setClickable(true);
            audioIcon.setAlpha(1.0f);
        } else {
            audioButton.setClickable(false);
            audioButton.setAlpha(0.6f);
            audioIcon.setClickable(false);
            audioIcon.setAlpha(0.6f);
        }
    }

    /**
     * @param mode  talk的模式
     * @param index 设备的窗口位置
     */
    private void setAudioButtonsEnabled(int mode, int index) {
        int nvrFlag = MsNdkCtrl.isSupportNvrSpeaker(livePresenter.getItem(index).getDataInfo().getDevId());
        boolean isSpeakerAvailable;
        if (mode < 0) {
            isSpeakerAvailable = false;
        } else if (mode == 1) {
            isSpeakerAvailable = true;
        } else {
            isSpeakerAvailable = (nvrFlag == 1);
        }

        if (isSpeakerAvailable) {
            fullAudioToggle.setClickable(true);
            fullAudioToggle.setAlpha(1.0f);
            fullRecordIcon.setClickable(true);
            fullRecordIcon.setAlpha(1.0f);
        } else {
            fullAudioToggle.setClickable(false);
            fullAudioToggle.setAlpha(0.6f);
            fullRecordIcon.setClickable(false);
            fullRecordIcon.setAlpha(0.6f);
        }
    }

    /**
     * @return 判断设备是否存在
     */
    final boolean hasPlayingDevice() {
        if (!audioToggleIcon.isSelected()) {//没有播放的设备
            ToastUtils.showToastRes(R.string.live_no_device_play);//提示
            return false;
        } else if (livePresenter.getPageValidInfos(currentPage).size() == 0) {//这一页没有播放的设备
            ToastUtils.showToastRes(R.string.live_no_device_play);//提示
            return false;
        }
        return true;

    }

    /**
     * 检查版本更新。
     */
    private void checkAppVersion() {
        String version = com.dalverix.mvms.util.AppUtils.getAppVersionName(LiveViewActivity.this);//获取app的版本
        OkHttpClient client = new OkHttpClient();
        String url = getString(R.string.app_check_version);
        Request request = new Request.Builder().url(url + "&softversion=" + version).build();
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onResponse(Call call, Response response) throws IOException {//请求成功
                if (response.code() == 200) {
                    String result = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        String latestVersion = jsonObject.getString("softversion");
                        pendingTitle = jsonObject.getString("url");

                        String savedWebVersion = SharedPrefs.getDefault().getString("KeyWebVersion");
                        boolean isNotRemind = SharedPrefs.getDefault().getBoolean("KeyIsNotRemind", false);

                        if (!savedWebVersion.isEmpty() && latestVersion.compareTo(savedWebVersion) <= 0) {

                        } else {
                            SharedPrefs.getDefault().putBoolean2("KeyIsNotRemind", false);
                            SharedPrefs.getDefault().putString2("KeyWebVersion", latestVersion);
                            isNotRemind = false;
                        }
                        if (!isNotRemind && latestVersion.compareTo(version) > 0) {
                            handler2.sendEmptyMessage(10117);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 关闭和重置流。
     */
    final void stopUnusedStreams() {
        if (firstChannel != -1 && !livePresenter.getItem(firstChannel).isPlaying()) {
            livePresenter.getItem(firstChannel).stopAudio();
            firstChannel = -1;
            audioEvents.clear();
            try {
                streamLock.lock();
                releaseAudioTrack();
            } finally {
                streamLock.unlock();
            }
        }
        if (currentWindow != -1 && !livePresenter.getItem(currentWindow).isPlaying()) {
            livePresenter.getItem(currentWindow).stopStreamAudio();
            currentWindow = -1;
            audioEvents.clear();
            try {
                streamLock.lock();
                releaseAudioTrack();
            } finally {
                streamLock.unlock();
            }
        }
        if (pendingStreamIndex != -1) {
            stopTalk();
        }
    }

    /**
     * 显示流选择窗口。
     */

    private void showResolutionPopup(View root, int height, final AlarmOutputAdapter adapter) {
        streamPopup = new PopupWindow(root, mViewPager.getWidth(), height);
        streamPopup.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//安卓版本对应
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                streamPopup.showAsDropDown(audioToggle, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.CENTER_HORIZONTAL);
            } else {
                streamPopup.showAsDropDown(fullAudioIcon, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.TOP);
            }
        } else {
            streamPopup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(this));
        }
        streamPopup.setClippingEnabled(false);
        streamPopup.setFocusable(false);
        streamPopup.setOutsideTouchable(true);
        streamPopup.setTouchable(true);
        streamPopup.update();
    }

    /**
     * 显示更多选项窗口。
     */

    private void showOptionsPopup(View root, int height, final TwoWayAudioAdapter adapter) {
        moreMenuPopup = new PopupWindow(root, mViewPager.getWidth(), height);
        moreMenuPopup.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                moreMenuPopup.showAsDropDown(audioToggle, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.CENTER_HORIZONTAL);
            } else {
                moreMenuPopup.showAsDropDown(fullAudioIcon, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.TOP);
            }
        } else {
            moreMenuPopup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(this));
        }
        moreMenuPopup.setClippingEnabled(false);

        moreMenuPopup.setFocusable(false);
        moreMenuPopup.setOutsideTouchable(true);
        moreMenuPopup.setTouchable(true);
        moreMenuPopup.update();
    }

    /**
     * 显示设备列表窗口。
     */

    private void showTouchPopup(View root, int height, final FavoriteAdapter adapter) {
        bottomPopup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, height);
        bottomPopup.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                bottomPopup.showAsDropDown(audioToggle, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.CENTER_HORIZONTAL);
            } else {
                bottomPopup.showAsDropDown(fullAudioIcon, 0, (int) DensityUtil.dp2px(this, 52.0f), Gravity.TOP);
            }
        } else {
            bottomPopup.showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, CommonUtils.getNavigationBarHeight(this));
        }
        bottomPopup.setClippingEnabled(false);
        bottomPopup.setFocusable(false);
        bottomPopup.setOutsideTouchable(true);
        bottomPopup.setTouchable(true);
        bottomPopup.update();
        bottomPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        adapter.closeSwipeMenu();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * 开始下载资源。
     */
    private void downloadUpdate() {
        Message message = new Message();
        message.what = 10118;
        message.obj = getString(R.string.update_downloading);
        handler2.sendMessage(message);

        String filename = pendingTitle.substring(pendingTitle.lastIndexOf("/") + 1);
        DownloadHelper.startDownload(this, pendingTitle, filename);
    }

    /**
     * 获取流的帧率。
     */
    private int getStreamFrameRate(int mode, int codec, int resolution) {
        if (mode != 0) {//子码流
            for (int a = 0; a < streamParam.main_to_else_availabe_size; a++) {
                if ((streamParam.main_to_else_resolution_width.get(a) << 16) + streamParam.main_to_else_resolution_height.get(a) == resolution) {
                    return streamParam.main_to_else_resolution_frame_rate.get(a);
                }
            }
            if (codec == 0) {
                for (int a = 0; a < streamParam.stream_1_h264_availabe_size; a++) {
                    if ((streamParam.stream_1_h264_resolution_width.get(a) << 16) + streamParam.stream_1_h264_resolution_height.get(a) == resolution) {
                        return streamParam.stream_1_h264_resolution_frame_rate.get(a);
                    }
                }
            } else if (codec == 3) {
                for (int a = 0; a < streamParam.stream_1_h265_availabe_size; a++) {
                    if ((streamParam.stream_1_h265_resolution_width.get(a) << 16) + streamParam.stream_1_h265_resolution_height.get(a) == resolution) {
                        return streamParam.stream_1_h265_resolution_frame_rate.get(a);
                    }
                }
            } else if (codec == 1) {
                for (int a = 0; a < streamParam.stream_1_mjpeg_availabe_size; a++) {
                    if ((streamParam.stream_1_mjpeg_resolution_width.get(a) << 16) + streamParam.stream_1_mjpeg_resolution_height.get(a) == resolution) {
                        return streamParam.stream_1_mjpeg_resolution_frame_rate.get(a);
                    }
                }
            }
        } else {
            if (codec == 0) {
                for (int a = 0; a < streamParam.stream_0_h264_availabe_size; a++) {
                    if ((streamParam.stream_0_h264_resolution_width.get(a) << 16) + streamParam.stream_0_h264_resolution_height.get(a) == resolution) {
                        return streamParam.stream_0_h264_resolution_frame_rate.get(a);
                    }
                }
            } else if (codec == 3) {
                for (int a = 0; a < streamParam.stream_0_h265_availabe_size; a++) {
                    if ((streamParam.stream_0_h265_resolution_width.get(a) << 16) + streamParam.stream_0_h265_resolution_height.get(a) == resolution) {
                        return streamParam.stream_0_h265_resolution_frame_rate.get(a);
                    }
                }
            } else if (codec == 1) {
                for (int a = 0; a < streamParam.stream_0_mjpeg_availabe_size; a++) {
                    if ((streamParam.stream_0_mjpeg_resolution_width.get(a) << 16) + streamParam.stream_0_mjpeg_resolution_height.get(a) == resolution) {
                        return streamParam.stream_0_mjpeg_resolution_frame_rate.get(a);
                    }
                }
            }
        }
        return 25;
    }

    /**
     * 得到分辨率值列表。
     */
    private List<Integer> getResolutionValues(int mode, int codec) {
        List<Integer> resolutions = new ArrayList<Integer>();
        if (mode == 0) {
            if (codec == 0) {
                for (int a = 0; a < streamParam.stream_0_h264_availabe_size; a++) {
                    resolutions.add((streamParam.stream_0_h264_resolution_width.get(a) << 16) + streamParam.stream_0_h264_resolution_height.get(a));
                }
            } else if (codec == 3) {
                for (int a = 0; a < streamParam.stream_0_h265_availabe_size; a++) {
                    resolutions.add((streamParam.stream_0_h265_resolution_width.get(a) << 16) + streamParam.stream_0_h265_resolution_height.get(a));
                }
            } else if (codec == 1) {
                for (int a = 0; a < streamParam.stream_0_mjpeg_availabe_size; a++) {
                    resolutions.add((streamParam.stream_0_mjpeg_resolution_width.get(a) << 16) + streamParam.stream_0_mjpeg_resolution_height.get(a));
                }
            }
        } else if (codec == 0) {
            for (int a = 0; a < streamParam.stream_1_h264_availabe_size; a++) {
                resolutions.add((streamParam.stream_1_h264_resolution_width.get(a) << 16) + streamParam.stream_1_h264_resolution_height.get(a));
            }
        } else if (codec == 3) {
            for (int a = 0; a < streamParam.stream_1_h265_availabe_size; a++) {
                resolutions.add((streamParam.stream_1_h265_resolution_width.get(a) << 16) + streamParam.stream_1_h265_resolution_height.get(a));
            }
        } else if (codec == 1) {
            for (int a = 0; a < streamParam.stream_1_mjpeg_availabe_size; a++) {
                resolutions.add((streamParam.stream_1_mjpeg_resolution_width.get(a) << 16) + streamParam.stream_1_mjpeg_resolution_height.get(a));
            }
        }
        return resolutions;
    }

    /**
     * 更新流信息显示。
     */
    private void updateStreamInfo(int newMode, int oldMode) {
        if (newMode == oldMode) {
            return;
        }
        if (oldMode == 0) {
            if (streamParam.is_new_video_conf == 0 && streamParam.streamType == 1
                    && streamParam.is43_73Version == 1) {
                if (streamParam.curSubResolution < (352 << 16) + 288) {//子码流最低 352*288
                    streamParam.curSubResolution = (352 << 16) + 288;
                    int width = streamParam.curSubResolution >> 16;
                    int height = streamParam.curSubResolution & 0xFFFF;
                    resolutionText.setText(width + "*" + height);
                }
            }
        }
        if (newMode == 1) {
            bitRateText.setText(streamParam.streamType == 0 ? streamParam.curMainBitRate + "kbps" : streamParam.curSubBitRate + "kbps");
            iFrameText2.setText(streamParam.streamType == 0 ? streamParam.curMainIFrame + "frame" : streamParam.curSubIFrame + "frame");
            smartStreamText.setText(streamParam.streamType == 0 ? (streamParam.curMainSmartStream == 0 ? R.string.operate_off : R.string.operate_on)
                    : (streamParam.curSubSmartStream == 0 ? R.string.operate_off : R.string.operate_on));
        } else if (oldMode == 1) {
            bitRateText.setText(R.string.not_support);
            iFrameText2.setText(R.string.not_support);
            smartStreamText.setText(R.string.not_support);

            if (streamParam.is_new_video_conf == 0) {
                int maxFrameRate = streamParam.flicker == 1 ? 30 : 25;

                if (streamParam.streamType == 0) {
                    if (streamParam.curMainResolution > (1920 << 16) + 1080) { //主码流最高 1920*1080
                        streamParam.curMainResolution = (1920 << 16) + 1080;
                        int width = streamParam.curMainResolution >> 16;
                        int height = streamParam.curMainResolution & 0xFFFF;
                        resolutionText.setText(width + "*" + height);
                    }
                    if (streamParam.normal_4MP_5MP == 0 && streamParam.curMainResolution >= (2560 << 16) + 1920
                            && streamParam.curMainFrameRate > 20) { //不支持4/5MP的IPC，2560*1920以上分辨率，主流帧率限制20
                        maxFrameRate = 20;
                    }
                    streamParam.curMainFrameRate = Math.min(maxFrameRate, streamParam.curMainFrameRate);
                    frameRateText2.setText((streamParam.curMainFrameRate) + "fps");
                } else {
                    streamParam.curSubFrameRate = Math.min(maxFrameRate, streamParam.curSubFrameRate);
                    frameRateText2.setText((streamParam.curSubFrameRate) + "fps");
                }
            }
        }
    }


    /**
     * 保存上次播放并退出。
     */
    private void saveLastPlayAndExit() {
        if (audioToggleIcon.isSelected()) {
            LastPlayInfo info = new LastPlayInfo(livePresenter.getMode(), livePresenter.getValidInfos());
            if (info.viewMode == 1) {
                info.viewMode = livePresenter.getLastMode();
            }
            Settings.setLastPlay(JSON.toJSONString(info));
            audioToggleIcon.setSelected(false);
        }
        Observable.H("")
                .W(Schedulers.c())
                .t(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        ChannelTaskExecutor.getInstance().clearAll();
                        setAudioEnabled(false);
                        livePresenter.stopAllDevices();
                        resetPlayState();
                        DeviceMagDao.disconnectAllDevice();
                        return true;
                    }
                })
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .M(AndroidSchedulers.mainThread())
                .a(new Observer<Object>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onNext(@NonNull Object o) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (null != handler2) {
                            handler2.removeCallbacksAndMessages(null);
                        }
                        BaseDrawerActivity.isLandscape = false;
                        hideLoadingDialog();
                        finish();
                    }

                    @Override
                    public void onComplete() {
                        if (null != handler2) {
                            handler2.removeCallbacksAndMessages(null);
                        }
                        BaseDrawerActivity.isLandscape = false;
                        hideLoadingDialog();
                        finish();
                    }
                });
    }
    /**
     * 播放并处理设备数据。
     */
    private void playCurrentDevice() {
        if (currentChannel == -1) {
            ToastUtils.showToastRes(R.string.live_no_device_play);
            return;
        }
        if (!livePresenter.isItemMuted(currentChannel)) {
            ToastUtils.showToastRes(R.string.live_play_failed);
            return;
        }
        //判断是否存在
        Device device = DeviceMagDao.getDevice(livePresenter.getItemInfo(currentChannel).getDevId());
        if (device == null) return;
        int permission = device.getPermission();
        if ((permission & 0x1) <= 0) {
            ToastUtils.showToastRes(R.string.channel_manager_limited);//权限限制
            return;
        }
        streamParam = null;//流重置
        showWaitDialog();//显示等待
        RequestTasks.loadStreamParam(this, livePresenter.getItemInfo(currentChannel));
    }
}
