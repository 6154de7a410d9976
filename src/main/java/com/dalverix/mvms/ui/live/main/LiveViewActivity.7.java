package com.dalverix.mvms.ui.live.main;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LastPlayInfo;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.widget.AudioTalker;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class LiveViewActivity extends BaseDrawerActivity implements LiveViewListView,
        StreamView, ConfigView, AlarmOutputView, ConfigDetailView,
        View.OnClickListener {

    private static long lastActionTimeMs;
    private static long lastClickTime;

    ImageView audioIcon;
    ImageView talkIcon;
    private PopupWindow moreMenuPopup;
    private TwoWayAudioAdapter mPlayAdapter;
    List<TwoWayAudioInfo> mAudioInfos;
    private ImageView ivOverlay;
    private Thread workerThread;
    private FrameLayout frameQ;
    private AudioTalker loadingView;
    private TextView resolutionText;
    private TextView frameRateText;
    private FrameLayout frameRateLayout;
    private TextView bitRateText;
    private FrameLayout bitRateLayout;
    private TextView iFrameText;
    private TextView smartStreamText;
    private FrameLayout smartStreamLayout;
    private ImageView ivIndicator;
    private RecyclerView recycleAudioPop;
    private StreamValueAdapter streamValueAdapter;
    LiveViewPagerAdapter livePresenter;
    ImageView audioButton;
    ImageView talkButton;
    private OrientationEventListener orientationListener;
    private int lastOrientation;
    private MaterialDialog loadingDialog;
    private int lastSelection;
    int currentChannel = -1;
    boolean mIsPlaying = false;
    private boolean configChanging = false;
    private int viewMode = 1;
    private boolean rememberChoice = false;
    private StreamAdapterParam streamParam = null;
    private int pendingStreamIndex = -1;
    /**
     * talkChannel and audioChannel start at -1. They are set only inside the locked open
     * sequences, to the channel whose talk or audio was opened.
     */
    int talkChannel = -1;
    private int audioChannel = -1;
    /**
     * Shared by every background open and close step on this screen.
     */
    Lock channelLock = new ReentrantLock();
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
    boolean audioPlaying = false;

    /**
     * Opens two-way talk on the given channel. The buttons are marked selected only when that
     * channel is the current one. The talk itself is opened in the background regardless.
     */
    private void openChannelTalk(int channel) {
        if (currentChannel == channel) {
            talkButton.setSelected(true);
            talkIcon.setSelected(true);
        }
        // The emitted empty string only triggers onNext, which ignores its value.
        Observable.H("")
                .W(Schedulers.c())
                .a(new Observer<String>() {

                    @Override
                    public void onNext(@NonNull String s) {
                        // Stops unused streams and starts the audio track before talk is opened,
                        // and talkChannel is set last, after openTalk has been called.
                        channelLock.lock();
                        stopUnusedStreams();
                        startAudioTrack();
                        audioPlaying = true;
                        ChannelTaskExecutor.getInstance().execute(audioWriter);
                        livePresenter.getChannel(channel).openTalk();
                        talkChannel = channel;
                        channelLock.unlock();
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }
                });
    }

    private void showLastPlayDialog(LastPlayInfo info) {
        // Reset for every dialog, so an earlier checkbox state never carries over.
        rememberChoice = false;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.y(R.string.live_last_play_tips);
        builder.h(R.layout.dialog_last_play_content, true);
        builder.u(R.string.yes);
        builder.n(R.string.no);
        builder.t(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // The choice is saved only if the checkbox is ticked at the moment a button is
                // pressed. Yes stores 0 and plays the last info, while No stores 1.
                if (rememberChoice) {
                    Settings.setRememberLastPlay(0);
                }
                RequestTasks.playLastInfo(LiveViewActivity.this, info);
                dialog.dismiss();
            }
        });
        builder.r(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                if (rememberChoice) {
                    Settings.setRememberLastPlay(1);
                }
                dialog.dismiss();
            }
        });
        MaterialDialog dialog = builder.b();
        ((AppCompatCheckBox) dialog.h().findViewById(R.id.cb_remember_option))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        rememberChoice = isChecked;
                    }
                });
        dialog.show();
    }

    /**
     * Requires the fisheye check to pass and the current channel to be playing. If the channel is
     * not playing, a toast is shown and nothing changes.
     */
    private void toggleAudio() {

        if(!isFishEyeAvailable()){
            return;
        }
        if(!livePresenter.isPlaying(currentChannel)){
            ToastUtils.showToastRes(R.string.live_play_failed);
            return;
        }

        // The selected state of audioButton is the only record of whether audio is on here.
        // Unselected means this tap opens audio, and selected means it closes it.
        if(!audioButton.isSelected()) { // click to open audio
            // Message choice: open audio on any channel warns that it will be disabled. With no
            // channel or recorder talking, the message stays empty. Otherwise the warning is about
            // two-way audio.
            String s;
            if (livePresenter.isAnyAudioOpened()) {
                s = getString(R.string.other_audio_will_disabled);
            } else if (!livePresenter.isAnyChannelTalking() && !livePresenter.isAnyNvrTalking()) {
                s = "";
            } else {
                s = getString(R.string.other_two_way_audio_will_disabled);
            }
            // An empty message skips the confirmation and opens audio directly. Only the confirmed
            // path calls stopUnusedStreams first.
            if(!TextUtils.isEmpty(s)){
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
                dialogBuilder.y(R.string.reminder);
                dialogBuilder.g(s);
                dialogBuilder.c(false);
                dialogBuilder.u(R.string.ok);
                dialogBuilder.n(R.string.cancel);
                dialogBuilder.t(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        showWaitDialog();
                        // click ok to open this
                        audioButton.setSelected(true);
                        audioIcon.setSelected(true);
                        Observable.H("")
                                .W(Schedulers.c())
                                .a(new Observer<String>() {

                                    @Override
                                    public void onNext(@NonNull String s) {

                                        // channelLock is held for the whole stop/start/open
                                        // sequence, so these steps do not interleave with other
                                        // audio or talk changes started from this screen.
                                        channelLock.lock();

                                        stopUnusedStreams();

                                        // Recorded under the lock, and before the track starts, so
                                        // audioChannel names the channel being opened once the
                                        // lock is released.
                                        audioChannel = currentChannel;

                                        startAudioTrack();
                                        // audioPlaying is set to true before audioWriter is queued
                                        // on the ChannelTaskExecutor.
                                        audioPlaying = true;
                                        ChannelTaskExecutor.getInstance().execute(audioWriter);

                                        livePresenter.getChannel(currentChannel).openAudio();

                                        channelLock.unlock();

                                        try {
                                            // Waits 500 ms after releasing the lock before reading
                                            // state back and hiding the wait dialog. The wait
                                            // dialog therefore stays up for at least that long.
                                            Thread.sleep(500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The talk buttons are re-read from the presenter
                                                // instead of left as they were. Talk counts as on if
                                                // either the channel itself or the recorder of its
                                                // device is talking.
                                                LiveViewInfo liveViewInfo =  livePresenter.getChannel(currentChannel).getDataInfo();
                                                talkButton.setSelected(livePresenter.isChannelTalking(currentChannel) ||
                                                        livePresenter.isNvrTalking(liveViewInfo.getDevId()));
                                                talkIcon.setSelected(livePresenter.isChannelTalking(currentChannel) ||
                                                        livePresenter.isNvrTalking(liveViewInfo.getDevId()));
                                                hideLoadingDialog();
                                            }
                                        });
                                    }

                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onError(@NonNull Throwable e) {

                                    }

                                    @Override
                                    public void onSubscribe(@NonNull Disposable d) {

                                    }
                                });
                    }
                });
                dialogBuilder.r(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.x();
            }else{
                showWaitDialog();
                audioButton.setSelected(true);
                audioIcon.setSelected(true);

                Observable.H("")
                        .W(Schedulers.c())
                        .a(new Observer<String>() {

                            @Override
                            public void onNext(@NonNull String s) {
                                channelLock.lock();

                                audioChannel = currentChannel;

                                startAudioTrack();
                                audioPlaying = true;
                                ChannelTaskExecutor.getInstance().execute(audioWriter);
                                livePresenter.getChannel(currentChannel).openAudio();

                                channelLock.unlock();

                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }
                        });
            }

        }
        else { // click to close audio
            // Closing deselects both buttons immediately. The background work only calls
            // stopUnusedStreams under the lock, and audioChannel and audioPlaying are left as they
            // are.
            showWaitDialog();
            audioButton.setSelected(false);
            audioIcon.setSelected(false);
            Observable.H("")
                    .W(Schedulers.c())
                    .a(new Observer<String>() {

                        @Override
                        public void onNext(@NonNull String s) {

                            channelLock.lock();

                            stopUnusedStreams();

                            channelLock.unlock();

                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    hideLoadingDialog();
                                }
                            });
                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }
                    });
        }
    }

    /**
     * When notSupported is false, streamParam must be non-null, because it is read without a
     * check. A streamType of 0 selects the main-stream values, and any other value selects the
     * sub-stream values.
     */
    private void updateStreamInfo(boolean notSupported) {
        if (notSupported) {
            bitRateText.setText(R.string.not_support);
            iFrameText.setText(R.string.not_support);
            smartStreamText.setText(R.string.not_support);
        } else {
            // For example, with streamType 0 and curMainBitRate 2048, this shows "2048kbps". The
            // I-frame value gets a "frame" suffix the same way.
            bitRateText.setText((streamParam.streamType == 0 ? streamParam.curMainBitRate : streamParam.curSubBitRate)
                    + "kbps");
            iFrameText.setText((streamParam.streamType == 0 ? streamParam.curMainIFrame : streamParam.curSubIFrame)
                    + "frame");
            if (streamParam.streamType == 0) {
                // Any nonzero smart-stream value shows as on. Only 0 shows as off.
                smartStreamText.setText(streamParam.curMainSmartStream != 0 ? R.string.operate_on : R.string.operate_off);
            } else {
                smartStreamText.setText(streamParam.curSubSmartStream != 0 ? R.string.operate_on : R.string.operate_off);
            }
        }
    }

    /**
     * Same preconditions as toggleAudio. The current channel must also resolve to a stored device.
     */
    private void toggleTwoWayAudio() {
        if(!isFishEyeAvailable()){
            return;
        }
        if(!livePresenter.isPlaying(currentChannel)){
            ToastUtils.showToastRes(R.string.live_play_failed);
            return;
        }
        final LiveViewInfo liveViewInfo =  livePresenter.getChannel(currentChannel).getDataInfo();

        final Device device = DeviceMagDao.getDevice(liveViewInfo.getDevId());
        // With no stored device for the channel's devId, the tap does nothing and shows no
        // message.
        if(device == null) return;
        // Device types 1, 2, 5, 7 and 8 get a single on/off talk toggle. Every other type gets a
        // popup that offers the camera and the recorder speaker as separate entries.
        boolean singleTalkTarget = device.getType() == 1 || device.getType() == 2
                || device.getType() == 5 || device.getType() == 7 || device.getType() == 8;

        if(singleTalkTarget) {
            // Unselected talkButton means this tap opens talk, and selected means it closes it.
            // The warning message is chosen the same way as for audio.
            if(!talkButton.isSelected()) { // click to open two-way audio
                String s;
                if (livePresenter.isAnyAudioOpened()) {
                    s = getString(R.string.other_audio_will_disabled);
                } else if (!livePresenter.isAnyChannelTalking() && !livePresenter.isAnyNvrTalking()) {
                    s = "";
                } else {
                    s = getString(R.string.other_two_way_audio_will_disabled);
                }
                if(!TextUtils.isEmpty(s)){
                    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(this);
                    dialogBuilder.y(R.string.reminder);
                    dialogBuilder.g(s);
                    dialogBuilder.c(false);
                    dialogBuilder.u(R.string.ok);
                    dialogBuilder.n(R.string.cancel);
                    dialogBuilder.t(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            showWaitDialog();
                            // click ok to open this
                            talkButton.setSelected(true);
                            talkIcon.setSelected(true);
                            Observable.H("")
                                    .W(Schedulers.c())
                                    .a(new Observer<String>() {

                                        @Override
                                        public void onNext(@NonNull String s) {

                                            channelLock.lock();

                                            stopUnusedStreams();
                                            startAudioTrack();
                                            audioPlaying = true;
                                            ChannelTaskExecutor.getInstance().execute(audioWriter);
                                            livePresenter.getChannel(currentChannel).openTalk();
                                            talkChannel = currentChannel;

                                            channelLock.unlock();

                                            try {
                                                Thread.sleep(500);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // After talk opens, the audio buttons are refreshed
                                                    // from the presenter for the current channel.
                                                    audioButton.setSelected(livePresenter.isAudioOpened(currentChannel));
                                                    audioIcon.setSelected(livePresenter.isAudioOpened(currentChannel));
                                                    hideLoadingDialog();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onComplete() {

                                        }

                                        @Override
                                        public void onError(@NonNull Throwable e) {

                                        }

                                        @Override
                                        public void onSubscribe(@NonNull Disposable d) {

                                        }
                                    });
                        }
                    });
                    dialogBuilder.r(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.x();
                }else{
                    // With nothing else open, talk is opened without calling stopUnusedStreams
                    // first.
                    showWaitDialog();
                    talkButton.setSelected(true);
                    talkIcon.setSelected(true);

                    Observable.H("")
                            .W(Schedulers.c())
                            .a(new Observer<String>() {

                                @Override
                                public void onNext(@NonNull String s) {
                                    channelLock.lock();

                                    startAudioTrack();
                                    audioPlaying = true;
                                    ChannelTaskExecutor.getInstance().execute(audioWriter);
                                    livePresenter.getChannel(currentChannel).openTalk();
                                    talkChannel = currentChannel;

                                    channelLock.unlock();

                                    try {
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            hideLoadingDialog();
                                        }
                                    });
                                }

                                @Override
                                public void onComplete() {

                                }

                                @Override
                                public void onError(@NonNull Throwable e) {

                                }

                                @Override
                                public void onSubscribe(@NonNull Disposable d) {

                                }
                            });
                }

            } else { // click to close two-way audio
                // Only the buttons and stopUnusedStreams are touched here. talkChannel keeps its
                // last value.
                showWaitDialog();
                talkButton.setSelected(false);
                talkIcon.setSelected(false);
                Observable.H("")
                        .W(Schedulers.c())
                        .a(new Observer<String>() {

                            @Override
                            public void onNext(@NonNull String s) {

                                channelLock.lock();

                                stopUnusedStreams();

                                channelLock.unlock();

                                try {
                                    Thread.sleep(500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        hideLoadingDialog();
                                    }
                                });
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onError(@NonNull Throwable e) {

                            }

                            @Override
                            public void onSubscribe(@NonNull Disposable d) {

                            }
                        });
            }
        }else{
            // Let the user choose between the camera and the recorder speaker
            final int devId = liveViewInfo.getDevId();
            final int channel = liveViewInfo.getChanId();
            IpCamera ipCamera = IpCameraMagDao.getIpCamera(devId, channel);

            // Both entries count as supported only when the reported flag equals exactly 1.
            boolean talkCamera = livePresenter.getChannel(currentChannel).getTalkSupport() == 1;
            boolean talkNvr = MsNdkCtrl.isSupportNvrSpeaker(devId) == 1;
            boolean openCamera = livePresenter.getChannel(currentChannel).isTalkOpened();
            boolean openNvr = livePresenter.isNvrTalking(devId);
            // The list is rebuilt on every tap, always in the same order: camera entry first,
            // recorder entry second. Both entries carry the same devId and channel.
            mAudioInfos = new ArrayList<>();
            mAudioInfos.add(new TwoWayAudioInfo(devId, channel, ipCamera.getName(), talkCamera, openCamera));
            mAudioInfos.add(new TwoWayAudioInfo(devId, channel, device.getDevName(), talkNvr, openNvr));
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_two_way_audio_pop, null);
            FrameLayout frameLayout = view.findViewById(R.id.fl_audio);
            frameLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping outside the list closes moreMenuPopup, if one is set.
                    if(moreMenuPopup != null) moreMenuPopup.dismiss();
                }
            });
            RecyclerView recyclerView = view.findViewById(R.id.rv_audio_list);
            mPlayAdapter = new TwoWayAudioAdapter(R.layout.adapter_alarm_output);
            mPlayAdapter.L(recyclerView);
            // Taps on either entry go to an AlarmOutputClickListener bound to this activity.
            mPlayAdapter.R0(new AlarmOutputClickListener(this));
            com.dl7.recycler.f.a.a(this, recyclerView, true, mPlayAdapter);
            mPlayAdapter.Q0(mAudioInfos);

            Rect rect = new Rect();
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

            // The popup is given the screen height minus the top of the visible window frame. For
            // example, 2340 px minus a frame top of 80 px gives 2260 px.
            showOptionsPopup(view, getResources().getDisplayMetrics().heightPixels - rect.top, mPlayAdapter);
        }
    }
}
