/*
 * Handles the live-view screen's stream-setting picks and its favorites popup.
 * onStreamItemSelected writes the chosen list entry into the main or sub stream fields of
 * streamParam and updates the matching label. For some models and main-stream resolutions it also
 * lowers frame rates and derives the I-frame interval from them. updateStreamInfo refreshes the
 * bit rate, I-frame and smart-stream labels from the same streamParam. showFavoritePopup lists
 * stored favorite groups and lets the user rename, start, stop, save and add them, driving
 * playController, PlayerManager and the page-guide labels.
 */
package com.dalverix.mvms.ui.live;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dl7.recycler.BaseQuickAdapter;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.LiveViewGroup2;
import com.dalverix.mvms.adapter.ActionHandler;
import com.dalverix.mvms.manager.PlayerManager;
import com.dalverix.mvms.local.DAO.FavoriteMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.LiveItemEvent;
import com.dalverix.mvms.local.table.FavoriteInfo;
import com.dalverix.mvms.local.table.TwoWayAudioInfo;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.CodecHelper;
import com.dalverix.mvms.utils.NetworkPrefs;
import com.dalverix.mvms.widget.FlexibleViewPager;
import com.dalverix.mvms.widget.SimpleButton;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.eventbus.EventBus;

public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.tv_page_guide)
    TextView mTvPageGuide;
    @BindView(R.id.tv_full_page_guide)
    TextView mTvFullPageGuide;
    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;
    @BindView(R.id.tv_full_play_operate)
    TextView mTvFullPlayOperate;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;

    /**
     * Owns the live grid; its page size, view mode and per-page views feed the page guide and
     * favorite saving.
     */
    LiveViewGroup2 playController;
    private SimpleButton btnFullScreenOperate;

    EditText etInput;

    List<TwoWayAudioInfo> twoWayAudioInfos;

    /**
     * Zero-based page index; the guide labels show it plus one.
     */
    int currentPage = 0;
    /**
     * Index of the first view of the favorite being played; -1 until a favorite starts.
     */
    private int selectedIndex = -1;
    private PopupWindow alarmOutputPopup;
    private boolean allPlaying = false;
    private boolean flagP = false;
    private boolean flagR = false;
    private int currentViewMode = 1;
    /**
     * View mode read from the favorite being started, then applied before its views are placed.
     */
    private int savedViewMode;
    /**
     * Starts null and is dereferenced without checks by onStreamItemSelected and updateStreamInfo,
     * so it must be assigned before either runs.
     */
    private StreamAdapterParam streamParam = null;
    private int talkIndex = -1;
    private final Lock audioLock = new ReentrantLock();
    private final Lock talkLock = new ReentrantLock();
    private MaterialDialog dialog;
    private boolean flagY = false;
    ActionHandler actionHandler;
    private TextView mTvTitle;

    private boolean audioPlaying = false;
    private TextView guideText;
    private TextView resolutionText;
    private TextView codecText;
    private TextView frameRateText;
    private TextView bitRateText;
    private TextView iFrameText;
    private TextView fifthOptionText;
    private TextView seventhOptionTitle;
    private FrameLayout frameContainer;


    /**
     * Applies list position `which` to the stream setting chosen by mainSelectItem or
     * subSelectItem (1 codec, 2 resolution, 3 frame rate, 4 bit rate, 5 I-frame, 7 smart stream).
     * It changes only streamParam and the labels; `which` must be a valid index into the list for
     * that setting.
     */
    private void onStreamItemSelected(final int which) {
        // streamType 0 selects the curMain* fields; any other value selects curSub*.
        if (streamParam.streamType == 0) {
            if (streamParam.mainSelectItem == 1) {
                // The old codec is kept so onCodecChanged receives both old and new values.
                final int lastCodec = streamParam.curMainCodecType;
                streamParam.curMainCodecType = streamParam.mainVideoCodec.get(which);
                codecText.setText(CodecHelper.getCodecName(streamParam.curMainCodecType));
                onCodecChanged(lastCodec, streamParam.curMainCodecType);
                // Under the new video configuration the option lists are rebuilt after a codec
                // change, because getResolutionList takes the codec as an argument.
                if (streamParam.is_new_video_conf == 1) {
                    refreshStreamOptions();
                }
            } else if (streamParam.mainSelectItem == 2) {
                if (streamParam.is_new_video_conf == 1) {
                    // The first argument is 0 here and 1 in the sub-stream branch. Resolutions are
                    // packed as width << 16 | height.
                    streamParam.curMainResolution = getResolutionList(0, streamParam.curMainCodecType).get(which);
                    // Unpacks for display. For example, 1920 << 16 | 1080 shows as "1920*1080".
                    resolutionText.setText((streamParam.curMainResolution >> 16) + "*" + (streamParam.curMainResolution & 0xFFFF));
                } else {
                    // Codec type 1 picks from mainMjpegResolution; every other codec picks from
                    // mainResolution.
                    if (streamParam.curMainCodecType == 1) {
                        streamParam.curMainResolution = streamParam.mainMjpegResolution.get(which);
                    } else {
                        streamParam.curMainResolution = streamParam.mainResolution.get(which);
                    }

                    resolutionText.setText(
                            (streamParam.curMainResolution >> 16) + "*" + (streamParam.curMainResolution & 0xFFFF));
                    // The packed comparison orders by width, then height. For example, 3840x2160
                    // packs to 251660400, which is at least 167774080 (2560x1920), so a main rate
                    // above 20 drops to 20.
                    if (streamParam.normal_4MP_5MP == 1 && (streamParam.curMainResolution >= (2560 << 16 | 1920))
                            && streamParam.curMainFrameRate > 20) {
                        streamParam.curMainFrameRate = 20;
                        frameRateText.setText(streamParam.curMainFrameRate + "fps");
                        if (1 != streamParam.curMainCodecType) {
                            // For any codec except type 1, the I-frame interval follows the frame
                            // rate at twice its value, so 20 fps gives 40.
                            streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                            iFrameText.setText(streamParam.curMainIFrame + "frame");
                        }
                    } else if (streamParam.high_frame_5MP == 1) {
                        // For 2048x1536 only the main rate is capped, at 45. The sub rate is left
                        // as it is.
                        if (streamParam.curMainResolution == (2048 << 16 | 1536)
                                && streamParam.curMainFrameRate > 45) {

                            streamParam.curMainFrameRate = 45;
                        }

                        else if (streamParam.curMainResolution == (2592 << 16 | 1520)
                                || streamParam.curMainResolution == (2592 << 16 | 1944)) {

                            // The cap is 30 when flicker is 1 and 25 otherwise, and it applies to
                            // both the main and sub rates.
                            int framerate = streamParam.flicker == 1 ? 30 : 25;
                            if (streamParam.curMainFrameRate > framerate) {
                                streamParam.curMainFrameRate = framerate;
                            }
                            if (streamParam.curSubFrameRate > framerate) {
                                streamParam.curSubFrameRate = framerate;
                            }
                        }
                        // The label and I-frame are refreshed for every high_frame_5MP resolution,
                        // even when no cap applied.
                        frameRateText.setText(streamParam.curMainFrameRate + "fps");
                        if (1 != streamParam.curMainCodecType) {
                            streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                            iFrameText.setText(streamParam.curMainIFrame + "frame");
                        }
                    } else if (streamParam.model_5365 == 1 && streamParam.lencorrect == 1
                            && streamParam.curMainResolution == (2560 << 16 | 1440)) {
                        // Both rates are set outright rather than capped, so a lower chosen rate
                        // is raised to 30 or 25.
                        streamParam.curMainFrameRate = streamParam.flicker == 1 ? 30 : 25;
                        streamParam.curSubFrameRate = streamParam.flicker == 1 ? 30 : 25;
                        frameRateText.setText(streamParam.curMainFrameRate + "fps");
                        if (1 != streamParam.curMainCodecType) {
                            streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                            iFrameText.setText(streamParam.curMainIFrame + "frame");
                        }
                    } else {
                        // For these two resolutions the main rate is forced to 15, and the early
                        // return skips the fisheye checks below.
                        if (streamParam.model_81_NoH == 1
                                && (streamParam.curMainResolution == (3840 << 16 | 2160)
                                || streamParam.curMainResolution == (3440 << 16 | 1936))) {
                            streamParam.curMainFrameRate = 15;
                            frameRateText.setText(streamParam.curMainFrameRate + "fps");
                            if (1 != streamParam.curMainCodecType) {
                                streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                                iFrameText.setText(streamParam.curMainIFrame + "frame");
                            }
                            return;
                        }
                        // The 12MP fisheye caps depend on both display model and resolution. For
                        // example, display model 5 at 3072x1728 caps both rates at 25.
                        // Combinations not listed keep their rates.
                        if (streamParam.is12MPFisheye == 1) {
                            if ((streamParam.fishdisplaymodel == 4 || streamParam.fishdisplaymodel == 6)
                                    && streamParam.curMainResolution == (4000 << 16 | 3000)) {
                                if (streamParam.curMainFrameRate > 20) {
                                    streamParam.curMainFrameRate = 20;
                                }
                                if (streamParam.curSubFrameRate > 20) {
                                    streamParam.curSubFrameRate = 20;
                                }
                            } else if (streamParam.fishdisplaymodel == 5
                                    && streamParam.curMainResolution == (4000 << 16 | 3000)) {
                                if (streamParam.curMainFrameRate > 15) {
                                    streamParam.curMainFrameRate = 15;
                                }
                                if (streamParam.curSubFrameRate > 15) {
                                    streamParam.curSubFrameRate = 15;
                                }
                            } else if (streamParam.fishdisplaymodel == 5
                                    && streamParam.curMainResolution == (3840 << 16 | 2160)) {
                                if (streamParam.curMainFrameRate > 20) {
                                    streamParam.curMainFrameRate = 20;
                                }
                                if (streamParam.curSubFrameRate > 20) {
                                    streamParam.curSubFrameRate = 20;
                                }
                            } else if (streamParam.fishdisplaymodel == 5
                                    && streamParam.curMainResolution == (3072 << 16 | 1728)) {
                                if (streamParam.curMainFrameRate > 25) {
                                    streamParam.curMainFrameRate = 25;
                                }
                                if (streamParam.curSubFrameRate > 25) {
                                    streamParam.curSubFrameRate = 25;
                                }
                            }
                            // Only the 12MP fisheye path refreshes the frame-rate label here.
                            // Other models reaching this else leave the rate and label unchanged.
                            frameRateText.setText(streamParam.curMainFrameRate + "fps");
                            if (1 != streamParam.curMainCodecType) {
                                streamParam.curMainIFrame = streamParam.curMainFrameRate * 2;
                                iFrameText.setText(streamParam.curMainIFrame + "frame");
                            }
                        }
                    }
                }
            } else if (streamParam.mainSelectItem == 3) {
                // Choosing a frame rate resets the I-frame interval to twice the rate, bounded by
                // the size of the mainIFrame list. For example, 25 fps with 40 entries gives 40.
                streamParam.curMainFrameRate = streamParam.mainFrameRate.get(which);
                frameRateText.setText(streamParam.curMainFrameRate + "fps");
                if (1 != streamParam.curMainCodecType) {
                    streamParam.curMainIFrame = Math.min(streamParam.curMainFrameRate * 2, streamParam.mainIFrame.size());
                    iFrameText.setText(streamParam.curMainIFrame + "frame");
                }
            } else if (streamParam.mainSelectItem == 4) {
                streamParam.curMainBitRate = streamParam.mainBitRate.get(which);
                bitRateText.setText(streamParam.curMainBitRate + "kbps");
            } else if (streamParam.mainSelectItem == 5) {
                streamParam.curMainIFrame = streamParam.mainIFrame.get(which);
                iFrameText.setText(streamParam.curMainIFrame + "frame");
            } else if (streamParam.mainSelectItem == 7) {
                // While smart stream is off, only position 1 turns it on, at level 5, and position
                // 0 changes nothing. While it is on, position 0 turns it off and any other
                // position sets the level from smartStreamOn.
                if (streamParam.curMainSmartStream == 0) {
                    if (which == 1) {
                        streamParam.curMainSmartStream = 1;
                        streamParam.curMainSmartStreamLevel = 5;
                        mTvTitle.setText(R.string.operate_on);
                    }
                } else {
                    if (which == 0) {
                        streamParam.curMainSmartStream = 0;
                        mTvTitle.setText(R.string.operate_off);
                    } else {
                        streamParam.curMainSmartStreamLevel = streamParam.smartStreamOn.get(which);
                        mTvTitle.setText(R.string.operate_on);
                    }
                }
            }
        } else {
            // The sub-stream branch mirrors the main one but applies no resolution-based
            // frame-rate caps.
            if (streamParam.subSelectItem == 1) {
                final int lastCodec = streamParam.curSubCodecType;
                streamParam.curSubCodecType = streamParam.subVideoCodec.get(which);
                codecText.setText(CodecHelper.getCodecName(streamParam.curSubCodecType));
                onCodecChanged(lastCodec, streamParam.curSubCodecType);
                if (streamParam.is_new_video_conf == 1) {
                    refreshStreamOptions();
                }
            } else if (streamParam.subSelectItem == 2) {
                if (streamParam.is_new_video_conf == 1) {
                    // Under the old configuration the sub list does not depend on codec, unlike
                    // the main branch.
                    streamParam.curSubResolution = getResolutionList(1, streamParam.curSubCodecType).get(which);
                } else {
                    streamParam.curSubResolution = streamParam.subResolution.get(which);
                }
                resolutionText.setText(
                        (streamParam.curSubResolution >> 16) + "*" + (streamParam.curSubResolution & 0xFFFF));
            } else if (streamParam.subSelectItem == 3) {
                streamParam.curSubFrameRate = streamParam.subFrameRate.get(which);
                frameRateText.setText(streamParam.curSubFrameRate + "fps");
                if (1 != streamParam.curSubCodecType) {
                    // Same rule as the main stream: twice the rate, bounded by the subIFrame list
                    // size.
                    streamParam.curSubIFrame = Math.min(streamParam.curSubFrameRate * 2, streamParam.subIFrame.size());
                    iFrameText.setText(streamParam.curSubIFrame + "frame");
                }
            } else if (streamParam.subSelectItem == 4) {
                streamParam.curSubBitRate = streamParam.subBitRate.get(which);
                bitRateText.setText(streamParam.curSubBitRate + "kbps");
            } else if (streamParam.subSelectItem == 5) {
                streamParam.curSubIFrame = streamParam.subIFrame.get(which);
                iFrameText.setText(streamParam.curSubIFrame + "frame");
            } else if (streamParam.subSelectItem == 7) {
                if (streamParam.curSubSmartStream == 0) {
                    if (which == 1) {
                        streamParam.curSubSmartStream = 1;
                        streamParam.curSubSmartStreamLevel = 5;
                        mTvTitle.setText(R.string.operate_on);
                    }
                } else {
                    if (which == 0) {
                        streamParam.curSubSmartStream = 0;
                        mTvTitle.setText(R.string.operate_off);
                    } else {
                        streamParam.curSubSmartStreamLevel = streamParam.smartStreamOn.get(which);
                        mTvTitle.setText(R.string.operate_on);
                    }
                }
            }
        }
    }

    /**
     * When notSupport is true, all three labels show the not-supported text. Otherwise they show
     * the current main or sub values, depending on streamType.
     */
    private void updateStreamInfo(boolean notSupport) {
        if (notSupport) {
            bitRateText.setText(R.string.not_support);
            iFrameText.setText(R.string.not_support);
            mTvTitle.setText(R.string.not_support);
        } else {
            bitRateText.setText(
                    (streamParam.streamType == 0 ? streamParam.curMainBitRate : streamParam.curSubBitRate)
                            + "kbps");
            iFrameText.setText(
                    (streamParam.streamType == 0 ? streamParam.curMainIFrame : streamParam.curSubIFrame)
                            + "frame");
            // supportSmartStream 0 overrides the stored on/off state for the smart-stream label.
            if (streamParam.supportSmartStream == 0) {
                mTvTitle.setText(R.string.not_support);
            } else if (streamParam.streamType == 0) {
                mTvTitle.setText(streamParam.curMainSmartStream == 0 ? R.string.operate_off : R.string.operate_on);
            } else {
                mTvTitle.setText(streamParam.curSubSmartStream == 0 ? R.string.operate_off : R.string.operate_on);
            }
        }
    }

    /**
     * 显示预览页面收藏分组列表
     */
    private void showFavoritePopup() {
        // The popup view is inflated without a parent; showPopup sizes and shows it at the end.
        View popView = LayoutInflater.from(this).inflate(R.layout.dialog_favorite_pop, null);
        final RecyclerView rvFavoriteList = popView.findViewById(R.id.rv_favorite_list);
        View llAddFavorite = popView.findViewById(R.id.ll_add_favorite);

        // A fresh ActionHandler is created on each open and stored in the field that the callbacks
        // below read.
        actionHandler = new ActionHandler(R.layout.adapter_favorite);
        actionHandler.L(rvFavoriteList);
        // The add-favorite row gets the same list view, so new entries can be shown in it.
        llAddFavorite.setOnClickListener(new AddFavoriteClickListener(this, rvFavoriteList));

        // The rename handler returns true after opening the dialog.
        actionHandler.T0((BaseQuickAdapter adapter, View view, final int position) -> {
            //重命名
            final FavoriteInfo favoriteInfo = (FavoriteInfo) actionHandler.j0(position);
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.a(false);
            builder.z(R.string.live_rename_favorite);
            builder.o(R.string.cancel);
            builder.s(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            builder.v(R.string.yes);
            builder.input(null, favoriteInfo.getName(), new MaterialDialog.InputCallback() {
                @Override
                public void onInput(MaterialDialog dialog, CharSequence input) {
                    // The existence check runs only when the name actually changed, so confirming
                    // the unchanged name still saves.
                    if (!((FavoriteInfo) adapter.j0(position))
                            .getName().equals(input.toString())) {
                        // A duplicate name shows a toast and returns before saving or calling
                        // dismiss.
                        if (FavoriteMagDao.isNameExist(input.toString())) {
                            ToastUtils.show(R.string.name_is_exist);
                            return;
                        }
                    }

                    // The new name is saved to storage and then the row at this position is
                    // refreshed.
                    favoriteInfo.setName(input.toString());
                    FavoriteMagDao.updateFavorite(favoriteInfo);
                    actionHandler.i(position);

                    dialog.dismiss();
                }
            });
            builder.y();
            return true;
        });
        actionHandler.R0(new BaseQuickAdapter.f() {
            @Override
            public void a(@NonNull BaseQuickAdapter adapter, @NonNull View view, final int position) {
                if (view.getId() == R.id.iv_play) {
                    // A selected play icon means this favorite is playing, so the press stops
                    // everything.
                    if (view.isSelected()) {
                        //停止播放
                        mTvPlayOperate.setSelected(false);
                        mTvFullPlayOperate.setSelected(false);
                        mTvPlayOperate.setText(getString(R.string.startAll));
                        mTvFullPlayOperate.setText(getString(R.string.startAll));
                        // Both play buttons are reset, all players are stopped and cleared, and
                        // the stored live-view state is set to null.
                        PlayerManager.getInstance().setPlaying(false);
                        allPlaying = false;
                        stopAllPlay();
                        playController.clearAll();
                        NetworkPrefs.saveLiveViewState(null);

                        actionHandler.clearPlayingPosition(position);
                        view.setSelected(false);
                        // The event is posted with index 0 after stopping.
                        EventBus.getDefault().j(new LiveItemEvent(465, 0));
                    } else {
                        // The view mode and stored play list are both read from the tapped
                        // favorite.
                        savedViewMode = ((FavoriteInfo) actionHandler.b0().get(position)).getViewMode();
                        List<LiveViewInfo> liveViewInfoList = FavoriteMagDao.getFavoritePlayInfo((FavoriteInfo) actionHandler.b0().get(position));
                        // An empty favorite is not played. The dialog's positive button deletes it
                        // from the list.
                        if (liveViewInfoList.size() == 0) {
                            view.setSelected(false);
                            MaterialDialog.Builder builder = new MaterialDialog.Builder(LiveViewActivity.this);
                            builder.A(getString(R.string.warning));
                            builder.h(getString(R.string.live_favorite_empty));
                            builder.d(false);
                            builder.v(R.string.yes);
                            builder.o(R.string.no);
                            builder.u(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    actionHandler.deleteFavorite(position);
                                }
                            });
                            builder.y();
                            return;
                        }
                        // The row is marked as playing before any players change.
                        actionHandler.setPlayingPosition(position);
                        view.setSelected(true);

                        // Existing players are cleared and stopped before the favorite's layout
                        // and views are applied.
                        PlayerManager.getInstance().clear();
                        stopAllPlay();

                        updateViewModeUi(savedViewMode);
                        playController.setFavoriteViews(savedViewMode, liveViewInfoList);

                        // Playback starts from the page that holds the favorite's first view.
                        selectedIndex = liveViewInfoList.get(0).getIndex();

                        mViewPager.setCanScroll(true);
                        // Integer division gives the page. For example, index 5 with a page size
                        // of 4 is page 1, shown as "2/…".
                        currentPage = selectedIndex / playController.getPageSize();
                        mTvPageGuide.setText((currentPage + 1) + "/" + playController.e());
                        mTvFullPageGuide.setText((currentPage + 1) + "/" + playController.e());
                        // The event carries the selected index, and is posted before playback
                        // starts.
                        EventBus.getDefault().j(new LiveItemEvent(465, selectedIndex));
                        startPlayback();
                    }
                } else if (view.getId() == R.id.iv_save) {
                    // Saving stops early when canPlayDevice returns false.
                    if (!canPlayDevice()) {
                        return;
                    }
                    // Only the views on the current page are stored, together with the grid's
                    // current view mode.
                    actionHandler.saveFavorite(position, playController.getViewMode(), playController.getPageViews(currentPage));
                    ToastUtils.show(R.string.save_success);
                }
            }
        });
        com.dl7.recycler.f.a.a(LiveViewActivity.this, rvFavoriteList, true, actionHandler);

        // The list is filled from storage; getPlayingIndex returns -1 when no favorite is marked
        // as playing.
        actionHandler.Q0(FavoriteMagDao.getFavoriteList());
        int index = FavoriteMagDao.getPlayingIndex();
        if (index != -1) {
            actionHandler.setPlayingPosition(index);
            rvFavoriteList.k1(index);
        }

        // The popup height is one third of the screen height in pixels.
        showPopup(popView, getResources().getDisplayMetrics().heightPixels / 3, actionHandler);
    }
}
