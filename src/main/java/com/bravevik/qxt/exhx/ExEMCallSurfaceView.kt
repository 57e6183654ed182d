/*
 * Extends the SDK call surface view so that each rendered video frame is also handed to an
 * optional listener set through setFrameListener.
 */
package com.bravevik.qxt.exhx

import android.content.Context
import android.util.AttributeSet

import com.hyphenate.media.EMCallSurfaceView
import com.superrtc.VideoFrame

class ExEMCallSurfaceView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : EMCallSurfaceView(context, attrs, defStyleAttr) {

    interface IVideoFrameReceivedListener {
        fun onVideoFrameReceived(frame: VideoFrame?)
    }

    private var frameCnt : Long = 0
    private var frameListener: IVideoFrameReceivedListener? = null
    override fun onFrame(frame: VideoFrame?) {
        // Retaining here and releasing after the listener returns keeps the frame valid while both
        // the superclass and the listener use it.
        frame?.retain()
        super.onFrame(frame)
        frameListener?.onVideoFrameReceived(frame)
        frame?.release()
    }

    fun setFrameListener(listener: IVideoFrameReceivedListener?){
        this.frameListener = listener
    }
}
