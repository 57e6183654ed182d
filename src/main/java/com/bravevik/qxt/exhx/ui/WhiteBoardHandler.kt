/*
 * Drives the whiteboard reminder dot. Each reminder message toggles the dot and schedules the next
 * one a second later, and the loop runs only while the show-whiteboard button is visible.
 */
package com.bravevik.qxt.exhx.ui

import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.FrameLayout

import com.bravevik.qxt.R

class WhiteBoardHandler(private val fragment: ExEaseChatFragment):Handler(){

    override fun handleMessage(msg: Message?) {
        when (msg?.what) {
            fragment.MSG_WHITEBOARD_MSG_REMIND -> {
                val flShowWhiteBoard: FrameLayout = fragment.requireView().findViewById(R.id.flShowWhiteBoard)
                // Once the button is hidden, no further message is scheduled, which ends the blink
                // loop.
                if (flShowWhiteBoard.visibility == View.VISIBLE) {
                    // blink the reminder dot once per second
                    fragment.requireView().findViewById<View>(R.id.vWhiteBoardMsg).visibility = if (fragment.requireView().findViewById<View>(R.id.vWhiteBoardMsg).visibility == View.VISIBLE) View.GONE else View.VISIBLE
                    sendEmptyMessageDelayed(fragment.MSG_WHITEBOARD_MSG_REMIND, 1000)
                }
            }
            else -> super.handleMessage(msg)
        }
    }
}
