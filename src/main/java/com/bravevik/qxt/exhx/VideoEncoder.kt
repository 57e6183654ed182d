/*
 * Records raw frames from a RecorderAdapter into one MPEG-4 file: the video frames and two audio
 * streams (local and remote) are copied into bounded queues, and two worker threads feed them to
 * MediaCodec encoders and write the encoded samples into one shared MediaMuxer. start() only
 * stores the path and adapter and installs an observer; the threads begin when the adapter calls
 * onCreated(). The muxer can start only after both tracks have been added, so the threads hand off
 * through the volatile ready and finished flags, waiting and notifying on muxerVideoThreadLock,
 * while muxerLock serializes the muxer start and the sample writes. stop() clears the threads'
 * running flags; the audio thread then waits for video to finish, closes the muxer and reports
 * onStop or an error code to the listener.
 */
package com.bravevik.qxt.exhx

import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Build
import android.util.Log
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class VideoEncoder {
    // 视频源
    protected var adapter: RecorderAdapter? = null

    /**
     * Gets onStart when the muxer is started from the audio thread, and onStop or onError when the
     * audio thread ends; release() drops it so later callbacks are skipped.
     */
    var listener: EncoderListener? = null

    /**
     * Created in startAudioRecoder() and shared by both threads; tracks are added before start,
     * and samples are written only under muxerLock.
     */
    protected var muxer: MediaMuxer? = null
    protected var filePath: String? = null

    protected var videoEncoderThread: VideoEncoderThread? = null
    protected var audioRecoderThread: AudioRecorderThread? = null

    // 视频帧队列，容量5帧
    protected val videoInputQueue  = LinkedBlockingQueue<ByteArray>(5)
    // 两路音频，本地、远端，各20帧
    protected val audioInputQueueLocal = LinkedBlockingQueue<ByteArray>(20)
    /**
     * When a queue is full, the write methods wait 100 microseconds and then drop the frame,
     * because the result of offer is ignored.
     */
    protected val audioInputQueueRemote = LinkedBlockingQueue<ByteArray>(20)

    /**
     * A track is ready once it has been added to the muxer, and finished once its encoding loop
     * has exited. One thread writes these flags and the other polls them, so they are volatile.
     * Without video, both video flags are preset to true so audio alone can start the muxer.
     */
    @Volatile
    protected var videoTrackReady = false
    @Volatile
    protected var audioTrackReady = false
    @Volatile
    protected var videoTrackFinished = false
    @Volatile
    protected var audioTrackFinished = false
    @Volatile
    protected var muxerReady = false

    /**
     * Microsecond clock value taken in onCreated(); every presentation time is measured from it.
     */
    protected var recordStartTime = 0L

    /**
     * MediaCodec dequeue timeouts are in microseconds, so 1000 * 12 = 12000 µs makes each dequeue
     * call block for at most 12 ms.
     */
    protected val DEQUEUETIMEOUT : Long = 1000 * 12
    /**
     * Guards the muxer start and each writeSampleData call from both threads.
     */
    protected val muxerLock = Object()
    /**
     * Monitor for the ready and finished hand-off between the threads; every wait here loops on a
     * flag, so a wakeup without a flag change just waits again.
     */
    protected val muxerVideoThreadLock = Object()

    /**
     * Counts encoded samples seen after the muxer started, including ones skipped for old
     * timestamps; fewer than 5 marks the recording as too short.
     */
    protected var videoFrameCnt = 0L
    protected var audioFrameCnt = 0L

    /**
     * Supplies the raw frames and the encoder formats; frames arrive through its observer, which
     * start() sets to a RecordObserver.
     */
    abstract class RecorderAdapter {
        interface IObserver {
            fun onVideoFrameReceived(buffer: ByteBuffer?)
            fun onLocalAudioFrameReceived(buffer: ByteBuffer?)
            fun onRemoteAudioFrameReceived(buffer: ByteBuffer?)
            fun onCreated()
            fun onDestroy()
        }

        // 是否有视频录制
        abstract fun withVideo() : Boolean
        // 视频数据格式数据
        abstract val videoType: String
        // 音频数据格式
        abstract val audioType: String
        // 创建视频mediaformat
        abstract fun createVideoFormat(): MediaFormat
        // 创建音频mediaformat
        abstract fun createAudioFormat(): MediaFormat
        // 释放资源
        abstract fun release()

        var observer: IObserver? = null
    }

    // 错误定义
    companion object {
        /**
         * Passed to EncoderListener.onError by the audio thread, after the output file has been
         * deleted.
         */
        const val ERROR_RECORD_TIME_TOO_SHORT = -1 // 录制时间过短
        const val ERROR_RECORD_FAILED = -2 // 录制失败
    }

    interface EncoderListener {
        fun onStart()
        fun onStop()
        fun onError(errorCode: Int)
    }

    // 录制开始接口
    fun start(filePath : String, adapter : RecorderAdapter) {
        // Nothing is encoded here; the worker threads are started from RecordObserver.onCreated().
        this.filePath = filePath
        this.adapter = adapter

        if (this.adapter != null) {
            // Without video, the video track is marked both ready and finished, so the audio
            // thread neither waits for it nor holds back the muxer start.
            if (!this.adapter!!.withVideo()) {
                videoTrackReady = true
                videoTrackFinished = true
            }
            this.adapter!!.observer = RecordObserver()
        }
    }

    // 录制结束接口
    fun stop() {
        // Only clears the running flags; each thread finishes its current pass, then the audio
        // thread closes the file and calls the listener.
        videoEncoderThread?.quit()
        audioRecoderThread?.quit()
    }

    /**
     * Drops the listener only; the encoders and the muxer are released by the worker threads.
     */
    fun release() {
        listener = null
    }

    /**
     * Routes adapter callbacks into the queues; null buffers are ignored.
     */
    inner class RecordObserver: RecorderAdapter.IObserver {

        /**
         * startAudioRecoder() creates the muxer before it returns, so the muxer exists by the time
         * the video thread adds its track.
         */
        override fun onCreated() {
            startAudioRecoder()
            recordStartTime = System.nanoTime() / 1000L
            if (adapter!!.withVideo()) {
                startVideoEncoder()
            } else {
                videoTrackReady = true
                videoTrackFinished = true
            }
        }

        override fun onVideoFrameReceived(buffer: ByteBuffer?) {
            buffer?.let {
                writeVideoFrame(buffer)
            }
        }

        override fun onLocalAudioFrameReceived(buffer: ByteBuffer?) {
            buffer?.let {
                writeLocalAudioFrame(buffer)
            }

        }

        override fun onRemoteAudioFrameReceived(buffer: ByteBuffer?) {
            buffer?.let {
                writeRemoteAudioFrame(buffer)
            }

        }

        override fun onDestroy() {

        }
    }

    // 写视频帧buffer
    protected fun writeVideoFrame(byteBuffer: ByteBuffer) {
        // Once the video loop has exited, new frames are discarded.
        if (videoTrackFinished) {
            return
        }
        // Copies the remaining bytes out of the adapter's buffer, advancing its position, so the
        // queued frame no longer depends on that buffer.
        val buf = ByteArray(byteBuffer.remaining())
        byteBuffer.get(buf)
        try {
            // Waits up to 100 microseconds for space; if the queue is still full, or the wait is
            // interrupted, the frame is lost.
            videoInputQueue.offer(buf, 100, TimeUnit.MICROSECONDS)
        } catch (e : InterruptedException) {

        }
    }

    // 写本地音频帧buffer
    protected fun writeLocalAudioFrame(byteBuffer: ByteBuffer) {
        // Once the audio thread has finalized, local frames are discarded.
        if (audioTrackFinished) {
            return
        }
        val buf = ByteArray(byteBuffer.remaining())
        byteBuffer.get(buf)
        try {
            audioInputQueueLocal.offer(buf, 100, TimeUnit.MICROSECONDS)
        } catch (e : InterruptedException) {

        }
    }

    // 写远端音频帧buffer
    protected fun writeRemoteAudioFrame(byteBuffer: ByteBuffer) {
        // Same copy-and-offer path as local audio, into the remote queue.
        if (audioTrackFinished) {
            return
        }
        val buf = ByteArray(byteBuffer.remaining())
        byteBuffer.get(buf)
        try {
            audioInputQueueRemote.offer(buf, 100, TimeUnit.MICROSECONDS)
        } catch (e : InterruptedException) {

        }
    }

    // 启动视频编码
    protected fun startVideoEncoder() {
        if (adapter?.withVideo() == true) {
            videoEncoderThread = VideoEncoderThread()
            videoEncoderThread?.start()
        }
    }

    // 启动音频记录
    protected fun startAudioRecoder() {
        // The output is an MPEG-4 container at filePath, which start() must have set.
        if (muxer == null) {
            muxer = MediaMuxer(filePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        }

        if (adapter != null) {
            audioRecoderThread = AudioRecorderThread()
            audioRecoderThread?.start()
        }
    }

    /**
     * Feeds queued raw frames to a video encoder and writes its output into the muxer once both
     * tracks have been added.
     */
    inner class VideoEncoderThread : Thread() {
        @Volatile
        var isRunning = true

        override fun run() {
            val videoEncoder: MediaCodec
            var outputBuffer: ByteBuffer
            var inputBuffer: ByteBuffer
            // Holds a frame that found no free input buffer, so it is retried on the next pass
            // instead of being dropped.
            var buf: ByteArray? = null
            var presentationTimeUs: Long
            var muxerIndex = 0
            var lastPresentationTimeUs : Long = 0

            // Without an adapter the thread ends before creating an encoder.
            val adapter = this@VideoEncoder.adapter ?: return
            val mediaFormat = adapter.createVideoFormat()
            videoEncoder = MediaCodec.createEncoderByType(adapter.videoType)
            videoEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            videoEncoder.start()

            while (isRunning) {
                if (buf == null) {
                    buf = videoInputQueue.poll()
                }
                while (buf != null) {
                    // A negative index means no input buffer was free within the timeout; the
                    // frame stays in buf for the next pass.
                    val index = videoEncoder.dequeueInputBuffer(DEQUEUETIMEOUT)
                    if (index < 0) {
                        break
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        inputBuffer = videoEncoder.getInputBuffer(index)!!
                    } else {
                        inputBuffer = videoEncoder.inputBuffers[index]
                    }

                    inputBuffer.put(buf)
                    // The timestamp marks when the frame is queued to the encoder, in microseconds
                    // since recordStartTime.
                    presentationTimeUs = System.nanoTime() / 1000L - recordStartTime

                    videoEncoder.queueInputBuffer(index, 0, buf?.size ?: 0, presentationTimeUs, 0)
                    buf = videoInputQueue.poll()
                }

                var bufferInfo = MediaCodec.BufferInfo()
                // Drains all available encoded output; the loop ends on a negative status such as
                // INFO_TRY_AGAIN_LATER or INFO_OUTPUT_FORMAT_CHANGED.
                var index = videoEncoder.dequeueOutputBuffer(bufferInfo, DEQUEUETIMEOUT)
                while (index >= 0) {
                    if (index >= 0) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            outputBuffer = videoEncoder.getOutputBuffer(index)!!
                        } else {
                            outputBuffer = videoEncoder?.outputBuffers?.get(index)!!
                        }

                        // Output produced before the muxer has started is released without being
                        // written.
                        if (muxerReady) {
                            synchronized(muxerLock) {
                                try {
                                    videoFrameCnt++
                                    // 丢掉比较早的帧
                                    if (lastPresentationTimeUs < bufferInfo.presentationTimeUs) {
                                        // Only strictly increasing timestamps are written: after
                                        // 40000, a sample stamped 40000 or 39000 is skipped, and
                                        // since the last time starts at 0, a sample stamped 0 is
                                        // skipped too.
                                        muxer!!.writeSampleData(muxerIndex, outputBuffer, bufferInfo)
                                        lastPresentationTimeUs = bufferInfo.presentationTimeUs
                                    }
                                } catch (e: IllegalStateException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // Each dequeued output buffer goes back to the codec, whether or not it
                        // was written.
                        videoEncoder.releaseOutputBuffer(index, false)

                        index = videoEncoder.dequeueOutputBuffer(bufferInfo, DEQUEUETIMEOUT)
                    }
                }
                // The format change carries the encoder's actual output format, which addTrack
                // needs before the muxer can start.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (videoTrackReady) {
                        continue
                    }
                    val newFormat = videoEncoder.outputFormat
                    if (!videoTrackReady) {
                        muxerIndex = muxer?.addTrack(newFormat)!!
                        videoTrackReady = true

                        // If the muxer has not started, this wakes the audio thread, which may be
                        // waiting for this track, and blocks until that thread sets muxerReady.
                        if (!muxerReady) {
                            // 如果音频还没start,先停住,让音频线程start
                            synchronized(muxerVideoThreadLock) {
                                muxerVideoThreadLock.notifyAll() // wait状态退出
                                while (!muxerReady) {
                                    muxerVideoThreadLock.wait()
                                }
                            }
                        }
                        Log.e("videoEncoder", "muxer ready")
                        // Fallback start; the check under muxerLock prevents a second start when
                        // the audio thread has already started the muxer.
                        synchronized(muxerLock) {
                            if (!muxerReady && videoTrackReady && audioTrackReady) {
                                muxer?.start()
                                Log.e("videoEncoder", "muxer start@VideoThread<<<<<<<<<<<<<<<<<<<<<<<<<<")
                                muxerReady = true
                            }
                        }
                    }
                }
            }
            // The audio thread's final wait depends on this flag.
            videoTrackFinished = true
            videoInputQueue.clear()
            // Wakes the audio thread and blocks until it has marked audio finished, so this
            // encoder is shut down only after the audio side has started closing the muxer.
            if (!audioTrackFinished) {
                synchronized(muxerVideoThreadLock) {
                    muxerVideoThreadLock.notifyAll() // audio线程退出wait
                    while (!audioTrackFinished) {
                        muxerVideoThreadLock.wait()
                    }
                }
            }
            Log.e("videoEncoder", "video encoder thread finished")
            // The encoder is flushed, stopped and released in that order.
            videoEncoder.flush()
            videoEncoder.stop()
            videoEncoder.release()
        }

        fun quit() {
            isRunning = false
        }
    }

    /**
     * Mixes local and remote PCM, encodes it and writes it into the muxer; at the end it closes
     * the file, releases the adapter and reports the result.
     */
    inner class AudioRecorderThread : Thread() {
        @Volatile
        var isRunning = true
        /**
         * Shadows the outer timeout within this thread: 8000 µs, so each dequeue call blocks for
         * at most 8 ms.
         */
        val DEQUEUETIMEOUT : Long = 1000 * 8

        override fun run() {
            val audioEncoder: MediaCodec
            var outputBuffer: ByteBuffer
            var inputBuffer: ByteBuffer
            var bufLocal: ByteArray? = null
            var bufRemote: ByteArray? = null
            var presentationTimeUs: Long
            var muxerIndex = 0
            val bytesPerSample = 2 // 16 bits 2
            var local: Int
            var remote: Int

            var lastPresentationTimeUs : Long = 0

            val adapter = this@VideoEncoder.adapter ?: return
            val mediaFormat = adapter.createAudioFormat()
            audioEncoder = MediaCodec.createEncoderByType(adapter.audioType)
            audioEncoder.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            audioEncoder.start()

            while (isRunning) {
                // Local frames drive encoding; a remote frame is used only while a local frame is
                // pending.
                if (bufLocal == null) {
                    bufLocal = audioInputQueueLocal.poll()
                }
                if (bufRemote == null) {
                    bufRemote = audioInputQueueRemote.poll()
                }

                while (bufLocal != null) {
                    val index = audioEncoder.dequeueInputBuffer(DEQUEUETIMEOUT)
                    if (index < 0) {
                        break
                    }

                    if (Build.VERSION.SDK_INT >= 21) {
                        inputBuffer = audioEncoder.getInputBuffer(index)!!
                    } else {
                        inputBuffer = audioEncoder.inputBuffers[index]
                    }

                    // Mixing runs only when both frames have the same byte length. Each pair of
                    // 16-bit little-endian samples is added, and the sum is clamped to the 16-bit
                    // range. Example: 256 + 512 = 768, written as 0x00, 0x03.
                    if (bufRemote != null && bufRemote.size == bufLocal.size) {
                        // 本地与远端16位采样逐个相加混音
                        for (sample in 0 until bufLocal.size step bytesPerSample) {
                            // Rebuilds a signed little-endian sample: the low byte is masked to
                            // 0..255 and the high byte keeps its sign, so bytes 0x00, 0xFF give
                            // -256.
                            local = (bufLocal[sample].toInt() and 0xff) or (bufLocal[sample + 1].toInt() shl 8)
                            remote = (bufRemote[sample].toInt() and 0xff) or (bufRemote[sample + 1].toInt() shl 8)
                            local += remote
                            // The sum is clamped before it is written, so 30000 + 10000 = 40000 is
                            // stored as 32767.
                            local = local.coerceIn(-32768, 32767)
                            inputBuffer.put((local and 0xff).toByte())
                            // An arithmetic shift keeps the sign, and toByte keeps the low 8 bits
                            // of the high half.
                            inputBuffer.put((local shr 8).toByte())
                        }
                    } else {
                        // Without a remote frame of equal length, the local frame goes in unmixed.
                        inputBuffer.put(bufLocal)
                    }

                    presentationTimeUs = System.nanoTime() / 1000L - recordStartTime
                    audioEncoder.queueInputBuffer(index, 0, bufLocal?.size ?: 0, presentationTimeUs, 0)

                    // Both queues advance together, so one remote frame is consumed with each
                    // local frame, whether or not it was mixed.
                    bufLocal = audioInputQueueLocal.poll()
                    bufRemote = audioInputQueueRemote.poll()
                }

                var bufferInfo = MediaCodec.BufferInfo()
                // Same drain-and-write loop as the video thread, using this thread's own muxer
                // track index.
                var index = audioEncoder.dequeueOutputBuffer(bufferInfo, DEQUEUETIMEOUT)
                while (index >= 0) {
                    if (index >= 0) {
                        if (Build.VERSION.SDK_INT >= 21) {
                            outputBuffer = audioEncoder.getOutputBuffer(index)!!
                        } else {
                            outputBuffer = audioEncoder?.outputBuffers?.get(index)!!
                        }

                        if (muxerReady) {
                            synchronized(muxerLock) {
                                try {
                                    audioFrameCnt++
                                    if (lastPresentationTimeUs < bufferInfo.presentationTimeUs) {
                                        muxer!!.writeSampleData(muxerIndex, outputBuffer, bufferInfo)
                                        lastPresentationTimeUs = bufferInfo.presentationTimeUs
                                    }
                                } catch (e: IllegalStateException) {

                                }
                            }
                        }
                        audioEncoder.releaseOutputBuffer(index, false)

                        index = audioEncoder.dequeueOutputBuffer(bufferInfo, DEQUEUETIMEOUT)
                    }
                }
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    if (audioTrackReady) {
                        continue
                    }
                    val newFormat = audioEncoder.outputFormat
                    if (!audioTrackReady) {
                        muxerIndex = muxer?.addTrack(newFormat)!!
                        audioTrackReady = true

                        // Waits until the video track is added or video has finished, so the muxer
                        // is never started with only one track while video is still pending.
                        if (!videoTrackReady) {
                            // 如果视频比较慢触发format change,就阻塞音频线程等待
                            synchronized(muxerVideoThreadLock) {
                                while (!videoTrackReady && !videoTrackFinished) {
                                    muxerVideoThreadLock.wait()
                                }
                            }
                        }
                        // Whichever thread first sees both tracks ready starts the muxer; only
                        // this path calls listener.onStart().
                        synchronized(muxerLock) {
                            if (!muxerReady && videoTrackReady && audioTrackReady) {
                                muxer?.start()
                                Log.e("videoEncoder", "muxer start @AudioThread<<<<<<<<<<<<<<<<<<<<<<<<<<")
                                muxerReady = true

                                listener?.onStart()
                            }
                        }
                        // Wakes the video thread, which may be waiting for muxerReady.
                        synchronized(muxerVideoThreadLock) {
                            muxerVideoThreadLock.notifyAll()
                        }
                    }
                }
            }

            audioInputQueueLocal.clear()
            audioInputQueueRemote.clear()
            Log.e("videoEncoder", "stop audio encoder")

            // 等待视频通知
            if (!videoTrackFinished) {
                synchronized(muxerVideoThreadLock) {
                    while (!videoTrackFinished) {
                        muxerVideoThreadLock.wait()
                    }
                }
            }

            audioTrackFinished = true
            var muxerStopFailed = false

            if (videoTrackFinished && audioTrackFinished) {
                // Detaches the observer and clears the field; the local adapter value is still
                // used below for withVideo() and release().
                this@VideoEncoder.adapter?.observer = null
                this@VideoEncoder.adapter = null
                try {
                    // 退出的时候muxer可能还没有准备好
                    Log.e("videoEncoder", "stop record")
                    // A muxer that was never started makes stop() throw IllegalStateException,
                    // which is caught here and marks the recording as failed.
                    Thread.sleep(1000)
                    muxer?.stop()
                } catch (ise: IllegalStateException) {
                    Log.e("videoEncoder", "exception: " + ise.toString())
                    muxerStopFailed = true
                }
                try {
                    muxer?.release()
                } catch (ise: IllegalStateException) {
                    Log.e("videoEncoder", "exception: " + ise.toString())
                    muxerStopFailed = true
                }
            } else {
                Log.e("videoEncoder", "muxer not stoped, " + videoTrackFinished + ", " + audioTrackFinished)
            }
            // Releases the video thread from its wait on audioTrackFinished.
            synchronized(muxerVideoThreadLock) {
                // 通知视频线程退出
                muxerVideoThreadLock.notifyAll()
            }

            audioEncoder.flush()
            audioEncoder.stop()
            audioEncoder.release()

            var timeTooShort = false
            // Too few samples makes the recording too short: for example, 4 counted audio samples,
            // or fewer than 5 video samples when video is recorded, gives
            // ERROR_RECORD_TIME_TOO_SHORT even if the muxer stopped without error.
            if (audioFrameCnt < 5L) {
                timeTooShort = true
            }
            if (adapter.withVideo()) {
                if (videoFrameCnt < 5) {
                    timeTooShort = true
                }
            }
            adapter.release()

            // A short or failed recording deletes the output file; too-short takes priority over a
            // muxer failure in the reported code.
            if (timeTooShort || muxerStopFailed) {
                val file = File(filePath)
                if (file.exists()) {
                    file.delete()
                }
                val err = if (timeTooShort) ERROR_RECORD_TIME_TOO_SHORT else ERROR_RECORD_FAILED
                listener?.onError(err)
            } else {
                listener?.onStop()
            }

            Log.e("videoEncoder", "audio encode thread finished")
        }

        /**
         * Ends the loop after its current pass; the file is closed afterwards in run().
         */
        fun quit() {
            isRunning = false
        }
    }
}
