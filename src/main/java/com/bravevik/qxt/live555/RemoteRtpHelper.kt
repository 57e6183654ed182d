/*
 * Plays an RTSP stream through a separately bound RtspService and decodes its frames locally.
 * createPlayer stores the URL and preview size, builds an H.264 decoder that feeds the caller's
 * callback and a PCM decoder whose audio parameters come from the service binder, then binds the
 * service. When the service connects, the stored parameters and RtpFrameListener are passed to it.
 * Each frame the service sends back is copied to its given length and written to the current
 * decoder. All state lives in this singleton, so only one player exists at a time.
 */
package com.bravevik.qxt.live555

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import android.util.Log
import com.superrtc.audio.WebRtcAudioRecord
import java.util.Arrays

object RemoteRtpHelper {
    /**
     * Set in onServiceConnected and cleared on disconnect or binder death, so it is null whenever
     * no service is bound.
     */
    var rtspServiceBinder: IRtspServiceBinder? = null
    var h264Decoder: H264Decoder? = null
    var callback: ((ByteArray, Int, Int) -> Unit)? = null
    var url: String? = null
    var previewWidth: Int? = null
    var previewHeight: Int? = null
    var pcmDecoder: PcmDecoder? = null
    fun createPlayer(
        context: Context,
        url: String,
        previewWidth: Int,
        previewHeight: Int,
        callback: ((ByteArray, Int, Int) -> Unit)
    ) {
        // Releases any earlier decoders first, so a repeated createPlayer does not leave the
        // previous ones running.
        doReleasePlayer()
        this.callback = callback
        this.url = url
        this.previewWidth = previewWidth
        this.previewHeight = previewHeight
        h264Decoder = H264Decoder(
            this.previewWidth!!,
            this.previewHeight!!,
            this.callback!!
        )
        // The provider reads the binder only when the decoder asks, so it relies on the service
        // being connected by then; while rtspServiceBinder is null the !! throws.
        pcmDecoder = PcmDecoder(object : PcmDecoder.IPcmParametersProvider {
            override fun getSampleRate(): Int {
                return rtspServiceBinder!!.audioSampleRate
            }

            override fun getChannelCount(): Int {
                return rtspServiceBinder!!.audioChannelsCount
            }
        })
        val rtspServiceIntent = Intent(context, RtspService::class.java).apply {
            action = RtspService.ACTION_RTSP_PLAYER
        }
        // Binding is asynchronous, and the service-side player is created only later in
        // doCreatePlayer, using the fields stored above.
        context.bindService(
            rtspServiceIntent,
            rtspServiceConnection,
            Context.BIND_AUTO_CREATE
        )
        Log.e("remotertsp", "bind service")
    }

    fun releasePlayer(context: Context) {
        if (rtspServiceBinder != null) {
            rtspServiceBinder?.releasePlayer()
        }
        try {
            Log.e("rtspService", "try unbind service")
            // unbindService throws if this connection is not bound, so the catch lets
            // releasePlayer run before binding or run twice.
            context.unbindService(rtspServiceConnection)
        } catch (e: Exception) {
        }
        doReleasePlayer()
    }

    val rtspServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            // The decoders are also released here, when the service connection is lost.
            rtspServiceBinder?.asBinder()?.unlinkToDeath(RemoteRtpDeadRecipient, 0)
            rtspServiceBinder = null
            doReleasePlayer()
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            Log.e("remotertsp", "on service connect")
            rtspServiceBinder = IRtspServiceBinder.Stub.asInterface(service)
            // Registering for death lets RemoteRtpDeadRecipient drop the binder if the service's
            // process dies.
            rtspServiceBinder!!.asBinder().linkToDeath(RemoteRtpDeadRecipient, 0)
            doCreatePlayer()
        }
    }

    private object RemoteRtpDeadRecipient : IBinder.DeathRecipient {
        override fun binderDied() {
            rtspServiceBinder?.asBinder()?.unlinkToDeath(this, 0)
            rtspServiceBinder = null
        }
    }

    private fun doCreatePlayer() {
        if (rtspServiceBinder != null) {
            // url and the preview size are non-null here because createPlayer sets them before it
            // binds.
            rtspServiceBinder?.createPlayer(url!!, previewWidth!!, previewHeight!!, RtpFrameListener)
        }
    }

    private fun doReleasePlayer() {
        callback = null
        h264Decoder?.release()
        pcmDecoder?.release()
        h264Decoder = null
        pcmDecoder = null
    }

    private object RtpFrameListener : IRtpFrameListener.Stub() {
        override fun onVideoFrameReceived(frame: ByteArray?, len: Int) {
            if (frame != null) {
                // The buffer can be longer than the valid data, so only the first len bytes are
                // passed on; a 4096-byte buffer with len 1500 yields a 1500-byte frame.
                val receiveFrame = Arrays.copyOfRange(frame, 0, len)
                h264Decoder?.writeFrame(receiveFrame)
            }
        }

        override fun onAudioFrameReceived(frame: ByteArray?, len: Int) {
            if (frame != null) {
                val receiveFrame = Arrays.copyOfRange(frame, 0, len)
                pcmDecoder?.write(receiveFrame)
            }
        }
    }

    /**
     * Null before createPlayer and after any release, since doReleasePlayer clears pcmDecoder.
     */
    fun getAudioSource(): WebRtcAudioRecord.ExternalAudioSource? {
        return pcmDecoder?.audioSource
    }
}
