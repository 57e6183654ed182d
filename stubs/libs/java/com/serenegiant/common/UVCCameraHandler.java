// Stand-in for the UVC camera module (com.serenegiant.common.UVCCameraHandler): a USB camera is a
// device with a native driver, not rebuilt here; this handler finds no camera, so startCamera
// delivers no frames.
package com.serenegiant.common;

import android.content.Context;
import android.util.Log;

public class UVCCameraHandler {
    private static final String TAG = "UVCCameraHandler";
    private IUVCFrameCallback frameCallback;
    private int width;
    private int height;
    private int fps;

    public UVCCameraHandler(Context context) {
    }

    public void setFrameCallback(IUVCFrameCallback callback) {
        frameCallback = callback;
    }

    public void setCaptureParam(int width, int height, int fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }

    public void startCamera() {
        Log.w(TAG, "no UVC camera attached; no " + width + "x" + height + "@" + fps + " frames for " + frameCallback);
    }

    public void stopCamera() {
    }
}
