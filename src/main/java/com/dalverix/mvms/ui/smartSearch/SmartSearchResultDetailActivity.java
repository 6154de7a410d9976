/*
 * Shows one smart-search result: its snapshot, a memo of device, event, object and time, and
 * recorded playback of the event's time window, with download of the snapshot, the video clip or
 * both. initData takes the shared result list from the application object and the index and extra
 * seconds from the intent, and onCreate then builds the LiveViewItem and the button and seek-bar
 * listeners. Tapping play connects the device if needed and searches its files. The file-list
 * event then sets the duration and starts the stream. A once-per-second CountDownTimer counts
 * remainingTime down and moves the seek bar, and stopPlayback returns everything to the idle
 * state. Device, stream and playback results all arrive as EventBus events on the main thread.
 */
package com.dalverix.mvms.ui.smartSearch;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalverix.mvms.DalverixApplication;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.CheckableAdapter;
import com.dalverix.mvms.adapter.item.CheckableItem;
import com.dalverix.mvms.state.ConnectionState;
import com.dalverix.mvms.state.DeviceReconnectEvent;
import com.dalverix.mvms.state.StartStreamEvent;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.MSSmartSearchItemInfoModel;
import com.dalverix.mvms.jni.playback.PlaybackFileData;
import com.dalverix.mvms.local.bean.PlaybackFileInfo;
import com.dalverix.mvms.local.event.DeviceEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.event.StreamEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.base.BaseActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.TimeUtils;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.utils.LogUtils;
import com.dalverix.mvms.widget.live.LiveViewItem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Overrides BaseActivity's getLayoutResId, initView, initListener and initData hooks. The fields
 * below are shared by the click listeners, the EventBus handlers and the progress timer, and all
 * of them run on the main thread except the snapshot save worker.
 */
public class SmartSearchResultDetailActivity extends BaseActivity {
    /************************************** UI *******************************************/
    @BindView(R.id.fl_top_area)
    FrameLayout mFlTopArea;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.live_view)
    FrameLayout mLiveViewLayout;
    @BindView(R.id.iv_play)
    ImageView mIvPlay;
    @BindView(R.id.ll_slider_progress)
    LinearLayout mLlSliderProgress;
    @BindView(R.id.seek_bar)
    SeekBar mSeekBar;
    @BindView(R.id.tv_start_time)
    TextView mTvStartTime;
    @BindView(R.id.tv_end_time)
    TextView mTvEndTime;
    @BindView(R.id.iv_zoom_operate)
    ImageView mIvZoomOperate;
    @BindView(R.id.ll_bottom_area)
    LinearLayout mLlBottomArea;
    @BindView(R.id.tv_memo)
    TextView mTvMemo;
    @BindView(R.id.iv_download_operate)
    ImageView mIvDownloadOperate;
    @BindView(R.id.tv_no_data)
    TextView mTvNoData;
    /**
     * Single loading dialog that showLoading creates on first use and then reuses with new text.
     * dismissProgressDialog hides it, and onDestroy dismisses it.
     */
    private MaterialDialog progressDialog;
    private MaterialDialog warningDialog;
    /**
     * Checklist shown as the download dialog's custom view. initRecyclerView builds a fresh
     * adapter and RecyclerView after each dialog, so the next dialog gets a view that is not still
     * attached to the previous one.
     */
    private CheckableAdapter adapter;
    private RecyclerView recyclerView;
    /*********************************************************************************/

    private static final String SMART_SEARCH_RESULT_POSITION_KEY = "SmartSearchResultPositionKey";
    /**
     * Intent key for the number of seconds of playback kept after the event's end time. initData
     * falls back to 10 when the extra is absent.
     */
    private static final String AFTER_PLAYBACK_TIME_KEY = "AfterPlaybackTimeKey";
    /**
     * Index into searchResults for the item on screen. Almost every method reads
     * searchResults.get(position) or currentItem, so it must be a valid index.
     */
    private int position = 0;
    private ArrayList<MSSmartSearchItemInfoModel> searchResults;
    private MSSmartSearchItemInfoModel currentItem;
    /**
     * Pattern that TimeUtils.toSeconds uses to parse the item's startTime and endTime strings.
     * loadCurrentItemInfo also splits startTime on the space in this pattern.
     */
    private String timeFormat ="yyyy-MM-dd HH:mm:ss";
    private LiveViewInfo liveViewInfo;
    private LiveViewItem liveViewItem;
    /**
     * Seconds added to the event end, both for the search window and for the clip that
     * downloadVideo requests.
     */
    private int afterPlaybackTime;
    /*
        playback control
     */
    private List<Device> devices;
    private Device device;

    /**
     * Event start in epoch milliseconds. It is the base for seeking, so seek bar progress p
     * seconds maps to startTimeMillis + p*1000.
     */
    private long startTimeMillis;

    /**
     * Event end plus afterPlaybackTime, in milliseconds. For example, an end of 1,000 s with 10
     * extra seconds gives 1,010,000 ms.
     */
    private long endTimeMillis;
    /**
     * Length in whole seconds of the recordings found by the last search. It is the seek bar
     * maximum and the timer length, and stays 0 until a search result arrives.
     */
    private long totalDuration;

    /**
     * Messages gathered from the search-failure events of the current search. Each new search
     * replaces it, so errors from an earlier attempt are not shown again.
     */
    private StringBuilder errorMessage = new StringBuilder();
    private boolean hasSearchError = false;
    /**
     * Tracks whether the progress timer is running, so that start and stop are idempotent and at
     * most one timer counts at a time.
     */
    private boolean isTimerStopped = true;
    private int tickIntervalMillis = 1000;
    /**
     * Seconds still to play. Each timer tick subtracts one, and the seek bar shows totalDuration -
     * remainingTime.
     */
    private long remainingTime;
    /**
     * While true, the periodic end-of-file and time-query events are ignored. The playback-event
     * code 30 sets it back to false.
     */
    private boolean isPlaybackBusy = false;
    /**
     * Last progress value reported by the seek bar, in seconds from the start of the recordings.
     */
    private int seekProgress;
    /**
     * Camera title built by loadCurrentItemInfo, for example "Door-CAM31". onCreate passes it into
     * LiveViewInfo.
     */
    private String deviceTitle = "";
    /**
     * Download choices read from the checklist dialog. shouldSaveVideo also holds back the
     * snapshot's own success and failure toasts.
     */
    private boolean shouldSaveSnapshot = false;
    private boolean shouldSaveVideo = false;

    private CountDownTimer progressTimer;

    /**
     * Static, so it is shared by every instance of this screen. initView and
     * onConfigurationChanged set it before updateLayoutMargins reads it.
     */
    protected static boolean isLandscape = false;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_smartsearch_result_detail;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The body reads searchResults and position, which initData fills, so it relies on
        // initData having run before this point.
        super.onCreate(savedInstanceState);

        // onResume registers too. EventBus rejects a second registration of the same subscriber,
        // so both places check first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        MSSmartSearchItemInfoModel currentResult = searchResults.get(position);
        // Without a stored device nothing below runs: no LiveViewItem, listeners or timer are set
        // up for the screen.
        device = DeviceMagDao.getDevice(currentResult.devId);
        if(device == null){
            return ;
        }

        boolean isNoDisplay = false;
        // Stream type 2 marks a snapshot-only result. The no-data text shows until
        // loadSnapshotImage receives an image and hides it.
        if(currentResult.streamType == 2){
            isNoDisplay = true;
        }
        mTvNoData.setVisibility(isNoDisplay ? View.VISIBLE : View.GONE);

        // The device id is narrowed from long to int for LiveViewInfo. The title is whatever
        // loadCurrentItemInfo built during initData.
        liveViewInfo = new LiveViewInfo((int) device.getId().longValue(), currentResult.chanId, deviceTitle, 0,currentResult.streamType);

        liveViewItem = new LiveViewItem(this, liveViewInfo, true, false);

        mLiveViewLayout.addView(liveViewItem);

        liveViewItem.setFullscreen(true);
        String startTime = currentResult.startTime;
        String endTime = currentResult.endTime;
        // toSeconds returns seconds, so both ends are scaled to milliseconds. afterPlaybackTime is
        // added in seconds before that scaling.
        startTimeMillis = TimeUtils.toSeconds(startTime, timeFormat) * 1000L;
        endTimeMillis = (TimeUtils.toSeconds(endTime, timeFormat) + afterPlaybackTime) * 1000L;
        liveViewItem.setPlayMode(1);

        // The snapshot must be requested after liveViewItem exists, because the request targets
        // its snapshot ImageView.
        loadSnapshotImage();
        liveViewItem.getmIvSnapshot().setScaleType(ImageView.ScaleType.FIT_XY);

        // A maximum of 0 marks "no recordings found yet". The end-of-file event (code 27) returns
        // early while it holds.
        mSeekBar.setMax(0);

        updateControlVisibility();

        // The first timer is built while totalDuration is still 0. startProgressTimer builds a new
        // one each time, so the real duration is used once it is known.
        createProgressTimer();

        // A paused item resumes both the local view and the device stream, and restarts the
        // countdown from remainingTime. Otherwise a fresh start runs through connect, file search
        // and the search-result event.
        mIvPlay.setOnClickListener(v -> {
            liveViewItem.getmIvAddItem().setVisibility(View.GONE);
            if (liveViewItem.isPaused()) {
                startProgressTimer();
                mIvPlay.setVisibility(View.GONE);
                mIvZoomOperate.setSelected(true);
                liveViewItem.resumePlay();
                DeviceHelper.getInstance().resumePlayback(liveViewItem.getDataInfo().getDevId(), liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(), liveViewItem.getDataInfo().getSplitId() );
            } else {
                // At progress 0 the stored playback time is reset to 0 before a fresh start.
                if (mSeekBar.getProgress() == 0) {
                    liveViewInfo.setPlaybackTime(0L);
                }
                liveViewItem.getmIvSnapshot().setVisibility(View.GONE);
                mIvPlay.setVisibility(View.GONE);
                ensureDeviceConnected();
            }
        });

        // Snapshot-only results download the image directly. Video results offer a choice only
        // when a snapshot has loaded, because loadSnapshotImage sets downloadSnapshotSuccess to 1.
        // Otherwise only the video is fetched.
        mIvDownloadOperate.setOnClickListener(v -> {
            if(searchResults.get(position).streamType == 2){
                downloadSnapshot();
            }else{
                if(searchResults.get(position).downloadSnapshotSuccess == 1){
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
                    builder.title(R.string.download)
                            .customView(recyclerView, true)
                            .positiveText(R.string.download)
                            .onPositive((dialog, which) -> {
                                // Index 0 is the screenshot entry and index 1 the recording entry,
                                // in the order initRecyclerView creates them.
                                shouldSaveSnapshot = ((CheckableItem)adapter.getItems().get(0)).isChecked();
                                shouldSaveVideo = ((CheckableItem)adapter.getItems().get(1)).isChecked();
                                if (shouldSaveSnapshot) {
                                    downloadSnapshot();
                                }
                                if (shouldSaveVideo) {
                                    downloadVideo();
                                }
                                // Builds a new checklist for the next dialog, because this one's
                                // view now belongs to the dialog being closed.
                                initRecyclerView();
                            })
                            .show();
                }else{
                    downloadVideo();
                }
            }
        });

        // Zoom toggles only while playing. The selected state of the button is the flag passed to
        // setZoomEnabled.
        mIvZoomOperate.setOnClickListener(v -> {
            if (liveViewItem.isPlaying()) {
                mIvZoomOperate.setSelected(!mIvZoomOperate.isSelected());
                liveViewItem.setZoomEnabled(mIvZoomOperate.isSelected());
            }
        });

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                seekProgress = progress;
                mSeekBar.setProgress(progress);
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Seeks only once the view is ready. For example, totalDuration 120 and a release
                // at 30 give remainingTime 90 and a seek time of startTimeMillis + 30,000 ms.
                if (liveViewItem.isReady()) {
                    remainingTime = totalDuration - seekProgress;
                    long seekTime = startTimeMillis + seekProgress * 1000L; // playback seek time
                    // If the stream has not started yet, the time is stored so that
                    // startPlaybackStream begins there. A running stream is told to seek instead.
                    if (liveViewItem.isStreamPending()) {
                        liveViewItem.getDataInfo().setPlaybackTime(seekTime);
                    } else {
                        DeviceHelper.getInstance().seekPlayback(
                                liveViewInfo.getDevId(),
                                liveViewInfo.getChanId(),
                                seekTime,
                                liveViewInfo.getIsSplit(),
                                liveViewInfo.getSplitId()
                        );
                    }
                    // A hidden play button means playback is active, so the countdown restarts
                    // from the new remainingTime.
                    if (mIvPlay.getVisibility() == View.GONE) {
                        stopProgressTimer();
                        startProgressTimer();
                    }
                }
            }
        });

    }

    @Override
    protected void initView() {
        // Reads the orientation the activity started in, because onConfigurationChanged reports
        // only later changes.
        isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayoutMargins();

        // With shouldStartStream false this only posts PlaybackEvent 465 with index 0.
        notifyPlaybackStart(1, false, false);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Built first so that the download dialog has a checklist even before any download.
        initRecyclerView();
        searchResults = ((DalverixApplication) getApplication()).getSmartSearchResults();
        // Defaults to 10 seconds after the event end, and to the first result when the index is
        // missing.
        afterPlaybackTime = getIntent().getIntExtra(AFTER_PLAYBACK_TIME_KEY, 10);
        position = getIntent().getIntExtra(SMART_SEARCH_RESULT_POSITION_KEY, 0);

        setupToolbarWithTitleRes(mToolbar, true, R.string.event_message);
        // Sets currentItem, deviceTitle, the memo text and the start-time label for the item at
        // position.
        loadCurrentItemInfo();

    }

    /**
     * Both entries start checked, so the dialog saves the snapshot and the video unless the user
     * unticks one.
     */
    public void initRecyclerView(){
        List items = Arrays.asList(
                new CheckableItem(getString( R.string.screenshotBtn), true),
                new CheckableItem(getString( R.string.recordBtn), true));
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CheckableAdapter(items);
        recyclerView.setAdapter(adapter);
    }
    /**
     * Start the detail screen for a position in the search results.
     */
    public static void start(Context context, int position, int afterPlaybackTime) {
        // Only the index travels in the intent. The result list is read from DalverixApplication, so
        // it must already hold that position.
        Intent intent = new Intent(context, SmartSearchResultDetailActivity.class);
        intent.putExtra(SMART_SEARCH_RESULT_POSITION_KEY, position);
        intent.putExtra(AFTER_PLAYBACK_TIME_KEY, afterPlaybackTime);
        context.startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The screen stays on only while the activity is visible. onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        super.onStop();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }


    /**
     * Searches with whatever range liveViewInfo already holds, unlike searchPlaybackFilesInRange.
     * Error state is reset first so that only this search's failures are reported.
     */
    private void searchAllPlaybackFiles() {
        errorMessage = new StringBuilder();
        hasSearchError = false;
        showLoading(getString(R.string.playback_search));
        DeviceHelper.getInstance().searchPlaybackFiles(Collections.singletonList(liveViewInfo), 0xFFFF);
    }

    /**
     * Limits the search to the event window, from startTimeMillis to endTimeMillis (end plus
     * afterPlaybackTime), on the non-split stream. The result comes back as DeviceEvent code 26,
     * and any failures as codes 24 or 25.
     */
    private void searchPlaybackFilesInRange() {
        errorMessage = new StringBuilder();
        hasSearchError = false;
        showLoading(getString(R.string.playback_search));
        liveViewInfo.setPlaybackStartTime(startTimeMillis);
        liveViewInfo.setPlaybackEndTime(endTimeMillis);
        liveViewInfo.setIsSplit(0);
        DeviceHelper.getInstance().searchPlaybackFiles(Collections.singletonList(liveViewInfo), 0xFFFF);
    }


    /**
     * A connected device is searched right away. Otherwise the connect request is sent, and the
     * search starts from the connect-result event (code 9) once the device reports online.
     */
    private void ensureDeviceConnected() {
        if (device.getIsConnect()) {
            searchPlaybackFilesInRange();
        } else {
            showLoading(getString(R.string.device_connect));
            devices = new ArrayList<>();
            devices.add(device);
            DeviceHelper.getInstance().connectDevices(devices, 0);
        }
    }

    /**
     * Does nothing until the view is ready. A connect status of 0 shows error 100 instead of
     * starting. An item already streaming is left alone, so repeated calls do not open a second
     * stream.
     */
    private void startPlaybackStream() {
        if (!liveViewItem.isReady()) {
            return;
        }

        if (device.getConnectStatus() == 0) {
            liveViewItem.setPlayStreamErr(100);
            liveViewItem.showErrorView(false);
            return ;
        }

        if (!liveViewItem.isStreaming()) {
            liveViewItem.resetStatus();
            liveViewItem.showLoading();
            // Starts at the playback time stored in the view's LiveViewInfo. That is 0 on a fresh
            // start, or the seek position if the user moved the bar before the stream came up.
            DeviceHelper.getInstance().startPlayback(liveViewItem.getIndex(), liveViewItem.getDataInfo().getDevId(),
                    liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getPlaybackTime(),
                    liveViewItem.getDataInfo().getIsSplit(), liveViewItem.getDataInfo().getSplitId(), liveViewItem.getPlayView(),
                    liveViewItem.getTranscodingInfo());
        }
    }

    /**
     * Marks playback as active in ConnectionState and preselects zoom before the stream is
     * requested.
     */
    private void enterPlaybackMode() {
        ConnectionState.getInstance().setPlaying(true);
        mIvZoomOperate.setSelected(true);
        startPlaybackStream();
    }

    /**
     * Shows a dialog only when search errors were collected. The flag decides whether confirming
     * also shows the play button again, and the search-result handler passes false.
     */
    private void showCloseDialog(boolean visibility) {
        if (errorMessage.length() > 0) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(R.string.warning)
                    .content(errorMessage.toString())
                    .positiveText(R.string.channel_close_dialog)
                    .onPositive((dialog, which) -> {
                        if (visibility) {
                            mIvPlay.setVisibility(View.VISIBLE);
                        }
                        dialog.dismiss();
                    })
                    .show();
        }
    }

    /**
     * Closes the device stream and returns every control to the idle state: timer stopped, zoom
     * off, snapshot and play button visible, seek bar at 0 and remainingTime reset to the full
     * duration.
     */
    private void stopPlayback() {
        // The stream is stopped only if it is running. closePlayback and its DeviceReconnectEvent
        // are sent in either case.
        if (liveViewItem.isStreaming()) {
            DeviceHelper.getInstance().stopPlaybackStream(liveViewItem.getDataInfo().getDevId(),
                    liveViewItem.getDataInfo().getChanId(),liveViewItem.getDataInfo().getIsSplit(),
                    liveViewItem.getDataInfo().getSplitId());
            ConnectionState.getInstance().addEvent(new DeviceReconnectEvent(liveViewItem.getDataInfo().getDevId(),
                    liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                    liveViewItem.getDataInfo().getSplitId()));
        }
        DeviceHelper.getInstance().closePlayback(liveViewItem.getDataInfo().getDevId(),
                liveViewItem.getDataInfo().getChanId(),liveViewItem.getDataInfo().getIsSplit(),
                liveViewItem.getDataInfo().getSplitId() );
        ConnectionState.getInstance().addEvent(new DeviceReconnectEvent(liveViewItem.getDataInfo().getDevId(),
                liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                liveViewItem.getDataInfo().getSplitId()));
        stopProgressTimer();
        if (liveViewItem.isZoomEnabled()) {
            liveViewItem.setZoomEnabled(false);
        }
        liveViewItem.resetPlayView();
        ConnectionState.getInstance().setPlaying(false);
        mIvPlay.setVisibility(View.VISIBLE);
        liveViewItem.getmIvSnapshot().setVisibility(View.VISIBLE);
        liveViewItem.getmIvAddItem().setVisibility(View.GONE);
        mSeekBar.setProgress(0);
        remainingTime = totalDuration;
        mIvZoomOperate.setSelected(false);
    }
    /**
     * Ticks every tickIntervalMillis, and playback ends when remainingTime reaches 0 rather than
     * in onFinish. For example, with totalDuration 120, thirty ticks leave remainingTime 90 and
     * set progress to 30.
     */
    private void createProgressTimer() {
        progressTimer = new CountDownTimer(totalDuration * tickIntervalMillis, tickIntervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (remainingTime <= 0) {
                    // stopPlayback already stops the timer and sets isTimerStopped.
                    // cancelProgressTimer then cancels the same object again.
                    stopPlayback();
                    cancelProgressTimer();
                } else {
                    remainingTime--;
                    int currentProgress = (int) (totalDuration - remainingTime);
                    mSeekBar.setProgress(currentProgress);
                }
            }
            @Override
            public void onFinish() {
            }
        };
    }
    /**
     * Cancels only a running timer and records that it stopped, so a later startProgressTimer can
     * create a new one.
     */
    private void stopProgressTimer() {
        if (!isTimerStopped) {
            progressTimer.cancel();
            isTimerStopped = true;
        }
    }
    /**
     * Builds a fresh CountDownTimer on every start, so it always uses the current totalDuration.
     * The flag stops a second timer from running alongside the first.
     */
    private void startProgressTimer() {
        if (isTimerStopped) {
            isTimerStopped = false;
            createProgressTimer();
            progressTimer.start();
        }
    }

    /**
     * Cancels without touching isTimerStopped. Only the tick that ends playback uses it, and by
     * then stopPlayback has already updated the flag.
     */
    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
        }
    }

    /**
     * Posts PlaybackEvent 465 with index 0, and starts the stream only when shouldStartStream is
     * true.
     */
    private void notifyPlaybackStart(int firstPlaybackIndex, boolean shouldStartStream, boolean isNewStart) {
        EventBus.getDefault().post(new PlaybackEvent(465,0));
        if (shouldStartStream) {
            startPlaybackStream();
        }
    }

    private void updateLayoutMargins() {
        ViewGroup.MarginLayoutParams topParams = (ViewGroup.MarginLayoutParams) mFlTopArea.getLayoutParams();
        ViewGroup.MarginLayoutParams bottomParams = (ViewGroup.MarginLayoutParams) mLlBottomArea.getLayoutParams();
        ViewGroup.MarginLayoutParams memoParams = (ViewGroup.MarginLayoutParams) mTvMemo.getLayoutParams();

        // In landscape both areas get 114 dp side margins and the memo moves up by 20 dp. Portrait
        // keeps full width and places the bottom area above 52 dp.
        int margin = (int) DensityUtil.dpToPx(this, isLandscape ? 114 : 0);
        topParams.leftMargin = topParams.rightMargin = margin;
        bottomParams.leftMargin = bottomParams.rightMargin = margin;

        if (isLandscape) {
            topParams.bottomMargin = (int) DensityUtil.dpToPx(this, 50);
            bottomParams.bottomMargin = (int) DensityUtil.dpToPx(this, 0);
            memoParams.bottomMargin = (int) DensityUtil.dpToPx(this, 20);
        } else {
            topParams.bottomMargin = (int) DensityUtil.dpToPx(this, 240);
            bottomParams.bottomMargin = (int) DensityUtil.dpToPx(this, 52);
            memoParams.bottomMargin = (int) DensityUtil.dpToPx(this, 0);
        }

        mFlTopArea.setLayoutParams(topParams);
        mLlBottomArea.setLayoutParams(bottomParams);
        mTvMemo.setLayoutParams(memoParams);
    }

    /**
     * When position is past the end of the list, nothing is set and currentItem stays null.
     */
    private void loadCurrentItemInfo() {
        if (position < searchResults.size()) {
            currentItem = searchResults.get(position);
            // Default name is "CAM" followed by the channel id and a literal "1", so channel 3
            // gives "CAM31". A stored IP camera name replaces it.
            String deviceName = "CAM" + currentItem.chanId + "1";

            IpCamera ipCamera = IpCameraMagDao.getIpCamera(currentItem.devId, currentItem.chanId);
            if (ipCamera != null) {
                deviceName = ipCamera.getName();
            }

            Device device = DeviceMagDao.getDevice(currentItem.devId);
            // The device name and a dash are prefixed only when the device is stored. For example,
            // "Door" and "CAM31" give "Door-CAM31".
            deviceTitle = (device != null ? device.getDevName() + "-" : "") + deviceName;

            // Four label and value lines: device title, event, object type and start time.
            String memoText = String.format("%s %s\n%s %s\n%s %s\n%s %s",
                    getString(R.string.device_name_title), deviceTitle,
                    getString(R.string.event), currentItem.selectedEvent,
                    getString(R.string.object_title), currentItem.objTypeStr,
                    getString(R.string.time), currentItem.startTime);
            mTvMemo.setText(memoText);

            // With the yyyy-MM-dd HH:mm:ss pattern the second part is the clock time, so only
            // HH:mm:ss is shown. A string without a space leaves the label unchanged.
            String[] timeParts = currentItem.startTime.split(" ");
            if (timeParts.length >= 2) {
                mTvStartTime.setText(timeParts[1]);
            }

        }

    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Margins are recomputed on rotation. Because this method is overridden, the activity is
        // not recreated for configuration changes routed here.
        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        updateLayoutMargins();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers again if an earlier onDestroy unregistered, then repeats the 465 notification
        // that initView sends.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        EventBus.getDefault().post(new PlaybackEvent(465,0));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Video playback stops when the screen leaves the foreground only while it has been
        // started, which the hidden play button shows. Snapshot-only items have no stream to stop.
        if (currentItem.streamType < 2 && mIvPlay.getVisibility() == View.GONE) {
            stopPlayback();
        }

    }

    @Override
    protected void onDestroy() {
        // Closes any open dialog before the window goes away, and unregisters so no events reach
        // the destroyed activity.
        if(null != progressDialog){
            progressDialog.dismiss();
        }
        if(null != warningDialog){
            warningDialog.cancel();
            warningDialog = null;
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(PlaybackEvent event) {
        // Codes 665, 675, 655 and 645 pass newIndex straight to the matching LiveViewItem drag or
        // play method. Code 265 ends a seek and restarts the countdown, and 545 pauses.
        switch ((int) event.eventType) {
            case 265:
                if (liveViewItem.isSeeking()) {
                    startProgressTimer();
                    liveViewItem.onSeekFinished();
                }
                break;
            case 665:
                liveViewItem.startDrag((int) event.newIndex);
                break;
            case 675:
                liveViewItem.drag((int) event.newIndex);
                break;
            case 645:
                liveViewItem.operatePlay((int) event.newIndex);
                break;
            case 545:
                // Pauses both the view and the device stream and stops the countdown, so
                // remainingTime stays where it was for the next resume.
                if (liveViewItem.isPlaying()) {
                    liveViewItem.pausePlay();
                    DeviceHelper.getInstance().pausePlayback(liveViewItem.getDataInfo().getDevId(),
                            liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                            liveViewItem.getDataInfo().getSplitId());
                    mIvPlay.setVisibility(View.VISIBLE);
                    mIvZoomOperate.setSelected(false);
                    stopProgressTimer();
                }
                break;
            case 655:
                liveViewItem.endDrag((int) event.newIndex);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeviceEvent event) {
        // Device results: 9 connect finished, 7 status-check answer, 14 stream error, 24/25 search
        // failure, 26 search result, and 27, 28, 29, 30 periodic playback reports.
        switch (event.eventType) {
            case 9:
                dismissProgressDialog();

                // devices is filled only by ensureDeviceConnected, so a connect event that comes
                // before this screen's own request is ignored.
                if (devices == null) {
                    break;
                }
                List<Device> offlineDevices = new ArrayList<>();
                // Each entry's status is refreshed from the stored copy before it is checked.
                for (Device deviceInfo : devices) {
                    Device savedDevice = DeviceMagDao.getDevice(deviceInfo.getId().intValue());
                    if (savedDevice != null) {
                        deviceInfo.setConnectStatus(savedDevice.getConnectStatus());
                        if (!deviceInfo.getIsConnect()) {
                            offlineDevices.add(deviceInfo);
                        }
                    }
                }

                // With every listed device online, actionType 0 runs the ranged search and any
                // other value searches all files. If some stay offline, only actionType 0 shows a
                // toast, and it names the first offline device.
                if (offlineDevices.isEmpty()) {
                    if (event.actionType == 0) {
                        searchPlaybackFilesInRange();
                    } else {
                        searchAllPlaybackFiles();
                    }
                } else {
                    if (event.actionType == 0) {
                        ToastUtils.showToast(offlineDevices.get(0).getDevName() + " " + getString(R.string.failed_to_send_request_try_again));
                    }
                }
                break;
            case 7:
                // This answers the status checks that the stream retries request. It applies only
                // to this item's device and only while a check is pending, and the flag is cleared
                // so that one answer is handled once.
                if (event.actionType != 0) {
                    LiveViewItem liveViewItem = this.liveViewItem;
                    if (liveViewItem.getDataInfo().getDevId() == event.device.getId().longValue() && liveViewItem.getIsCheckDeviceStatus()) {
                        liveViewItem.setIsCheckDeviceStatus(false);

                        // Status 2 restarts the stream at its stored playback time if the item
                        // still counts as streaming. Any other status shows the error view.
                        if (event.device.getConnectStatus() == 2) {
                            if (liveViewItem.isStreaming()) {
                                DeviceHelper.getInstance().startPlayback(liveViewItem.getIndex(), liveViewItem.getDataInfo().getDevId(),
                                        liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getPlaybackTime(),
                                        liveViewItem.getDataInfo().getIsSplit(), liveViewItem.getDataInfo().getSplitId(), liveViewItem.getPlayView(),
                                        liveViewItem.getTranscodingInfo());
                            }
                        } else {
                            liveViewItem.showErrorView(true);
                        }
                    }
                }
                break;
            case 14:
                if (liveViewItem != null) {
                    // Shows the error code reported by the device on the play view.
                    liveViewItem.setPlayStreamErr(event.result);
                    liveViewItem.showErrorView(false);
                }
                break;
            case 27:
                // End-of-file check: skipped while busy, for snapshot-only items and before any
                // duration is known. Once progress reaches the maximum, the bar resets and
                // playback stops.
                if (isPlaybackBusy) return;
                if (searchResults.get(position).streamType == 2 || mSeekBar.getMax() == 0) return;
                if (mSeekBar.getProgress() >= mSeekBar.getMax()) {
                    mSeekBar.setProgress(0);
                    stopPlayback();
                }
                break;
            case 24:
            case 25:
                // Error -1001 means no file was found and gets its own message. Every other
                // failure asks the user to refresh. Only errors for this screen's device and
                // channel are kept.
                if (event.result != 0) {
                    String errorMessage = getString(
                            event.result == -1001 ?
                                    R.string.playback_search_no_file :
                                    R.string.failed_to_connect_device_refresh_and_try_again
                    );
                    if (this.liveViewInfo.getDevId() == event.devId && this.liveViewInfo.getChanId() == event.chanId) {
                        // Each message is put in front of earlier ones, so the newest failure is
                        // listed first. hasSearchError makes the result handler show them instead
                        // of playing.
                        this.errorMessage.insert(0, this.liveViewInfo.getName() + " " + errorMessage + "\n");
                        hasSearchError = true;
                    }
                }
                break;
            case 28:
                if (isPlaybackBusy) return;
                // Asks the device for its current playback position only while the item is ready
                // and playing. The answer arrives as code 29.
                if (liveViewItem.isReady() && liveViewItem.isPlaying()) {
                    DeviceHelper.getInstance().queryPlaybackTime(liveViewItem.getIndex(), liveViewItem.getDataInfo().getDevId(),
                            liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                            liveViewItem.getDataInfo().getSplitId());
                }
                break;
            case 29:
                // Accepts only a successful answer with a positive time and an index. The time
                // comes in seconds and is stored in milliseconds for later restarts.
                if (event.result == 0 && event.time > 0 && event.index >= 0) {
                    if (liveViewItem != null && liveViewItem.isPlaying()) {
                        liveViewItem.getDataInfo().setPlaybackTime(event.time * 1000L);
                    }
                }
                break;
            case 30:
                isPlaybackBusy = false;
                break;
            case 26:
                // After a failed search the collected errors are shown. Otherwise the duration is
                // computed and playback begins.
                dismissProgressDialog();
                if (hasSearchError) {
                    showCloseDialog(false);
                } else {
                    // These locals shadow the fields, so the field startTimeMillis stays the event
                    // start and remains the base for seeking.
                    long endTimeMillis = 0;
                    PlaybackFileInfo playbackFileInfo = event.playbackFileList.get(0);
                    // The span runs from the first file's start to the latest file end. For
                    // example, files at 1,000,000 ms (offset 60,000) and 1,070,000 ms (offset
                    // 50,000) end at 1,120,000, which gives (1,120,000 - 1,000,000) / 1000 = 120
                    // seconds. Integer division drops any partial second.
                    long startTimeMillis = playbackFileInfo.list.get(0).millis;
                    for (PlaybackFileData fileData : playbackFileInfo.list) {
                        if (fileData.millis + fileData.offset > endTimeMillis) {
                            endTimeMillis = fileData.millis + fileData.offset;
                        }
                    }
                    totalDuration = (endTimeMillis - startTimeMillis) / 1000;
                    remainingTime = totalDuration;

                    // The seek bar counts whole seconds, so its maximum is totalDuration. The end
                    // label shows the last file end as HH:mm:ss in the default time zone.
                    mSeekBar.setMax((int) totalDuration);
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
                    mTvEndTime.setText(sdf.format(new Date(endTimeMillis)));
                    EventBus.getDefault().post(new PlaybackEvent(465,this.position));
                    enterPlaybackMode();
                }
                break;
        }
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StreamEvent event) {
        // Code 4 reports the result of starting a stream and code 5 a failure of a running stream.
        // A successful start is recorded as a StartStreamEvent.
        switch (event.eventType) {
            case 4:
                if (liveViewItem == null) {
                    return;
                }
                if (event.result == 0) {
                    ConnectionState.getInstance().addEvent(new StartStreamEvent(liveViewItem.getDataInfo().getDevId(),
                            liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                            liveViewItem.getDataInfo().getSplitId()));
                } else {
                    // A failure for an item that is no longer streaming only resets its state, and
                    // no retry is made.
                    if (!liveViewItem.isStreaming()) {
                        liveViewItem.resetStatus();
                        return;
                    }

                    // Error -1401 is final: error 2 is shown and the playback is closed without a
                    // retry.
                    if (event.result == -1401) {
                        liveViewItem.resetStatus();
                        liveViewItem.setPlayStreamErr(2);
                        liveViewItem.showErrorView(false);
                        DeviceHelper.getInstance().closePlayback(liveViewItem.getDataInfo().getDevId(),
                                liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                                liveViewItem.getDataInfo().getSplitId());
                        return;
                    }
                    LogUtils.log("[PlaybackActivity] [2] device[id=" + liveViewItem.getDataInfo().getDevId()
                            + ", chnId=" + liveViewItem.getDataInfo().getChanId() +", split=" + liveViewItem.getDataInfo().getSplitId()
                            + "] reconnect !!! try count is : " + liveViewItem.getTryCount());
                    // Below the retry limit, a device status check runs after 3 seconds and its
                    // answer arrives as DeviceEvent code 7. At the limit, reconnectPlayback is
                    // requested instead.
                    if (!liveViewItem.isRetryLimitReached()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The user may have stopped playback during the 3-second wait, so
                                // the streaming state is checked again before the device is
                                // queried.
                                if (!liveViewItem.isStreaming()) {
                                    liveViewItem.resetStatus();
                                    return;
                                }
                                liveViewItem.setIsCheckDeviceStatus(true);
                                DeviceHelper.getInstance().checkDeviceStatus(liveViewItem.getDataInfo().getDevId(),
                                        1);
                            }
                        }, 3000);
                    } else {
                        DeviceHelper.getInstance().reconnectPlayback(liveViewItem.getDataInfo().getDevId(),
                                liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                                liveViewItem.getDataInfo().getSplitId());
                    }
                }
                break;
            case 5:
                if (liveViewItem == null) {
                    return;
                }
                // A running stream that fails is stopped first, then retried through the same
                // delayed status check as a failed start.
                if (event.result != 0) {
                    if (!liveViewItem.isStreaming()) {
                        liveViewItem.resetStatus();
                        return;
                    }
                    LogUtils.log("[PlaybackActivity] [3] device[id=" + liveViewItem.getDataInfo().getDevId()
                            + ", chnId=" + liveViewItem.getDataInfo().getChanId() + ", split=" + liveViewItem.getDataInfo().getSplitId()
                            + "] reconnect !!! try count is : " + liveViewItem.getTryCount());
                    DeviceHelper.getInstance().stopPlaybackStream(liveViewItem.getDataInfo().getDevId(),
                            liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                            liveViewItem.getDataInfo().getSplitId());
                    if(!liveViewItem.isRetryLimitReached()) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (!liveViewItem.isStreaming()) {
                                    liveViewItem.resetStatus();
                                    return;
                                }
                                // From the second try on, a playing item switches to stream 2
                                // before the device status is checked again.
                                if (liveViewItem.isPlaying() && liveViewItem.getTryCount() > 1) {
                                    liveViewItem.switchStream(2);
                                }
                                liveViewItem.setIsCheckDeviceStatus(true);
                                DeviceHelper.getInstance().checkDeviceStatus(liveViewItem.getDataInfo().getDevId(),
                                        1);
                            }
                        }, 3000);
                    } else {
                        DeviceHelper.getInstance().reconnectPlayback(liveViewItem.getDataInfo().getDevId(),
                                liveViewItem.getDataInfo().getChanId(), liveViewItem.getDataInfo().getIsSplit(),
                                liveViewItem.getDataInfo().getSplitId());
                    }
                }
                break;
        }
    }


    /**
     * Snapshot-only results (stream type 2) have no play button, progress slider or zoom. Every
     * other type shows all three.
     */
    public void updateControlVisibility() {
        int isNoDisplay = View.VISIBLE;
        if(searchResults.get(position).streamType == 2){
            isNoDisplay = View.GONE;
        }
        mIvPlay.setVisibility(isNoDisplay);
        mLlSliderProgress.setVisibility(isNoDisplay);
        mIvZoomOperate.setVisibility(isNoDisplay);
    }

    /**
     * Glide loads the result model itself into the snapshot view, with a placeholder until it
     * arrives.
     */
    public void loadSnapshotImage() {
        DrawableRequestBuilder<MSSmartSearchItemInfoModel> bitmapRequest = Glide.with(this.liveViewItem.getmIvSnapshot().getContext())
                .load(searchResults.get(position));
        bitmapRequest.placeholder(R.drawable.ic_search_result_placeholder);

        bitmapRequest.into(new ImageViewTarget<GlideDrawable>(liveViewItem.getmIvSnapshot()){
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                super.onResourceReady(resource, glideAnimation);
                mTvNoData.setVisibility(View.GONE);
                // Records that a snapshot exists, which lets the download button offer the
                // snapshot and video choice.
                searchResults.get(position).downloadSnapshotSuccess = 1;
            }

            @Override
            protected void setResource(GlideDrawable resource) {
                mTvNoData.setVisibility(View.GONE);
                view.setImageDrawable(resource);
            }
        });

    }

    /**
     * Writes the bitmap as a JPEG at quality 90 into a new gallery entry. The content resolver
     * work runs on a new thread, away from the main thread.
     */
    private void saveSnapshotToGallery(Bitmap bitmap) {
        new Thread(() -> {
            try {
                Uri uri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
                if (TextUtils.isEmpty(uri.toString())) {
                    // This runs on a worker thread, so the toast is shown on the main thread.
                    // Snapshot toasts are held back when a video is also being saved, so the user
                    // sees only the video's result.
                    if(!shouldSaveVideo){
                        runOnUiThread(() -> ToastUtils.showToastRes(R.string.download_failed));
                    }
                    return;
                }
                OutputStream outputStream = this.getContentResolver().openOutputStream(uri);

                // compress reports whether the encoding succeeded, and the stream is closed on
                // both paths. Exceptions are only printed, so no toast appears for them.
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                    outputStream.close();
                    if(!shouldSaveVideo){
                        runOnUiThread(() -> ToastUtils.showToastRes(R.string.download_successfully));
                    }
                } else{
                    outputStream.close();
                    if(!shouldSaveVideo){
                        runOnUiThread(() -> ToastUtils.showToastRes(R.string.download_failed));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }

    /**
     * Fetches the current item's image again as a Bitmap, because saving needs raw pixels rather
     * than the displayed drawable.
     */
    private void downloadSnapshot(){
        Glide.with(this)
                .load(currentItem)
                .asBitmap()
                .into(new SimpleTarget<Bitmap>(){

                    @Override
                    public void onResourceReady(Bitmap resource,
                                  GlideAnimation<? super Bitmap> transition) {
                        saveSnapshotToGallery(resource);
                    }

                });

    }

    /**
     * The clip length is passed by storing afterPlaybackTime on the item before the request. The
     * callback closes the loading dialog whatever the outcome.
     */
    private void downloadVideo(){
        showLoading(getString( R.string.downloading));
        currentItem.afterPlaybackTime = afterPlaybackTime;
        DeviceHelper.getInstance().downloadSmartSearchFile(currentItem, (code, path) -> {
            dismissProgressDialog();
            // Only result code 0 with a non-empty path counts as success. The file at that path is
            // then copied into the video collection before the success toast.
            if(code == 0 && !path.isEmpty()){
                saveVideoToMediaStore(path);
                ToastUtils.showToastRes(R.string.download_successfully);
                return;
            }
            ToastUtils.showToastRes(R.string.download_failed);
        });

    }
    /**
     * Creates an mp4 entry under the Movies directory, using the whole download path as its
     * display name. The file is then copied into it in 1 KB chunks.
     */
    private void saveVideoToMediaStore(String path) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, path);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);

        Uri uri = getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try {
                OutputStream outStream = getContentResolver().openOutputStream(uri);
                InputStream in = Files.newInputStream(new File(path).toPath());
                byte[] buffer = new byte[1024];
                int len;
                while ((len = in.read(buffer)) > 0) {
                    outStream.write(buffer, 0, len);
                }
                outStream.flush();
                outStream.close();
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // After the copy, a media scan broadcast is sent for the new entry's URI.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        mediaScanIntent.setData(uri);
        sendBroadcast(mediaScanIntent);
    }

    /**
     * Keeps one dialog for the whole screen. Later calls only change its text and reshow it if
     * hidden. Touches outside do not cancel it.
     */
    public void showLoading(String msg) {
        if(null == progressDialog){
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(msg);
            builder.progress(true, 0);
            builder.canceledOnTouchOutside(false);
            progressDialog = builder.show();
        }else{
            progressDialog.setContent(msg);
            if(!progressDialog.isShowing()){
                progressDialog.show();
            }
        }

    }

    /**
     * Safe to call when no dialog exists or it is already hidden, as the search-result and
     * download handlers do.
     */
    private void dismissProgressDialog() {
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }
}
