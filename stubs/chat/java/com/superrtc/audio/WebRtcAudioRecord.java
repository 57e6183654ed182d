// Stand-in for the RTC library's WebRtcAudioRecord: the microphone side of a call. Audio is a device and is not
// carried, so no buffers reach the listener and an external source is only recorded.
package com.superrtc.audio;

import java.nio.ByteBuffer;

public class WebRtcAudioRecord {
    public interface IWebRtcAudioRecordListener {
        void onAudioRecordReceived(ByteBuffer buffer, Integer len);
    }

    public interface ExternalAudioSource {
    }

    private static final WebRtcAudioRecord instance = new WebRtcAudioRecord();
    private IWebRtcAudioRecordListener listener;
    private ExternalAudioSource externalAudioSource;

    public static WebRtcAudioRecord getInstance() {
        return instance;
    }

    public void setListener(IWebRtcAudioRecordListener listener) {
        this.listener = listener;
    }

    public void setExternalAudioSource(ExternalAudioSource source) {
        externalAudioSource = source;
    }

    public int getSampleRate() {
        return 16000;
    }

    public int getChannels() {
        return 1;
    }

    /** One 10 ms buffer of 16-bit samples. */
    public int getBufferSizeInBytes() {
        return getSampleRate() / 100 * 2 * getChannels();
    }
}
