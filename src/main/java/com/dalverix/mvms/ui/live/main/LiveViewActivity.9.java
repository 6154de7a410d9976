package com.dalverix.mvms.ui.live.main;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.downloaderlib.entity.FileInfo;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.AlarmOutputAdapter;
import com.dalverix.mvms.adapter.FavoriteAdapter;
import com.dalverix.mvms.adapter.LiveViewPagerAdapter;
import com.dalverix.mvms.adapter.StreamValueAdapter;
import com.dalverix.mvms.view.AlarmOutputView;
import com.dalverix.mvms.view.ConfigDetailView;
import com.dalverix.mvms.view.ConfigView;
import com.dalverix.mvms.view.LiveViewListView;
import com.dalverix.mvms.view.StreamView;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.util.RequestTasks;
import com.dalverix.mvms.util.Settings;
import com.dalverix.mvms.util.ToastUtils;
import com.dalverix.mvms.engine.ChannelTaskExecutor;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.ConfigResponse;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.AlarmOutputInfo;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.ui.login.LoginActivity;
import com.dalverix.mvms.widget.AudioTalker;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveViewActivity extends BaseDrawerActivity
        implements LiveViewListView, StreamView, ConfigView, AlarmOutputView, ConfigDetailView, View.OnClickListener {

    private static int MODE_DUAL = 2;
    LiveViewPagerAdapter livePresenter;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.ll_mode_bar)
    LinearLayout mLlModeBar;
    @BindView(R.id.ll_bottom_buttons_bar)
    LinearLayout mLlBottomButtonsBar;
    @BindView(R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;
    @BindView(R.id.ll_full_mode_bar)
    LinearLayout mLlFullModeBar;
    @BindView(R.id.ll_full_bottom_bar)
    LinearLayout mLlFullBottomBar;
    @BindView(R.id.ll_video_code_bar)
    LinearLayout mLlVideoCodeBar;
    @BindView(R.id.iv_player_lock)
    ImageView mIvPlayerLock;
    @BindView(R.id.iv_wall_operate)
    ImageView mIvFishEyeWall;
    @BindView(R.id.iv_1P1R_wall_operate)
    ImageView mIvFishEye1P1RWall;
    @BindView(R.id.iv_1P4R_wall_operate)
    ImageView mIvFishEye1P4RWall;
    int currentPage = 0;
    int currentChannel = -1;
    boolean mIsPlaying = false;

    ImageView audioButton;
    EditText inputEditText;
    private ImageView ivModeSwitch;
    private ImageView fullVideoCodeToggle;
    private ImageView fishEyeIcon;
    private ImageView videoCodeToggle;
    private ImageView ivStreamToggle;
    private ImageView moreButton;

    private TextView tvStreamInfo;
    private TextView iFrameText2;
    private TextView frameRateText2;
    private TextView resolutionText;
    private TextView frameRateText;

    private SimpleButton primaryButtonN;
    private FrameLayout smartStreamLayout;
    private FrameLayout frameRateLayout;
    private RecyclerView channelRecyclerView;
    private FrameLayout flBottomContainer;
    private AudioTalker loadingView;
    private StreamValueAdapter channelAdapter;
    private AudioTrack audioTrack;
    private PopupWindow bottomPopup;
    private PopupWindow streamPopup;
    private PopupWindow moreMenuPopup;
    private Handler mainHandler;
    private OrientationEventListener orientationListener;
    private int lastOrientation;
    private MaterialDialog loadingDialog;
    private MaterialDialog mobileWarningDialog;
    FavoriteAdapter favoriteAdapter;
    private AlarmOutputAdapter alarmOutputAdapter;
    private int mLastPlayId;
    private int viewMode = 1;
    private boolean audioOn = false;
    private boolean configChanging = false;

    private boolean mIsLocked = false;

    /**
     * Locking hides the full-screen bars and page guide, stops paging and touch on the current
     * page, keeps the drawer closed and fixes the orientation. Unlocking undoes each step in the
     * same way.
     */
    private void togglePlayerLock() {
        mIsLocked = !mIsLocked;
        mIvPlayerLock.setSelected(mIsLocked);
        mLlFullModeBar.setVisibility(mIsLocked ? View.GONE : View.VISIBLE);
        mLlFullBottomBar.setVisibility(mIsLocked ? View.GONE : View.VISIBLE);
        mTvFullPageGuide.setVisibility(mIsLocked ? View.GONE : View.VISIBLE);
        mViewPager.setCanScroll(!mIsLocked);
        mDrawerLayout.setDrawerLockMode(mIsLocked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        livePresenter.setPageForbidTouch(currentPage, mIsLocked);
        if (mIsLocked) {
            // The listener is disabled before the orientation is pinned, so no rotation callbacks
            // arrive while the player is locked.
            orientationListener.disable();
            // lastOrientation is in degrees. A reading of 60 to 120 pins reverse landscape and 240
            // to 300 pins landscape. Any other reading, such as 10 or 180, leaves the requested
            // orientation as it was.
            if (lastOrientation >= 60 && lastOrientation <= 120) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            } else if (lastOrientation >= 240 && lastOrientation <= 300) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else {
            // On unlock, sensor orientation is requested before the listener is enabled again.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            orientationListener.enable();
        }
    }

    private int pendingStreamIndex = -1;
    private PopupWindow dropdownPopup = null;

    private void showFavoritePopup() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_favorite_pop, null);
        RecyclerView favoriteList = (RecyclerView) contentView.findViewById(R.id.rv_favorite_list);
        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The suggested name is numbered one past the current favorite count, so with 3
                // favorites it gets 4.
                new MaterialDialog.d(LiveViewActivity.this)
                        .h(R.string.live_input_favorite_name)
                        .j(LiveViewActivity.this.getString(R.string.favorite, FavoriteMagDao.getFavoriteList().size() + 1), null, new MaterialDialog.f() {
                            @Override
                            public void a(MaterialDialog dialog, CharSequence input) {
                                // A duplicate name shows a toast and keeps the dialog open, so
                                // nothing is stored.
                                if (FavoriteMagDao.isNameExist(input.toString())) {
                                    ToastUtils.showToastRes(R.string.name_is_exist);
                                    return;
                                }
                                FavoriteInfo fi = new FavoriteInfo();
                                // The new favorite's index equals the count before insertion,
                                // which places it at the end.
                                fi.setIndex(FavoriteMagDao.getFavoriteCount());
                                fi.setName(input.toString());

                                // Without playback the favorite is saved as view mode 1 with an
                                // empty page list.
                                if (mIsPlaying) {
                                    fi.setViewMode(livePresenter.getMode());
                                    fi.setPageInfos(livePresenter.getPageInfos(currentPage));
                                } else {
                                    fi.setViewMode(1);
                                    fi.setPageInfos(new ArrayList<>());
                                }

                                FavoriteMagDao.insertFavorite(fi);
                                favoriteAdapter.j(fi);
                                favoriteList.k1(favoriteAdapter.b0().size());
                                favoriteAdapter.setPlaying(favoriteAdapter.b0().size() - 1);
                                dialog.dismiss();
                            }
                        }).x();
            }
        };

        View addButton = contentView.findViewById(R.id.ll_add_favorite);
        favoriteAdapter = new FavoriteAdapter(R.layout.adapter_favorite);
        favoriteAdapter.L(favoriteList);
        addButton.setOnClickListener(saveListener);
        favoriteAdapter.T0(new BaseQuickAdapter.h() {
            @Override
            public boolean a(BaseQuickAdapter adapter, View view, int position) {
                final FavoriteInfo info = favoriteAdapter.j0(position);

                MaterialDialog.d builder = new MaterialDialog.d(LiveViewActivity.this);
                builder.a(false);
                builder.y(R.string.live_rename_favorite);
                builder.n(R.string.cancel);
                builder.r(new MaterialDialog.k() {

                    @Override
                    public void a(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });

                builder.u(R.string.yes);
                builder.k(null, info.getName(), new MaterialDialog.f() {
                    @Override
                    public void a(MaterialDialog dialog, CharSequence input) {
                        // The duplicate check is skipped when the name is unchanged, so confirming
                        // the same name is not rejected.
                        if (!((FavoriteInfo) adapter.j0(position)).getName().equals(input.toString())) {
                            if (FavoriteMagDao.isNameExist(input.toString())) {
                                ToastUtils.showToastRes(R.string.name_is_exist);
                                return;
                            }
                        }

                        info.setName(input.toString());
                        FavoriteMagDao.updateFavorite(info);
                        favoriteAdapter.i(position);
                        dialog.dismiss();
                    }
                });
                builder.x();
                return true;
            }
        });
        favoriteAdapter.R0(new BaseQuickAdapter.f() {
            @Override
            public void a(BaseQuickAdapter adapter, final View view, int position) {
                if (view.getId() == R.id.iv_play) {
                    // The play icon's selected state is the only record of whether this favorite
                    // is playing.
                    if (view.isSelected()) {
                        stopPlayback();
                        favoriteAdapter.clearPlaying(position);
                        view.setSelected(false);
                    } else {
                        // The favorite's view mode is stored before loading, so showLiveViews lays
                        // out the result in that mode.
                        mLastPlayId = favoriteAdapter.b0().get(position).getViewMode();
                        boolean result = FavoriteMagDao.getFavoritePlayInfo(LiveViewActivity.this, favoriteAdapter.b0().get(position));
                        if (result) {
                            favoriteAdapter.setPlaying(position);
                            view.setSelected(true);
                        } else {
                            // If the favorite cannot be played, the icon stays unselected and the
                            // empty-favorite dialog is shown instead.
                            view.setSelected(false);
                            showFavoriteEmptyDialog(position);
                        }
                    }
                } else {
                    // Any other child view saves the current layout into the favorite, but only
                    // while a device is playing.
                    if (!hasPlayingDevice()) {
                        return;
                    }

                    favoriteAdapter.saveLayout(position, livePresenter.getMode(), livePresenter.getPageInfos(currentPage));
                }
            }
        });
        com.dl7.recycler.f.a_2.a(this, favoriteList, true, favoriteAdapter);
        favoriteAdapter.Q0(FavoriteMagDao.getFavoriteList());
        // -1 means no favorite is marked as playing, so nothing is selected or scrolled to.
        int playIndex = FavoriteMagDao.getPlayingIndex();
        if (playIndex != -1) {
            favoriteAdapter.setPlaying(playIndex);
            favoriteList.k1(playIndex);
        }
        // The popup is one third of the screen height, for example 640 px on a 1920 px display.
        showTouchPopup(contentView, getResources().getDisplayMetrics().heightPixels / 3, favoriteAdapter);
    }

    private StreamAdapterParam streamParam = null;
    private int lastSelectedMode = -1;
    private int lastSelectedItem = -1;

    @Override
    public void showStreamParam(StreamAdapterParam param) {
        hideLoadingDialog();
        // The loading dialog is always hidden first. A null param, or no selected channel (-1), is
        // then ignored.
        if (param == null || currentChannel == -1) return;
        streamParam = param;
        // streamType is taken from the selected channel, overriding whatever the param carried.
        streamParam.streamType = livePresenter.getItem(currentChannel).getDataInfo().getStreamType();
        this.showStreamPopup();
    }

    private int audioSampleRate = 0;
    private boolean audioWasOn = true;
    private boolean audioPlaying = false;
    private NetBroadcastReceiver netReceiver = new NetBroadcastReceiver();
    private Runnable hideFullBarRunnable = new Runnable() {
        @Override
        public void run() {
            setFullBarVisible(false);
        }
    };
    boolean talkStarted = false;
    private CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();


    public void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // In landscape the pager's full-screen state is restored on every call, even when no
        // dialog was showing.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mViewPager.restoreFullScreen();
        }
    }

    @Override
    public void showConfigDetail(final ConfigResponse response) {
        // The dialog is hidden before the result is checked, so it closes on both success and
        // failure.
        hideLoadingDialog();
        if (response.isOk) {
            alarmOutputAdapter.h();
        } else {
            ToastUtils.showToastRes(R.string.failed_to_set_alarm_output);
        }
    }


    @Override
    public void showAlarmOutputs(final List<AlarmOutputInfo> a) {
        hideLoadingDialog();
        // An empty list means the device has no alarm outputs, so only a toast is shown.
        if (a.size() == 0) {
            ToastUtils.showToastRes(R.string.device_not_support_alarm_out);
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_alarm_output_pop, null);
        RecyclerView alarmList = (RecyclerView) contentView.findViewById(R.id.rv_alarm_output_list);
        alarmOutputAdapter = new AlarmOutputAdapter(R.layout.adapter_alarm_output);
        alarmOutputAdapter.L(alarmList);
        alarmOutputAdapter.R0(new BaseQuickAdapter.f() {
            @Override
            public void a(BaseQuickAdapter adapter, View view, int position) {
                if (view.getId() == R.id.fl_item_view) {
                    // The wait dialog stays up until showConfigDetail or onError hides it.
                    showWaitDialog();
                    LiveViewInfo info = livePresenter.getLiveViewInfo(currentChannel);
                    AlarmOutputInfo alarmInfo = a.get(position);
                    SwitchCompat button = (SwitchCompat) view.findViewById(R.id.sc_alarm_output);
                    RequestTasks.setAlarmOutput(LiveViewActivity.this, info, alarmInfo, button);
                }
            }
        });
        com.dl7.recycler.f.a_2.a(this, alarmList, true, alarmOutputAdapter);
        alarmOutputAdapter.Q0(a);
        showResolutionPopup(contentView, getResources().getDisplayMetrics().heightPixels / 3, alarmOutputAdapter);
    }

    @Override
    public void showConfig(ConfigResponse response) {
        if (response.isOk) {
            ToastUtils.showToastRes(R.string.setting_success);
        } else {
            ToastUtils.showToastRes(R.string.setting_fail);
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a finger-down with the drawer closed is checked. Touches on the bottom buttons bar
        // do not collapse the open bars. The event is always passed on to super.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && !BaseDrawerActivity.sIsDrawerOpen) {
            if (ivModeSwitch.isSelected() && !isTouchInside(mLlModeBar, ev) && !isTouchInside(mLlBottomButtonsBar, ev)) {
                ivModeSwitch.setSelected(false);
                mLlModeBar.setVisibility(View.GONE);
            }
            if (videoCodeToggle.isSelected() && !isTouchInside(mLlVideoCodeBar, ev) && !isTouchInside(mLlBottomButtonsBar, ev)) {
                toggleVideoCodeBar(false);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources remove the exit transition.
        this.overridePendingTransition(0, 0);
    }

    @Override
    public void showLiveViews(List<LiveViewInfo> list) {
        // An empty list only shows a toast, and the current items stay in place.
        if (list.size() > 0) {
            // mLastPlayId is passed as the mode, so a favorite chosen for playback sets the layout
            // of the loaded list.
            livePresenter.setItems(mLastPlayId, list);
            setAudioEnabled(true);
            currentChannel = livePresenter.selectPage(0, currentChannel);
            mViewPager.setCanScroll(true);
            // The guide shows the first item's index plus one when mLastPlayId is 1, and 1
            // otherwise. For example, index 3 with 16 pages gives "4/16".
            mTvPageGuide.setText(((mLastPlayId == 1 ? list.get(0).getIndex() + 1 : 1)) + "/" + livePresenter.getCount());
            mTvFullPageGuide.setText(((mLastPlayId == 1 ? list.get(0).getIndex() + 1 : 1)) + "/" + livePresenter.getCount());
            org.greenrobot.eventbus.c_2.c().j(new LiveItemEvent(465, currentChannel));
        } else {
            ToastUtils.showToastRes(R.string.device_connect_fail);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The video code bar is collapsed on every result, including cancelled ones. Likewise,
        // scrolling is re-enabled at the end on every result.
        if (videoCodeToggle.isSelected()) {
            videoCodeToggle.setSelected(false);
            mLlVideoCodeBar.setVisibility(View.GONE);
        }
        if (resultCode == RESULT_OK) {
            audioPlaying = false;
            // Any OK result clears the playing favorite, since the shown channels no longer match
            // it.
            FavoriteMagDao.cleanPlayingIndex();
            // On request 517 the returned channels replace all items and the view returns to page
            // 0. This branch expects data and its bundle to be present.
            if (requestCode == 517) {
                Bundle bundle = data.getBundleExtra("ResultLiveViewAddBundle");
                List<LiveViewInfo> lvis = bundle.getParcelableArrayList("ResultKeyChannel");
                livePresenter.setInfos(lvis);
                mTvPageGuide.setText("1/" + livePresenter.getCount());
                mTvFullPageGuide.setText("1/" + livePresenter.getCount());
                currentPage = 0;
                mIsPlaying = false;
                mViewPager.setCurrentItem(currentPage, false);
                setAudioEnabled(true);
                currentChannel = livePresenter.selectPage(0, currentChannel);
                org.greenrobot.eventbus.c_2.c().j(new LiveItemEvent(465, currentChannel));
            } else if (requestCode == 527) {
                Bundle bundle = data.getBundleExtra("ResultLiveViewAddBundle");
                LiveViewInfo lvi = bundle.getParcelable("ResultKeyChannel");
                // Request 527 is applied only if pendingStreamIndex was set. When nothing is
                // playing, the channel becomes a one-item list. When something is playing, it
                // replaces the slot on the current page.
                if (lvi != null && pendingStreamIndex != -1) {
                    if (!mIsPlaying) {
                        lvi.setIndex(pendingStreamIndex);
                        List<LiveViewInfo> list = new ArrayList<>();
                        list.add(lvi);
                        livePresenter.setItems(livePresenter.getMode(), list);
                        setAudioEnabled(true);
                        currentChannel = livePresenter.selectPage(0, currentChannel);
                    } else {
                        livePresenter.setItemInfo(pendingStreamIndex, lvi, currentPage);
                    }
                    org.greenrobot.eventbus.c_2.c().j(new LiveItemEvent(465, currentChannel));
                    // Reset so that a later result cannot reuse the same slot.
                    pendingStreamIndex = -1;
                } else {
                    mIsPlaying = true;
                }
            }
        }
        mViewPager.setCanScroll(true);
    }

    @Override
    public void onBackPressed() {
        // Back never finishes the activity directly. Only the positive action shows the wait
        // dialog and saves the last playback before exiting.
        MaterialDialog.d builder = new MaterialDialog.d(LiveViewActivity.this);
        builder.y(R.string.warning);
        builder.e(R.string.live_sure_to_exit);
        builder.c(false);
        builder.u(R.string.yes);
        builder.n(R.string.no);

        builder.t(new MaterialDialog.k() {
            @Override

            public void a(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {
                showWaitDialog();
                saveLastPlayAndExit();
            }
        });
        builder.r(new MaterialDialog.k() {
            @Override
            public void a(@androidx.annotation.NonNull MaterialDialog dialog, @androidx.annotation.NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.x();

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until showStreamParam has supplied stream parameters.
        if (streamParam == null) return;
        switch (v.getId()) {
            case R.id.fl_resolution:
                onStreamItemSelected(2);
                break;
            case R.id.fl_video_codec:
                onStreamItemSelected(1);
                break;
            case R.id.fl_i_frame:
                onStreamItemSelected(5);
                break;
            case R.id.fl_frame_rate:
                onStreamItemSelected(3);
                break;
            case R.id.fl_bitrate:
                onStreamItemSelected(4);
                break;
            case R.id.sb_primary:
                streamParam.streamType = 0;
                this.selectStream(0);
                break;
            case R.id.sb_secondary:
                // When supportStreamType is 1 the secondary stream is refused, and streamType
                // stays as it was.
                if (streamParam.supportStreamType == 1) {
                    ToastUtils.showToastRes(R.string.device_not_support_substream);
                    return;
                }
                streamParam.streamType = 1;
                this.selectStream(1);
                break;
            case R.id.fl_smart_stream:
                onStreamItemSelected(7);
                break;
            case R.id.sb_confirm:
                if (dropdownPopup != null) {
                    dropdownPopup.dismiss();
                }
                // The whole streamParam is sent, including every value changed in the popup since
                // it opened.
                RequestTasks.setStreamParam(this, streamParam);
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // While the player is locked, a configuration change is ignored entirely. Popups stay open
        // and the current page is not released.
        if (mIsLocked) {
            return;
        }
        if (dropdownPopup != null) {
            dropdownPopup.dismiss();
        }
        if (streamPopup != null) {
            streamPopup.dismiss();
        }
        if (moreMenuPopup != null) {
            moreMenuPopup.dismiss();
        }
        if (bottomPopup != null) {
            bottomPopup.dismiss();
        }
        if (ivModeSwitch.isSelected()) {
            ivModeSwitch.setSelected(false);
            mLlModeBar.setVisibility(View.GONE);
        }
        if (videoCodeToggle.isSelected()) {
            videoCodeToggle.setSelected(false);
            fullVideoCodeToggle.setSelected(false);
            mLlVideoCodeBar.setVisibility(View.GONE);
            mLlFullStreamBar.setVisibility(View.GONE);
        }
        // These flags are set and the current page is released before the pager is told about the
        // new orientation.
        configChanging = true;
        livePresenter.releasePage(currentPage);
        audioOn = true;
        setFullBarVisible(false);
        mViewPager.updateOrientation(newConfig);
        if (fishEyeIcon.isSelected()) {
            // The fish-eye mode string follows the new orientation: the _V form in portrait and
            // the _H form otherwise. If both the 1P1R and 1P4R icons are selected, the 1W4R mode
            // wins because it is set last.
            if (mIvFishEyeWall.isSelected() && mIvFishEye1P1RWall.isSelected()) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1W1R_V");
                } else {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1W1R_H");
                }
            }
            if (mIvFishEyeWall.isSelected() && mIvFishEye1P4RWall.isSelected()) {
                if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1W4R_V");
                } else {
                    livePresenter.getItem(currentChannel).setFishEyeMode("1W4R_H");
                }
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!org.greenrobot.eventbus.c_2.c().h(this)) {
            org.greenrobot.eventbus.c_2.c().n(this);
        }
        if (AppUtils.isPrimaryFlavor() && Settings.isShowLogin()) {
            LoginActivity.launch(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.channel, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        // The subscriber is unregistered before the dialogs and receiver are torn down, so no
        // events are delivered mid-teardown.
        if (org.greenrobot.eventbus.c_2.c().h(this)) {
            org.greenrobot.eventbus.c_2.c().p(this);
        }
        if (loadingDialog != null) {
            loadingDialog.cancel();
            loadingDialog = null;
        }
        if (mobileWarningDialog != null) {
            mobileWarningDialog.cancel();
            mobileWarningDialog = null;
        }
        unregisterReceiver(netReceiver);
        super.onDestroy();
        // Pending callbacks on handler2 are removed after super.onDestroy.
        if (handler2 != null) {
            handler2.removeCallbacksAndMessages(null);
            handler2 = null;
        }
    }

    @Override
    public void onError(Throwable e) {
        // A null error is tolerated, and the popup and loading dialog are still closed.
        if (e != null) {
            com.orhanobut.logger.b_2.a(e.toString());
            ToastUtils.showToast(e.getMessage());
        }
        if (bottomPopup != null) {
            bottomPopup.dismiss();
        }
        hideLoadingDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FileInfo event) {
        // Only the values 7, 5 and 4 from d() raise the update-failed toast. Any other value is
        // ignored.
        if (event.d() == 7 || event.d() == 5 || event.d() == 4) {
            ToastUtils.showToastRes(R.string.update_failed);
        }
    }

    /**
     * This handler runs on a background thread, so audioEvents is a CopyOnWriteArrayList and each
     * event is stored as a new copy.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventSubThread(AudioEvent event) {
        // The buffer is capped by clearing it completely once it holds more than 200 events, so
        // all buffered audio is dropped rather than trimmed.
        if (audioEvents.size() > 200) {
            audioEvents.clear();
        }
        audioEvents.add(new AudioEvent(event));
        // restart audio playback when the sample rate changes
        if (event.sample != audioSampleRate) {
            audioSampleRate = event.sample;
            ChannelTaskExecutor.getInstance().execute(audioStarter);
        }
    }

}
