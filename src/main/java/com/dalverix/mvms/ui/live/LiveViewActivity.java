/*
 * Holds the state of an Android activity, built on BaseDrawerActivity, that acts as its own click
 * and checked-change listener. That state is views bound by ButterKnife, popup windows and
 * dialogs, audio objects, two locks, and a set of flags and indexes. The class body holds only
 * fields. Most bound views come in pairs, one under an id with a full prefix and one without, and
 * the boolean isFullScreen sits alongside them. Two static long fields are shared by every
 * instance, while every other field belongs to one screen instance.
 */
package com.dalverix.mvms.ui.live;

import android.media.AudioTrack;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.BindViews;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.ActionHandler;
import com.dalverix.mvms.adapter.AlarmOutputAdapter;
import com.dalverix.mvms.adapter.ChannelAdapter;
import com.dalverix.mvms.adapter.PlayController;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.LiveOverlayView;
import com.dalverix.mvms.widget.SimpleButton;
import com.dalverix.mvms.widget.gl.PlayView;
import com.dalverix.mvms.widget.wheel.PresetWheelView;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Because the class implements View.OnClickListener and CompoundButton.OnCheckedChangeListener, an
 * instance can be handed straight to setOnClickListener or setOnCheckedChangeListener instead of
 * creating a separate listener object for each view.
 */
public class LiveViewActivity extends BaseDrawerActivity implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static, so one value is shared by all instances and lives as long as the class stays loaded;
     * it is not reset when a new activity instance is created. Both timestamps start at 0.
     */
    private static long lastClickTime = 0;
    private static long lastActionTime = 0;

    // PTZ move arrow icons: one row per direction, three frames each
    private static final int[][] iconResIds = {
            {R.drawable.ic_move_up_1,   R.drawable.ic_move_up_2,    R.drawable.ic_move_up_3},
            {R.drawable.ic_move_down_1, R.drawable.ic_move_down_2,  R.drawable.ic_move_down_3},
            {R.drawable.ic_move_left_1, R.drawable.ic_move_left_2,  R.drawable.ic_move_left_3},
            {R.drawable.ic_move_right_1,R.drawable.ic_move_right_2, R.drawable.ic_move_right_3},
            {R.drawable.ic_move_left_up_1,  R.drawable.ic_move_left_up_2,   R.drawable.ic_move_left_up_3},
            {R.drawable.ic_move_right_up_1, R.drawable.ic_move_right_up_2,  R.drawable.ic_move_right_up_3},
            {R.drawable.ic_move_left_down_1, R.drawable.ic_move_left_down_2, R.drawable.ic_move_left_down_3},
            {R.drawable.ic_move_right_down_1,R.drawable.ic_move_right_down_2,R.drawable.ic_move_right_down_3},
    };

    /**
     * Has no access modifier, like several other fields here, so code in the same package can read
     * and write it directly. It starts at 0, unlike the index fields below that start at -1.
     */
    int currentPage = 0;

    @BindView(R.id.sb_installation_mode)
    SimpleButton mSbInstallationMode;

    @BindView(R.id.sb_display_mode)
    SimpleButton mSbDisplayMode;

    @BindView(R.id.iv_wall_operate)
    ImageView mIvFishEyeWall;

    @BindView(R.id.iv_ceiling_operate)
    ImageView mIvFishEyeCeiling;

    @BindView(R.id.iv_flat_operate)
    ImageView mIvFishEyeFlat;

    @BindView(R.id.iv_4R_operate)
    ImageView mIvFishEye4R;

    @BindView(R.id.iv_1P_operate)
    ImageView mIvFishEye1P;

    @BindView(R.id.iv_2P_operate)
    ImageView mIvFishEye2P;

    @BindView(R.id.iv_1O_operate)
    ImageView mIvFishEye1O;

    @BindView(R.id.iv_1P1R_operate)
    ImageView mIvFishEye1P1R;

    @BindView(R.id.iv_1P6R_operate)
    ImageView mIvFishEye1P6R;

    @BindView(R.id.iv_1P4R_operate)
    ImageView mIvFishEye1P4R;

    @BindView(R.id.iv_1O3R_operate)
    ImageView mIvFishEye1O3R;

    @BindView(R.id.iv_1O8R_operate)
    ImageView mIvFishEye1O8R;

    @BindView(R.id.ll_fish_eye_bar)
    LinearLayout mLlFishEyeBar;

    @BindView(R.id.ll_fish_eye_display_bar)
    LinearLayout mLlFishEyeDisplayBar;

    @BindView(R.id.ll_fish_eye_display_bar_wall)
    LinearLayout mLlFishEyeDisplayBarWall;

    @BindView(R.id.ll_fish_eye_installation_bar)
    LinearLayout mLlFishEyeInstallationBar;

    @BindView(R.id.ll_full_fish_eye_bar)
    LinearLayout mLlFullFishEyeBar;

    @BindView(R.id.ll_full_fish_eye_display_bar)
    LinearLayout mLlFullFishEyeDisplayBar;

    @BindView(R.id.ll_full_fish_eye_display_bar_wall)
    LinearLayout mLlFullFishEyeDisplayBarWall;

    @BindView(R.id.ll_full_fish_eye_installation_bar)
    LinearLayout mLlFullFishEyeInstallationBar;

    @BindView(R.id.tv_fisheye)
    TextView mTvFisheyeOperate;

    @BindView(R.id.tv_full_fisheye)
    TextView mTvFullFisheyeOperate;

    @BindView(R.id.iv_full_wall_operate)
    ImageView mIvFullFishEyeWall;

    @BindView(R.id.iv_full_ceiling_operate)
    ImageView mIvFullFishEyeCeiling;

    @BindView(R.id.iv_full_flat_operate)
    ImageView mIvFullFishEyeFlat;

    @BindView(R.id.iv_full_4R_operate)
    ImageView mIvFullFishEye4R;

    @BindView(R.id.iv_full_1P_operate)
    ImageView mIvFullFishEye1P;

    @BindView(R.id.iv_full_2P_operate)
    ImageView mIvFullFishEye2P;

    @BindView(R.id.iv_full_1O_operate)
    ImageView mIvFullFishEye1O;

    @BindView(R.id.iv_full_1P1R_operate)
    ImageView mIvFullFishEye1P1R;

    @BindView(R.id.iv_full_1P6R_operate)
    ImageView mIvFullFishEye1P6R;

    @BindView(R.id.iv_full_1P4R_operate)
    ImageView mIvFullFishEye1P4R;

    @BindView(R.id.iv_full_1O3R_operate)
    ImageView mIvFullFishEye1O3R;

    @BindView(R.id.iv_full_1O8R_operate)
    ImageView mIvFullFishEye1O8R;

    @BindView(R.id.sb_full_display_mode)
    SimpleButton mSbFullDisplayMode;

    @BindView(R.id.sb_full_installation_mode)
    SimpleButton mSbFullInstallationMode;

    @BindView(R.id.iv_1P_wall_operate)
    ImageView mIvFishEye1PWall;

    @BindView(R.id.iv_full_1P_wall_operate)
    ImageView mIvFullFishEye1PWall;

    @BindView(R.id.iv_1P1R_wall_operate)
    ImageView mIvFishEye1P1RWall;

    @BindView(R.id.iv_full_1P1R_wall_operate)
    ImageView mIvFullFishEye1P1RWall;

    @BindView(R.id.iv_1P4R_wall_operate)
    ImageView mIvFishEye1P4RWall;

    @BindView(R.id.iv_full_1P4R_wall_operate)
    ImageView mIvFullFishEye1P4RWall;

    @BindView(R.id.iv_1O_wall_operate)
    ImageView mIvFishEye1OWall;

    @BindView(R.id.iv_full_1O_wall_operate)
    ImageView mIvFullFishEye1OWall;

    @BindView(R.id.iv_1O3R_wall_operate)
    ImageView mIvFishEye1O3RWall;

    @BindView(R.id.iv_full_1O3R_wall_operate)
    ImageView mIvFullFishEye1O3RWall;

    @BindView(R.id.iv_4R_wall_operate)
    ImageView mIvFishEye4RWall;

    @BindView(R.id.iv_full_4R_wall_operate)
    ImageView mIvFullFishEye4RWall;

    @BindView(R.id.ll_mode_bar)
    LinearLayout mLlModeBar;

    @BindView(R.id.iv_view_mode_1)
    ImageView mIvViewMode1;

    @BindView(R.id.iv_view_mode_4)
    ImageView mIvViewMode4;

    @BindView(R.id.iv_view_mode_9)
    ImageView mIvViewMode9;

    @BindView(R.id.iv_view_mode_16)
    ImageView mIvViewMode16;

    @BindView(R.id.iv_view_mode_4s)
    ImageView mIvViewMode4s;

    @BindView(R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;

    @BindView(R.id.tv_full_stream_config)
    TextView mTvFullStreamConfig;

    @BindView(R.id.tv_full_stream_main)
    TextView mTvFullStreamMain;

    @BindView(R.id.tv_full_stream_sub)
    TextView mTvFullStreamSub;

    @BindView(R.id.iv_full_left_menu)
    ImageView mIvFullLeftMenu;

    @BindView(R.id.iv_full_channel)
    ImageView mIvFullChannel;

    @BindView(R.id.iv_full_nav_back)
    ImageView mIvFullNavBack;

    @BindView(R.id.iv_full_view_mode_1)
    ImageView mIvFullViewMode1;

    @BindView(R.id.iv_full_view_mode_4)
    ImageView mIvFullViewMode4;

    @BindView(R.id.iv_full_view_mode_9)
    ImageView mIvFullViewMode9;

    @BindView(R.id.iv_full_view_mode_16)
    ImageView mIvFullViewMode16;

    @BindView(R.id.iv_full_view_mode_4s)
    ImageView mIvFullViewMode4s;

    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;

    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;

    @BindView(R.id.tv_full_title)
    TextView mTvFullTitle;

    @BindView(R.id.fl_ptz_move_layout)
    FrameLayout mFlPtzMoveLayout;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.talk_play_view)
    PlayView mTalkPlayView;

    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;

    /**
     * ButterKnife fills this list in the order the ids appear: up, down, left, right, up_left,
     * up_right, down_left, down_right. That order lines up with the rows of iconResIds. For
     * example, list index 4 is iv_ptz_move_up_left, and row 4 holds the three ic_move_left_up
     * frames.
     */
    @BindViews({R.id.iv_ptz_move_up, R.id.iv_ptz_move_down, R.id.iv_ptz_move_left,
            R.id.iv_ptz_move_right, R.id.iv_ptz_move_up_left, R.id.iv_ptz_move_up_right,
            R.id.iv_ptz_move_down_left, R.id.iv_ptz_move_down_right})
    List<ImageView> mPtzMoveView;

    @BindView(R.id.tv_ptz_preset_one)
    PresetWheelView mTvPtzPresetOne;

    @BindView(R.id.tv_ptz_preset_two)
    PresetWheelView mTvPtzPresetTwo;

    @BindView(R.id.tv_full_ptz_preset_one)
    PresetWheelView mTvFullPtzPresetOne;

    @BindView(R.id.tv_full_ptz_preset_two)
    PresetWheelView mTvFullPtzPresetTwo;

    @BindView(R.id.iv_ptz_cruise)
    ImageView mIvPtzCruise;

    @BindView(R.id.iv_full_ptz_cruise)
    ImageView mIvFullPtzCruise;

    @BindView(R.id.iv_ptz_preset_call)
    ImageView mIvPtzPresetCall;

    @BindView(R.id.iv_ptz_preset_del)
    ImageView mIvPtzPresetDel;

    @BindView(R.id.iv_ptz_preset_set)
    ImageView mIvPtzPresetSet;

    @BindView(R.id.iv_ptz_focus_add)
    ImageView mIvPtzFocusAdd;

    @BindView(R.id.iv_ptz_focus_sub)
    ImageView mIvPtzFocusSub;

    @BindView(R.id.iv_full_ptz_focus_add)
    ImageView mIvFullPtzFocusAdd;

    @BindView(R.id.iv_full_ptz_focus_sub)
    ImageView mIvFullPtzFocusSub;

    @BindView(R.id.iv_ptz_iris_add)
    ImageView mIvPtzIrisAdd;

    @BindView(R.id.iv_ptz_iris_sub)
    ImageView mIvPtzIrisSub;

    @BindView(R.id.iv_full_ptz_iris_add)
    ImageView mIvFullPtzIrisAdd;

    @BindView(R.id.iv_full_ptz_iris_sub)
    ImageView mIvFullPtzIrisSub;

    @BindView(R.id.iv_full_ptz_preset_call)
    ImageView mIvFullPtzPresetCall;

    @BindView(R.id.iv_full_ptz_preset_del)
    ImageView mIvFullPtzPresetDel;

    @BindView(R.id.iv_full_ptz_preset_set)
    ImageView mIvFullPtzPresetSet;

    @BindView(R.id.tv_stream_main)
    TextView mTvStreamMain;

    @BindView(R.id.tv_stream_sub)
    TextView mTvStreamSub;

    @BindView(R.id.tv_stream_config)
    TextView mTvStreamConfig;

    @BindView(R.id.ll_full_nav_toolbar)
    RelativeLayout mLlFullNavToolbar;

    @BindView(R.id.ll_bottom_sheet)
    LinearLayout mLlBottomSheet;

    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;

    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;

    @BindView(R.id.ll_video_code_bar)
    LinearLayout mLlVideoCodeBar;

    @BindView(R.id.ll_full_ptz_bar)
    LinearLayout mLlFullPtzBar;

    @BindView(R.id.tv_full_ptz_operate)
    TextView mTvFullPtzOperate;

    @BindView(R.id.iv_ptz_white_light)
    ImageView mIvPtzWhitLight;

    @BindView(R.id.iv_ptz_zoom_in)
    ImageView mIvPtzZoomIn;

    @BindView(R.id.iv_ptz_zoom_out)
    ImageView mIvPtzZoomOut;

    @BindView(R.id.iv_full_ptz_white_light)
    ImageView mIvFullPtzWhiteLight;

    @BindView(R.id.iv_full_ptz_zoom_in)
    ImageView mIvFullPtzZoomIn;

    @BindView(R.id.iv_full_ptz_zoom_out)
    ImageView mIvFullPtzZoomOut;

    @BindView(R.id.ll_ptz_bar_one)
    LinearLayout mLlPtzBarOne;

    @BindView(R.id.ll_ptz_bar_two)
    LinearLayout mLlPtzBarTwo;

    @BindView(R.id.tv_ptz_operate)
    TextView mTvPtzOperate;

    @BindView(R.id.tv_full_play_operate)
    TextView mTvFullPlayOperate;

    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;

    @BindView(R.id.tv_full_sound_operate)
    TextView mTvFullSoundOperate;

    @BindView(R.id.tv_sound_operate)
    TextView mTvSoundOperate;

    @BindView(R.id.tv_full_zoom_operate)
    TextView mTvFullZoomOperate;

    @BindView(R.id.tv_zoom_operate)
    TextView mTvZoomOperate;

    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;

    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;

    @BindView(R.id.tv_full_capture_operate)
    TextView mTvFullCaptureOperate;

    @BindView(R.id.tv_capture_operate)
    TextView mTvCaptureOperate;

    @BindView(R.id.tv_full_quick_playback)
    TextView mTvFullQuickPlaybackOperate;

    @BindView(R.id.tv_quick_playback)
    TextView mTvQuickPlaybackOperate;

    @BindView(R.id.tv_full_record_operate)
    TextView mTvFullRecordOperate;

    @BindView(R.id.tv_record_operate)
    TextView mTvRecordOperate;

    @BindView(R.id.tv_full_quality_operate)
    TextView mTvFullQualityOperate;

    @BindView(R.id.tv_quality_operate)
    TextView mTvQualityOperate;

    @BindView(R.id.tv_full_favorites_operate)
    TextView mTvFullFavoritesOperate;

    @BindView(R.id.tv_favorites_operate)
    TextView mTvFavoritesOperate;

    @BindView(R.id.tv_layout_operate)
    TextView mTvLayoutOperate;

    @BindView(R.id.tv_full_alarm_out)
    TextView mTvFullAlarmOutOperate;

    @BindView(R.id.tv_alarm_out)
    TextView mTvAlarmOutOperate;

    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    private AlarmOutputAdapter alarmOutputAdapter;
    /**
     * Six parallel groups follow: for each ordinal from first to sixth there is a title TextView,
     * a value TextView and a FrameLayout. Keeping the naming consistent matters when adding or
     * removing one, because nothing groups them structurally.
     */
    private TextView firstOptionTitle;
    private TextView firstOptionValue;
    private TextView secondOptionTitle;
    private TextView secondOptionValue;
    private TextView thirdOptionTitle;
    private TextView thirdOptionValue;
    private TextView fourthOptionTitle;
    private TextView fourthOptionValue;
    private TextView fifthOptionTitle;
    private TextView fifthOptionValue;
    private TextView sixthOptionTitle;
    private TextView sixthOptionValue;
    private FrameLayout firstOptionLayout;
    private FrameLayout secondOptionLayout;
    private FrameLayout thirdOptionLayout;
    private FrameLayout fourthOptionLayout;
    private FrameLayout fifthOptionLayout;
    private FrameLayout sixthOptionLayout;
    private RecyclerView channelRecyclerView;
    private ChannelAdapter channelAdapter;
    private OrientationEventListener orientationListener;

    /**
     * Three private button references with no binding annotation, so they too stay null until
     * assigned in code.
     */
    private SimpleButton confirmButton;
    private SimpleButton leftButton;
    private SimpleButton rightButton;

    private MaterialDialog dialog;
    private MaterialDialog alertDialog;
    private LiveOverlayView overlayView;
    /**
     * Package-private and unannotated, so it is neither bound by ButterKnife nor hidden from
     * classes in the same package.
     */
    EditText etInput;

    /**
     * An android.os.Handler runs posted Runnables on the thread of its Looper. Removing a delayed
     * task with removeCallbacks only works when given the same Runnable reference that was posted,
     * so hideControlsTask is kept as a field rather than created anew each time.
     */
    private Handler delayHandler;
    private Runnable hideControlsTask;
    /**
     * Both helper references are package-private and start null.
     */
    ActionHandler actionHandler;
    PlayController playController;

    /**
     * An android.media.AudioTrack holds native audio resources that are freed by calling
     * release().
     */
    private AudioTrack audioTrack;
    private TwoWayAudioAdapter twoWayAudioAdapter;
    /**
     * Package-private list reference, starting null rather than as an empty list.
     */
    List<TwoWayAudioInfo> twoWayAudioInfos;

    /**
     * Every boolean flag here starts false, so a freshly created instance begins with none of
     * these states set. Because they are instance fields, recreating the activity resets them,
     * while the static timestamps keep their values.
     */
    private boolean allPlaying = false;
    private boolean isFullScreen = false;
    private boolean isPtzMode = false;
    private boolean isFishEyeMode = false;
    private boolean isSoundOn = false;
    private boolean isTalking = false;
    private boolean isRecording = false;
    private boolean controlsShown = false;
    private boolean isSubStreamTab = false;
    private boolean isMainStreamTab = false;

    /**
     * Starts at 1, while the index fields below start at -1.
     */
    private int currentViewMode = 1;
    /**
     * A starting value of -1 lies below any list or array position, so it stays distinguishable
     * from a real index such as 0. The same starting value is used for selectedIndex,
     * lastFocusIndex, talkIndex and lastStreamType.
     */
    private int lastChannel = -1;
    private int selectedIndex = -1;
    /**
     * This field and savedViewMode have no initializer, so Java sets them to 0 when the instance
     * is created.
     */
    private int currentOrientation;
    private int savedViewMode;
    /**
     * Also defaults to 0. As an index into iconResIds or mPtzMoveView it must stay within 0 to 7,
     * the eight rows and eight bound views.
     */
    private int mPtzMoveIndex;
    private int lastFocusIndex = -1;
    private int talkIndex = -1;
    private int lastStreamType = -1;
    /**
     * Starts at 0, while lastStreamType starts at -1.
     */
    private int streamIndex = 0;

    /**
     * Explicitly null, which is the same as the default value for a reference field.
     */
    private StreamAdapterParam streamParam = null;
    /**
     * Declared final, so every thread that locks audioLock locks the same object. ReentrantLock
     * lets the thread that already holds it lock again, but it must then unlock the same number of
     * times before another thread can acquire it. audioLock and talkLock are separate objects, so
     * holding one never blocks a thread waiting on the other.
     */
    private final Lock audioLock = new ReentrantLock();
    private final Lock talkLock = new ReentrantLock();
    /**
     * Explicitly null. alarmOutputPopup, mAudioPopup and codecPopup also start null by default, so
     * each popup reference must be checked or created before use.
     */
    private PopupWindow mOptionPopup = null;
    private PopupWindow alarmOutputPopup;

    private PopupWindow mAudioPopup;
    private PopupWindow codecPopup;
}
