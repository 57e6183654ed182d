// Stand-in for the RTC library's WebRtcAudioTrack: the speaker side of a call. Audio is not carried, so no buffers
// reach the listener.
package com.superrtc.audio;

import java.nio.ByteBuffer;

public class WebRtcAudioTrack {
    public interface IWebRtcAudioTrackListener {
        void onWebRtcAudioTrackReceived(ByteBuffer buffer, Integer len);
    }

    private static final WebRtcAudioTrack instance = new WebRtcAudioTrack();
    private IWebRtcAudioTrackListener listener;

    public static WebRtcAudioTrack getInstance() {
        return instance;
    }

    public void setListener(IWebRtcAudioTrackListener listener) {
        this.listener = listener;
    }
}
