/*
 * Handles an incoming call broadcast by opening the voice or video calling screen for its from and
 * to users. It does nothing if there is no current call session, if the session's ext is
 * "whiteboard", or if either user extra is missing.
 */
package com.bravevik.qxt.exhx

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.hyphenate.chat.EMCallManager
import com.hyphenate.chat.EMCallSession
import com.hyphenate.chat.EMClient

class InCommingCallReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        val from = intent?.getStringExtra("from")
        val to = intent?.getStringExtra("to")
        val type = intent?.getStringExtra("type")
        val callManager: EMCallManager = EMClient.getInstance().callManager()
        // A call hung up before this broadcast arrives has no session left, and starts no screen.
        val currentCallSession: EMCallSession = callManager.currentCallSession ?: return
        val ext = currentCallSession.getExt()
        // Whiteboard sessions never open a calling screen from here.
        if (ext != null && ext == "whiteboard") {
            return
        }
        if (to == null || from == null) return
        // Any type other than "voice", including a missing one, opens the video screen.
        if ("voice" == type) {
            CallingUtils.startVoiceCalling(context, to, from, true)
        } else CallingUtils.startVideoCalling(context, to, from, null, true)
    }
}
