/*
 * Turns the system broadcast sent when system dialogs close into home-key events for a Callback.
 * onReceive reads the intent's "reason" extra: "homekey" calls pressHome, "recentapps" calls
 * longPressHome, and "lock" or "assist" are only logged. The receiver keeps no state besides the
 * callback it is built with.
 */
package com.bravevik.qxt.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log

class HomeWatcherReceiver : BroadcastReceiver {

    lateinit var callback: Callback
    /**
     * home键监听
     */
    constructor(callback: Callback) {
        this.callback = callback
    }

    companion object {
        private const val LOG_TAG = " TAG HomeReceiver"
        private const val SYSTEM_DIALOG_REASON_KEY = "reason"
        private const val SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps"
        private const val SYSTEM_DIALOG_REASON_HOME_KEY = "homekey"
        private const val SYSTEM_DIALOG_REASON_LOCK = "lock"
        private const val SYSTEM_DIALOG_REASON_ASSIST = "assist"
    }

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        // The !! throws if the broadcast carries no action, before any check runs.
        Log.i(LOG_TAG, "onReceive: action: ${action!!}")
        if (action == Intent.ACTION_CLOSE_SYSTEM_DIALOGS) {
            // android.intent.action.CLOSE_SYSTEM_DIALOGS
            val reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY)
            Log.i(LOG_TAG, "reason: $reason")
            // Any other reason value, or a missing extra, falls through every branch and no
            // callback runs.
            if (SYSTEM_DIALOG_REASON_HOME_KEY == reason) {
                // 短按Home键
                callback.pressHome()
                Log.i(LOG_TAG, "homekey")
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS == reason) {
                // 长按Home键 或者 activity切换键
                callback.longPressHome()
                Log.i(LOG_TAG, "long press home key or activity switch")

            } else if (SYSTEM_DIALOG_REASON_LOCK == reason) {
                // 锁屏
                Log.i(LOG_TAG, "lock")
            } else if (SYSTEM_DIALOG_REASON_ASSIST == reason) {
                // samsung 长按Home键
                Log.i(LOG_TAG, "assist")
            }
        }
    }

    /**
     * Implemented by the owner of the receiver; both methods are called synchronously from inside
     * onReceive.
     */
    interface Callback {
        /**
         * 按下home键
         */
        fun pressHome()

        /**
         * 长按home键
         */
        fun longPressHome()
    }

}
