/*
 * Runs one tile of a live-view or playback grid. It is a FrameLayout around a natively rendered
 * PlayView, with title, loading, error and stream-info overlays, and it tracks the channel's state
 * in playState. Play, pause, stop and release requests become EventBus events or direct MsNdkCtrl
 * calls, and outside code reports back through startPlaying, showError, setResolution and similar
 * setters. updateViewState derives every overlay's visibility, and the streaming flag, from the
 * state. Touches go to PTZ drag, fisheye or pinch-zoom handling in that priority, and two worker
 * threads hand results back through messageHandler.
 */
package com.dalverix.mvms.widget.live;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalverix.mvms.R;
import com.dalverix.mvms.util.CommonUtils;
import com.dalverix.mvms.util.DensityUtil;
import com.dalverix.mvms.util.MediaUtils;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.engine.DeviceConnectManager;
import com.dalverix.mvms.engine.LivePtzCtrlTask;
import com.dalverix.mvms.engine.PlaybackReleaseTask;
import com.dalverix.mvms.engine.SetTranscodingTask;
import com.dalverix.mvms.engine.SlotTaskExecutor;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.TranscodingInfo;
import com.dalverix.mvms.local.event.BlockEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.event.PlaybackBlockEvent;
import com.dalverix.mvms.local.event.PlaybackEvent;
import com.dalverix.mvms.local.event.PlaybackTimeEvent;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.widget.AudioTalker;
import com.dalverix.mvms.widget.gl.PlayView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import org.greenrobot.eventbus.EventBus;

public class LiveViewItem extends FrameLayout implements View.OnTouchListener {
    // State constants
    private static final int VIEW_LOADING = 0X0;
    /**
     * Play states held in playState. VIEW_LOADING and VIEW_CLOSE count as idle; VIEW_PLAY,
     * VIEW_CONNECT and VIEW_PAUSE count as active. VIEW_FINISH is set only by finishPlayback, and
     * VIEW_ERROR by showError, onNoPermission and the offline-device path of startConnect.
     */
    private static final int VIEW_PLAY = 0X1;
    private static final int VIEW_CONNECT = 0X2;
    private static final int VIEW_ERROR = 0X3;
    private static final int VIEW_CLOSE = 0X4;
    private static final int VIEW_PAUSE = 0X5;
    private static final int VIEW_FINISH = 0X6;

    /**
     * Source-only marker placed on updateViewState's parameter to show it takes one of the VIEW_
     * values; it is discarded at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface LiveStatus {
    }

    // Border colors
    private static final int SELECTED_BORDER_COLOR = Color.parseColor("#ff5677fc");
    /**
     * onDraw switches between these two colours according to focused.
     */
    private static final int DEFAULT_BORDER_COLOR = Color.parseColor("#ffcccccc");
    /**
     * messageHandler codes: MSG_RECONNECT reruns startConnect, and MSG_UPDATE_ERROR_VIEW carries
     * an Integer status in obj for showError.
     */
    private static final int MSG_RECONNECT = 0x02711;
    private static final int MSG_UPDATE_ERROR_VIEW = 0x02712;
    /**
     * Fixed at construction. isPlayback selects playback events and native calls over live ones,
     * and isSplit goes to native calls as 1 or 0 together with the split id.
     */
    private final boolean isPlayback;
    private final boolean isSplit;
    /**
     * Resource strings read once in the constructor and used as prefixes of the stream-info texts.
     */
    private final String bitRateLabel;
    private final String frameRateLabel;
    private final String resolutionLabel;
    private final String codecLabel;
    private final String onlineLabel;
    /**
     * Horizontal title padding in pixels (5 dp left, 20 dp right); updateTextSizes supplies only
     * the vertical part.
     */
    private final int paddingLeft;
    private final int paddingRight;
    // Layout
    @BindView(R.id.fl_live_item)
    FrameLayout mFlLiveItem;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    @BindView(R.id.pb_loading)
    MaterialProgressBar mPbLoading;
    @BindView(R.id.iv_add_item)
    ImageView mIvAddItem;
    @BindView(R.id.iv_disconnect)
    ImageView mIvDisconnect;
    @BindView(R.id.play_view)
    PlayView mPlayView;
    @BindView(R.id.ll_stream_info)
    LinearLayout mLlStreamInfo;
    @BindView(R.id.tv_p2p_mode)
    TextView mTvP2pMode;
    @BindView(R.id.tv_bit_rate)
    TextView mTvBitRate;
    @BindView(R.id.tv_frame_rate)
    TextView mTvFrameRate;
    @BindView(R.id.tv_resolution)
    TextView mTvResolution;
    @BindView(R.id.tv_video_codec)
    TextView mTvVideoCodec;
    @BindView(R.id.ll_bottom_info)
    LinearLayout mLlBottomInfo;
    @BindView(R.id.iv_record_dot)
    ImageView mIvRecordDot;
    @BindView(R.id.iv_sound_state)
    ImageView mIvSoundState;
    @BindView(R.id.iv_talk_state)
    ImageView mIvTalkState;
    @BindView(R.id.iv_snapshot)
    ImageView mIvSnapshot;
    // Drawing
    private Paint paint;
    /**
     * Kept equal to the view bounds by onSizeChanged; onDraw strokes it as the tile border.
     */
    private RectF borderRect = new RectF();
    private float strokeWidth;
    private float selectedStrokeWidth;
    private Context context;
    private LiveViewInfo info;
    private ItemTouchListener itemTouchListener;
    // State
    private GestureDetector gestureDetector;
    private AudioTalker talker;
    private boolean focused = false;
    /**
     * Current tile state, one of the VIEW_ constants; connectThread and playStreamThread also read
     * it.
     */
    private int playState = VIEW_LOADING;
    private boolean isFullscreen = false;
    /**
     * When set, taps and icon clicks only toggle the fullscreen bar and never reach
     * itemTouchListener.
     */
    private boolean isForbidTouch = false;
    private boolean isP2pSupported = false;
    /**
     * Set from the device type in initPlay and updateInfoAndPlay; it also decides whether
     * updateP2pModeText leaves out the online count.
     */
    public boolean isSpeedCapable = false;
    private boolean isNvrDevice = false;
    /**
     * One of the three touch modes; onTouch checks isPtzDragMode first, then isFishEyeMode, then
     * streaming.
     */
    private boolean isPtzDragMode = false;
    /**
     * Follows VIEW_PLAY through updateViewState unless setZoomMode overrides it; it gates
     * pinch-zoom and pan.
     */
    private boolean streaming = false;
    private boolean isFishEyeMode = false;
    private boolean isRecording = false;
    /**
     * Set on a fullscreen ACTION_DOWN in PTZ and fisheye modes and cleared by any real drag, pan
     * or zoom step. If it is still set at ACTION_UP, the press counts as a tap and toggles the
     * fullscreen bar.
     */
    private boolean pressedInFullscreen = false;
    private boolean isDisplayOriginal = false;
    private boolean isStreamInfoEnabled = false;
    /**
     * Last video size seen by updateAspectRatio. -1 means none yet, so no letterboxing is applied.
     */
    private int aspectWidth = -1;
    private int aspectHeight = -1;
    /**
     * Playback speed step. -2, -1, 0, 1 and 2 show as x0.25, x0.5, normal, x2 and x4 in
     * updateTitleForSpeed. restartStream, reconnect and stopPlayback reset it to 0.
     */
    private int speedLevel = 0;
    /**
     * Set by releaseView so that the next draw applies updateViewState(playState).
     */
    private boolean needsStateRefresh = false;
    private boolean isTranscoding = false;
    /**
     * Per-channel transcoding settings. Mode 1 makes startConnect queue a SetTranscodingTask for a
     * playback tile.
     */
    private TranscodingInfo transcodingInfo;
    private String snapshotError;
    /**
     * Serves only the white-light timeout; messageHandler serves the worker threads.
     */
    private Handler uiHandler = new Handler();
    // Threads
    private Thread connectThread;
    private Thread playStreamThread;
    // Dimensions
    private int videoWidth;
    private int videoHeight;
    private int viewWidth;
    private int viewHeight;
    private int parentHeight;
    /**
     * One twentieth of the tile's diagonal, set by updateSize. A PTZ drag must cover more than
     * this many pixels before a direction command is sent.
     */
    private float dragThreshold;
    /**
     * Fisheye touch phase: 0 idle, 1 one finger down, 2 a second finger down.
     */
    private int touchMode;
    private float touchStartX;
    private float touchStartY;
    private float lastPinchDistance;
    // PTZ
    private float lastRawX;
    private float lastRawY;
    // Audio/Video
    private int onlineCount;
    private boolean isH265;
    /**
     * Gets events only when onTouch passes them on, that is outside PTZ and fisheye modes.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        // Set on every down and cleared by the first scroll that is let through.
        private boolean downHandled;

        @Override
        public boolean onDown(MotionEvent e) {
            downHandled = true;
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Long press is switched off here; onTouch switches it back on before the next event
            // reaches the detector.
            gestureDetector.setIsLongpressEnabled(false);
            if (isForbidTouch) {
                if (isPlayback) {
                    EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SWITCH_FULL_BAR, -1));
                } else {
                    EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SWITCH_FULL_BAR, -1));
                }
            } else {
                // Outside forbid-touch mode the double tap reaches the listener with the tile's
                // index, whether or not the tile holds a channel.
                if (itemTouchListener != null) {
                    itemTouchListener.onItemDoubleTap(info.getIndex());
                }
            }
            return super.onDoubleTap(e);
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // A long press counts only on a tile with a valid channel that is neither closed nor
            // in the idle loading state.
            boolean enable = info.isValid() && playState != LiveViewItem.VIEW_CLOSE && playState != LiveViewItem.VIEW_LOADING;
            if (!isForbidTouch && enable && itemTouchListener != null) {
                itemTouchListener.onItemLongPress(info.getIndex());
            }
            super.onLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // In forbid-touch mode the first scroll after a down is refused and downHandled stays
            // set, so every scroll of that gesture is refused. Otherwise the flag clears and the
            // default result, false, is returned.
            if (downHandled) {
                if (isForbidTouch) {
                    return false;
                }
                downHandled = false;
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // A tap toggles the bar when touch is forbidden, goes to the listener on a valid tile,
            // and otherwise toggles the bar in fullscreen. An empty tile is also announced as the
            // selected index, so in forbid-touch mode both events can be posted.
            boolean enable = info.isValid();
            if (isForbidTouch) {
                if (isPlayback) {
                    EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SWITCH_FULL_BAR, -1));
                } else {
                    EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SWITCH_FULL_BAR, -1));
                }
            } else if (enable && itemTouchListener != null) {
                itemTouchListener.onItemSingleTap(info.getIndex());
            } else if (isFullscreen) {
                if (isPlayback) {
                    EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SWITCH_FULL_BAR, -1));
                } else {
                    EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SWITCH_FULL_BAR, -1));
                }
            }
            if (!enable) {
                if (isPlayback) {
                    EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SELECTED_INDEX, info.getIndex()));
                } else {
                    EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SELECTED_INDEX, info.getIndex()));
                }
            }
            return super.onSingleTapConfirmed(e);
        }
    };
    /**
     * Pan offset in zoomed pixels. moveView keeps it between 0 and size*(zoomScale-1), and
     * setViewPara resets it to 0 when the scale returns to 1.
     */
    float panX = 0;
    float panY = 0;
    /** The state of touch: NONE, DOWN, OR POINTER_DOWN */
    int touchState = 0;
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_DOWN = 1;
    private static final int TOUCH_POINTER_DOWN = 2;
    /** The zoom scale of image */
    float zoomScale = 1f;
    /** The distance between 2 fingers of last 2 touch times */
    float lastZoomDistance = 1f;
    /**
     * Pan origin. moveView receives the finger's offset from this point, and the point then moves
     * to the finger.
     */
    PointF touchDownPoint = new PointF();
    /**
     * Midpoint of the two fingers at ACTION_POINTER_DOWN, in unzoomed image coordinates; it is
     * held for the whole pinch.
     */
    PointF pinchCenter = new PointF();
    /**
     * Visible region as four normalised corners with y growing upward; (0,1), (1,1), (0,0) and
     * (1,0) show the whole frame. They are read from native code when a pinch starts, and each
     * zoom step adjusts them before sending all four back.
     */
    PointF topLeftPoint = new PointF();
    PointF topRightPoint = new PointF();
    PointF bottomLeftPoint = new PointF();
    PointF bottomRightPoint = new PointF();
    private boolean isTalking;
    private boolean isPtzWhiteLightOn;
    /**
     * Runs 30 seconds after setPtzWhiteLightOn unless setPtzWhiteLightOff removes it; it clears
     * the flag and posts an update event.
     */
    private Runnable whiteLightOffTask = new Runnable() {
        @Override
        public void run() {
            isPtzWhiteLightOn = false;
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_PTZ_WHITE_LIGHT));
        }
    };
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs this view. The worker threads hand it their results, so startConnect and
     * showError run there and not on the worker.
     */
    private Handler messageHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_RECONNECT:
                    startConnect();
                    break;
                case MSG_UPDATE_ERROR_VIEW:
                    int code = (int) msg.obj;
                    showError(code);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Constructor
     *
     * @param context    Context
     * @param info       Live view info
     * @param isPlayback Whether this is playback mode
     * @param isSplit    Whether this is split play
     */
    public LiveViewItem(@NonNull Context context, @NonNull LiveViewInfo info, boolean isPlayback, boolean isSplit) {
        super(context);
        isTalking = false;
        this.context = context;
        this.info = info;
        this.isDisplayOriginal = Settings.isImageRatio();
        this.isStreamInfoEnabled = Settings.isShowStreamInfo();
        this.isPlayback = isPlayback;
        this.isSplit = isSplit;
        // initViews must run first: it inflates the layout and binds the views that the following
        // lines use, such as mPlayView and mIvTalkState.
        initViews();
        // Playback and split flags reach PlayView before initPlay does any native init.
        mPlayView.setPlaybackMode(isPlayback);
        mPlayView.setSplitPlayMode(isSplit, info.getSplitId());

        Resources res = getResources();
        this.bitRateLabel = res.getString(R.string.stream_bit_rate);
        this.frameRateLabel = res.getString(R.string.stream_frame_rate);
        this.resolutionLabel = res.getString(R.string.stream_resolution);
        this.codecLabel = res.getString(R.string.stream_video_codec);
        this.onlineLabel = res.getString(R.string.stream_online_num);
        this.paddingLeft = (int) DensityUtil.dp2px(this.context, 5f);
        this.paddingRight = (int) DensityUtil.dp2px(this.context, 20f);
        // The talk icon is offered only in live view.
        mIvTalkState.setVisibility(isPlayback ? GONE : VISIBLE);
        // Built last from the channel ids; initPlay and updateInfoAndPlay rebuild it only once it
        // reports itself invalid.
        transcodingInfo = new TranscodingInfo(info.getDevId(), info.getChanId());
    }

    /**
     * Maps the two-finger midpoint from a screen position to a position in the unzoomed image by
     * adding the pan offset and dividing by zoomScale. Example: pan (100, 0), midpoint (200, 150)
     * and zoomScale 2 give (150, 75).
     */
    private void mapPinchCenter(PointF pcp, MotionEvent event) {
        float x1 = event.getX(0);
        float y1 = event.getY(0);
        float x2 = event.getX(1);
        float y2 = event.getY(1);
        float cx = (x1 + x2) / 2;
        float cy = (y1 + y2) / 2;
        pcp.set((panX + cx) / zoomScale, (panY + cy) / zoomScale);
    }

    /**
     * Returns early when the size has not changed, so a re-layout at the same size neither
     * rescales text nor resets the play view size.
     */
    private void updateSize(int newWidth, int newHeight) {
        if (viewWidth == newWidth && viewHeight == newHeight) {
            return;
        }
        viewWidth = newWidth;
        viewHeight = newHeight;
        // Example: a 400 x 300 tile has a 500 px diagonal, which gives a 25 px threshold.
        dragThreshold = (float) Math.sqrt(viewWidth * viewWidth + viewHeight * viewHeight);
        dragThreshold /= 20;

        updateTextSizes();
        DensityUtil.setLayoutSize(mFlLiveItem, viewWidth, viewHeight);
        // Reapplies letterboxing for the new tile size from the stored video size.
        updateAspectRatio(aspectWidth, aspectHeight);
        // Posted rather than called directly, so the layout request is made after the layout pass
        // that delivered onSizeChanged.
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Picks one of five text-size bands from the tile's height as a share of the parent grid, or
     * of the screen in fullscreen. Example: a 300 px tile in a 1000 px parent gives 0.3, so 8 sp
     * text, 0.6 dp vertical padding and icons scaled 1.1. While parentHeight is 0 the float
     * division gives infinity or NaN; both fail every comparison and select the largest band.
     */
    private void updateTextSizes() {
        float ratio;
        if (isFullscreen) {
            int height = getResources().getDisplayMetrics().heightPixels;
            ratio = viewHeight * 1f / height;
        } else {
            ratio = viewHeight * 1f / parentHeight;
        }

        float baseSize;
        int padding;
        float scale;

        if (ratio < 0.26f) {
            baseSize = 7f;
            padding = (int) DensityUtil.dp2px(context, 0.5f);
            scale = 1f;
        } else if (ratio < 0.34f) {
            baseSize = 8f;
            padding = (int) DensityUtil.dp2px(context, 0.6f);
            scale = 1.1f;
        } else if (ratio < 0.51f) {
            baseSize = 9f;
            padding = (int) DensityUtil.dp2px(context, 0.8f);
            scale = 1.2f;
        } else if (ratio < 0.9f) {
            baseSize = 10f;
            padding = (int) DensityUtil.dp2px(context, 1f);
            scale = 1.3f;
        } else {
            baseSize = 12f;
            padding = (int) DensityUtil.dp2px(context, 1.5f);
            scale = 1.4f;
        }

        mTvVideoCodec.setTextSize(baseSize);
        mTvBitRate.setTextSize(baseSize);
        mTvFrameRate.setTextSize(baseSize);
        mTvResolution.setTextSize(baseSize);
        // The P2P line is one size smaller, and the title one larger, than the stream-info texts.
        mTvP2pMode.setTextSize(baseSize - 1);
        mTvTitle.setTextSize(baseSize + 1);
        mTvTitle.setPadding(paddingLeft, padding, paddingRight, padding);
        mIvSoundState.setScaleX(scale);
        mIvSoundState.setScaleY(scale);
        mIvTalkState.setScaleX(scale);
        mIvTalkState.setScaleY(scale);
    }

    /**
     * Stores a new video size even when letterboxing is off, so refreshDisplayOriginal,
     * setDisplayOriginal or setFishEyeMode can apply it later.
     */
    private void updateAspectRatio(int width, int height) {
        if (width == -1 || height == -1) {
            return;
        }
        if (aspectWidth != width || aspectHeight != height) {
            aspectWidth = width;
            aspectHeight = height;
        }
        // Letterboxing applies only with original ratio on and fisheye off; fisheye always uses
        // the full tile.
        if (!isDisplayOriginal || isFishEyeMode) {
            return;
        }
        ViewGroup.LayoutParams lp = mPlayView.getLayoutParams();
        int playWidth = viewWidth;
        int playHeight = viewHeight;
        float currentRatio = 1f * playWidth / playHeight;
        float targetRatio = 1f * aspectWidth / aspectHeight;

        // Fits the video ratio inside the tile by shrinking the dimension that is too long.
        // Example: an 800 x 600 tile (1.33) showing 1920 x 1080 video (1.78) keeps width 800 and
        // sets the height to 450.
        if (currentRatio > targetRatio) {
            playWidth = (int) (targetRatio * playHeight);
        } else {
            playHeight = (int) (playWidth / targetRatio);
        }

        lp.width = playWidth;
        lp.height = playHeight;
        mPlayView.setLayoutParams(lp);
    }

    /**
     * -1 is MATCH_PARENT, so the play view fills the tile again.
     */
    private void resetPlayViewSize() {
        ViewGroup.LayoutParams lp = mPlayView.getLayoutParams();
        lp.width = -1;
        lp.height = -1;
        mPlayView.setLayoutParams(lp);
    }

    @Override
    public void draw(Canvas canvas) {
        // Applies a state change that releaseView deferred, before this draw pass paints anything.
        if (needsStateRefresh) {
            updateViewState(playState);
            needsStateRefresh = false;
        }
        super.draw(canvas);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A focused tile gets the selected colour and a 2 dp stroke, the others the default colour
        // and 0.5 dp; setFocus invalidates the view so this runs again.
        int color = focused ? SELECTED_BORDER_COLOR : DEFAULT_BORDER_COLOR;
        float width = focused ? selectedStrokeWidth : strokeWidth;
        paint.setColor(color);
        paint.setStrokeWidth(width);
        canvas.drawRect(borderRect, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The border rectangle follows the new bounds before the size-dependent layout is updated.
        borderRect.set(0, 0, w, h);
        updateSize(w, h);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The PTZ and fisheye handlers consume every event themselves, so in those modes the
        // gesture detector sees nothing and taps, double taps and long presses are not reported.
        // In zoom mode the handler's result is ignored and the same event still reaches the
        // detector.
        if (isPtzDragMode) {
            return handlePtzTouch(event);
        } else if (isFishEyeMode) {
            return handleFishEyeTouch(event);
        } else if (streaming) {
            handleZoomTouch(event);
        }
        gestureDetector.setIsLongpressEnabled(true);
        return gestureDetector.onTouchEvent(event);
    }

    // ---- Touch mode handlers ----

    private boolean handlePtzTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A command is sent only once the finger is more than dragThreshold from the
                // reference point. The reference then moves to the finger, so a long drag sends a
                // series of commands.
                if ((float) Math.sqrt((event.getRawX() - lastRawX) * (event.getRawX() - lastRawX) + (event.getRawY() - lastRawY) * (event.getRawY() - lastRawY)) > dragThreshold) {
                    // The y difference is reversed because screen y grows downward, which makes an
                    // upward drag 90 degrees and a downward one -90. The circle is cut into eight
                    // 45-degree sectors centred on the axes and diagonals. Example: a drag 30 px
                    // right and 30 px up gives 45 degrees and command 5.
                    double angle = Math.toDegrees(Math.atan2(lastRawY - event.getRawY(), event.getRawX() - lastRawX));
                    if (angle >= -157.5 && angle < -112.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 6));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 6));
                    } else if (angle >= -112.5 && angle < -67.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 1));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 1));
                    } else if (angle >= -67.5 && angle < -22.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 7));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 7));
                    } else if (angle >= -22.5 && angle < 22.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 3));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 3));
                    } else if (angle >= 22.5 && angle < 67.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 5));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 5));
                    } else if (angle >= 67.5 && angle < 112.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 0));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 0));
                    } else if (angle >= 112.5 && angle < 157.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 4));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 4));
                    } else if (angle >= 157.5 || angle < -157.5) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_MOVE, 2));
                        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), 2));
                    }
                    lastRawY = event.getRawY();
                    lastRawX = event.getRawX();
                    // A drag that sent a command cancels the pending fullscreen tap.
                    if (isFullscreen && pressedInFullscreen) {
                        pressedInFullscreen = false;
                        return true;
                    }
                }
                break;
            // Sets the first reference point. In fullscreen the flag marks a possible tap until a
            // drag clears it.
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                if (isFullscreen) {
                    pressedInFullscreen = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // A press with no command sent toggles the fullscreen bar, then falls into the
                // cancel case.
                if (isFullscreen && pressedInFullscreen) {
                    if (isPlayback) {
                        EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SWITCH_FULL_BAR, -1));
                    } else {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SWITCH_FULL_BAR, -1));
                    }
                    pressedInFullscreen = false;
                }
                // falls through
            case MotionEvent.ACTION_CANCEL:
                // Every gesture end clears the reference and posts a stop event, whether or not
                // any move was sent.
                lastRawX = 0;
                lastRawY = 0;
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_PTZ_ACTION_STOP));
                break;
            default:
                break;
        }
        return true;
    }

    private boolean handleZoomTouch(MotionEvent event) {
        // Tracks a one-finger pan and a two-finger pinch through touchState; onTouch does not use
        // the returned value.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                touchDownPoint.x = event.getX();
                touchDownPoint.y = event.getY();
                touchState = TOUCH_DOWN;
                // While a finger is down the surrounding pager is told it may not scroll (0). Up,
                // cancel, or an image edge reached in the drag direction allow it again (1).
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_VIEWPAGER_ISCANSCROLL, 0));
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A pinch starts only when the fingers are more than 1 px apart; otherwise
                // touchState keeps its old value.
                lastZoomDistance = calculatePinchDistance(event);
                if (lastZoomDistance > 1f) {
                    mapPinchCenter(pinchCenter, event);
                    // The current visible corners are read back from native code, so the zoom
                    // steps continue from whatever region is on screen.
                    topLeftPoint.set(
                            MsNdkCtrl.getViewParaLTx(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()),
                            MsNdkCtrl.getViewParaLTy(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()));
                    bottomLeftPoint.set(
                            MsNdkCtrl.getViewParaLBx(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()),
                            MsNdkCtrl.getViewParaLBy(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()));
                    topRightPoint.set(
                            MsNdkCtrl.getViewParaRTx(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()),
                            MsNdkCtrl.getViewParaRTy(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()));
                    bottomRightPoint.set(
                            MsNdkCtrl.getViewParaRBx(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()),
                            MsNdkCtrl.getViewParaRBy(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()));
                    touchState = TOUCH_POINTER_DOWN;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the pinch, and the remaining finger does not pan
                // until the next ACTION_DOWN.
                touchState = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                // If the image's right edge already sits at the view's right edge (bottom-right x
                // is 1), a leftward drag goes to the pager instead of panning; a rightward drag
                // with the left edge at 0 does the same. At full frame both hold, so every
                // horizontal drag goes to the pager.
                if (touchState == TOUCH_DOWN) {
                    boolean isMoveLeft = event.getX() - touchDownPoint.x < 0;
                    boolean isMoveRight = event.getX() - touchDownPoint.x > 0;
                    if (isMoveLeft && MsNdkCtrl.getViewParaRBx(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()) == 1) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_VIEWPAGER_ISCANSCROLL, 1));
                        break;
                    } else if (isMoveRight && MsNdkCtrl.getViewParaLBx(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId()) == 0) {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_VIEWPAGER_ISCANSCROLL, 1));
                        break;
                    }
                }
                // Pans only after more than 10 px on either axis and then moves the origin to the
                // finger, so each pan step covers the distance since the previous one.
                if (touchState == TOUCH_DOWN && (Math.abs(event.getX() - touchDownPoint.x) > 10 || Math.abs(event.getY() - touchDownPoint.y) > 10)) {
                    moveView(event.getX() - touchDownPoint.x, event.getY() - touchDownPoint.y, zoomScale);
                    touchDownPoint.x = event.getX();
                    touchDownPoint.y = event.getY();
                } else if (touchState == TOUCH_POINTER_DOWN) {
                    float newDis = calculatePinchDistance(event);
                    // The scale changes by the change in finger distance divided by a step that
                    // grows with zoom: 100 below 4x, 50 below 8x and 10 up to 16x. Example: at 2x,
                    // fingers going from 300 to 350 px apart give 2 + 50/100 = 2.5. The result is
                    // kept between 1 and 16.
                    if (newDis > 10) {
                        float newZoomScale;
                        int secale;
                        if (zoomScale < 4) {
                            secale = 100;
                        } else if (zoomScale < 8) {
                            secale = 50;
                        } else if (zoomScale < 8) {
                            secale = 20;
                        } else if (zoomScale <= 16) {
                            secale = 10;
                        } else {
                            secale = 1;
                        }
                        if (newDis - lastZoomDistance > 0) {
                            newZoomScale = zoomScale + (newDis - lastZoomDistance) / secale;
                        } else if (newDis - lastZoomDistance < 0) {
                            newZoomScale = zoomScale - (lastZoomDistance - newDis) / secale;
                        } else {
                            newZoomScale = zoomScale;
                        }
                        lastZoomDistance = newDis;
                        newZoomScale = newZoomScale > 16 ? 16 : newZoomScale;
                        newZoomScale = newZoomScale < 1 ? 1 : newZoomScale;
                        // setViewPara needs both the old and the new scale, so zoomScale is
                        // updated only after the call.
                        setViewPara(pinchCenter.x, pinchCenter.y, zoomScale, newZoomScale);
                        zoomScale = newZoomScale;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_VIEWPAGER_ISCANSCROLL, 1));
                touchState = TOUCH_NONE;
                break;
            case MotionEvent.ACTION_CANCEL:
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_VIEWPAGER_ISCANSCROLL, 1));
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Forwards the gesture to the fisheye player as mouse input: a one-finger press, drag and
     * release act as a left button, and a two-finger pinch acts as a wheel at the fingers'
     * midpoint.
     */
    private boolean handleFishEyeTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // A one-finger drag is forwarded only once it is more than 10 px from the press
                // point; the press point itself never moves during the drag.
                if (touchMode == 1) {
                    float dis = (float) Math.sqrt((event.getX() - touchStartX) * (event.getX() - touchStartX) + (event.getY() - touchStartY) * (event.getY() - touchStartY));
                    if (dis > 10) {
                        mPlayView.fishEyePlayerOnMouseMove(event.getX(), event.getY());
                        if (isFullscreen && pressedInFullscreen) {
                            pressedInFullscreen = false;
                            return true;
                        }
                    }
                } else if (touchMode == 2) {
                    float dx = event.getX(0) - event.getX(1);
                    float dy = event.getY(0) - event.getY(1);
                    float distance = (float) Math.sqrt(dx * dx + dy * dy);
                    // The first move of a pinch only records the distance. Each later move sends
                    // one wheel step: direction 0 when the fingers spread, and 1 when they close
                    // or stay the same.
                    if (lastPinchDistance != 0) {
                        if (distance - lastPinchDistance > 0) {
                            mPlayView.fishEyePlayerOnMouseWheel(0,
                                    (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        } else {
                            mPlayView.fishEyePlayerOnMouseWheel(1,
                                    (event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                        }
                    }
                    lastPinchDistance = distance;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isFullscreen && pressedInFullscreen) {
                    if (isPlayback) {
                        EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SWITCH_FULL_BAR, -1));
                    } else {
                        EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SWITCH_FULL_BAR, -1));
                    }
                    pressedInFullscreen = false;
                }
                // falls through
            case MotionEvent.ACTION_CANCEL:
            // Any finger leaving ends the gesture. The state resets and a button-up is sent at the
            // event's primary pointer position, and touchMode 0 then ignores moves until the next
            // ACTION_DOWN.
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                touchStartX = 0;
                touchStartY = 0;
                lastPinchDistance = 0;
                mPlayView.fishEyePlayerOnLButtonUp(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger switches to pinch without sending a button-up for the first.
                touchMode = 2;
                break;
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                touchStartX = event.getX();
                touchStartY = event.getY();
                mPlayView.fishEyePlayerOnLButtonDown(event.getX(), event.getY());
                if (isFullscreen) {
                    pressedInFullscreen = true;
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void initViews() {
        // FrameLayout skips onDraw by default; clearing the flag lets onDraw paint the border.
        setWillNotDraw(false);
        inflate(context, R.layout.layout_live_view_item, this);
        // Fills the @BindView fields and connects onViewClicked; nothing may use those views
        // before this line.
        ButterKnife.bind(this);
        gestureDetector = new GestureDetector(context, gestureListener);
        strokeWidth = DensityUtil.dp2px(context, 0.5f);
        selectedStrokeWidth = DensityUtil.dp2px(context, 2f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(DEFAULT_BORDER_COLOR);
        paint.setStrokeWidth(strokeWidth);
        // The tile starts in VIEW_LOADING, which hides the bottom bar and shows the add icon
        // unless the tile is split.
        updateViewState(VIEW_LOADING);
        mTvTitle.setText(info.getName());
        mPlayView.setIndex(info.getIndex());
        setClickable(true);
        setLongClickable(true);
        setOnTouchListener(this);

        MsNdkCtrl.isMsfsDevice(info.getDevId());
        // Native code reporting 1 marks a transcoding device; any other value counts as not.
        isTranscoding = MsNdkCtrl.isTranscodingDevice(info.getDevId()) == 1;
    }

    /**
     * Runs after playback resumes so that a speed chosen before the pause is sent again. Normal
     * speed sends nothing, and only the title is refreshed.
     */
    private void applyPlaybackSpeed() {
        if (speedLevel != 0) {
            MsNdkCtrl.changePlaybackSpeed(info.getDevId(), info.getChanId(), speedLevel, isSplit ? 1 : 0, info.getSplitId());
        }
        updateTitleForSpeed();
    }

    /**
     * Each overlay's visibility follows from the given state alone, so this one call is enough to
     * move the tile between states. Example: VIEW_ERROR shows the disconnect icon and the bottom
     * bar, and hides the play view, the loading bar and the stream info.
     */
    private void updateViewState(@LiveStatus int viewState) {
        mPbLoading.setVisibility(viewState == VIEW_CONNECT ? VISIBLE : GONE);
        mPlayView.setVisibility(viewState == VIEW_PLAY ? VISIBLE : GONE);
        mIvAddItem.setVisibility(!isSplit && (viewState == VIEW_CLOSE || viewState == VIEW_LOADING || viewState == VIEW_FINISH) ? VISIBLE : GONE);
        mIvDisconnect.setVisibility(viewState == VIEW_ERROR ? VISIBLE : GONE);
        mLlStreamInfo.setVisibility(isStreamInfoEnabled && viewState == VIEW_PLAY ? VISIBLE : GONE);
        mLlBottomInfo.setVisibility(viewState == VIEW_LOADING || viewState == VIEW_CLOSE ? GONE : VISIBLE);
        mTvP2pMode.setVisibility(isP2pSupported && viewState == VIEW_PLAY ? VISIBLE : GONE);
        // Leaving VIEW_PLAY also turns off pinch-zoom and pan. The zoom-status event tells
        // listeners, with 1 or 0, whether zoom controls apply.
        streaming = viewState == VIEW_PLAY;
        if (isPlayback) {
            EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_UPDATE_ZOOM_OPERATE_STATUS, info.getIndex(), streaming ? 1L : 0L));
        } else {
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_UPDATE_ZOOM_OPERATE_STATUS, info.getIndex(), streaming ? 1 : 0));
        }
    }

    /**
     * A level outside -2 to 2 leaves the title as it was.
     */
    private void updateTitleForSpeed() {
        if (speedLevel == 0) {
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.playing));
        } else if (speedLevel == -1) {
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.speed) + " x0.5");
        } else if (speedLevel == -2) {
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.speed) + " x0.25");
        } else if (speedLevel == 1) {
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.speed) + " x2");
        } else if (speedLevel == 2) {
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.speed) + " x4");
        }
    }

    /**
     * Native modes 0, 1 and 2 give the labels P2P, RLY and LAN; any other mode gives no label.
     * Speed-capable devices show the label alone, and the others append the stored online count
     * after a comma, or show the count alone when there is no label.
     */
    private void updateP2pModeText() {
        String p2pModeStr = "";
        int mode = MsNdkCtrl.getP2pMode(info.getDevId());
        if (mode == 0) {
            p2pModeStr = getResources().getString(R.string.stream_p2p_mode) + ":" + "P2P";
        } else if (mode == 1) {
            p2pModeStr = getResources().getString(R.string.stream_p2p_mode) + ":" + "RLY";
        } else if (mode == 2) {
            p2pModeStr = getResources().getString(R.string.stream_p2p_mode) + ":" + "LAN";
        }
        if (isSpeedCapable) {
            mTvP2pMode.setText(p2pModeStr);
        } else {
            if (TextUtils.isEmpty(p2pModeStr)) {
                mTvP2pMode.setText(onlineLabel + ":" + onlineCount);
            } else {
                mTvP2pMode.setText(p2pModeStr + ", " + onlineLabel + ":" + onlineCount);
            }
        }
    }

    /**
     * Needs at least two pointers in the event; callers use it only after ACTION_POINTER_DOWN.
     */
    private float calculatePinchDistance(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @OnClick({R.id.iv_disconnect, R.id.iv_add_item})
    public void onViewClicked(View view) {
        // In forbid-touch mode both icons only toggle the fullscreen bar.
        if (isForbidTouch) {
            if (isPlayback) {
                EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SWITCH_FULL_BAR, -1));
            } else {
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SWITCH_FULL_BAR, -1));
            }
            return;
        }
        switch (view.getId()) {
            case R.id.iv_disconnect:
                Device device = DeviceMagDao.getDevice(info.getDevId());
                // With no device record the disconnect icon does nothing. The delayed startConnect
                // below runs whether or not a reconnect was queued, so for an online device it
                // simply retries the stream.
                if (device != null) {
                    // 设备没有在线,则先执行一次重连
                    if (!device.getIsConnect()) {
                        List<Device> users = new ArrayList<Device>();
                        device.setDelayMillis(1000);
                        users.add(device);
                        DeviceConnectManager.getInstance().connectDevices(users, true, true);
                        playState = VIEW_CONNECT;
                        updateViewState(playState);
                        mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.connecting_device));
                        mPlayView.setRendered(false);
                    }
                    // 延迟0.5秒，再重连视频
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startConnect();
                        }
                    }, 500);
                }
                return;
            case R.id.iv_add_item:
                // Asks the page to choose a camera for this tile's index.
                if (isPlayback) {
                    EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_ADD_CAMERA, info.getIndex()));
                } else {
                    EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_ADD_CAMERA, info.getIndex()));
                }
        }
    }

    public void setOnItemTouchListener(ItemTouchListener itemTouchListener) {
        this.itemTouchListener = itemTouchListener;
    }

    /**
     * Returns false only for an empty tile, or for a live tile whose device record is missing;
     * every other path returns true, the offline-device error included. Playback tiles skip the
     * device checks and start at once.
     */
    public boolean startConnect() {
        if (!info.isValid()) {
            return false;
        }
        if (!isPlayback) {
            // A live connection that is already registered may still be opening. A worker waits on
            // its future and, if the tile is still connecting afterwards, queues MSG_RECONNECT so
            // startConnect runs again on the handler's thread. Any pending reconnect message is
            // removed first, so only one stays queued.
            if (DeviceConnectManager.getInstance().findConnection((long) info.getDevId()) != null) {
                connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Future<?> future = DeviceConnectManager.getInstance().getConnectFuture((long) info.getDevId());
                        try {
                            // Blocks the worker, not the UI. An interrupt from initPlay or
                            // stopPlayback ends the wait with InterruptedException, and the state
                            // check below still runs.
                            future.get();
                        } catch (ExecutionException | InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (playState == VIEW_CONNECT) {
                            messageHandler.removeMessages(MSG_RECONNECT);
                            messageHandler.sendEmptyMessage(MSG_RECONNECT);
                        }
                    }
                });
                connectThread.start();
                playState = VIEW_CONNECT;
                updateViewState(playState);
                mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.connecting_device));
                mPlayView.setRendered(false);
                return true;
            } else {
                Device device = DeviceMagDao.getDevice(info.getDevId());
                if (device == null) {
                    return false;
                }
                // No registered connection and a device that is not connected: the stored error is
                // shown instead of trying. -1005 and -1 have their own texts, and any other code
                // is appended as a number; for example -7 shows the unknown-error text followed by
                // ":-7".
                if (!device.getIsConnect()) {
                    playState = VIEW_ERROR;
                    updateViewState(playState);
                    String msg;
                    if (device.getLastErrCode() == -1005) {
                        msg = getResources().getString(R.string.incorrect_password);
                    } else if (device.getLastErrCode() == -1) {
                        msg = getResources().getString(R.string.network_error);
                    } else {
                        msg = getResources().getString(R.string.unknown_error) + ":" + device.getLastErrCode();
                    }
                    mTvTitle.setText(info.getName() + " " + msg);
                    return true;
                }
            }
        }
        // initPlay leaves the state at CLOSE or LOADING; it is overwritten with CONNECT straight
        // after, and the block event then asks the stream owner to start playing.
        initPlay();
        playState = VIEW_CONNECT;
        updateViewState(playState);
        mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.live_connect));
        mPlayView.setRendered(false);
        if (isPlayback) {
            // High transcoding mode is queued as a task before the playback play event is posted.
            if (transcodingInfo.mode == 1)
                SlotTaskExecutor.getInstance().execute(new SetTranscodingTask(transcodingInfo));
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_PLAY, info.getDevId(), info.getChanId(), info.getIndex(),
                    info.getPlaybackTime(), false, transcodingInfo, info.getIsSplit(), info.getSplitId()));
        } else {
            EventBus.getDefault().post(new BlockEvent(info.getDevId(), info.getChanId(), info.getIndex(), info.getStreamType(), false));
        }
        return true;
    }

    public void showError(int status) {
        // Stops any recording and clears the sound and talk icons; only the icons and the talk
        // flag are reset, no native audio call is made.
        playState = VIEW_ERROR;
        updateViewState(playState);
        stopRecord();
        setSoundAndTalkViewClose();
        // Only NVR playback tiles tell the playback owner to stop.
        if (isPlayback && isNvrDevice) {
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_STOP, info.getDevId(), info.getChanId(), info.getIndex(), info.getIsSplit(), info.getSplitId()));
        }
        mPlayView.setRendered(false);
        String error;
        // Codes map to texts differently by device kind. 3 is a camera connection limit on non-NVR
        // devices but a bandwidth limit on NVR ones, and 4 and 5 are recognised only for NVR.
        // Example: status 4 on a non-NVR device shows the unknown-error text.
        if (!isNvrDevice) {
            if (status == 2) {
                error = getResources().getString(R.string.network_error);
            } else if (status == 3) {
                error = getResources().getString(R.string.camera_connection_limitation);
            } else if (status == 100) {
                error = getResources().getString(R.string.device_offline);
            } else {
                error = getResources().getString(R.string.unknown_error);
            }
        } else {
            if (status == 2) {
                error = getResources().getString(R.string.network_error);
            } else if (status == 3) {
                error = getResources().getString(R.string.bandwidth_limitation);
            } else if (status == 4) {
                error = getResources().getString(R.string.incorrect_password);
            } else if (status == 5) {
                error = getResources().getString(R.string.access_limitation);
            } else if (status == 100) {
                error = getResources().getString(R.string.device_offline);
            } else {
                error = getResources().getString(R.string.unknown_error);
            }
        }
        mTvTitle.setText(info.getName() + " " + error);
        mPlayView.recycleBitmap();
    }

    /**
     * Reads the channel's stream error on a worker thread and hands it to showError through
     * messageHandler, replacing any error message still pending. The state is checked only after
     * the native call returns, so a tile that became idle, closed or finished meanwhile shows no
     * error.
     */
    public void startStreamMonitor() {
        if (!info.isValid() || playState == VIEW_CLOSE) {
            return;
        }
        playStreamThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int error = MsNdkCtrl.getPlayStreamError(info.getDevId(), info.getChanId());
                if (playState == VIEW_LOADING || playState == VIEW_CLOSE || playState == VIEW_FINISH) {
                    return;
                }
                messageHandler.removeMessages(MSG_UPDATE_ERROR_VIEW);
                android.os.Message message = new android.os.Message();
                message.what = MSG_UPDATE_ERROR_VIEW;
                message.obj = error;
                messageHandler.sendMessage(message);
            }
        });
        playStreamThread.start();
    }

    /**
     * Marks a playback tile as finished: recording stops, the owner drops this stream and the
     * title shows the finished text. An empty or closed tile is left alone. VIEW_FINISH keeps the
     * bottom bar and shows the add icon unless the tile is split.
     */
    public void finishPlayback() {
        if (!info.isValid() || playState == VIEW_CLOSE) {
            return;
        }
        playState = VIEW_FINISH;
        updateViewState(playState);
        stopRecord();
        setSoundAndTalkViewClose();
        EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_ONE, info.getDevId(), info.getChanId(), info.getIndex(), info.getIsSplit(), info.getSplitId()));
        mPlayView.setRendered(false);
        mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.finished));
        mPlayView.recycleBitmap();
    }

    /**
     * Asks for the stream again without changing the tile's state or title, and does nothing once
     * stopPlayback has set the force-stop flag. Playback resends the play event with its flag
     * true; live posts the special-stream event.
     */
    public void refreshStream() {
        if (info.isValid() && !mPlayView.mIsForceStop) {
            if (isPlayback) {
                setSoundAndTalkViewClose();
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_PLAY, info.getDevId(), info.getChanId(), info.getIndex(),
                        info.getPlaybackTime(), true, transcodingInfo, info.getIsSplit(), info.getSplitId()));
            } else {
                EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_PLAY_SPECIAL_STREAM, info.getDevId(), info.getChanId(), info.getIndex(), info.getStreamType()));
            }
        }
    }

    /**
     * Like reconnect, but it also clears the sound and talk icons, and a live tile posts the
     * standard play block event with its flag true instead of the special-stream event.
     */
    public void restartStream() {
        if (info.isValid() && !mPlayView.mIsForceStop) {
            playState = VIEW_CONNECT;
            updateViewState(VIEW_CONNECT);
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.live_connect));
            setSoundAndTalkViewClose();
            speedLevel = 0;
            mPlayView.setRendered(false);
            if (isPlayback) {
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_PLAY, info.getDevId(), info.getChanId(), info.getIndex(),
                        info.getPlaybackTime(), true, transcodingInfo, info.getIsSplit(), info.getSplitId()));
            } else {
                EventBus.getDefault().post(new BlockEvent(info.getDevId(), info.getChanId(), info.getIndex(), info.getStreamType(), true));
            }
        }
    }

    /**
     * Shows the connecting state, returns the speed to normal and asks for the stream again; for
     * playback it sends the same play event as restartStream.
     */
    public void reconnect() {
        if (info.isValid() && !mPlayView.mIsForceStop) {
            speedLevel = 0;
            playState = VIEW_CONNECT;
            updateViewState(playState);
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.live_connect));
            mPlayView.setRendered(false);
            if (isPlayback) {
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_PLAY, info.getDevId(), info.getChanId(), info.getIndex(),
                        info.getPlaybackTime(), true, transcodingInfo, info.getIsSplit(), info.getSplitId()));
            } else {
                EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_PLAY_SPECIAL_STREAM, info.getDevId(), info.getChanId(), info.getIndex(), info.getStreamType()));
            }
        }
    }

    /**
     * Only a valid, playing tile pauses. Playback pauses through an event and counts as paused at
     * once; live calls native pause and moves to VIEW_PAUSE only when that returns 0. The overlays
     * are left as they are.
     */
    public void pausePlay() {
        if (!info.isValid()) {
            return;
        }
        int result = -1;
        if (playState != VIEW_PLAY) {
            return;
        }
        if (isPlayback) {
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_PAUSE, info.getDevId(), info.getChanId(), info.getIndex(), info.getIsSplit(), info.getSplitId()));
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.pause));
            result = 0;
        } else {
            result = MsNdkCtrl.pausePlay(info.getDevId(), info.getChanId());
        }
        if (result == 0) {
            playState = VIEW_PAUSE;
        }
    }

    /**
     * Recomputes the four visible corners around (x, y) for a scale change and sends them to
     * native code. The visible span changes by 1/cur - 1/new, split between the two sides in
     * proportion to where the point lies. Example: cur 1, new 2, point at the centre: the span
     * shrinks by 0.5, so left x goes from 0 to 0.25 and right x from 1 to 0.75.
     */
    public void setViewPara(float x, float y, float curZoomScale, float newZoomScale) {
        if (mPlayView == null) {
            return;
        }
        // Any zoom step cancels a pending fullscreen tap.
        if (isFullscreen && pressedInFullscreen) {
            pressedInFullscreen = false;
        }
        if (newZoomScale < 1f) {
            newZoomScale = 1.0f;
        }
        // Fractions are taken against the play view's laid-out size, which is smaller than the
        // tile when letterboxed.
        float startX = mPlayView.getLeft();
        float endX = mPlayView.getRight();
        float startY = mPlayView.getTop();
        float endY = mPlayView.getBottom();
        float width = endX - startX;
        float height = endY - startY;
        if (newZoomScale != 1.0f) {
            float x2 = x / width;
            // Screen y grows downward but the normalised corners grow upward, so the y fraction is
            // measured from the top edge.
            float y2 = y / height;
            if (newZoomScale > curZoomScale) {
                // Works out to 1/cur - 1/new, positive here because the scale grows, so the edges
                // move inward.
                float deltaScale = 0.5f / curZoomScale - 0.5f / newZoomScale;
                deltaScale *= 2;
                topLeftPoint.set(topLeftPoint.x + deltaScale * x2, topLeftPoint.y - deltaScale * y2);
                bottomLeftPoint.set(bottomLeftPoint.x + deltaScale * x2, bottomLeftPoint.y + deltaScale * (1.0f - y2));
                topRightPoint.set(topRightPoint.x - deltaScale * (1.0f - x2), topRightPoint.y - deltaScale * y2);
                bottomRightPoint.set(bottomRightPoint.x - deltaScale * (1.0f - x2), bottomRightPoint.y + deltaScale * (1.0f - y2));
            } else if (newZoomScale < curZoomScale) {
                // Mirror of the zoom-in case: the span grows by 1/new - 1/cur and the edges move
                // outward around the same point.
                float deltaScale = 0.5f / newZoomScale - 0.5f / curZoomScale;
                deltaScale *= 2;
                topLeftPoint.set(topLeftPoint.x - deltaScale * x2, topLeftPoint.y + deltaScale * y2);
                bottomLeftPoint.set(bottomLeftPoint.x - deltaScale * x2, bottomLeftPoint.y - deltaScale * (1.0f - y2));
                topRightPoint.set(topRightPoint.x + deltaScale * (1.0f - x2), topRightPoint.y + deltaScale * y2);
                bottomRightPoint.set(bottomRightPoint.x + deltaScale * (1.0f - x2), bottomRightPoint.y - deltaScale * (1.0f - y2));
            }
        } else {
            // Scale 1 always returns to the full frame and clears the pan, whatever the corners
            // were before.
            topLeftPoint.set(0.0f, 1.0f);
            bottomLeftPoint.set(0.0f, 0.0f);
            topRightPoint.set(1.0f, 1.0f);
            bottomRightPoint.set(1.0f, 0.0f);
            panX = 0;
            panY = 0;
        }
        MsNdkCtrl.setViewPara(info.getDevId(), info.getChanId(),
                topLeftPoint.x, topLeftPoint.y,
                topRightPoint.x, topRightPoint.y,
                bottomLeftPoint.x, bottomLeftPoint.y,
                bottomRightPoint.x, bottomRightPoint.y,
                isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
    }

    /**
     * Pans the zoomed image by a finger delta. panX and panY track the offset in zoomed pixels,
     * clamped to [0, size*(scale-1)], while native code receives the delta as a fraction of the
     * zoomed size. Example: width 400, scale 2 and dx -20 raise panX by 40 (capped at 400) and
     * send -0.025.
     */
    public void moveView(float dx, float dy, float scale) {
        if (mPlayView == null) {
            return;
        }
        if (isFullscreen && pressedInFullscreen) {
            pressedInFullscreen = false;
        }
        if (scale < 1f) {
            scale = 1.0f;
        }
        if (scale != 1.0f) {
            float startX = mPlayView.getLeft();
            float endX = mPlayView.getRight();
            float startY = mPlayView.getTop();
            float endY = mPlayView.getBottom();
            float width = endX - startX;
            float height = endY - startY;

            // Update panX with bounding
            if (panX - (dx * scale) < 0) {
                panX = 0;
            } else if (panX - (dx * scale) > width * scale - width) {
                panX = width * scale - width;
            } else {
                panX = panX - (dx * scale);
            }

            // Update panY with bounding
            if (panY - (dy * scale) < 0) {
                panY = 0;
            } else if (panY - (dy * scale) > height * scale - height) {
                panY = height * scale - height;
            } else {
                panY = panY - (dy * scale);
            }

            // The sign follows the finger, while panX moves the opposite way.
            float actualDx = dx / (width * scale);
            float actualDy = dy / (height * scale);
            MsNdkCtrl.moveViewPara(info.getDevId(), info.getChanId(), actualDx, actualDy, isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
        } else {
            // At scale 1 there is nothing to pan, so native code gets a zero move.
            MsNdkCtrl.moveViewPara(info.getDevId(), info.getChanId(), 0, 0, isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
            panX += 0;
            panY += 0;
        }
    }

    /**
     * Returns false only for an empty tile. A paused tile resumes, with playback also reapplying
     * its speed. Any other non-playing state, error and finished included, reconnects through
     * startConnect. A playing tile only has its play view made visible again on speed-capable
     * devices.
     */
    public boolean resumePlay() {
        if (!info.isValid()) {
            return false;
        }
        if (playState == VIEW_PAUSE) {
            playState = VIEW_PLAY;
            // The play view is forced visible only on API levels above 25.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                mPlayView.setVisibility(VISIBLE);
            }
            if (isPlayback) {
                EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_RESUME, info.getDevId(), info.getChanId(), info.getIndex(), speedLevel, info.getIsSplit(), info.getSplitId()));
                applyPlaybackSpeed();
            } else {
                MsNdkCtrl.resumePlay(info.getDevId(), info.getChanId());
            }
            // Stream info is shown directly rather than through updateViewState, so the other
            // overlays keep their current visibility.
            mLlStreamInfo.setVisibility(isStreamInfoEnabled ? VISIBLE : GONE);
        } else if (playState != VIEW_PLAY) {
            startConnect();
        } else {
            if (isSpeedCapable && Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
                mPlayView.setVisibility(VISIBLE);
            }
        }
        return true;
    }

    /**
     * Pauses a playing view, resumes a paused one and reconnects any other one that is not connecting.
     *
     * @return true when the view was resumed or reconnected
     */
    public boolean pausePlaybackIfPlaying() {
        if (playState == VIEW_PLAY) {
            pausePlay();
        } else {
            if (playState == VIEW_PAUSE) {
                resumeFromPause();
                return true;
            }
            if (playState != VIEW_CONNECT) {
                startConnect();
                return true;
            }
        }
        return false;
    }

    /**
     * Same steps as resumePlay's paused branch, without the play-view visibility change; it does
     * nothing unless the tile is paused.
     */
    public void resumeFromPause() {
        if (!info.isValid() || playState != VIEW_PAUSE) {
            return;
        }
        playState = VIEW_PLAY;
        if (isPlayback) {
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_RESUME, info.getDevId(), info.getChanId(), info.getIndex(), speedLevel, info.getIsSplit(), info.getSplitId()));
            applyPlaybackSpeed();
        } else {
            MsNdkCtrl.resumePlay(info.getDevId(), info.getChanId());
        }
        mLlStreamInfo.setVisibility(isStreamInfoEnabled ? VISIBLE : GONE);
    }

    /**
     * Removes the channel from this tile: recording and native audio stop, the owner drops the
     * stream, the channel info is invalidated, the deletion is announced and the tile shows as
     * empty and idle.
     */
    public void closeView() {
        if (!info.isValid()) {
            return;
        }
        stopRecord();
        stopSoundAndTalk();
        if (isPlayback) {
            // Built before convertToInvalid, so the remove event carries the channel's ids as they
            // were; the delete event that follows needs only the index.
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_REMOVE_ONE, info.getDevId(), info.getChanId(), info.getIndex(), info.getIsSplit(), info.getSplitId()));
            info.convertToInvalid();
            EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_DELETE_CAMERA, info.getIndex()));
        } else {
            EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_REMOVE_ONE, info.getDevId(), info.getChanId(), info.getIndex()));
            info.convertToInvalid();
            EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_DELETE_CAMERA, info.getIndex()));
        }
        playState = VIEW_LOADING;
        updateViewState(playState);
        mPlayView.recycleBitmap();
    }

    /**
     * Frees the tile without the delete events; for playback a release task is queued. The visible
     * state is changed not here but on the next draw, through needsStateRefresh and
     * postInvalidate.
     */
    public void releaseView() {
        if (!info.isValid()) {
            return;
        }
        stopRecord();
        stopSoundAndTalk();
        if (isPlayback) {
            SlotTaskExecutor.getInstance().execute(new PlaybackReleaseTask(info.getDevId(), info.getChanId(), info.getIndex(), isSplit ? 1 : 0, info.getSplitId()));
        }
        info.convertToInvalid();
        playState = VIEW_LOADING;
        needsStateRefresh = true;
        LiveViewItem.this.postInvalidate();
        mPlayView.recycleBitmap();
    }

    /**
     * Rereads the original-ratio setting and acts only when it changed: when on, the stored video
     * size letterboxes the play view; when off, the play view fills the tile.
     */
    public void refreshDisplayOriginal() {
        boolean value = Settings.isImageRatio();
        if (isDisplayOriginal == value) {
            return;
        }
        isDisplayOriginal = value;
        if (isDisplayOriginal) {
            updateAspectRatio(aspectWidth, aspectHeight);
        } else {
            resetPlayViewSize();
        }
    }

    /**
     * Unlike updateViewState, this keeps stream info visible while the tile is paused.
     */
    public void refreshStreamInfo() {
        isStreamInfoEnabled = Settings.isShowStreamInfo();
        mLlStreamInfo.setVisibility(isStreamInfoEnabled && (playState == VIEW_PLAY || playState == VIEW_PAUSE) ? VISIBLE : GONE);
    }

    /**
     * Prepares native playback for the current channel. Live tiles first push their stream URLs;
     * the native init result then sets the state, 0 giving VIEW_CLOSE and anything else
     * VIEW_LOADING. Workers from earlier connects and monitors are interrupted, and the device
     * flags are recalculated. An empty tile is left untouched.
     */
    public void initPlay() {
        if (info.isValid()) {
            mPlayView.init(info.getDevId(), info.getChanId());
            int result;
            if (isPlayback) {
                result = MsNdkCtrl.initPbCamera(info.getDevId(), info.getChanId(),
                        mPlayView, isSplit ? 1 : 0, info.getSplitId());
            } else {
                setLiveViewPlayUrl();
                result = MsNdkCtrl.initCamera(info.getDevId(), info.getChanId(), mPlayView);
            }
            if (result == 0) {
                playState = VIEW_CLOSE;
            } else {
                playState = VIEW_LOADING;
                mPlayView.setRendered(false);
            }
            if (connectThread != null && connectThread.isAlive()) {
                connectThread.interrupt();
            }
            if (playStreamThread != null && playStreamThread.isAlive()) {
                playStreamThread.interrupt();
            }
            updateViewState(playState);
            Device device = DeviceMagDao.getDevice(info.getDevId());
            if (device != null) {
                // Device type codes place the device in the P2P, NVR and speed-capable groups;
                // types 4, 9 and 10 fall into all three. Without a device record the previous
                // flags stay.
                isP2pSupported = device.getType() == 2 ||
                        device.getType() == 7 || device.getType() == 8 ||
                        device.getType() == 4 || device.getType() == 9 || device.getType() == 10;
                isNvrDevice = device.getType() == 4 || device.getType() == 3 ||
                        device.getType() == 6 || device.getType() == 9 || device.getType() == 10;
                isSpeedCapable = device.getType() == 4 || device.getType() == 9 || device.getType() == 10;
            }

            MsNdkCtrl.isMsfsDevice(info.getDevId());
            isTranscoding = MsNdkCtrl.isTranscodingDevice(info.getDevId()) == 1;
            if (transcodingInfo.isInvalid()) {
                transcodingInfo = new TranscodingInfo(info.getDevId(), info.getChanId());
            }
        }
    }

    /**
     * Same steps as initPlay after swapping in the new channel info. The new info replaces the old
     * even when it is invalid, and in that case nothing else happens.
     */
    public void updateInfoAndPlay(LiveViewInfo playladyUrlInfo) {
        info = playladyUrlInfo;
        if (info.isValid()) {
            mPlayView.init(info.getDevId(), info.getChanId());
            int mode = -1;
            if (isPlayback) {
                mode = MsNdkCtrl.initPbCamera(info.getDevId(), info.getChanId(),
                        mPlayView, isSplit ? 1 : 0, info.getSplitId());
            } else {
                setLiveViewPlayUrl();
                mode = MsNdkCtrl.initCamera(info.getDevId(), info.getChanId(), mPlayView);
            }
            if (mode == 0) {
                playState = VIEW_CLOSE;
            } else {
                playState = VIEW_LOADING;
                mPlayView.setRendered(false);
            }
            if (connectThread != null && connectThread.isAlive()) {
                connectThread.interrupt();
            }
            if (playStreamThread != null && playStreamThread.isAlive()) {
                playStreamThread.interrupt();
            }
            updateViewState(playState);
            Device device = DeviceMagDao.getDevice(info.getDevId());
            if (device != null) {
                isP2pSupported = device.getType() == 2 ||
                        device.getType() == 7 || device.getType() == 8 ||
                        device.getType() == 4 || device.getType() == 9 || device.getType() == 10;
                isNvrDevice = device.getType() == 4 || device.getType() == 3 ||
                        device.getType() == 6 || device.getType() == 9 || device.getType() == 10;
                isSpeedCapable = device.getType() == 4 || device.getType() == 9 || device.getType() == 10;
            }

            MsNdkCtrl.isMsfsDevice(info.getDevId());
            isTranscoding = MsNdkCtrl.isTranscodingDevice(info.getDevId()) == 1;
            if (transcodingInfo.isInvalid()) {
                transcodingInfo = new TranscodingInfo(info.getDevId(), info.getChanId());
            }
        }
    }

    /**
     * Grid height that updateTextSizes uses outside fullscreen; it takes effect at the next size
     * change.
     */
    public void setParentHeight(int parentHeight) {
        this.parentHeight = parentHeight;
    }

    public LiveViewInfo getDataInfo() {
        return info;
    }

    /**
     * Keeps the index in the info and in PlayView in step; setIndex does the same.
     */
    public void updateIndex(int index) {
        info.setIndex(index);
        mPlayView.setIndex(index);
    }

    /**
     * Posts a jump to the given time for this playback stream and leaves the tile's state
     * unchanged.
     */
    public void seekPlayback(long timeStamp) {
        if (info.isValid()) {
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_JUMP, info.getDevId(),
                    info.getChanId(), info.getIndex(), timeStamp, info.getIsSplit(), info.getSplitId()));
        }
    }

    public int getStreamType() {
        return info.getStreamType();
    }

    /**
     * Makes the native close calls only for what is on, judged by the talk flag and by the sound
     * icon's selected state.
     */
    public void stopSoundAndTalk() {
        if (isTalking) {
            closeTalk();
        }
        if (mIvSoundState.isSelected()) {
            closeSound();
        }
    }

    /**
     * Resets only the icons and the talk flag: unlike stopSoundAndTalk it makes no native call and
     * leaves the AudioTalker running. The selection changes are posted to the icons' UI thread.
     */
    public void setSoundAndTalkViewClose() {
        if (mIvSoundState.isSelected()) {
            mIvSoundState.post(new Runnable() {
                @Override
                public void run() {
                    mIvSoundState.setSelected(false);
                }
            });
        }
        if (isTalking) {
            isTalking = false;
            mIvTalkState.post(new Runnable() {
                @Override
                public void run() {
                    mIvTalkState.setSelected(false);
                }
            });
        }
    }

    /**
     * Hides the record dot even when nothing is recording. When recording, native code stops it
     * and returns the file path, which goes to MediaUtils.scanMediaFile, and the record button is
     * deselected.
     */
    public void stopRecord() {
        mIvRecordDot.setVisibility(GONE);
        if (isRecording) {
            isRecording = false;
            String path = MsNdkCtrl.stopRecord(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
            MediaUtils.scanMediaFile(getContext(), path);
            if (isPlayback) {
                EventBus.getDefault().post(new PlaybackEvent(PlaybackEvent.EVENT_SET_RECORD_OPERATE_DISSELECT, info.getIndex()));
            } else {
                EventBus.getDefault().post(new LiveItemEvent(LiveItemEvent.EVENT_SET_RECORD_OPERATE_DISSELECT, info.getIndex()));
            }
        }
    }

    public void toggleRecord() {
        if (isRecording) {
            stopRecord();
        } else {
            startRecord();
        }
    }

    public boolean isPlaying() {
        return playState == VIEW_PLAY;
    }

    public boolean isPlayingOrPaused() {
        return playState == VIEW_PLAY || playState == VIEW_PAUSE;
    }

    /**
     * Connecting counts as active; error, finished, closed and loading do not.
     */
    public boolean isActive() {
        return playState == VIEW_PLAY || playState == VIEW_CONNECT || playState == VIEW_PAUSE;
    }

    public boolean isIdle() {
        return playState == VIEW_LOADING || playState == VIEW_CLOSE;
    }

    /**
     * Reads the progress bar, which updateViewState shows only in VIEW_CONNECT.
     */
    public boolean isLoading() {
        return mPbLoading.getVisibility() == VISIBLE;
    }

    /**
     * Reflects setZoomMode as well as VIEW_PLAY.
     */
    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Same as isActive, with finished also counted.
     */
    public boolean isStreamActive() {
        return playState == VIEW_PLAY || playState == VIEW_CONNECT || playState == VIEW_PAUSE || playState == VIEW_FINISH;
    }

    public boolean isRecordingActive() {
        return isRecording;
    }

    public boolean isSoundOn() {
        return mIvSoundState.isSelected();
    }

    public boolean isTalking() {
        return isTalking;
    }

    public boolean isErrorOrFinished() {
        return playState == VIEW_ERROR || playState == VIEW_FINISH;
    }

    public boolean isItemFocused() {
        return focused;
    }

    /**
     * invalidate reruns onDraw, which switches the border colour and width.
     */
    public void setFocus(boolean focus) {
        this.focused = focus;
        invalidate();
    }

    /**
     * Each support query is true only when native code returns exactly 1.
     */
    public boolean supportsAlarmOutput() {
        return MsNdkCtrl.isSupportAlarmOutput(info.getDevId(), info.getChanId()) == 1;
    }

    public boolean supportsPtz() {
        return MsNdkCtrl.isSupportPtz(info.getDevId(), info.getChanId()) == 1;
    }

    public boolean supportsQuickPlay() {
        return MsNdkCtrl.isSupportQuickPlay(info.getDevId(), info.getChanId()) == 1;
    }

    /**
     * Codes 1 to 4 show MJPEG, MPEG4, H.264 and H.265, and any other value shows H.264. Only code
     * 4 sets the H.265 flag.
     */
    public void setVideoCodec(int codec) {
        isH265 = codec == 4;
        String name = codec == 1 ? "MJPEG" : codec == 2 ? "MPEG4" : codec == 3 ?
                "H.264" : codec == 4 ? "H.265" : "H.264";
        mTvVideoCodec.setText(codecLabel + ": " + name);
    }

    /**
     * Unlike refreshDisplayOriginal, this takes the value directly and reapplies it even when it
     * has not changed.
     */
    public void setDisplayOriginal(boolean displayOriginal) {
        isDisplayOriginal = displayOriginal;
        if (isDisplayOriginal) {
            updateAspectRatio(aspectWidth, aspectHeight);
        } else {
            resetPlayViewSize();
        }
    }

    public void setForbidTouch(boolean forbidTouch) {
        isForbidTouch = forbidTouch;
    }

    public void setFullscreen(boolean fullscreen) {
        isFullscreen = fullscreen;
    }

    public void setSinglePage(boolean singlePage) {
    }

    public int getAudioSupport() {
        return MsNdkCtrl.isSupportAudio(info.getDevId(), info.getChanId());
    }

    public int getSpeakerSupport() {
        return MsNdkCtrl.isSupportSpeaker(info.getDevId(), info.getChanId());
    }

    public int getSupStreamType() {
        return MsNdkCtrl.getSupStreamType(info.getDevId(), info.getChanId());
    }

    public int getIndex() {
        return info.getIndex();
    }

    public int getCurHeight() {
        return viewHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    /**
     * Width comes from the high 16 bits and height from the low 16 bits. Example: 0x07800438 gives
     * width 1920 and height 1080. The size then feeds letterboxing.
     */
    public void setResolution(int resolutions) {
        videoHeight = 0xFFFF & resolutions;
        videoWidth = resolutions >> 16;
        mTvResolution.setText(resolutionLabel + ": " + videoWidth + "*" + videoHeight);
        updateAspectRatio(videoWidth, videoHeight);
    }

    public void showBitRate(int bitRate) {
        mTvBitRate.setText(bitRateLabel + ": " + bitRate + "kbps");
    }

    public void showFrameRate(int frameRate) {
        mTvFrameRate.setText(frameRateLabel + ": " + frameRate + "fps");
    }

    /**
     * Always appends the online count, whatever the speed capability, unlike updateP2pModeText;
     * the count is also stored for that method.
     */
    public void setOnlineCount(int count) {
        onlineCount = count;
        String id = "";
        int mode = MsNdkCtrl.getP2pMode(info.getDevId());
        if (mode == 0) {
            id = getResources().getString(R.string.stream_p2p_mode) + ":" + "P2P";
        } else if (mode == 1) {
            id = getResources().getString(R.string.stream_p2p_mode) + ":" + "RLY";
        } else if (mode == 2) {
            id = getResources().getString(R.string.stream_p2p_mode) + ":" + "LAN";
        }
        if (TextUtils.isEmpty(id)) {
            mTvP2pMode.setText(onlineLabel + ":" + onlineCount);
        } else {
            mTvP2pMode.setText(id + ", " + onlineLabel + ":" + onlineCount);
        }
    }

    public int getSpeedLevel() {
        return speedLevel;
    }

    /**
     * The level is stored in any state but sent to native code and shown in the title only while
     * playing; a paused tile applies it on resume through applyPlaybackSpeed.
     */
    public void setPlaybackSpeed(int speedLevel) {
        this.speedLevel = speedLevel;
        if (playState == VIEW_PLAY) {
            MsNdkCtrl.changePlaybackSpeed(info.getDevId(), info.getChanId(), this.speedLevel, isSplit ? 1 : 0, info.getSplitId());
            updateTitleForSpeed();
        }
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public PlayView getPlayView() {
        return mPlayView;
    }

    /**
     * Polls native code for the current position while playing or connecting. A positive value is
     * stored in the info multiplied by 1000 and posted unscaled in a PlaybackTimeEvent; zero or
     * less leaves both untouched.
     */
    public void getPlaybackTime() {
        if (info.isValid()) {
            if (playState == VIEW_PLAY || playState == VIEW_CONNECT) {
                long playBackTime = MsNdkCtrl.getPlayBackTime(info.getDevId(), info.getChanId(), isSplit ? 1 : 0, info.getSplitId());
                if (playBackTime > 0L) {
                    info.setPlaybackTime(1000L * playBackTime);
                    EventBus.getDefault().post(new PlaybackTimeEvent(getIndex(), playBackTime));
                }
            }
        }
    }

    public void setIndex(int index) {
        info.setIndex(index);
        mPlayView.setIndex(index);
    }

    /**
     * Opens the channel's audio with the same native call as openSound, then starts a new
     * AudioTalker and sets the talk flag; the icon is selected on its UI thread.
     */
    public void openTalk() {
        int deviceId = info.getDevId();
        int channelId = info.getChanId();
        MsNdkCtrl.openSound(deviceId, channelId, isPlayback ? 1 : 0, isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
        talker = new AudioTalker();
        talker.startTalk(deviceId, channelId);
        isTalking = true;
        mIvTalkState.post(new Runnable() {
            @Override
            public void run() {
                mIvTalkState.setSelected(true);
            }
        });
    }

    /**
     * Uses the same native close call as closeSound, then stops and drops the talker if there is
     * one.
     */
    public void closeTalk() {
        int deviceId = info.getDevId();
        int channelId = info.getChanId();
        MsNdkCtrl.closeSound(deviceId, channelId, isPlayback ? 1 : 0, isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
        if (talker != null) {
            talker.stopTalk(deviceId, channelId);
            talker = null;
        }
        isTalking = false;
        mIvTalkState.post(new Runnable() {
            @Override
            public void run() {
                mIvTalkState.setSelected(false);
            }
        });
    }

    public void openSound() {
        int deviceId = info.getDevId();
        int channelId = info.getChanId();
        MsNdkCtrl.openSound(deviceId, channelId, isPlayback ? 1 : 0, isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
        mIvSoundState.post(new Runnable() {
            @Override
            public void run() {
                mIvSoundState.setSelected(true);
            }
        });
    }

    public void closeSound() {
        int deviceId = info.getDevId();
        int channelId = info.getChanId();
        MsNdkCtrl.closeSound(deviceId, channelId, isPlayback ? 1 : 0, isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
        mIvSoundState.post(new Runnable() {
            @Override
            public void run() {
                mIvSoundState.setSelected(false);
            }
        });
    }

    /**
     * Stamps the current tile index on the held settings, then hands out a clone.
     */
    public TranscodingInfo getTranscodingInfo() {
        transcodingInfo.index = info.getIndex();
        return (TranscodingInfo) transcodingInfo.clone();
    }

    /**
     * Stores a clone of the given settings with the split flag and split id replaced by this
     * tile's; the parameter shadows the info field, hence this.info.
     */
    public void setTranscodingInfo(TranscodingInfo info) {
        transcodingInfo = (TranscodingInfo) info.clone();
        transcodingInfo.isSplit = isSplit ? 1 : 0;
        transcodingInfo.splitId = this.info.getSplitId();
    }

    public void setTranscodingMode(boolean highMode) {
        transcodingInfo.mode = highMode ? 1 : 0;
    }

    public boolean isTranscodingMode() {
        return transcodingInfo != null && transcodingInfo.mode == 1;
    }

    public boolean isTranscodingDevice() {
        return isTranscoding;
    }

    public boolean isTryOver() {
        return mPlayView.isTryOver();
    }

    public boolean hasValidInfo() {
        return info.isValid();
    }

    public boolean getIsVideoIsH265() {
        return isH265;
    }

    /**
     * Turning zoom off resets the scale to 1, which returns the corners to the full frame and
     * clears the pan. On an empty tile it changes nothing and returns false.
     */
    public boolean setZoomMode(boolean streaming) {
        if (info.isValid()) {
            this.streaming = streaming;
            if (!streaming) {
                zoomScale = 1f;
                setViewPara(0, 0, 1f, 1f);
            }
            return true;
        }
        return false;
    }

    public boolean isNvrChannel() {
        return isNvrDevice;
    }

    /**
     * The channel's device grants this user every permission bit the screens check (0x01 to 0x80).
     */
    public boolean hasFullAuthority() {
        Device device = DeviceMagDao.getDevice(info.getDevId());
        // Example: permission 0x1FF passes because its low byte is 0xFF, while 0x7F fails.
        return device != null && (device.getPermission() & 0xFF) == 0xFF;
    }

    /**
     * getSupStreamType: 0 main stream only, 1 sub stream only, 2 both.
     */
    public boolean isMainSnapshotAllowed() {
        return getSupStreamType() != 1;
    }

    /**
     * True for 1, for 2 and for any value other than 0.
     */
    public boolean isSubSnapshotAllowed() {
        return getSupStreamType() != 0;
    }

    /**
     * Shows the tile as refused: the user may not view this channel.
     */
    public void onNoPermission() {
        // Error state without the cleanup that showError does: recording and audio are left as
        // they are.
        playState = VIEW_ERROR;
        updateViewState(playState);
        mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.access_limitation));
    }

    public boolean isSplitPlay() {
        return MsNdkCtrl.isSplitPlayDevice(info.getDevId(), info.getChanId()) == 1;
    }

    /**
     * Ignored, returning false, on an empty tile. In onTouch PTZ drag takes priority over fisheye
     * and zoom.
     */
    public boolean setPtzDragMode(boolean ptzDragMode) {
        if (info.isValid()) {
            isPtzDragMode = ptzDragMode;
            return true;
        }
        return false;
    }

    /**
     * Queues a command with an explicit speed on the channel executor, whereas drag commands pass
     * no speed.
     */
    public void sendPtzCommand(int command, int speed) {
        ChannelTaskExecutor.getInstance().execute(new LivePtzCtrlTask(info.getDevId(), info.getChanId(), command, speed));
    }

    /**
     * With original ratio on, fisheye fills the whole tile and leaving fisheye restores
     * letterboxing. PlayView gets the fisheye flag, the contents of the fisheye.json asset, and 1
     * or 0 for the ratio setting. On an empty tile nothing changes and false is returned.
     */
    public boolean setFishEyeMode(boolean isFishEyeMode) {
        if (info.isValid()) {
            this.isFishEyeMode = isFishEyeMode;
            if (isDisplayOriginal) {
                if (isFishEyeMode) {
                    resetPlayViewSize();
                } else {
                    updateAspectRatio(aspectWidth, aspectHeight);
                }
            }
            mPlayView.setFishEyeMod(isFishEyeMode, CommonUtils.readAssetFile("fisheye.json", context), isDisplayOriginal ? 1 : 0);
            return true;
        }
        return false;
    }

    public boolean getPtzWhiteLightStatus() {
        return isPtzWhiteLightOn;
    }

    /**
     * Schedules the 30 000 ms auto-off. Each call adds another scheduled run, and
     * setPtzWhiteLightOff removes all of them.
     */
    public void setPtzWhiteLightOn() {
        isPtzWhiteLightOn = true;
        uiHandler.postDelayed(whiteLightOffTask, 30 * 1000);
    }

    public void setPtzWhiteLightOff() {
        isPtzWhiteLightOn = false;
        uiHandler.removeCallbacks(whiteLightOffTask);
    }

    public void setDisplayMode(String displayMode) {
        mPlayView.fishEyePlayerSetDisplayMode(displayMode);
    }

    public void setInstallMode(int installMode) {
        mPlayView.fishEyePlayerSetInstallModel(installMode);
    }

    /**
     * Returns the native result only while playing; otherwise null, with a failure toast when the
     * tile holds a channel.
     */
    public String saveSnapshot() {
        if (playState == VIEW_PLAY) {
            return MsNdkCtrl.saveJpg(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
        }
        if (info.isValid()) {
            ToastUtils.showToastRes(R.string.live_play_failed);
        }
        return null;
    }

    /**
     * Records only while playing. A valid tile in any other state gets a failure toast; an empty
     * one gets nothing.
     */
    public void startRecord() {
        if (playState == VIEW_PLAY) {
            MsNdkCtrl.startRecord(info.getDevId(), info.getChanId(), isPlayback ? 1 : 0, isSplit ? 1 : 0, info.getSplitId());
            mIvRecordDot.setVisibility(VISIBLE);
            isRecording = true;
        } else if (info.isValid()) {
            ToastUtils.showToastRes(R.string.live_play_failed);
        }
    }

    /**
     * Ignored in VIEW_CLOSE. The P2P line is refreshed, for P2P devices only, before the state
     * switches to play.
     */
    public void startPlaying() {
        if (playState != VIEW_CLOSE) {
            if (isP2pSupported) {
                updateP2pModeText();
            }
            playState = VIEW_PLAY;
            updateViewState(playState);
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.playing));
        }
    }

    /**
     * Stops the stream and marks the play view force-stopped, which blocks refreshStream,
     * restartStream and reconnect afterwards; this class only ever sets that flag. With reconnect
     * true the tile shows connecting, otherwise it closes. Workers are interrupted, and the sound
     * and talk icons are reset directly after stopSoundAndTalk.
     */
    public void stopPlayback(boolean reconnect) {
        if (!info.isValid()) {
            return;
        }
        mPlayView.mIsForceStop = true;
        stopRecord();
        stopSoundAndTalk();
        speedLevel = 0;
        if (reconnect) {
            playState = VIEW_CONNECT;
            mTvTitle.setText(info.getName() + " " + getResources().getString(R.string.live_connect));
            mPlayView.setRendered(false);
        } else {
            playState = VIEW_CLOSE;
        }
        if (connectThread != null && connectThread.isAlive()) {
            connectThread.interrupt();
        }
        if (playStreamThread != null && playStreamThread.isAlive()) {
            playStreamThread.interrupt();
        }
        updateViewState(playState);
        if (isPlayback) {
            EventBus.getDefault().post(new PlaybackBlockEvent(PlaybackBlockEvent.EVENT_STOP, info.getDevId(), info.getChanId(), info.getIndex(), info.getIsSplit(), info.getSplitId()));
        } else {
            EventBus.getDefault().post(new BlockEvent(BlockEvent.EVENT_STOP, info.getDevId(), info.getChanId(), info.getIndex()));
        }
        mIvSoundState.setSelected(false);
        isTalking = false;
        mIvTalkState.setSelected(false);
        mPlayView.recycleBitmap();
    }

    /**
     * Device types 1, 2, 5, 7 and 8 take stream URLs from the device record, and the others from
     * the per-channel camera record; null URLs become empty strings. Without the matching record
     * no URLs are set.
     */
    public void setLiveViewPlayUrl() {
        Device device = DeviceMagDao.getDevice(info.getDevId());
        if (device != null) {
            boolean useDeviceUrl = device.getType() == 1 || device.getType() == 2
                    || device.getType() == 5 || device.getType() == 7
                    || device.getType() == 8;
            if (useDeviceUrl) {
                String subUrl = device.getSubUrl() == null ? "" : device.getSubUrl();
                String mainUrl = device.getMainUrl() == null ? "" : device.getMainUrl();
                MsNdkCtrl.setDeviceUrl(info.getDevId(), info.getChanId(), subUrl, mainUrl);
            } else {
                IpCamera camera = IpCameraMagDao.getIpCamera(info.getDevId(), info.getChanId());
                if (camera != null) {
                    String subUrl = camera.getSubUrl() == null ? "" : camera.getSubUrl();
                    String mainUrl = camera.getMainUrl() == null ? "" : camera.getMainUrl();
                    MsNdkCtrl.setDeviceUrl(info.getDevId(), info.getChanId(), subUrl, mainUrl);
                }
            }
        }
    }

    /** Alarm snapshot cells: the picture in place of the video. */
    public void setSnapshotImage(Bitmap bitmap) {
        // Changes the overlays directly, outside updateViewState and playState.
        mIvSnapshot.setImageBitmap(bitmap);
        mIvSnapshot.setVisibility(VISIBLE);
        mIvAddItem.setVisibility(GONE);
        mLlBottomInfo.setVisibility(VISIBLE);
    }

    /** Alarm snapshot cells: why there is no picture, after the title. */
    public void showErrorText(String error) {
        // The error is kept so that later title changes through setTvTitleForSnapshot still
        // include it.
        snapshotError = error;
        mIvSnapshot.setVisibility(GONE);
        mIvAddItem.setVisibility(GONE);
        mLlBottomInfo.setVisibility(VISIBLE);
        setTvTitleForSnapshot(false);
    }

    /** Alarm snapshot cells: the 16-window mode shows the compact title. */
    public void setViewMode(int mode) {
        // Any mode other than 16 gets the full title.
        setTvTitleForSnapshot(mode == 16);
    }

    /** Alarm snapshot cells: the channel name alone when compact, else the full name; then any error. */
    public void setTvTitleForSnapshot(boolean compact) {
        String title = compact ? info.getChannelName() : info.getName();
        mTvTitle.setText(snapshotError == null ? title : title + " " + snapshotError);
    }

    /**
     * Receives gestures by tile index; gestureListener decides when each one is delivered.
     */
    public interface ItemTouchListener {
        void onItemSingleTap(int index);

        void onItemLongPress(int index);

        void onItemDoubleTap(int index);
    }
}
