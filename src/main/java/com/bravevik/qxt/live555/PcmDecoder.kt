package com.bravevik.qxt.live555

import com.superrtc.audio.WebRtcAudioRecord
import java.util.concurrent.LinkedBlockingQueue

/**
 * 接收摄像头流里的 PCM 音频，作为通话的外部音源（audioSource）；采样率和声道数由提供者给出。
 * 最多缓存一秒的数据，旧数据先丢弃。
 */
class PcmDecoder(private val provider: IPcmParametersProvider) {

    interface IPcmParametersProvider {
        fun getSampleRate(): Int
        fun getChannelCount(): Int
    }

    private val frames = LinkedBlockingQueue<ByteArray>()
    private var bufferedBytes = 0

    var audioSource: WebRtcAudioRecord.ExternalAudioSource? = object : WebRtcAudioRecord.ExternalAudioSource {}

    @Synchronized
    fun write(frame: ByteArray) {
        frames.offer(frame)
        bufferedBytes += frame.size
        // 16 位采样：每秒 sampleRate * channels * 2 字节
        val limit = provider.getSampleRate() * provider.getChannelCount() * 2
        while (bufferedBytes > limit && frames.isNotEmpty()) bufferedBytes -= frames.poll()!!.size
    }

    @Synchronized
    fun release() {
        frames.clear()
        bufferedBytes = 0
        audioSource = null
    }
}
