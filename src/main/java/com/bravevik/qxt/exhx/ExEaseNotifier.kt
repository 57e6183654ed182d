/*
 * Posts status-bar notifications for chat messages and plays sound and vibration alerts for them.
 * The constructor caches the system services and, on Android O and later, registers one channel.
 * Both notify overloads build on generateBaseBuilder. handleMessage then overrides the title, text
 * and tap target from an ExNotifierBean. Every notification goes out under the same NOTIFY_ID, so
 * a new one replaces the last and cancelNotification removes it. vibrateAndPlayTone runs apart
 * from the posting path, and across calls it shares lastNotifyTime and the cached ringtone.
 */
package com.bravevik.qxt.exhx

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Build
import android.os.Bundle
import android.os.Vibrator
import android.text.TextUtils

import androidx.core.app.NotificationCompat

import com.hyphenate.chat.EMMessage
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.util.EMLog
import com.hyphenate.util.EasyUtils

class ExEaseNotifier(context: Context) {
    private val TAG = "EaseNotifier"
    /**
     * Used both as the notification id and as the PendingIntent request code, so every post and
     * cancel targets one slot.
     */
    protected var NOTIFY_ID = 0x155 // start notification id

    /**
     * Time in milliseconds of the last alert that passed the one-second throttle in
     * vibrateAndPlayTone; the starting 0 lets the first call through.
     */
    var lastNotifyTime: Long = 0
    protected val CHANNEL_ID = "hyphenate_chatuidemo_notification" // IM消息通知
    /**
     * Waveform for Vibrator: wait 0 ms, vibrate 180 ms, pause 80 ms, vibrate 120 ms; the channel
     * reuses it on Android O and later.
     */
    protected val VIBRATION_PATTERN = longArrayOf(0, 180, 80, 120)
    protected var fromUsers = HashSet<String>()
    lateinit var appContext: Context
    protected var notificationManager: NotificationManager? = null
    lateinit var packageName: String
    lateinit var audioManager: AudioManager
    lateinit var vibrator: Vibrator
    /**
     * Created on the first sound alert and then reused, so later isPlaying checks and the delayed
     * stop see the instance that was started.
     */
    var ringtone: Ringtone? = null
    lateinit var msg: String

    init {
        appContext = context.applicationContext
        notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O; the channel's vibration pattern lets the system
        // vibrate on post, which is why notify(content) vibrates by hand only below O.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID, "hyphenate chatuidemo message default channel.", NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.vibrationPattern = VIBRATION_PATTERN
            notificationManager!!.createNotificationChannel(channel)
        }
        packageName = appContext.applicationInfo.packageName
        audioManager = appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        vibrator = appContext.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * reset notification count and cancel the notification
     */
    fun reset() {
        resetNotificationCount()
        cancelNotification()
    }

    internal fun resetNotificationCount() {
        fromUsers.clear()
    }

    internal fun cancelNotification() {
        if (notificationManager != null) {
            notificationManager!!.cancel(NOTIFY_ID)
        }
    }


    /**
     * Without isForceShow the bean is shown only while the app is in the background; in the
     * foreground the call does nothing. Like notify(content), it is synchronized on the instance.
     */
    @Synchronized
    fun notify(bean:ExNotifierBean, isForceShow:Boolean = false,bundle:Bundle?=null) {
        if (isForceShow) {
            handleMessage(bean,bundle)
        } else {
            if (!EasyUtils.isAppRunningForeground(appContext)) {
                EMLog.d(TAG, "app is running in background")
                handleMessage(bean,bundle)
            }
        }
    }



    @Synchronized
    fun notify(content:String) {
        if (!EasyUtils.isAppRunningForeground(appContext)) {
            try {
                //发送通知
                val notification = generateBaseBuilder(content).build()
                notificationManager!!.notify(NOTIFY_ID, notification)

                // Below O there is no channel to vibrate, so the alert is made by hand; a null
                // message skips the silent-message check.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    vibrateAndPlayTone(null)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Starts from generateBaseBuilder, then overrides it: a non-null bean.contentTitle replaces
     * the app name, and a tap opens bean.clazz carrying the bundle's extras instead of the launch
     * activity. For example, a bean with title "Group" and text "New message" gives a notice
     * titled "Group" that reads "New message". If notifyText is null or empty, no builder is made
     * and none of the setters run.
     */
    protected fun handleMessage(bean: ExNotifierBean, bundle: Bundle? = null) {
        try {
            var notification: Notification? = null


            var notifyText: String? = null
            var contentTitle: String? = null



            contentTitle = bean.contentTitle

            notifyText = bean.notifyText
            val notifyIntent = bean.clazz
            val intent: Intent = Intent(appContext, notifyIntent)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            //绑定附加数据
            var mBuilder: NotificationCompat.Builder? = null
            if (!TextUtils.isEmpty(notifyText)) {
                mBuilder = generateBaseBuilder(notifyText!!)
            }
            // prepare latest event info for notification
            if (contentTitle != null && mBuilder != null) {
                mBuilder.setContentTitle(contentTitle)
            }
            if (notifyText != null && mBuilder != null) {
                mBuilder!!.setTicker(notifyText)
            }


            // With a fixed request code and FLAG_UPDATE_CURRENT, a later notification aimed at the
            // same activity replaces the extras of the earlier pending intent instead of adding a
            // second one.
            val mPendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)

            if (mBuilder != null) {
                mBuilder.setContentIntent(mPendingIntent)
            }
            if (notifyText != null && mBuilder != null) {
                mBuilder.setContentText(notifyText)
            }


            if (mBuilder != null) {
                notification = mBuilder.build()
            }
            notificationManager!!.notify(NOTIFY_ID, notification)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shared base for both posting paths: the app label is the title, content is both ticker and
     * text, a tap opens the app's launch activity, and the notice removes itself once tapped.
     */
    private fun generateBaseBuilder(content: String): NotificationCompat.Builder {
        val appName = appContext.packageManager.getApplicationLabel(appContext.applicationInfo).toString()// 获取app的名字
        // prepare intent which is triggered if the
        // notification is selected
        val pm = appContext.packageManager
        val intent = pm.getLaunchIntentForPackage(packageName)
        val pendingIntent = PendingIntent.getActivity(appContext, NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val notifyBuilder = NotificationCompat.Builder(appContext, CHANNEL_ID)
        notifyBuilder.setSmallIcon(appContext.applicationInfo.icon)
                .setContentTitle(appName)
                .setTicker(content)
                .setContentText(content)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

        return notifyBuilder
    }


    /**
     * vibrate and  play tone
     */
    fun vibrateAndPlayTone(message: EMMessage?) {
        // Checks run in order: silent message, notify setting, one-second throttle, then ringer
        // silent mode; each one ends the call early.
        if (message != null && EaseCommonUtils.isSilentMessage(message!!)) {
            return
        }
        val provider = EaseUI.getInstance().settingsProvider
        if (!provider.isMsgNotifyAllowed(null)) {
            return
        }

        // first judge, in case there is no new message, enter this method
        if (System.currentTimeMillis() - lastNotifyTime < 1000) {
            // received new messages within 1 second, skip play ringtone
            return
        }

        try {

            // Stamped before the silent-mode check, so a call made in silent mode still starts a
            // new one-second window. Example: stamped at 10000 ms, a call at 10600 ms is dropped
            // above (600 < 1000), while one at 11200 ms goes on.
            lastNotifyTime = System.currentTimeMillis()

            // check if in silent mode
            if (audioManager.ringerMode == AudioManager.RINGER_MODE_SILENT) {
                EMLog.e(TAG, "in slient mode now")
                return
            }
            // vibrate with repeat index -1 plays the pattern once without looping.
            if (provider.isMsgVibrateAllowed(message)) {
                vibrator.vibrate(VIBRATION_PATTERN, -1)
            }

            if (provider.isMsgSoundAllowed(message)) {
                if (ringtone == null) {
                    val notificationUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                    ringtone = RingtoneManager.getRingtone(appContext, notificationUri)
                    // If no default notification sound resolves, the call returns after any
                    // vibration and leaves ringtone null, so the next alert looks it up again.
                    if (ringtone == null) {
                        EMLog.d(TAG, "cant find ringtone at:" + notificationUri.getPath()!!)
                        return
                    }
                }

                // A ringtone still playing from an earlier alert is not restarted.
                if (!ringtone!!.isPlaying()) {
                    val vendor = Build.MANUFACTURER

                    ringtone!!.play()
                    // for samsung S3, we meet a bug that the phone will
                    // continue ringtone without stop
                    // so add below special handler to stop it after 3s if
                    // needed
                    if (vendor != null && vendor.lowercase().contains("samsung")) {
                        // A background thread stops the ringtone if it is still playing 3000 ms
                        // after it started; any exception there is dropped.
                        object : Thread() {
                            override fun run() {
                                try {
                                    Thread.sleep(3000)
                                    if (ringtone!!.isPlaying()) {
                                        ringtone!!.stop()
                                    }
                                } catch (e: Exception) {
                                }

                            }
                        }.start()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Input for handleMessage: contentTitle replaces the app name when set, notifyText must be
     * non-empty for a notice to be built, and clazz is the activity opened on tap.
     */
    data class ExNotifierBean(
        var contentTitle: String? = null,
        var notifyText: String? =null,
        var clazz: Class<*>? =null
    ) {
        /**
         * A notice of one line, title, under the app's name; tapping it opens clsName.
         */
        constructor(title: String?, clsName: Class<*>?) : this(null, title, clsName)
    }


}
