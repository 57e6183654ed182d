/*
 * Offers three notification modes and returns the chosen label with a numeric type through the
 * callback once the dialog is cancelled.
 */
package com.bravevik.qxt.view.dialog

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import butterknife.OnClick
import com.bravevik.qxt.R

class MessageNotificationDialog(context: Context,
                                val value: Int?,
                                val callback: ((String, Int?) -> Unit)? = null) : BaseDialog(context) {
    /**
     * These labels are what the callback receives as its first argument.
     */
    private val ITEM_RINGTONE = "声音"
    private val ITEM_VIBRATOR = "震动"
    private val ITEM_NUTE = "静音"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_message_notification)
        window?.attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT

    }

    override fun onStart() {
        super.onStart()

    }

    @OnClick(R.id.flRingtone, R.id.flVibrator, R.id.flNute)
    fun onTimeSpanItemClicked(view: View) {
        var result: String
        var type: Int
        // Type codes: flRingtone gives 0, flVibrator gives 1, and any other id, flNute included,
        // gives 2, each paired with its label.
        when (view.id) {
            R.id.flRingtone -> {
                result = ITEM_RINGTONE
                type = 0
            }
            R.id.flVibrator -> {
                result = ITEM_VIBRATOR
                type = 1
            }
            else -> {
                result = ITEM_NUTE
                type = 2
            }
        }
        // Cancelling first means the dialog is already closing when the callback runs.
        cancel()
        callback?.invoke(result, type)
    }
}
