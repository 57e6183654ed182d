/*
 * Plays a short vibration and the default notification sound using a ringtone, vibrator service
 * and handler that init fetches once and keeps in shared state. Sound requests are posted to the
 * handler with a 500 ms delay, so requests made while one is still pending collapse into a single
 * play.
 */
package com.bravevik.qxt.exhx

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Handler
import android.os.Message
import android.os.Vibrator

import kotlin.jvm.JvmStatic

/**
 * ****************************************************************
 * @文件名称: SoundUtils
 * @文件描述: 提示音 震动工具集
 * ****************************************************************
 */
object SoundUtils {

    // Null on a device that has no notification sound.
    private var ringtone: Ringtone? = null
    private lateinit var vibrator: Vibrator
    private lateinit var handler: Handler

    /**
     * Vibrator pattern in milliseconds, alternating off and on: start at once, buzz 180, pause 80,
     * buzz 120.
     */
    private val VIBRATION_PATTERN = longArrayOf(0, 180, 80, 120)

    private val MSG_PLAY_SOUND = 1

    @JvmStatic
    fun init(appContext: Context) {
        // Later calls skip this, so the ringtone and handler stay tied to the first call; the
        // no-argument Handler uses the calling thread's Looper.
        if (!::handler.isInitialized) {
            ringtone = RingtoneManager.getRingtone(appContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
            handler = object : Handler(){
                override fun handleMessage(msg: Message?) {
                    when (msg?.what){
                        MSG_PLAY_SOUND -> ringtone?.play()
                        else -> super.handleMessage(msg)
                    }
                }
            }
        }
        if (!::vibrator.isInitialized) {
            vibrator = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        }
    }

    @JvmStatic
    fun playVibrator() {
        // Index -1 plays the pattern once without repeating; init must run first or the lateinit
        // access throws.
        vibrator.vibrate(VIBRATION_PATTERN, -1)
    }

    @JvmStatic
    fun playNotification() {
        // A play already queued covers this request, so three calls within 500 ms give one sound.
        if(handler.hasMessages(MSG_PLAY_SOUND)){
            return
        }
        handler.sendEmptyMessageDelayed(MSG_PLAY_SOUND, 500)
    }
}
