/*
 * Plays an RTSP stream in this process through RTSPClient. createPlayer builds an H.264 decoder
 * that feeds the caller's callback and a PCM decoder, then registers a callback with RTSPClient.
 * That callback copies each video or audio frame to len bytes and writes it to the matching
 * decoder. The client is started on a new thread, and releasePlayer stops it and releases the
 * decoders.
 */
package com.bravevik.qxt.live555

import com.rtsp.poe.rtsplive555.RTSPClient
import com.superrtc.audio.WebRtcAudioRecord
import java.util.Arrays

object RtpHelper {
    var h26xDecoder: H264Decoder? = null
    var callback: ((ByteArray, Int, Int) -> Unit)? = null
    var pcmDecoder: PcmDecoder? = null
    fun createPlayer(
        url: String,
        previewWidth: Int,
        previewHeight: Int,
        callback: ((ByteArray, Int, Int) -> Unit)
    ) {
        this.callback = callback

        h26xDecoder = H264Decoder(
            previewWidth,
            previewHeight,
            this.callback!!
        )
        // Sample rate and channel count are read from RTSPClient each time the decoder asks, not
        // when the decoder is built.
        pcmDecoder = PcmDecoder(object : PcmDecoder.IPcmParametersProvider {
            override fun getSampleRate(): Int {
                return RTSPClient.getAudioSampleRate()
            }

            override fun getChannelCount(): Int {
                return RTSPClient.getAudioChannelsCount()
            }

        })

        // The callback is registered before start, so frames that arrive once the client runs
        // already have a handler.
        RTSPClient.setCallback(object : RTSPClient.Callback {
            override fun onFrame(data: ByteArray?, len: Int) {
                if (data != null) {
                    this@RtpHelper.onFrame(data, len)
                }
            }

            override fun onAudioReceived(data: ByteArray?, len: Int) {
                if (data != null) {
                    onAudioReceive(data, len)
                }
            }

        })

        var res = 0
        // RTSPClient.start(url) runs on its own thread rather than the caller's, so its result is
        // checked there.
        val thread = Thread(object : Runnable {
            override fun run() {
                res = RTSPClient.start(url)
                // A negative result counts as failure, and in that case releasePlayer runs on this
                // worker thread rather than the caller's.
                if (res < 0) {
                    releasePlayer()
                }
            }
        })
        thread.start()
    }

    fun releasePlayer() {
        RTSPClient.stop()
        h26xDecoder?.release()
        pcmDecoder?.release()
        callback = null
    }

    fun getAudioSource(): WebRtcAudioRecord.ExternalAudioSource? {
        return pcmDecoder?.audioSource
    }

    private fun onFrame(data: ByteArray, len: Int) {
        // Copies only the first len bytes, so the decoder gets exactly the valid part of the
        // buffer.
        val receiveFrame = Arrays.copyOfRange(data, 0, len)
        h26xDecoder?.writeFrame(receiveFrame)
    }

    private fun onAudioReceive(data: ByteArray, len: Int) {
        val receiveFrame = Arrays.copyOfRange(data, 0, len)
        pcmDecoder?.write(receiveFrame)
    }
}
