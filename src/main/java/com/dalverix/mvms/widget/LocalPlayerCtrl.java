/*
 * Drives playback of a local recording through the static MsLocalPlayerCtrl calls and plays its
 * PCM audio through an AudioTrack. The constructor starts the native player, builds the audio
 * track and sets the save directory, and play(path) then starts a file, passes this object to
 * setCallBack and resets the speed to normal. audioCallback writes audio into the track and
 * rebuilds it when the sample rate changes, while destroyPlayer releases it; both lock on this
 * object. fast, slow and playNormalSpeed step through the five SpeedLevel values and send each new
 * value to the native side.
 */
package com.dalverix.mvms.widget;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.dalverix.mvms.jni.MsLocalPlayerCtrl;
import com.dalverix.mvms.ui.manager.file.RecordPlayerActivity;
import com.dalverix.mvms.util.AppUtils;
import com.dalverix.mvms.widget.gl.FileManagerPlayView;

public class LocalPlayerCtrl {
    private boolean DBG = true;
    private String TAG = "PlayerCtrl";
    private RecordPlayerActivity mContext;
    private FileManagerPlayView mPlayView;
    /**
     * Null until play or playNormalSpeed assigns it, and fast, slow and getPlaySpeed all read it.
     */
    private LocalPlayerCtrl.SpeedLevel speed;
    private AudioTrack mAudioTrack;
    /**
     * Mono 16-bit PCM is shared by every track that initAudioTrack builds.
     */
    private static int channelConfig = AudioFormat.CHANNEL_OUT_MONO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    /**
     * Rate of the current track; audioCallback rebuilds the track whenever an incoming frequency
     * differs from it.
     */
    private int mAudioSampleRate = 8000;
    /**
     * Written to the track by audioCallback; reallocated only when audioType is 1.
     */
    private byte[] mAudioData;
    /**
     * Set to false by the first positive time that getVideoCurTime sees, and never set back.
     */
    private boolean mIsFirstPlay = true;

    /**
     * The native player is initialised before the data directory is created and passed to
     * setSaveDir.
     */
    public LocalPlayerCtrl(RecordPlayerActivity context, FileManagerPlayView playView) {
        this.mContext = context;
        MsLocalPlayerCtrl.initPlayer();
        initAudioTrack();
        String dir = AppUtils.getAppDataDir(this.mContext);
        AppUtils.createDataDir(this.mContext);
        MsLocalPlayerCtrl.setSaveDir(dir);

        mPlayView = playView;
    }

    /**
     * Releases any old track, then builds a streaming track sized to the minimum buffer for the
     * current rate and starts it, so later writes play straight away.
     */
    private void initAudioTrack() {
        if (mAudioTrack != null) {
            mAudioTrack.release();
        }
        int audioSize = AudioTrack.getMinBufferSize(mAudioSampleRate, channelConfig, audioFormat);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                mAudioSampleRate, channelConfig,
                audioFormat,
                audioSize, AudioTrack.MODE_STREAM);
        mAudioTrack.play();
    }

    /**
     * Only the first len bytes of mAudioData are written, so len must not exceed the buffer size.
     */
    public void audioCallback(int len , int audioType, int frequency){
        if (1 == audioType) {
            mAudioData = new byte[len];
        }
        // Shares the lock with destroyPlayer, so the track cannot be released between the null
        // check and the write.
        synchronized (this) {
            if (frequency != mAudioSampleRate) {
                mAudioSampleRate = frequency;
                initAudioTrack();
            }
            if (mAudioTrack != null) {
                mAudioTrack.write(mAudioData, 0, len);
            }
        }


    }

    /**
     * After release the field is nulled, and audioCallback then skips writing until a rate change
     * builds a new track.
     */
    public void destroyPlayer(){
        MsLocalPlayerCtrl.unitPlayer();
        synchronized (this) {
            if  (mAudioTrack != null) {
                mAudioTrack.release();
                mAudioTrack = null;
            }
        }
    }

    /**
     * Steps one level faster: 0 to 1, 1 or 2 to 2, -1 to 0, -2 to -1; 2 is the ceiling and stays
     * at 2.
     */
    public void fast() {
        if (speed.getSpeedValue() == 0) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_FAST_2;
        } else if (speed.getSpeedValue() == 1 || speed.getSpeedValue() == 2) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_FAST_4;
        } else if (speed.getSpeedValue() == -1) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_NORMAL;
        } else if (speed.getSpeedValue() == -2) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_SLOW_2;
        }

        MsLocalPlayerCtrl.setPlaySpeed(speed.getSpeedValue());
    }

    public int getPlaySpeed() {
        return speed.getSpeedValue();
    }

    /**
     * Returns the native time unchanged; the only side effect is clearing mIsFirstPlay on the
     * first positive value.
     */
    public int getVideoCurTime() {
        int time = MsLocalPlayerCtrl.getCurTime();



        if (mIsFirstPlay && time > 0) {
            mIsFirstPlay = false;

        }

        return time;
    }

    public int getVideoDuration() {
        return MsLocalPlayerCtrl.getDuration();
    }

    public boolean isFinish() {
        return MsLocalPlayerCtrl.isPlayFinish();
    }

    public boolean isFirstPlay() {
        return mIsFirstPlay;
    }

    public void pause() {
        MsLocalPlayerCtrl.pausePlayer();
    }

    public String pickPicture() {
        return MsLocalPlayerCtrl.saveJpg();
    }

    /**
     * Every new file starts at normal speed, but the native side is not sent a speed here.
     */
    public void play(String path) {
        MsLocalPlayerCtrl.playFile(path);

        MsLocalPlayerCtrl.setCallBack(LocalPlayerCtrl.this);

        speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_NORMAL;
    }

    public void playNormalSpeed() {
        speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_NORMAL;
        MsLocalPlayerCtrl.setPlaySpeed(speed.getSpeedValue());
    }

    public void requestRender() {
        mPlayView.requestRender();
    }

    public void resume() {
        MsLocalPlayerCtrl.resumePlayer();
    }

    public void seekTime(int time) {
        MsLocalPlayerCtrl.seekPlayerTime(time);
    }

    /**
     * Steps one level slower: 0 to -1, -1 or -2 to -2, 1 to 0, 2 to 1; -2 is the floor.
     */
    public void slow() {
        if (speed.getSpeedValue() == 0) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_SLOW_2;
        } else if (speed.getSpeedValue() == -1 || speed.getSpeedValue() == -2) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_SLOW_4;
        } else if (speed.getSpeedValue() == 1) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_NORMAL;
        } else if (speed.getSpeedValue() == 2) {
            speed = LocalPlayerCtrl.SpeedLevel.PLAY_SPEED_FAST_2;
        }

        MsLocalPlayerCtrl.setPlaySpeed(speed.getSpeedValue());
    }

    public void stop() {
        MsLocalPlayerCtrl.stopPlayer();
    }


    /**
     * Values run from -2 to 2; fast and slow compare these integers rather than the constants, and
     * setPlaySpeed receives the same integers.
     */
    public enum SpeedLevel {
        PLAY_SPEED_SLOW_4(-2),
        PLAY_SPEED_SLOW_2(-1),
        PLAY_SPEED_NORMAL(0),
        PLAY_SPEED_FAST_2(1),
        PLAY_SPEED_FAST_4(2);

        private int nSpeedLevel;

        SpeedLevel(int nSpeedLevel) {
            this.nSpeedLevel = nSpeedLevel;
        }

        private int getSpeedValue() {
            return this.nSpeedLevel;
        }
    }

}
