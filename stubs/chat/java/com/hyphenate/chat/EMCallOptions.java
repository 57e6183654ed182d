// Stand-in for the chat SDK's call options. Media is not carried here, so these settings are only recorded.
package com.hyphenate.chat;

public class EMCallOptions {
    private int audioSampleRate;
    private int maxVideoFrameRate;
    private boolean enableExternalVideoData;

    public void setAudioSampleRate(int rate) {
        audioSampleRate = rate;
    }

    public void setMaxVideoFrameRate(int rate) {
        maxVideoFrameRate = rate;
    }

    public boolean isEnableExternalVideoData() {
        return enableExternalVideoData;
    }

    public void setEnableExternalVideoData(boolean enable) {
        enableExternalVideoData = enable;
    }
}
