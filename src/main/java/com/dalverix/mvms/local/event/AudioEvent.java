/*
 * Wraps a chunk of audio bytes with a sample rate and a length, which callers set after
 * construction. The copy constructor duplicates the byte array, while clone() is a shallow
 * Object.clone that shares the same array.
 */
package com.dalverix.mvms.local.event;

public final class AudioEvent implements Cloneable {

    //音频数据
    public byte[] mAudioData;
    //音频采样率
    public int sample;
    //音频数据长度
    public int lenth;

    public AudioEvent(byte[] audioData) {
        mAudioData = audioData;
    }

    public AudioEvent(AudioEvent other) {
        // Throws NullPointerException if the source event holds no array.
        this.mAudioData = other.mAudioData.clone();
        this.sample = other.sample;
        this.lenth = other.lenth;
    }

    @Override
    public Object clone() {
        Object object = null;
        try {
            object = (AudioEvent) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }

    @Override
    public String toString() {
        return "AudioEvent{" +
                ", sample=" + sample +
                ", lenth=" + lenth +
                '}';
    }
}
