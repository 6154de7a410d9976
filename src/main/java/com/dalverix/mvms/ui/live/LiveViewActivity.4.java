/*
 * The shown part of this live-view screen handles the bottom-bar actions for a grid of video
 * tiles. It checks that something is playing, toggles the stream-quality panel and digital zoom
 * for the selected tile, and tears down sound and two-way talk state. refreshStreamParams refills
 * the shared channelAdapter with the option list for one stream setting of the main or sub stream,
 * reading and sometimes clamping the current values held in streamParam. A background version
 * check asks a server for its latest version, remembers it in preferences, and posts a message to
 * messageHandler when an update prompt is due. The normal and full-screen toolbar buttons are
 * always set to the same selected state.
 */
package com.dalverix.mvms.ui.live;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;
import com.dalverix.mvms.R;
import com.dalverix.mvms.adapter.ChannelAdapter2;
import com.dalverix.mvms.adapter.LiveViewGroup2;
import com.dalverix.mvms.adapter.TwoWayAudioAdapter;
import com.dalverix.mvms.local.DAO.DeviceMagDao;
import com.dalverix.mvms.local.bean.StreamAdapterParam;
import com.dalverix.mvms.local.event.AudioEvent;
import com.dalverix.mvms.ui.base.BaseDrawerActivity;
import com.dalverix.mvms.utils.DeviceHelper;
import com.dalverix.mvms.utils.ToastUtils;
import com.dalverix.mvms.utils.SystemInfoUtils;
import com.dalverix.mvms.utils.PreferenceUtils;
import com.dalverix.mvms.widget.live.LiveViewItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.json.JSONObject;

/**
 * 实时播放界面
 */
public class LiveViewActivity extends BaseDrawerActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    @BindView(R.id.tv_play_operate)
    TextView mTvPlayOperate;
    @BindView(R.id.tv_quality_operate)
    TextView mTvQualityOperate;
    @BindView(R.id.tv_zoom_operate)
    TextView mTvZoomOperate;
    @BindView(R.id.tv_talk_operate)
    TextView mTvTalkOperate;
    @BindView(R.id.tv_sound_operate)
    TextView mTvSoundOperate;
    @BindView(R.id.tv_full_quality_operate)
    TextView mTvFullQualityOperate;
    @BindView(R.id.tv_full_zoom_operate)
    TextView mTvFullZoomOperate;
    @BindView(R.id.tv_full_talk_operate)
    TextView mTvFullTalkOperate;
    @BindView(R.id.tv_full_sound_operate)
    TextView mTvFullSoundOperate;
    @BindView(R.id.ll_full_stream_bar)
    LinearLayout mLlFullStreamBar;
    @BindView(R.id.ll_video_code_bar)
    LinearLayout mLlVideoCodeBar;

    /**
     * Labels that refreshStreamParams rewrites whenever it lowers the current frame rate, showing
     * the new values as "<n>fps" and "<n>frame".
     */
    private TextView iFrameText;
    private TextView frameRateText;
    private TextView frameRateLabel;

    /**
     * Single option-list adapter that refreshStreamParams refills for whichever stream setting is
     * selected; setData(null) empties it for settings that do not apply to the current codec.
     */
    private ChannelAdapter2 channelAdapter;

    private int savedViewMode;

    /**
     * Tile grid addressed by index (selectedIndex, talkIndex, lastFocusIndex) and by page
     * (currentPage for getPlayingItems).
     */
    LiveViewGroup2 playController;
    private TwoWayAudioAdapter audioHelper;

    int currentPage = 0;

    /**
     * Index of the tile the toolbar acts on; -1 means no tile is selected.
     */
    private int selectedIndex = -1;
    private boolean flagP = false, flagQ = false, flagR = false;

    private int currentViewMode = 1;

    private PopupWindow mOptionPopup = null;

    /**
     * Stream parameters that refreshStreamParams reads without a null check, so they must be set
     * before it runs; lastStreamType stays -1 while no talk stream type is recorded, and
     * resetSoundAndTalk calls stopTalk only when it is not -1.
     */
    private StreamAdapterParam streamParam = null;
    private int lastStreamType = -1;

    /**
     * Indices of the tile with talk open and the tile with sound open; -1 means none.
     */
    private int talkIndex = -1;
    private int lastFocusIndex = -1;

    /**
     * Held around releaseAudioTrack so releasing the audio track cannot overlap other code that
     * takes this same lock.
     */
    private final Lock audioLock = new ReentrantLock();

    /**
     * Hides the player controls when run; being a Runnable, it can be posted with a delay.
     */
    private final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            setControlsVisible(false);
        }
    };

    /**
     * Copy-on-write list, so an iterator taken before resetSoundAndTalk calls clear() keeps
     * walking its own snapshot and is not disturbed by the clear.
     */
    private final CopyOnWriteArrayList<AudioEvent> audioEvents = new CopyOnWriteArrayList<>();

    /**
     * Returns true only when the play button is selected and the current page has at least one
     * playing tile; both failure cases show the same toast and return false.
     */
    final boolean canPlayDevice() {
        //判断当前页是否有设备正在播放
        if (!mTvPlayOperate.isSelected()) {
            ToastUtils.show(R.string.live_no_device_play);
            return false;
        } else {
            if (playController.getPlayingItems(currentPage).size() == 0) {
                ToastUtils.show(R.string.live_no_device_play);
                return false;
            }
        }
        return true;
    }

    /**
     * 切换画面质量调整面板
     */
    private void toggleQualityPanel(boolean isClick) {
        if (isClick && !playController.isItemPlaying(selectedIndex)) {
            ToastUtils.show(R.string.live_play_failed);
            return;
        }

        if (mTvQualityOperate.isSelected()) {
            mTvQualityOperate.setSelected(false);
            mTvFullQualityOperate.setSelected(false);
            mLlVideoCodeBar.setVisibility(View.GONE);
            mLlFullStreamBar.setVisibility(View.GONE);
            updateFullScreenToolbar(false);
        } else {
            showUpdateWaitDialog();
            // Unlike toggleZoom, nothing here checks that selectedIndex is a valid tile before
            // getItem is called.
            LiveViewItem viewItem = playController.getItem(selectedIndex);
            DeviceHelper.getInstance().requestStreamParam(viewItem.getDataInfo().getDevId(), viewItem.getDataInfo().getChanId());
        }
    }

    /**
     * 切换电子放大
     */
    private void toggleZoom() {
        if (isCurrentItemInvalid()) {
            return;
        }

        if (!playController.isItemPlaying(selectedIndex)) {
            ToastUtils.show(R.string.live_play_failed);
            return;
        }

        if (DeviceMagDao.getDevice(playController.getDataInfo(selectedIndex).getDevId()) == null) {
            return;
        }

        boolean isEnable = !mTvZoomOperate.isSelected();
        if (playController.setZoomEnabled(selectedIndex, isEnable)) {
            mTvZoomOperate.setSelected(isEnable);
            mTvFullZoomOperate.setSelected(isEnable);
        }
    }

    private void checkAppVersion() {
        String localVersion = SystemInfoUtils.getVersionName();
        OkHttpClient client = new OkHttpClient();
        // The resource URL must already carry a query string, since the version is appended with
        // "&" rather than "?".
        String url = getString(R.string.app_check_version);
        url += "&softversion=" + localVersion;
        Request request = new Request.Builder().url(url).build();
        final Call call = client.newCall(request);
        // enqueue runs the request asynchronously and calls back on an OkHttp worker thread, which
        // is why the result reaches the UI as a messageHandler message. A failed request is
        // ignored and no prompt is shown.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Only a 200 reply is parsed; any other status just closes the response.
                if (response.code() == 200) {
                    String rxt = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(rxt);
                        String newVersion = jsonObject.getString("softversion");
                        // KeyWebVersion holds the newest server version seen so far. When it is
                        // empty or older than the reply, the "do not remind" flag is cleared and
                        // the new version is stored, so a dismissal lasts only until the server
                        // publishes something newer. Example: stored 2.1.0 and server 2.2.0 resets
                        // the flag, while stored 2.1.0 and server 2.1.0 with the flag set returns
                        // without a prompt.
                        String webVersion = PreferenceUtils.getInstance().getString("KeyWebVersion");
                        //判断当前版本是否需要提示更新
                        boolean isNoTips = PreferenceUtils.getInstance().getBoolean("KeyIsNotRemind", false);
                        if (webVersion.isEmpty() || compareVersions(newVersion, webVersion) > 0) {
                            isNoTips = false;
                            PreferenceUtils.getInstance().putBoolean("KeyIsNotRemind", false);
                            PreferenceUtils.getInstance().putString("KeyWebVersion", newVersion);
                        }
                        if (isNoTips) {
                            return;
                        }
                        // The prompt message is sent only when the server version compares greater
                        // than the installed one, comparing dot-separated components numerically.
                        if (compareVersions(newVersion, localVersion) > 0) {
                            messageHandler.sendEmptyMessage(10117);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    response.close();
                }
            }
        });
    }

    /**
     * Splits both strings on dots and treats a missing part as "0". Each pair of parts is compared
     * as longs, falling back to String.compareTo when either part is not a number, and the first
     * non-zero result is returned. Examples: "1.10" vs "1.9" compares 10 with 9 and is positive;
     * "1.2" vs "1.2.0" is 0; "1.2a" vs "1.2b" falls back to comparing "2a" with "2b" and is
     * negative. Only the sign of the result is meaningful.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String sa = i < pa.length ? pa[i].trim() : "0";
            String sb = i < pb.length ? pb[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(sa), Long.parseLong(sb));
            } catch (NumberFormatException e) {
                c = sa.compareTo(sb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    // Resolutions are encoded as (width << 16) | height.
    private void refreshStreamParams() {
        StreamAdapterParam param = streamParam;
        // param and streamParam refer to the same object, so writes through either name affect the
        // same state.
        if (param.streamType == 0) {
            channelAdapter.setItemType(param.mainSelectItem);
            if (param.mainSelectItem == 1) {
                channelAdapter.setData(streamParam.mainVideoCodec);
                channelAdapter.setSelectedValue(streamParam.curMainCodecType);
            } else if (streamParam.mainSelectItem == 2) {
                if (streamParam.is_new_video_conf == 1) {
                    // With the new video configuration the resolution list is computed per stream
                    // (0 for main) and codec. Otherwise codec type 1 uses mainMjpegResolution and
                    // every other codec uses mainResolution.
                    channelAdapter.setData(getResolutionList(0, streamParam.curMainCodecType));
                } else {
                    if (streamParam.curMainCodecType == 1) {
                        channelAdapter.setData(streamParam.mainMjpegResolution);
                    } else {
                        channelAdapter.setData(streamParam.mainResolution);
                    }
                }
                channelAdapter.setSelectedValue(streamParam.curMainResolution);
            } else if (streamParam.mainSelectItem == 3) {
                if (streamParam.is_new_video_conf == 1) {
                    // The new-configuration list is rebuilt as 1..max and stored back into
                    // mainFrameRate. If the current rate is above the cap, it is lowered to the
                    // cap and the I-frame value becomes twice the rate, capped at the size of
                    // mainIFrame. Example: max 20, current 25 and a 30-entry mainIFrame give 20fps
                    // and min(40, 30) = 30 frames.
                    int maxValue = getMaxFrameRate(0, streamParam.curMainCodecType, streamParam.curMainResolution);
                    List<Integer> newRateList = new ArrayList<>();
                    for (int i = 1; i <= maxValue; i++) {
                        newRateList.add(i);
                    }
                    channelAdapter.setData(newRateList);
                    streamParam.mainFrameRate = newRateList;
                    if (streamParam.curMainFrameRate > maxValue) {
                        streamParam.curMainFrameRate = maxValue;
                        streamParam.curMainIFrame = Math.min(streamParam.curMainFrameRate * 2, streamParam.mainIFrame.size());
                        frameRateText.setText(streamParam.curMainFrameRate + "fps");
                        iFrameText.setText(streamParam.curMainIFrame + "frame");
                    }
                } else {
                    // In the legacy path each cap is a subList view of the first N entries, so the
                    // list must hold at least N entries. N is 25 unless flicker is 1, which gives
                    // 30. Codec type 1 with more than 30 entries is capped but its current rate is
                    // not lowered; the other capped cases lower it and set the I-frame value to
                    // exactly twice the cap.
                    if (streamParam.curMainCodecType == 1 && streamParam.mainFrameRate.size() > 30) {
                        if (streamParam.flicker != 1) {
                            channelAdapter.setData(streamParam.mainFrameRate.subList(0, 25));
                        } else {
                            channelAdapter.setData(streamParam.mainFrameRate.subList(0, 30));
                        }
                    } else if (streamParam.normal_4MP_5MP == 1 && streamParam.curMainResolution >= 0x0A000780) {
                        channelAdapter.setData(streamParam.mainFrameRate.subList(0, 20));
                        if (streamParam.curMainFrameRate > 20) {
                            streamParam.curMainFrameRate = 20;
                            streamParam.curMainIFrame = 40;
                            frameRateText.setText(streamParam.curMainFrameRate + "fps");
                            iFrameText.setText(streamParam.curMainIFrame + "frame");
                        }
                    } else if (streamParam.high_frame_5MP == 1) {
                        if (streamParam.curMainResolution == 0x0A2005F0 || streamParam.curMainResolution
                            == 0x0A200798) {
                            int maxRate = streamParam.flicker != 1 ? 25 : 30;
                            channelAdapter.setData(streamParam.mainFrameRate.subList(0, maxRate));
                            if (streamParam.curMainFrameRate > maxRate) {
                                streamParam.curMainFrameRate = maxRate;
                                streamParam.curMainIFrame = 2 * maxRate;
                                frameRateText.setText(streamParam.curMainFrameRate + "fps");
                                iFrameText.setText(streamParam.curMainIFrame + "frame");
                            }
                        } else if (streamParam.curMainResolution == 0x08000600) {
                            channelAdapter.setData(streamParam.mainFrameRate.subList(0, 45));
                            // Example: a current rate of 50 with a cap of 45 becomes 45fps and an
                            // I-frame value of 90.
                            if (streamParam.curMainFrameRate > 45) {
                                streamParam.curMainFrameRate = 45;
                                streamParam.curMainIFrame = 90;
                                frameRateText.setText(streamParam.curMainFrameRate + "fps");
                                iFrameText.setText(streamParam.curMainIFrame + "frame");
                            }
                        } else {
                            channelAdapter.setData(streamParam.mainFrameRate);
                        }
                    } else {
                        if (streamParam.model_5365 == 1 && streamParam.lencorrect == 1 && streamParam.curMainResolution == 0x0A0005A0) {
                            int maxRate = streamParam.flicker != 1 ? 25 : 30;
                            channelAdapter.setData(streamParam.mainFrameRate.subList(0, maxRate));
                            if (streamParam.curMainFrameRate > maxRate) {
                                streamParam.curMainFrameRate = maxRate;
                                streamParam.curMainIFrame = 2 * maxRate;
                                frameRateText.setText(streamParam.curMainFrameRate + "fps");
                                iFrameText.setText(streamParam.curMainIFrame + "frame");
                            }
                        } else if (param.model_81_NoH == 1 && (streamParam.curMainResolution == 0x0F000870
                            || streamParam.curMainResolution == 0x0D700790)) {
                            channelAdapter.setData(streamParam.mainFrameRate.subList(0, 15));
                            if (streamParam.curMainFrameRate > 15) {
                                streamParam.curMainFrameRate = 15;
                                streamParam.curMainIFrame = 30;
                                frameRateText.setText(streamParam.curMainFrameRate + "fps");
                                iFrameText.setText(streamParam.curMainIFrame + "frame");
                            }
                        } else if (param.is12MPFisheye == 1) {
                            // The cap starts at the full list size and is lowered by display model
                            // and main resolution. Models 4 or 6 at 0x0FA00BB8 give 20. Model 5
                            // gives 15, 20 or 25 for the three listed resolutions. Every other
                            // combination keeps the whole list.
                            int maxRate = streamParam.mainFrameRate.size();
                            if (streamParam.fishdisplaymodel == 4 || streamParam.fishdisplaymodel == 6) {
                                if (streamParam.curMainResolution == 0x0FA00BB8) {
                                    maxRate = 20;
                                }
                            } else if (streamParam.fishdisplaymodel == 5) {
                                if (streamParam.curMainResolution == 0x0FA00BB8) {
                                    maxRate = 15;
                                } else if (streamParam.curMainResolution == 0x0F000870) {
                                    maxRate = 20;
                                } else if (streamParam.curMainResolution == 0x0C0006C0) {
                                    maxRate = 25;
                                }
                            }
                            channelAdapter.setData(streamParam.mainFrameRate.subList(0, maxRate));
                            if (streamParam.curMainFrameRate > maxRate) {
                                streamParam.curMainFrameRate = maxRate;
                                streamParam.curMainIFrame = 2 * maxRate;
                                frameRateText.setText(streamParam.curMainFrameRate + "fps");
                                iFrameText.setText(streamParam.curMainIFrame + "frame");
                            }
                        } else {
                            channelAdapter.setData(streamParam.mainFrameRate);
                        }
                    }
                }
                // The selected value is set after the list and after any clamping, so it names a
                // rate that the capped list still contains.
                channelAdapter.setSelectedValue(streamParam.curMainFrameRate);
            } else if (param.mainSelectItem == 4) {
                // For codec type 1 the bit-rate and I-frame settings get an empty adapter and no
                // selection is set.
                if (streamParam.curMainCodecType == 1) {
                    channelAdapter.setData(null);
                } else {
                    channelAdapter.setData(streamParam.mainBitRate);
                    channelAdapter.setSelectedValue(streamParam.curMainBitRate);
                }
            } else if (param.mainSelectItem == 5) {
                if (streamParam.curMainCodecType == 1) {
                    channelAdapter.setData(null);
                } else {
                    channelAdapter.setData(streamParam.mainIFrame);
                    channelAdapter.setSelectedValue(streamParam.curMainIFrame);
                }
            } else if (param.mainSelectItem == 7) {
                // Smart stream shows nothing for codec type 1 or when unsupported. When it is off,
                // the off list is shown with 0 selected; when it is on, the on list is shown with
                // the current level selected.
                if (streamParam.curMainCodecType == 1 || streamParam.supportSmartStream == 0) {
                    channelAdapter.setData(null);
                } else if (streamParam.curMainSmartStream == 0) {
                    channelAdapter.setData(streamParam.smartStreamOff);
                    channelAdapter.setSelectedValue(0);
                } else {
                    channelAdapter.setData(streamParam.smartStreamOn);
                    channelAdapter.setSelectedValue(streamParam.curMainSmartStreamLevel);
                }
            }
        } else {
            // The sub stream mirrors the main branch with sub fields. Its legacy frame-rate caps
            // still test curMainResolution, so the sub list depends on the main stream's
            // resolution, and that legacy path never lowers curSubFrameRate.
            channelAdapter.setItemType(param.subSelectItem);
            if (param.subSelectItem == 1) {
                channelAdapter.setData(streamParam.subVideoCodec);
                channelAdapter.setSelectedValue(streamParam.curSubCodecType);
            } else if (param.subSelectItem == 2) {
                if (streamParam.is_new_video_conf == 1) {
                    channelAdapter.setData(getResolutionList(1, streamParam.curSubCodecType));
                } else {
                    // For legacy sub codec 0 with is43_73Version set, a fixed list of four packed
                    // resolutions replaces subResolution.
                    if (streamParam.curSubCodecType == 0 && streamParam.is43_73Version == 1) {
                        List<Integer> newResList = new ArrayList<>();
                        newResList.add(0x02C00240);
                        newResList.add(0x028001E0);
                        newResList.add(0x02800168);
                        newResList.add(0x01600120);
                        channelAdapter.setData(newResList);
                    } else {
                        channelAdapter.setData(streamParam.subResolution);
                    }
                }
                channelAdapter.setSelectedValue(streamParam.curSubResolution);
            } else if (param.subSelectItem == 3) {
                if (streamParam.is_new_video_conf == 1) {
                    int maxValue = getMaxFrameRate(1, streamParam.curSubCodecType, streamParam.curSubResolution);
                    List<Integer> newRateList = new ArrayList<>();
                    for (int i = 1; i <= maxValue; i++) {
                        newRateList.add(i);
                    }
                    channelAdapter.setData(newRateList);
                    streamParam.subFrameRate = newRateList;
                    // Same clamp as the main stream: the rate drops to the cap, and the I-frame
                    // value becomes twice the rate, capped at the size of subIFrame.
                    if (streamParam.curSubFrameRate > maxValue) {
                        streamParam.curSubFrameRate = maxValue;
                        streamParam.curSubIFrame = Math.min(streamParam.curSubFrameRate * 2, streamParam.subIFrame.size());
                        frameRateText.setText(streamParam.curSubFrameRate + "fps");
                        iFrameText.setText(streamParam.curSubIFrame + "frame");
                    }
                } else {
                    if (streamParam.curSubCodecType == 1 && streamParam.subFrameRate.size() > 30) {
                        if (streamParam.flicker != 1) {
                            channelAdapter.setData(streamParam.subFrameRate.subList(0, 25));
                        } else {
                            channelAdapter.setData(streamParam.subFrameRate.subList(0, 30));
                        }
                    } else if (streamParam.high_frame_5MP == 1
                        && (streamParam.curMainResolution == 0x0A2005F0 || streamParam.curMainResolution
                        == 0x0A200798)) {
                        if (streamParam.flicker != 1) {
                            channelAdapter.setData(streamParam.subFrameRate.subList(0, 25));
                        } else {
                            channelAdapter.setData(streamParam.subFrameRate.subList(0, 30));
                        }
                    } else if (streamParam.model_5365 == 1 && streamParam.lencorrect == 1 && streamParam.curMainResolution == 0x0A0005A0) {
                        if (streamParam.flicker != 1) {
                            channelAdapter.setData(streamParam.subFrameRate.subList(0, 25));
                        } else {
                            channelAdapter.setData(streamParam.subFrameRate.subList(0, 30));
                        }
                    } else if (streamParam.is12MPFisheye == 1) {
                        int maxRate = streamParam.subFrameRate.size();
                        if (streamParam.fishdisplaymodel == 4 || streamParam.fishdisplaymodel == 6) {
                            if (streamParam.curMainResolution == 0x0FA00BB8) {
                                maxRate = 20;
                            }
                        } else if (streamParam.fishdisplaymodel == 5) {
                            if (streamParam.curMainResolution == 0x0FA00BB8) {
                                maxRate = 15;
                            } else if (streamParam.curMainResolution == 0x0F000870) {
                                maxRate = 20;
                            } else if (streamParam.curMainResolution == 0x0C0006C0) {
                                maxRate = 25;
                            }
                        }
                        channelAdapter.setData(streamParam.subFrameRate.subList(0, maxRate));
                    } else {
                        channelAdapter.setData(streamParam.subFrameRate);
                    }
                }
                channelAdapter.setSelectedValue(streamParam.curSubFrameRate);
            } else if (param.subSelectItem == 4) {
                if (streamParam.curSubCodecType == 1) {
                    channelAdapter.setData(null);
                } else {
                    channelAdapter.setData(streamParam.subBitRate);
                    channelAdapter.setSelectedValue(streamParam.curSubBitRate);
                }
            } else if (param.subSelectItem == 5) {
                if (streamParam.curSubCodecType == 1) {
                    channelAdapter.setData(null);
                } else {
                    channelAdapter.setData(streamParam.subIFrame);
                    channelAdapter.setSelectedValue(streamParam.curSubIFrame);
                }
            } else if (param.subSelectItem == 7) {
                if (streamParam.curSubCodecType == 1 || streamParam.supportSmartStream == 0) {
                    channelAdapter.setData(null);
                } else if (streamParam.curSubSmartStream == 0) {
                    channelAdapter.setData(streamParam.smartStreamOff);
                    channelAdapter.setSelectedValue(0);
                } else {
                    channelAdapter.setData(streamParam.smartStreamOn);
                    channelAdapter.setSelectedValue(streamParam.curSubSmartStreamLevel);
                }
            }
        }
    }

    /**
     * Sound on lastFocusIndex and talk on talkIndex are closed only if those tiles are not
     * stopped. Each close clears queued audio events and releases the audio track under audioLock.
     * stopTalk then runs whenever a talk stream type is recorded, whatever state the tiles are in.
     */
    private void resetSoundAndTalk() {
        if (lastFocusIndex != -1 && !playController.getItem(lastFocusIndex).isStopped()) {
            playController.getItem(lastFocusIndex).closeSound();
            lastFocusIndex = -1;
            audioEvents.clear();

            try {
                audioLock.lock();
                releaseAudioTrack();
            } finally {
                audioLock.unlock();
            }
        }

        if (talkIndex != -1 && !playController.getItem(talkIndex).isStopped()) {
            playController.getItem(talkIndex).closeTalk();
            talkIndex = -1;
            audioEvents.clear();

            try {
                audioLock.lock();
                releaseAudioTrack();
            } finally {
                audioLock.unlock();
            }
        }

        if (lastStreamType != -1) {
            stopTalk();
        }

        // These resets run unconditionally, so indices and both sets of buttons end up cleared
        // even when the tiles were already stopped and the blocks above were skipped.
        lastFocusIndex = -1;
        mTvSoundOperate.setSelected(false);
        mTvFullSoundOperate.setSelected(false);

        talkIndex = -1;
        mTvTalkOperate.setSelected(false);
        mTvFullTalkOperate.setSelected(false);

        // Cleared last, after stopTalk has used the recorded value.
        lastStreamType = -1;
    }
}
