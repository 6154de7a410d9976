/*
 * Plays one local recording given by path, showing its name and state in a scrolling message, an
 * elapsed/total time label and a 0–100 seek bar, with capture, slow, play/pause and fast buttons.
 * initData builds a LocalPlayerCtrl on the GL view, starts playback and a 200 ms timer that
 * refreshes the time and seek bar and replays the file when the player reports it has finished.
 * Every tap shows the control bar and restarts a three-second hide timer. onStop releases the
 * player, finishing if the app is in the foreground, otherwise flagging needsRestart so onStart
 * rebuilds the player and plays again.
 */
package com.dalverix.mvms.ui.manager.file;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.DateUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.MediaUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.widget.LocalPlayerCtrl;
import com.dalverix.mvms.widget.MarqueeTextView;
import com.dalverix.mvms.widget.gl.FileManagerPlayView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.trello.rxlifecycle2.android.ActivityEvent;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class RecordPlayerActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    //GL
    @BindView(R.id.gl_sv)
    FileManagerPlayView mPlayView;

    @BindView(R.id.mtv_msg)
    MarqueeTextView mVideoMsg;//播放信息

    @BindView(R.id.tv_time)
    TextView mTvTime;//时间

    @BindView(R.id.ll_control)
    LinearLayout mControl;//控制

    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;

    @BindView(R.id.btn_capture)
    Button mBtnCapture;

    @BindView(R.id.btn_slow)
    Button mBtnSlow;

    @BindView(R.id.btn_play)
    Button mBtnPlay;

    @BindView(R.id.btn_fast)
    Button mBtnFast;

    @BindView(R.id.rl_play_container)
    RelativeLayout mRlPlayContainer;

    /**
     * Full path from the "path" extra; fileName is the part after its last slash and prefixes
     * every state message.
     */
    private String filePath;
    private String fileName;
    private LocalPlayerCtrl player;

    /**
     * True while playback is paused; togglePlay flips it, and changeSpeed, capturePicture and
     * seek-bar drags are ignored while it is set.
     */
    private boolean isPaused = false;
    /**
     * Set once onStop has handed the player to a background release, so the release runs only once
     * and togglePlay does nothing until onStart rebuilds the player.
     */
    private boolean released = false;
    /**
     * Set with released when the app went to the background in onStop; onStart clears both and
     * creates a new player.
     */
    private boolean needsRestart = false;
    private boolean resumeOnStart = false;

    /**
     * Holds the 200 ms progress subscription; non-null means a timer is already running, so
     * startProgressTimer will not start a second one.
     */
    Disposable progressDisposable;// 播放进度对象
    Disposable controlsHideDisposable;// 隐藏控制条对象

    private int totalDuration;//总时长
    private int paddingLeftRight;
    private int paddingTopBottom;
    /**
     * Extra bottom padding in landscape, 45 dp converted to pixels in initView.
     */
    private int bottomPadding;//横屏下padding

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_record_player;
    }

    @Override
    protected void initView() {
        paddingLeftRight = getResources().getDimensionPixelSize(R.dimen.record_margin_lr);
        paddingTopBottom = getResources().getDimensionPixelSize(R.dimen.record_margin_tb);
        bottomPadding = (int) DensityUtil.dpToPx(this, 45.0F);
    }

    @Override
    protected void initData() {
        setupToolbar(mToolbar, true, "");
        filePath = getIntent().getStringExtra("path");
        // For "/a/b/clip.mp4" lastIndexOf gives the last slash, so fileName becomes "clip.mp4"; a
        // path without a slash gives index -1 and keeps the whole string.
        fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
        player = new LocalPlayerCtrl(this, mPlayView);

        if (!"".equals(filePath)) {
            player.play(filePath);
            mBtnPlay.setBackgroundResource(R.drawable.ic_file_manager_pause);
            isPaused = false;
            // Cached once here and used as the total in every time label and as the divisor for
            // the seek-bar percentage.
            totalDuration = player.getVideoDuration();
            showControlsTemporarily();
            mVideoMsg.setText(fileName + " " + getString(R.string.playing));
            mTvTime.setText(String.valueOf("00:00:00/" + formatTime(totalDuration)));
            startProgressTimer();
        }

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Ignores changes made by setProgress in the progress timer, so only user drags
                // seek.
                if (!fromUser) {
                    return;
                }
                if (!isPaused && null != player) {
                    // Maps percent back to player time with integer math: progress 50 with
                    // duration 200 gives 50*200/100 = 100.
                    int progressTime = Math.round(seekBar.getProgress() * player.getVideoDuration() / 100);
                    player.seekTime(progressTime);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    protected void initListener() {
        // Same padding rule as onConfigurationChanged, applied once for the orientation the
        // activity starts in.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mRlPlayContainer.setPadding(paddingTopBottom, 0, paddingTopBottom, bottomPadding);
        } else {
            mRlPlayContainer.setPadding(0, paddingLeftRight, 0, paddingLeftRight);
        }
    }

    @OnClick({R.id.gl_sv, R.id.btn_capture, R.id.btn_slow, R.id.btn_play, R.id.btn_fast})
    public void onClick(View view) {
        // Every click, including on the play surface itself, reveals the controls and resets their
        // hide timer.
        showControlsTemporarily();

        switch (view.getId()) {
            case R.id.btn_capture:
                AppUtils.logInfo(this, "capture");
                // Capture runs only after write-storage permission is granted, and creates the
                // data directory before taking the picture.
                new RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        if (granted) {
                            AppUtils.createDataDir(RecordPlayerActivity.this);
                            capturePicture();
                        } else {
                            ToastUtils.showToastRes(R.string.storage_permission_is_disabled);
                        }
                    }
                });
                break;
            case R.id.btn_slow:
                AppUtils.logInfo(this, "slow");
                changeSpeed(false);
                break;
            case R.id.btn_play:
                AppUtils.logInfo(this, "play");
                togglePlay();
                break;
            case R.id.btn_fast:
                AppUtils.logInfo(this, "fast");
                changeSpeed(true);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape pads left and right with the record_margin_tb size and leaves room at the
        // bottom; portrait pads top and bottom with record_margin_lr.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            mRlPlayContainer.setPadding(paddingTopBottom, 0, paddingTopBottom, bottomPadding);
        } else {//竖屏
            mRlPlayContainer.setPadding(0, paddingLeftRight, 0, paddingLeftRight);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on while the activity is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Rebuilds the player released in a background onStop and restarts playback and the
        // progress timer; totalDuration keeps the value read in initData.
        if (needsRestart) {
            needsRestart = false;
            released = false;
            player = new LocalPlayerCtrl(this, mPlayView);
            if (!"".equals(filePath)) {
                player.play(filePath);
                mBtnPlay.setBackgroundResource(R.drawable.ic_file_manager_pause);
                isPaused = false;
                mVideoMsg.setText(fileName + " " + getString(R.string.playing));
                startProgressTimer();
            }
            if (resumeOnStart) {
                resumeOnStart = false;
                togglePlay();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (null != progressDisposable) {
            progressDisposable.dispose();
            progressDisposable = null;
        }

        // In the foreground the player is released on this thread and the activity closes;
        // otherwise release moves to a worker and the activity waits for onStart.
        if (AppUtils.isAppInForeground(this)) {
            if (null != player) {
                player.stop();
                player.destroyPlayer();
                player = null;
            }
            finish();
        } else {
            if (!released && null != player) {
                released = true;
                needsRestart = true;
                // The field is cleared before the worker runs, so UI code sees null and skips the
                // player while releasing still points at it.
                final LocalPlayerCtrl releasing = player;
                player = null;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        releasing.stop();
                        releasing.destroyPlayer();
                    }
                };
                ChannelTaskExecutor.getInstance().execute(runnable);// 启动线程单独调用，释放资源
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    // Handling capture message
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Reacts only to the message code posted by capturePicture, passing the saved picture
            // path to MediaUtils.scanMediaFile.
            if (msg.what == 1012) {
                String picFilePath = (String) msg.obj;
                MediaUtils.scanMediaFile(RecordPlayerActivity.this, picFilePath);
            }
        }
    };

    /**
     * 开始播放/暂停
     */
    private void togglePlay() {
        // Both guards cover the window after a background release and before onStart builds a new
        // player.
        if (released) {
            return;
        }
        if (null == player) {
            return;
        }
        if (isPaused) {
            player.resume();
            mBtnPlay.setBackgroundResource(R.drawable.ic_file_manager_pause);
            mVideoMsg.setText(fileName + " " + getString(R.string.playing));
            isPaused = false;

            // After resuming, the message is redrawn from the player's current speed so a
            // non-normal speed stays visible.
            int speed = player.getPlaySpeed();
            showSpeed(speed);
        } else {
            player.pause();
            mBtnPlay.setBackgroundResource(R.drawable.ic_file_manager_record_play);
            int currentTime = player.getVideoCurTime();
            // Pausing at the end, when the current time equals the total or is zero after the
            // first play, shows the finished message and closes the activity instead of pausing.
            if (totalDuration == currentTime || (0 == currentTime && !player.isFirstPlay())) {
                mVideoMsg.setText(fileName + " " + getString(R.string.finish));
                finish();
            } else {
                mVideoMsg.setText(fileName + " " + getString(R.string.pause));
            }
            isPaused = true;
        }
    }

    /**
     * 回放加速-减速
     *
     * @param change true加速，false减速
     */
    private void changeSpeed(boolean change) {
        // Speed changes apply only while playing; the label is refreshed from the speed the player
        // reports afterward.
        if (isPaused) {
            return;
        }

        if (null != player) {
            if (change) {
                player.fast();
            } else {
                player.slow();
            }
            int speed = player.getPlaySpeed();
            showSpeed(speed);
        }
    }

    private void startProgressTimer() {
        if (null == progressDisposable) {
            Observable.interval(200L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())//监听回调在主线程
                    .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                    .subscribe(new Observer<Long>() {

                        @Override
                        public void onSubscribe(@NonNull Disposable d) {
                            progressDisposable = d;
                        }

                        @Override
                        public void onNext(@NonNull Long aLong) {
                            // player is read on each tick without a null check, so the timer
                            // relies on onStop disposing it before the player is released.
                            if (!player.isFinish()) {
                                int currentTime = player.getVideoCurTime();
                                mTvTime.setText(formatTime(currentTime) + "/" + formatTime(totalDuration));

                                if (totalDuration == 0) {
                                    mSeekBar.setProgress(0);
                                } else {
                                    // Percent of the total: 30 of 120 gives 3000/120 = 25; the
                                    // zero branch avoids dividing by zero when no duration was
                                    // read.
                                    mSeekBar.setProgress(Math.round(currentTime * 100 / totalDuration));
                                }
                            }
                            // 如果播放完成,则重新开始播放
                            else {
                                // On completion the file is replayed from the start, then
                                // togglePlay runs with isPaused false, so it pauses the new
                                // playback or, when its end check matches, closes the activity.
                                player.stop();
                                player.play(filePath);
                                int currentTime = player.getVideoCurTime();

                                mTvTime.setText(formatTime(currentTime) + "/" + formatTime(totalDuration));

                                togglePlay();
                            }
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * Maps the player's speed level to a label: 0 normal, -1 and -2 slower, 1 and 2 faster; any
     * other value leaves the message unchanged.
     */
    private void showSpeed(int speed) {
        if (speed == 0) {
            mVideoMsg.setText(fileName + " " + getResources().getString(R.string.playing));
        } else if (speed == -1) {
            mVideoMsg.setText(fileName + " " + getResources().getString(R.string.speed) + " " + "x0.5");
        } else if (speed == -2) {
            mVideoMsg.setText(fileName + " " + getResources().getString(R.string.speed) + " " + "x0.25");
        } else if (speed == 1) {
            mVideoMsg.setText(fileName + " " + getResources().getString(R.string.speed) + " " + "x2");
        } else if (speed == 2) {
            mVideoMsg.setText(fileName + " " + getResources().getString(R.string.speed) + " " + "x4");
        }
    }

    private void showControlsTemporarily() {
        mControl.setVisibility(View.VISIBLE);

        // Disposing the earlier timer means repeated taps keep the controls visible until three
        // seconds after the last tap.
        if (null != controlsHideDisposable) {
            controlsHideDisposable.dispose();
        }
        // 3秒后隐藏控制条
        Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())//监听回调在主线程
                .compose(this.bindUntilEvent(ActivityEvent.DESTROY))
                .subscribe(new Observer<Long>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                        controlsHideDisposable = d;
                    }

                    @Override
                    public void onNext(@NonNull Long aLong) {
                        mControl.setVisibility(View.GONE);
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
     * 抓拍截图当前播放状态的图片。
     */
    private void capturePicture() {
        // Captures only while playing; pickPicture returns the saved file path, or an empty value
        // when nothing was saved.
        if (isPaused) {
            return;
        }
        if (null == player) {
            return;
        }

        String picFilePath = player.pickPicture();
        if (!TextUtils.isEmpty(picFilePath)) {
            ToastUtils.showToast("\"" + picFilePath + "\"");
            Message scanMsg = new Message();
            scanMsg.what = 1012;
            scanMsg.obj = picFilePath;
            // The scan is delayed by two seconds through messageHandler rather than run
            // immediately.
            messageHandler.sendMessageDelayed(scanMsg, 2 * 1000);

            ToastUtils.showToast(picFilePath);
        }
    }

    private String formatTime(int seconds) {
        // Splits seconds into h:m:s, each padded by DateUtils.padTwoDigits: 3725 gives 1, 2 and 5,
        // so "01:02:05".
        int hour = seconds / 3600;
        int minute = (seconds % 3600) / 60;
        int second = seconds % 60;

        return DateUtils.padTwoDigits(hour) + ":"
                + DateUtils.padTwoDigits(minute) + ":"
                + DateUtils.padTwoDigits(second);
    }

    public static void start(Context context, String path) {
        Intent starter = new Intent(context, RecordPlayerActivity.class);
        starter.putExtra("path", path);
        context.startActivity(starter);
    }
}
