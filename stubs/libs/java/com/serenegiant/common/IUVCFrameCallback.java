// Stand-in for the UVC camera module (com.serenegiant.common.IUVCFrameCallback): receives a USB
// camera's frames.
package com.serenegiant.common;

public interface IUVCFrameCallback {
    /** One NV21 frame. */
    void onFrame(byte[] data, int width, int height);

    /** One frame as a GL texture. */
    void onFrameGLES(int textureId, int width, int height);
}
