/*
 * Runs a UVC camera on its own background thread and hands each non-null frame to a
 * caller-supplied lambda. createPlayer starts a HandlerThread and posts the camera setup onto it,
 * and releasePlayer stops the camera, quits the thread and clears both fields. Both sides lock on
 * the helper object. The posted setup checks that its thread is still the current one, so a
 * release that runs before the setup makes the setup do nothing.
 */
package com.bravevik.qxt.uvcamera

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import com.serenegiant.common.IUVCFrameCallback
import com.serenegiant.common.UVCCameraHandler

object UvcCameraHelper {

    private var mUvCameraHandler: UVCCameraHandler? = null
    private var mUvcThread: HandlerThread? = null

    fun createPlayer(context: Context, previewWidth: Int, previewHeight: Int, callback: (data: ByteArray, width: Int, height: Int) -> Unit) {
        val thread = HandlerThread("uvc")
        thread.start()
        mUvcThread = thread
        Handler(thread.looper).run {
            post(object :Runnable {
                override fun run() {
                    synchronized(this@UvcCameraHelper) {
                    // If releasePlayer or a newer createPlayer has replaced mUvcThread before this
                    // runnable runs, setup is skipped and no camera handler is created for a stale
                    // thread.
                    if (mUvcThread !== thread) return
                    mUvCameraHandler = UVCCameraHandler(context)

                    mUvCameraHandler?.let {
                        it.setFrameCallback(object :IUVCFrameCallback{
                            override fun onFrame(data: ByteArray?, width: Int, height: Int) {
                                // Null frames are dropped, so the caller only ever receives
                                // non-null data.
                                data?:return
                                callback(data, width, height)
                            }

                            override fun onFrameGLES(ix: Int, width: Int, height: Int) {}
                        })

                        it.setCaptureParam(previewWidth, previewHeight, 20)

                        it.startCamera()
                    }
                    }
                }
            })
        }
    }

    fun releasePlayer() {
        synchronized(this) {
        mUvCameraHandler?.let {
            // The frame callback is cleared before stopCamera, under the same lock that guards
            // setup.
            it.setFrameCallback(null)
            it.stopCamera()
        }
        Log.e("UvcCameraHelper", "before interrupt")
        mUvcThread?.quit()
        Log.e("UvcCameraHelper", "after interrupt ${mUvcThread?.isAlive}")
        mUvcThread = null
        mUvCameraHandler = null
        }
    }
}
