/*
 * Listens for call state changes and only logs each new state at error level under the tag
 * callingState; the error argument is not used.
 */
package com.bravevik.qxt.exhx

import android.util.Log

import com.hyphenate.chat.EMCallStateChangeListener
import com.hyphenate.chat.EMCallStateChangeListener.CallError
import com.hyphenate.chat.EMCallStateChangeListener.CallState

class ExEMCallingListener : EMCallStateChangeListener {
    override fun onCallStateChanged(state: CallState?, error: CallError?) {
        Log.e("callingState", ".....state: $state")
    }
}
