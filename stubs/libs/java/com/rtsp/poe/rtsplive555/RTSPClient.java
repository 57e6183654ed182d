// Stand-in for the live555 RTSP client (com.rtsp.poe.rtsplive555.RTSPClient): a native player of a
// network camera's stream, not rebuilt here; start reports that no stream could be opened, and no
// frames or audio reach the callback.
package com.rtsp.poe.rtsplive555;

import android.util.Log;

public class RTSPClient {
    private static final String TAG = "RTSPClient";

    /** Receives the stream's video frames and audio. */
    public interface Callback {
        void onFrame(byte[] data, int len);

        void onAudioReceived(byte[] data, int len);
    }

    private static Callback callback;

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /** @return -1: no stream was opened */
    public static int start(String url) {
        Log.w(TAG, "no RTSP stream at " + url + (callback != null ? "; the callback gets nothing" : ""));
        return -1;
    }

    public static void stop() {
    }

    /** 0: there is no stream, so no audio. */
    public static int getAudioSampleRate() {
        return 0;
    }

    public static int getAudioChannelsCount() {
        return 0;
    }
}
