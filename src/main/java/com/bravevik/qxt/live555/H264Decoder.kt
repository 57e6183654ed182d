package com.bravevik.qxt.live555

import android.media.MediaCodec
import android.media.MediaFormat
import android.os.Build
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class H264Decoder(previewWidth: Int, previewHeight: Int, callback: (ByteArray, Int, Int) -> Unit) {

    private var mMediaCodec: MediaCodec? = null
    /**
     * At most 10 frames wait for decoding; when it is full, writeFrame drops the newest frame.
     */
    private val mInputBufferQueue = LinkedBlockingQueue<ByteArray>(10)
    @Volatile
    private var isRunning = false
    private var callback: ((ByteArray, Int, Int) -> Unit)? = null
    private var previewWidth = 0
    private var previewHeight = 0
    private var lastVideoFrameTime: Long = 0

    fun release() {
        // Only stops the loop; the decode thread stops and releases the codec after finishing its
        // current pass.
        isRunning = false
        callback = null
    }

    fun writeFrame(buffer: ByteArray) {
        // Waits at most 100 microseconds for space, then the frame is discarded and the false
        // result is ignored.
        mInputBufferQueue.offer(buffer, 100, TimeUnit.MICROSECONDS)
    }

    init {
        this.callback = callback
        val mediaFormat = MediaFormat.createVideoFormat("video/avc", previewWidth, previewHeight)
        mMediaCodec = MediaCodec.createDecoderByType("video/avc")
        // No surface is given, so decoded frames come back in byte buffers and are copied out for
        // the callback.
        mMediaCodec!!.configure(mediaFormat, null, null, 0)
        isRunning = true
        DecodeThread().start()
    }

    private inner class DecodeThread : Thread() {
        override fun run() {
            if (mMediaCodec == null) return
            mMediaCodec!!.start()
            var inputBufferTemp: ByteBuffer? = null
            val startMs = System.currentTimeMillis()
            var contentTemp: ByteArray? = null
            while (isRunning) {
                // A frame that found no free input buffer is kept and retried on the next pass
                // instead of being lost.
                if (contentTemp == null) {
                    contentTemp = mInputBufferQueue.poll()
                }
                if (contentTemp != null) {
                    // 最多等待12000微秒
                    val index = mMediaCodec!!.dequeueInputBuffer(12000)
                    inputBufferTemp = if (index >= 0) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            mMediaCodec!!.getInputBuffer(index)
                        } else {
                            mMediaCodec!!.inputBuffers[index]
                        }
                    } else {
                        null
                    }
                    if (inputBufferTemp != null) {
                        inputBufferTemp.clear()
                        inputBufferTemp.put(contentTemp)
                        //填充数据并将输入缓冲区提交给组件。
                        val dt = (System.currentTimeMillis() - startMs) * 1000 // 微秒
                        mMediaCodec!!.queueInputBuffer(index, 0, contentTemp.size, dt, 0)
                        contentTemp = null
                    }
                }
                // 最多等待12000微秒
                val outIndex = mMediaCodec!!.dequeueOutputBuffer(MediaCodec.BufferInfo(), 12000)
                if (outIndex >= 0) {
                    var outputBufferTemp: ByteBuffer? = null
                    outputBufferTemp = if (Build.VERSION.SDK_INT >= 21) {
                        mMediaCodec!!.getOutputBuffer(outIndex)
                    } else {
                        mMediaCodec!!.outputBuffers[outIndex]
                    }

                    //拷贝一次
                    val decodeByte = ByteArray(outputBufferTemp!!.remaining())
                    outputBufferTemp.get(decodeByte)
                    //释放,将输出缓冲区的使用权还给解码器
                    mMediaCodec!!.releaseOutputBuffer(outIndex, false)
                    // Width and height are 0 until the codec reports its output format below.
                    callback?.invoke(decodeByte, previewWidth, previewHeight)
                    // Skip the format check, since a valid index is never
                    // INFO_OUTPUT_FORMAT_CHANGED, and go back to feeding input.
                    continue
                }
                //MediaCodec#INFO_OUTPUT_FORMAT_CHANGED表示输出格式改变
                if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val outputFormat = mMediaCodec!!.outputFormat
                    previewWidth = outputFormat.getInteger(MediaFormat.KEY_WIDTH)
                    previewHeight = outputFormat.getInteger(MediaFormat.KEY_HEIGHT)
                }
            }
            // Runs on the decode thread once isRunning is false, so the codec is never released
            // while the loop still uses it.
            mMediaCodec!!.stop()
            mMediaCodec!!.release()
        }

    }

}
