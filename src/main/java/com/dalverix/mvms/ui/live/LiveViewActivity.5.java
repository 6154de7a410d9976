/*
 * Keeps the live-view control bars in step with the selected video cell, and shows the popups for
 * stream quality, presets, two-way audio and alarm output. Each status refresh reads the cell at
 * selectedIndex from playController. It then sets each button pair, one in the normal bar and one
 * in the full-screen bar, to clickable at full opacity or to unclickable at 0.6 opacity. Stream
 * editing works on the shared streamParam, where a resolution is packed as width shifted left 16
 * bits plus height, and getFrameRate supplies the frame-rate limit for that packed value. Where
 * each popup appears depends on the API level and the screen orientation.
 */
package com.dalverix.mvms.ui.live;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.ActionHandler;
import com.dalverix.mvms.adapter.DevicePresetAdapter;
import com.dalverix.mvms.adapter.LiveViewAdapter;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.jni.MsNdkCtrl;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.DAO.IpCameraMagDao;
import com.dalverix.mvms.local.bean.LiveViewInfo;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.table.Device;
import com.dalverix.mvms.local.table.IpCamera;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.ScreenUtils;
import com.dalverix.mvms.utils.DensityUtils;
import com.dalverix.mvms.widget.FlexibleViewPager;
import java.util.List;

public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private Handler delayHandler;
    private OrientationEventListener orientationListener;
    private int currentOrientation;
    private MaterialDialog dialog;
    private MaterialDialog alertDialog;
    private int savedViewMode;
    /**
     * Index of the cell whose state drives every button refresh here. It starts at -1 and is
     * passed unchanged to playController.getItem and isLoading.
     */
    private int selectedIndex = -1;
    private int currentViewMode = 1;

    /**
     * Set by showQualityPopup; each call replaces it with a new window.
     */
    private PopupWindow mOptionPopup = null;
    private PopupWindow alarmOutputPopup;
    /**
     * These three labels are rewritten by adjustStreamParams whenever it changes a value, so they
     * must exist before it runs.
     */
    private TextView resolutionText;
    private TextView frameRateText;
    private TextView iFrameText;
    /**
     * Holds the window built by showDevicePresetPopup.
     */
    private PopupWindow codecPopup;
    /**
     * Holds the window built by showTwoWayAudioPopup.
     */
    private PopupWindow mAudioPopup;
    /**
     * Must be set before adjustStreamParams or getFrameRate runs, because both read its fields
     * without a null check.
     */
    private StreamAdapterParam streamParam = null;
    @BindView(R.id.view_pager)
    FlexibleViewPager mViewPager;
    @BindView(R.id.tv_stream_main)
    TextView mTvStreamMain;
    @BindView(R.id.tv_stream_sub)
    TextView mTvStreamSub;
    @BindView(R.id.tv_quality_operate)
    TextView mTvQualityOperate;
    @BindView(R.id.tv_sound_operate)
    TextView mTvSoundOperate;
    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;
    @BindView(R.id.tv_ptz_operate)
    TextView mTvPtzOperate;
    @BindView(R.id.tv_alarm_out)
    TextView mTvAlarmOutOperate;
    @BindView(R.id.tv_quick_playback)
    TextView mTvQuickPlaybackOperate;
    @BindView(R.id.tv_full_stream_main)
    TextView mTvFullStreamMain;
    @BindView(R.id.tv_full_stream_sub)
    TextView mTvFullStreamSub;
    @BindView(R.id.tv_full_sound_operate)
    TextView mTvFullSoundOperate;
    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;
    @BindView(R.id.tv_zoom_operate)
    TextView mTvZoomOperate;
    @BindView(R.id.tv_full_zoom_operate)
    TextView mTvFullZoomOperate;
    @BindView(R.id.tv_full_quality_operate)
    TextView mTvFullQualityOperate;
    @BindView(R.id.tv_full_ptz_operate)
    TextView mTvFullPtzOperate;
    @BindView(R.id.tv_full_alarm_out)
    TextView mTvFullAlarmOutOperate;
    @BindView(R.id.tv_full_quick_playback)
    TextView mTvFullQuickPlaybackOperate;

    /**
     * Adapter behind the pager, and the only source here of per-cell playing, loading, capability,
     * audio and talk state.
     */
    LiveViewAdapter playController;

    /**
     * While the selected cell is empty, stopped, loading or paused, every button in this group is
     * made clickable without any capability check. Only a cell that is actually playing gets gated
     * feature by feature below.
     */
    private void updateOperateButtons() {
        if (playController.getItem(selectedIndex) == null || !playController.getItem(selectedIndex).isPlaying() || playController.isLoading(selectedIndex) || playController.getItem(selectedIndex).isPaused()) {
            mTvQuickPlaybackOperate.setClickable(true);
            mTvQuickPlaybackOperate.setAlpha(1);
            mTvFullQuickPlaybackOperate.setClickable(true);
            mTvFullQuickPlaybackOperate.setAlpha(1);
            mTvSoundOperate.setClickable(true);
            mTvSoundOperate.setAlpha(1);
            mTvFullSoundOperate.setClickable(true);
            mTvFullSoundOperate.setAlpha(1);
            mTvTalkOperate.setClickable(true);
            mTvTalkOperate.setAlpha(1);
            mTvFullTalkOperate.setClickable(true);
            mTvFullTalkOperate.setAlpha(1);
            mTvPtzOperate.setClickable(true);
            mTvPtzOperate.setAlpha(1);
            mTvFullPtzOperate.setClickable(true);
            mTvFullPtzOperate.setAlpha(1);
            mTvAlarmOutOperate.setClickable(true);
            mTvAlarmOutOperate.setAlpha(1);
            mTvFullAlarmOutOperate.setClickable(true);
            mTvFullAlarmOutOperate.setAlpha(1);
            return;
        }
        // Quick playback follows the cell's playback support in both bars.
        if (playController.getItem(selectedIndex).isSupportPlayback()) {
            mTvQuickPlaybackOperate.setClickable(true);
            mTvQuickPlaybackOperate.setAlpha(1);
            mTvFullQuickPlaybackOperate.setClickable(true);
            mTvFullQuickPlaybackOperate.setAlpha(1);
        } else {
            mTvQuickPlaybackOperate.setClickable(false);
            mTvQuickPlaybackOperate.setAlpha(0.6f);
            mTvFullQuickPlaybackOperate.setClickable(false);
            mTvFullQuickPlaybackOperate.setAlpha(0.6f);
        }
        // A negative audio state asks the device for audio info on this cell's channel. The sound
        // button is still set from that negative value, so it stays disabled until this method
        // runs again with a known state.
        int audioState = playController.getItem(selectedIndex).getAudioState();
        if (audioState < 0) {
            LiveViewInfo info = playController.getItem(selectedIndex).getDataInfo();
            DeviceHelper.getInstance().requestAudioInfo(info.getDevId(), info.getChanId(), 0, 0);
        }
        setSoundEnabled(audioState);
        // Talk gating also consults NVR speaker support, so it is delegated to setTalkEnabled
        // instead of a plain capability check.
        int talkState = playController.getItem(selectedIndex).getTalkState();
        setTalkEnabled(talkState, selectedIndex);
        // PTZ and alarm output each follow the cell's own support flag, with the same 1 / 0.6
        // opacity rule.
        if (playController.getItem(selectedIndex).isSupportPtz()) {
            mTvPtzOperate.setClickable(true);
            mTvPtzOperate.setAlpha(1);
            mTvFullPtzOperate.setClickable(true);
            mTvFullPtzOperate.setAlpha(1);
        } else {
            mTvPtzOperate.setClickable(false);
            mTvPtzOperate.setAlpha(0.6f);
            mTvFullPtzOperate.setClickable(false);
            mTvFullPtzOperate.setAlpha(0.6f);
        }
        if (playController.getItem(selectedIndex).isSupportAlarmOut()) {
            mTvAlarmOutOperate.setClickable(true);
            mTvAlarmOutOperate.setAlpha(1);
            mTvFullAlarmOutOperate.setClickable(true);
            mTvFullAlarmOutOperate.setAlpha(1);
        } else {
            mTvAlarmOutOperate.setClickable(false);
            mTvAlarmOutOperate.setAlpha(0.6f);
            mTvFullAlarmOutOperate.setClickable(false);
            mTvFullAlarmOutOperate.setAlpha(0.6f);
        }
    }

    /**
     * Sets the main/sub stream toggles for the selected cell. For a fisheye source with ptzType 0
     * and ptzStyle 4 to 7, it forces the main stream and locks the sub buttons. In every other
     * case it re-enables sub and mirrors the stored stream type.
     */
    private void updateStreamTypeState() {
        int devId = playController.getItem(selectedIndex).getDataInfo().getDevId();
        int chanId = playController.getItem(selectedIndex).getDataInfo().getChanId();
        Device device = DeviceMagDao.getDevice(devId);
        if (device != null) {
            int ptzType = DeviceHelper.getInstance().getPtzType(devId, chanId);
            int ptzStyle = DeviceHelper.getInstance().getPtzStyle(devId, chanId);
            //Hardcode, fisheye device/channel: sub stream cannot be chosen in these view modes
            if (DeviceMagDao.isIpcDevice(device.getType())) {
                // For an IPC device, the fisheye test uses the device's own model.
                if (DeviceMagDao.isFisheyeDevice(device.getModel()) && ptzType == 0) {
                    if (ptzStyle == 4 || ptzStyle == 5 || ptzStyle == 6 || ptzStyle == 7) {
                        // This writes 0 into the cell's data, so the stored stream type changes,
                        // not just the buttons.
                        playController.getItem(selectedIndex).getDataInfo().setStreamType(0);
                        mTvStreamMain.setSelected(true);
                        mTvStreamSub.setSelected(false);
                        mTvStreamSub.setEnabled(false);
                        mTvStreamSub.setTextColor(Color.parseColor("#999999"));
                        mTvFullStreamMain.setSelected(true);
                        mTvFullStreamSub.setSelected(false);
                        mTvFullStreamSub.setEnabled(false);
                        mTvFullStreamSub.setTextColor(Color.parseColor("#999999"));
                        // Returning here skips the re-enable block at the end, which would
                        // otherwise undo the lock.
                        return;
                    }
                }
            } else {
                // For other device types, the model comes from the IP camera record for this
                // device and channel. A missing record skips the lock.
                IpCamera ipCamera = IpCameraMagDao.getIpCamera(devId, chanId);
                if (ipCamera != null && DeviceMagDao.isFisheyeDevice(ipCamera.getModel()) && ptzType == 0) {
                    if (ptzStyle == 4 || ptzStyle == 5 || ptzStyle == 6 || ptzStyle == 7) {
                        playController.getItem(selectedIndex).getDataInfo().setStreamType(0);
                        mTvStreamMain.setSelected(true);
                        mTvStreamSub.setSelected(false);
                        mTvStreamSub.setEnabled(false);
                        mTvStreamSub.setTextColor(Color.parseColor("#999999"));
                        mTvFullStreamMain.setSelected(true);
                        mTvFullStreamSub.setSelected(false);
                        mTvFullStreamSub.setEnabled(false);
                        mTvFullStreamSub.setTextColor(Color.parseColor("#999999"));
                        return;
                    }
                }
            }
        }
        // Reached whenever no lock applies, including when the device lookup returns null. It
        // restores the sub buttons in case an earlier call locked them.
        mTvStreamSub.setEnabled(true);
        mTvStreamSub.setTextColor(getResources().getColorStateList(R.color.sel_item_text));
        mTvFullStreamSub.setEnabled(true);
        mTvFullStreamSub.setTextColor(getResources().getColorStateList(R.color.sel_item_text));
        // 0 selects main and 1 selects sub; any other value leaves both toggles unselected.
        int streamType = playController.getItem(selectedIndex).getDataInfo().getStreamType();
        mTvStreamMain.setSelected(streamType == 0);
        mTvStreamSub.setSelected(streamType == 1);
        mTvFullStreamMain.setSelected(streamType == 0);
        mTvFullStreamSub.setSelected(streamType == 1);
    }

    /**
     * Shows view v as a non-focusable popup as wide as the pager and mItemHeight pixels tall.
     */
    private void showDevicePresetPopup(View v, int mItemHeight, DevicePresetAdapter presetAdapter) {
        codecPopup = new PopupWindow(v, mViewPager.getWidth(), mItemHeight);
        codecPopup.setBackgroundDrawable(new BitmapDrawable());
        // On API 24 and later, it hangs 52dp below the zoom button in portrait, or below the
        // full-screen zoom button in other orientations. Older versions place it at bottom centre,
        // lifted by the navigation bar height.
        if (Build.VERSION.SDK_INT >= 24) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                codecPopup.showAsDropDown(mTvZoomOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.CENTER_HORIZONTAL);
            else
                codecPopup.showAsDropDown(mTvFullZoomOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.TOP);
        } else {
            codecPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.getNavigationBarHeight(LiveViewActivity.this));
        }
        // These flags are changed after the window is already showing, so update() is needed to
        // apply them.
        codecPopup.setClippingEnabled(false);
        codecPopup.setFocusable(false);
        codecPopup.setOutsideTouchable(true);
        codecPopup.setTouchable(true);
        codecPopup.update();
    }

    /**
     * Applies the shared 1 / 0.6 opacity and clickability rule to both PTZ buttons.
     */
    private void setPtzEnabled(boolean isEnabled) {
        if (isEnabled) {
            mTvPtzOperate.setClickable(true);
            mTvPtzOperate.setAlpha(1f);
            mTvFullPtzOperate.setClickable(true);
            mTvFullPtzOperate.setAlpha(1f);
        } else {
            mTvPtzOperate.setClickable(false);
            mTvPtzOperate.setAlpha(0.6f);
            mTvFullPtzOperate.setClickable(false);
            mTvFullPtzOperate.setAlpha(0.6f);
        }
    }

    /**
     * Same placement and flags as the preset popup, but the window is kept in mAudioPopup.
     */
    private void showTwoWayAudioPopup(View v, int mItemHeight, TwoWayAudioAdapter presetAdapter) {
        mAudioPopup = new PopupWindow(v, mViewPager.getWidth(), mItemHeight);
        mAudioPopup.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= 24) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                mAudioPopup.showAsDropDown(mTvZoomOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.CENTER_HORIZONTAL);
            else
                mAudioPopup.showAsDropDown(mTvFullZoomOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.TOP);
        } else {
            mAudioPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.getNavigationBarHeight(LiveViewActivity.this));
        }
        mAudioPopup.setClippingEnabled(false);
        mAudioPopup.setFocusable(false);
        mAudioPopup.setOutsideTouchable(true);
        mAudioPopup.setTouchable(true);
        mAudioPopup.update();
    }

    /**
     * Brings streamParam back into range after the stream or codec changes. A streamType of 0
     * edits the main fields; any other value edits the sub fields.
     */
    private void adjustStreamParams() {
        List<Integer> resolutionsList;
        boolean contains = false;
        if (streamParam.streamType == 0) {
            resolutionsList = getResolutionList(0, streamParam.curMainCodecType);
            for (int temp : resolutionsList) {
                if (temp == streamParam.curMainResolution) {
                    contains = true;
                    break;
                }
            }
            // When the current resolution is not offered: if it is below the last list entry, the
            // last entry is taken, otherwise the first. For example, with list [A, B] and a
            // current value below B, B is taken. An empty list leaves the resolution as it is.
            if (!contains) {
                if (resolutionsList.size() > 0) {
                    int curResolution;
                    if (streamParam.curMainResolution < resolutionsList.get(resolutionsList.size() - 1)) {
                        curResolution = resolutionsList.get(resolutionsList.size() - 1);

                    } else {
                        curResolution = resolutionsList.get(0);
                    }
                    streamParam.curMainResolution = curResolution;
                    // Unpacks the value for display: 1920<<16 plus 1080 is 125830200, which shows
                    // as 1920*1080.
                    resolutionText.setText((curResolution >> 16) + "*" + (curResolution & 0x0000FFFF));
                }
            }

            // The frame rate is only lowered to the resolution's limit; a rate already below the
            // limit is kept. When it is lowered and the codec is not 1, the I-frame value becomes
            // twice the new rate, capped at the mainIFrame size. For example, a clamp to 15 gives
            // 30, or 20 if that list holds 20 entries.
            int frameRate = getFrameRate(0, streamParam.curMainCodecType, streamParam.curMainResolution);
            if (streamParam.curMainFrameRate > frameRate) {
                streamParam.curMainFrameRate = frameRate;
                frameRateText.setText(streamParam.curMainFrameRate + "fps");
                if (1 != streamParam.curMainCodecType) {
                    streamParam.curMainIFrame = Math.min(streamParam.curMainFrameRate * 2, streamParam.mainIFrame.size());
                    iFrameText.setText(streamParam.curMainIFrame + "frame");
                }
            }
        } else {
            // Sub-stream branch, mirroring the main branch with the sub codec, sub resolution, sub
            // frame rate and subIFrame.
            resolutionsList = getResolutionList(1, streamParam.curSubCodecType);
            for (int temp : resolutionsList) {
                if (temp == streamParam.curSubResolution) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                if (resolutionsList.size() > 0) {
                    int curResolution;
                    if (streamParam.curSubResolution < resolutionsList.get(resolutionsList.size() - 1)) {
                        curResolution = resolutionsList.get(resolutionsList.size() - 1);
                    } else {
                        curResolution = resolutionsList.get(0);
                    }
                    streamParam.curSubResolution = curResolution;
                    resolutionText.setText((curResolution >> 16) + "*" + (curResolution & 0x0000FFFF));
                }
            }
            int frameRate = getFrameRate(1, streamParam.curSubCodecType, streamParam.curSubResolution);
            if (streamParam.curSubFrameRate > frameRate) {
                streamParam.curSubFrameRate = frameRate;
                frameRateText.setText(streamParam.curSubFrameRate + "fps");
                if (1 != streamParam.curSubCodecType) {
                    streamParam.curSubIFrame = Math.min(streamParam.curSubFrameRate * 2, streamParam.subIFrame.size());
                    iFrameText.setText(streamParam.curSubIFrame + "frame");
                }
            }
        }
    }

    /**
     * Alarm-output popup spanning the full width, placed and flagged like the preset popup.
     */
    private void showActionPopup(View v, int mItemHeight, ActionHandler actionHandler) {
        alarmOutputPopup = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight);
        alarmOutputPopup.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= 24) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                alarmOutputPopup.showAsDropDown(mTvZoomOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.CENTER_HORIZONTAL);
            else
                alarmOutputPopup.showAsDropDown(mTvFullZoomOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.TOP);
        } else {
            alarmOutputPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.getNavigationBarHeight(LiveViewActivity.this));
        }
        alarmOutputPopup.setClippingEnabled(false);
        alarmOutputPopup.setFocusable(false);
        alarmOutputPopup.setOutsideTouchable(true);
        alarmOutputPopup.setTouchable(true);
        alarmOutputPopup.update();
        // Reports each ACTION_DOWN to actionHandler and returns false, so the touch still reaches
        // the popup's own views.
        alarmOutputPopup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    actionHandler.onPopupTouched();
                }
                return false;
            }
        });
    }

    /**
     * Only audioState 1 enables sound; 0, negative or any other value disables it in both bars.
     */
    private void setSoundEnabled(int audioState) {
        if (audioState == 1) {
            mTvSoundOperate.setClickable(true);
            mTvSoundOperate.setAlpha(1);
            mTvFullSoundOperate.setClickable(true);
            mTvFullSoundOperate.setAlpha(1);
        } else {
            mTvSoundOperate.setClickable(false);
            //设备不支持音频时，在界面呈现为图标透明，无法点击
            mTvSoundOperate.setAlpha(0.6f);
            mTvFullSoundOperate.setClickable(false);
            mTvFullSoundOperate.setAlpha(0.6f);
        }
    }

    /**
     * height is given in dp and converted with the display metrics; for example, 48 at density 2.0
     * becomes 96 pixels. This popup anchors to the quality buttons rather than the zoom buttons.
     */
    private void showQualityPopup(View v, int height) {
        int mItemHeight = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics()));
        mOptionPopup = new PopupWindow(v, mViewPager.getWidth(), mItemHeight, true);
        mOptionPopup.setBackgroundDrawable(new BitmapDrawable());
        if (Build.VERSION.SDK_INT >= 24) {
            if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                mOptionPopup.showAsDropDown(mTvQualityOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.CENTER_HORIZONTAL);
            else
                mOptionPopup.showAsDropDown(mTvFullQualityOperate, 0, (int) DensityUtils.dp2px(LiveViewActivity.this, 52.0F), Gravity.TOP);
        } else {
            mOptionPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, ScreenUtils.getNavigationBarHeight(LiveViewActivity.this));
        }
        // The flags are applied by update() while the window is already showing.
        mOptionPopup.setClippingEnabled(false);
        mOptionPopup.setFocusable(false);
        mOptionPopup.setOutsideTouchable(true);
        mOptionPopup.update();
    }

    /**
     * Returns the frame-rate limit for a packed resolution by scanning the width, height and
     * frame-rate lists of the chosen stream. Codec 0 reads the h264 lists, 3 reads h265 and 1
     * reads mjpeg. Each list is read up to its *_availabe_size count, which must not exceed the
     * list length.
     */
    private int getFrameRate(int streamType, int codecType, int resolution) {
        if (streamType == 0) {
            if (codecType == 0) {
                for (int i = 0; i < streamParam.stream_0_h264_availabe_size; i++) {
                    // A match needs width<<16 plus height to equal resolution exactly, so a
                    // swapped width and height do not match.
                    if ((streamParam.stream_0_h264_resolution_width.get(i) << 16) + streamParam.stream_0_h264_resolution_height.get(i) == resolution) {
                        return streamParam.stream_0_h264_resolution_frame_rate.get(i);
                    }
                }
            } else if (codecType == 3) {
                for (int i = 0; i < streamParam.stream_0_h265_availabe_size; i++) {
                    if ((streamParam.stream_0_h265_resolution_width.get(i) << 16) + streamParam.stream_0_h265_resolution_height.get(i) == resolution) {
                        return streamParam.stream_0_h265_resolution_frame_rate.get(i);
                    }
                }
            } else if (codecType == 1) {
                for (int i = 0; i < streamParam.stream_0_mjpeg_availabe_size; i++) {
                    if ((streamParam.stream_0_mjpeg_resolution_width.get(i) << 16) + streamParam.stream_0_mjpeg_resolution_height.get(i) == resolution) {
                        return streamParam.stream_0_mjpeg_resolution_frame_rate.get(i);
                    }
                }
            }
        } else {
            // For the sub stream, the main_to_else lists are searched first whatever the codec,
            // and a hit there wins over the codec-specific lists.
            for (int i = 0; i < streamParam.main_to_else_availabe_size; i++) {
                if ((streamParam.main_to_else_resolution_width.get(i) << 16) + streamParam.main_to_else_resolution_height.get(i) == resolution) {
                    return streamParam.main_to_else_resolution_frame_rate.get(i);
                }
            }
            if (codecType == 0) {
                for (int i = 0; i < streamParam.stream_1_h264_availabe_size; i++) {
                    if ((streamParam.stream_1_h264_resolution_width.get(i) << 16) + streamParam.stream_1_h264_resolution_height.get(i) == resolution) {
                        return streamParam.stream_1_h264_resolution_frame_rate.get(i);
                    }
                }
            } else if (codecType == 3) {
                for (int i = 0; i < streamParam.stream_1_h265_availabe_size; i++) {
                    if ((streamParam.stream_1_h265_resolution_width.get(i) << 16) + streamParam.stream_1_h265_resolution_height.get(i) == resolution) {
                        return streamParam.stream_1_h265_resolution_frame_rate.get(i);
                    }
                }
            } else if (codecType == 1) {
                for (int i = 0; i < streamParam.stream_1_mjpeg_availabe_size; i++) {
                    if ((streamParam.stream_1_mjpeg_resolution_width.get(i) << 16) + streamParam.stream_1_mjpeg_resolution_height.get(i) == resolution) {
                        return streamParam.stream_1_mjpeg_resolution_frame_rate.get(i);
                    }
                }
            }
        }
        // Returned when no entry matches, or when the codec is not 0, 1 or 3.
        return 25;
    }

    /**
     * Talk is enabled when talkState is 1 or the device reports NVR speaker support as 1, but any
     * negative talkState disables it regardless. For example, state 0 with support 1 enables it,
     * while state -1 with support 1 disables it.
     */
    private void setTalkEnabled(int talkState, int position) {
        boolean talkButtonEnable = false;
        // position indexes playController directly, so an item must exist there.
        int emIndex = MsNdkCtrl.isSupportNvrSpeaker(playController.getItem(position).getDataInfo().getDevId());
        boolean em = emIndex == 1;
        if (talkState == 1 || em) {
            talkButtonEnable = true;
        }
        if (talkState < 0) {
            talkButtonEnable = false;
        }
        mTvTalkOperate.setClickable(talkButtonEnable);
        mTvTalkOperate.setAlpha(talkButtonEnable ? 1f : 0.6f);
        mTvFullTalkOperate.setClickable(talkButtonEnable);
        mTvFullTalkOperate.setAlpha(talkButtonEnable ? 1f : 0.6f);
    }

}
