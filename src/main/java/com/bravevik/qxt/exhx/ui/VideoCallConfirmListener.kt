/*
 * When either dialog button is clicked, opens a VideoCallDialog for the fragment's chat partner,
 * reading toChatUsername at click time.
 */
package com.bravevik.qxt.exhx.ui

import android.content.DialogInterface

import androidx.fragment.app.FragmentActivity

internal class VideoCallConfirmListener(private val activity: FragmentActivity, private val fragment: ExEaseChatFragment) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        VideoCallDialog(activity, fragment.toChatUsername).show()
    }
}
