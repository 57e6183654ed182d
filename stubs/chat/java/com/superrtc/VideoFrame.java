// Stand-in for the RTC library's VideoFrame: a reference-counted video frame. Video is not carried, so none is made.
package com.superrtc;

import java.nio.ByteBuffer;

public class VideoFrame {
    public interface Buffer {
        I420Buffer toI420();

        void retain();

        void release();
    }

    public interface I420Buffer extends Buffer {
        int getWidth();

        int getHeight();

        int getStrideY();

        int getStrideU();

        int getStrideV();

        ByteBuffer getDataY();

        ByteBuffer getDataU();

        ByteBuffer getDataV();

        Buffer cropAndScale(int cropX, int cropY, int cropWidth, int cropHeight, int scaleWidth, int scaleHeight);
    }

    private final Buffer buffer;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, long timestampNs) {
        this.buffer = buffer;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public long getTimestampNs() {
        return timestampNs;
    }

    public void retain() {
        buffer.retain();
    }

    public void release() {
        buffer.release();
    }
}
