/*
 * Bridges call media into a recorder by registering listeners on the local audio recorder, the
 * remote audio track and the optional video surface, and forwarding their data to the observer.
 * The observer's onCreated fires once, from the first audio buffer when there is no video surface,
 * otherwise from the first video frame, which also sets the size fields that createVideoFormat
 * reads. Each video frame is converted to I420, scaled to 640x480 or 480x640, packed into one
 * contiguous array, converted to NV21 with rotation, and handed over in a reused ByteBuffer.
 * release detaches all listeners.
 */
package com.bravevik.qxt.exhx

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.util.Log
import com.superrtc.JavaI420Buffer
import com.superrtc.VideoFrame
import com.superrtc.audio.WebRtcAudioRecord
import com.superrtc.audio.WebRtcAudioTrack
import com.wuwang.libyuv.YuvUtils
import java.nio.ByteBuffer

class DefaultVideoRecordAdapter(val audioRecord: WebRtcAudioRecord, val audioTrack: WebRtcAudioTrack, val videoSurface: ExEMCallSurfaceView? = null) : VideoEncoder.RecorderAdapter() {

    /**
     * Checked outside and again inside initlizationLock, so whichever listener gets there first
     * calls onCreated and later callbacks skip it.
     */
    protected var isInitialized = false
    protected val VIDEO_MINE_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC
    protected val AUDIO_MINE_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC
    protected val audioSampleRate = 20
    protected val audioChannels = 1

    /**
     * Defaults stay in place until the first video frame overwrites them, so createVideoFormat
     * sees these values if it runs before any frame arrives.
     */
    protected var videoWidth = 640
    protected var videoHeight = 480
    protected var videoStride = 640

    protected var initlizationLock = Any()

    /**
     * Reused across frames and reallocated only when the packed frame size changes.
     */
    var yuvBuffer: ByteBuffer? = null

    /**
     * Timestamp of the last accepted frame; frames with an older timestamp are dropped.
     */
    var currentNs = 0L

    /**
     * Listeners are attached at construction, so callbacks can arrive before an observer is set;
     * every observer call is null-safe.
     */
    init {
        audioRecord.setListener(LocalAudioRecordListener())
        audioTrack.setListener(RemoteAudioRecodListener())
        videoSurface?.setFrameListener(VideoFrameListener())
    }

    override fun withVideo(): Boolean {
        return videoSurface != null
    }

    /**
     * Bit rate is width times height times 30, for example 640*480*30 = 9,216,000 at the default
     * size.
     */
    override fun createVideoFormat(): MediaFormat {
        // h264编码, sps与pps中有视频的尺寸信息
        Log.e("videoEncoder", "create video format ::: width $videoWidth, $videoHeight")
        val format = MediaFormat.createVideoFormat(VIDEO_MINE_TYPE, videoHeight, videoWidth)
        // 颜色格式
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
        // 码率
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoWidth * videoHeight * 30)
        // 帧率
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 20)
        // 5s插入一帧关键帧
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5)
        return format
    }

    /**
     * Sample rate and channel count are read from audioRecord at call time; KEY_CHANNEL_COUNT
     * replaces the audioChannels value passed to createAudioFormat.
     */
    override fun createAudioFormat(): MediaFormat {
        // AAC编码
        val format = MediaFormat.createAudioFormat(AUDIO_MINE_TYPE, audioRecord.sampleRate, audioChannels)
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, audioRecord.sampleRate)
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioRecord.channels)
        format.setInteger(MediaFormat.KEY_BIT_RATE, audioRecord.sampleRate * audioRecord.channels)
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, audioRecord.channels)
        Log.e("recordAdapter", "bit rate: ${audioRecord.bufferSizeInBytes}, ${audioRecord.channels}, ${audioRecord.sampleRate}")
        return format
    }


    override val videoType: String
        get() = VIDEO_MINE_TYPE

    override val audioType: String
        get() = AUDIO_MINE_TYPE

    /**
     * Clearing the listeners stops any further data from reaching the observer.
     */
    override fun release() {
        audioRecord.setListener(null)
        audioTrack.setListener(null)
        videoSurface?.setFrameListener(null)
    }

    inner class LocalAudioRecordListener : WebRtcAudioRecord.IWebRtcAudioRecordListener {
        /**
         * 无视频时由本地音频数据触发初始化
         */
        override fun onAudioRecordReceived(buffer: ByteBuffer?, len: Int?) {
            // Audio starts initialization only when there is no video surface; with video, the
            // first frame does it instead.
            if (!isInitialized && !withVideo()) {
                synchronized(initlizationLock) {
                    if (!isInitialized) {
                        observer?.onCreated()
                        isInitialized = true
                        Log.e("adapter", "oncreate by local audio track...")
                    }
                }
            }
            // Rewinding before and after forwarding lets the observer read from the start and
            // leaves the buffer at position 0 afterwards.
            buffer?.position(0)
            observer?.onLocalAudioFrameReceived(buffer)
            buffer?.position(0)
        }
    }

    inner class RemoteAudioRecodListener : WebRtcAudioTrack.IWebRtcAudioTrackListener {
        /**
         * 无视频时由远端音频数据触发初始化
         */
        override fun onWebRtcAudioTrackReceived(buffer: ByteBuffer?, len: Int?) {
            if (!isInitialized && !withVideo()) {
                synchronized(initlizationLock) {
                    if (!isInitialized) {
                        observer?.onCreated()
                        isInitialized = true
                        Log.e("adapter", "oncreate by remote audio track...")
                    }
                }
            }
            // Unlike the local path, the position is reset only after forwarding.
            observer?.onRemoteAudioFrameReceived(buffer)
            buffer?.position(0)
        }
    }

    inner class VideoFrameListener : ExEMCallSurfaceView.IVideoFrameReceivedListener {

        /**
         * 获取到视频数据反向初始化视频编码器
         */
        override fun onVideoFrameReceived(frame: VideoFrame?) {
            frame?.buffer ?: return
            if (frame.timestampNs < currentNs) return
            currentNs = frame.timestampNs
            // toI420 yields a new buffer; each branch below releases it when a scaled copy
            // replaces it, and the surviving buffer is released at the end.
            val buffer = frame.buffer.toI420()

            // 统一缩放为640x480或480x640
            val i420Buffer = if (buffer.width > buffer.height) {
                // A landscape frame such as 1280x720 is scaled to 640x480 over the full crop area,
                // so the aspect ratio is not kept.
                if (buffer.width == 640 && buffer.height == 480) {
                    buffer
                } else {
                    (buffer.cropAndScale(0, 0, buffer.width, buffer.height, 640, 480) as JavaI420Buffer).also {
                        buffer.release()
                    }
                }
            } else {
                if (buffer.width == 480 && buffer.height == 680) {
                    buffer
                } else {
                    (buffer.cropAndScale(0, 0, buffer.width, buffer.height, 480, 640) as JavaI420Buffer).also {
                        buffer.release()
                    }
                }
            }

            // Dimensions are stored before onCreated so that the observer's format setup sees the
            // real frame size.
            if (!isInitialized && withVideo()) {
                synchronized(initlizationLock) {
                    if (!isInitialized) {
                        videoWidth = i420Buffer.width
                        videoHeight = i420Buffer.height
                        videoStride = i420Buffer.strideY
                        observer?.onCreated()
                        isInitialized = true
                    }
                }
            }

            // Y平面与U、V平面的大小
            val videoWidth = i420Buffer.width
            val videoHeight = i420Buffer.height
            // At 640x480, Y takes 307200 bytes, each chroma plane 76800, and the total is 460800.
            val ySize = videoWidth * videoHeight
            val nv21Size = ySize + (ySize shr 2) * 2
            val planeY = i420Buffer.dataY
            val planeU = i420Buffer.dataU
            val planeV = i420Buffer.dataV
            planeY.position(0)
            planeU.position(0)
            planeV.position(0)
            // 尺寸变化时重新分配缓冲区
            if (yuvBuffer != null) {
                if (yuvBuffer!!.capacity() != nv21Size) {
                    yuvBuffer = ByteBuffer.allocate(nv21Size)
                }
            } else {
                yuvBuffer = ByteBuffer.allocate(nv21Size)
            }
            yuvBuffer!!.position(0)

            // YUV420转内存用的中间值
            val value1 = ByteArray(nv21Size)
            val value2 = ByteArray(nv21Size)
            val value3 = ByteArray(nv21Size)
            planeY.get(value1, 0, ySize)
            // When the chroma stride equals half the width, the plane has no row padding and is
            // copied in one read.
            if (i420Buffer.strideU == videoWidth shr 1) {
                planeU.get(value1, ySize, ySize shr 2)
            } else {
                // 按行拷贝, 跳过行尾的填充
                var position = 0
                var gather = 0
                while (planeU.remaining() > videoWidth shr 1) {
                    planeU.position(gather)
                    planeU.get(value1, ySize + position, videoWidth shr 1)
                    position += (videoWidth shr 1)
                    gather += i420Buffer.strideU
                }
            }

            if (i420Buffer.strideV == videoWidth shr 1) {
                planeV.get(value1, ySize + (ySize shr 2), ySize shr 2)
            } else {
                var position = 0
                var gather = 0
                while (planeV.remaining() > videoWidth shr 1) {
                    planeV.position(gather)
                    planeV.get(value1, ySize + (ySize shr 2) + position, videoWidth shr 1)
                    position += (videoWidth shr 1)
                    gather += i420Buffer.strideV
                }
            }
            // I420转NV21并旋转
            YuvUtils.I420ToNV21Rotate(value1, videoWidth, videoHeight, value2, 2, value3, true)
            // value2 and yuvBuffer are both nv21Size bytes, so the put fills the buffer exactly.
            yuvBuffer!!.put(value2)
            yuvBuffer!!.position(0)
            // The observer receives the same buffer object on every frame, and the next frame
            // overwrites it.
            observer?.onVideoFrameReceived(yuvBuffer)
            // Released only after the observer returns, because the planes were copied into value1
            // and are no longer read.
            i420Buffer.release()
        }
    }
}
